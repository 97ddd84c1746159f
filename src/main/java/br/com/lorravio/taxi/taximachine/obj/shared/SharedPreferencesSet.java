/*
 * Stores a set of strings in SharedPreferences as Gson JSON, with the set's class name saved under
 * a companion key, the main key plus "#type". getStringSet reads that class name and deserializes
 * the JSON into that set type. Neither write method commits; callers must still apply or commit
 * the returned editor.
 */
package br.com.lorravio.taxi.taximachine.obj.shared;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Set;
import java.util.TreeSet;

public class SharedPreferencesSet {

	private static final String SEPARADOR = "#";

	public static SharedPreferences.Editor putStringSet(SharedPreferences.Editor editor, String key, Set<String> values) {
		if (editor == null) {
			// A null editor gives back null, and a missing key or set leaves the editor unchanged.
			return null;
		}
		if (values == null || key == null || "".equals(key)) {
			return editor;
		}
		Gson g = new Gson();
		// classe aninhada ou anonima (keySet, unmodifiableSet...) nao e lida de volta: grava como TreeSet
		Class<?> tipo = values.getClass().getEnclosingClass() == null ? values.getClass() : TreeSet.class;
		String value = g.toJson(values, tipo);

		// For key "ids" and a HashSet, this writes "java.util.HashSet" under "ids#type" and the
		// JSON array under "ids".
		editor.putString(key + SEPARADOR + "type", tipo.getCanonicalName());
		editor.putString(key, value);
		return editor;
	}

	public static SharedPreferences.Editor removeStringSet(SharedPreferences.Editor editor, String key) {
		if (editor == null) {
			return null;
		}
		if (key == null || "".equals(key)) {
			return editor;
		}
		// Removes both the value and its type key so no stray type entry remains.
		editor = editor.remove(key).remove(key + SEPARADOR + "type");
		return editor;
	}

	@SuppressWarnings("unchecked")
	public static Set<String> getStringSet(SharedPreferences prefs, String key, Set<String> defaultReturn) {
		if (prefs == null) {
			// A null prefs returns null rather than defaultReturn.
			return null;
		}
		if (key == null || "".equals(key)) {
			return defaultReturn;
		}
		String stringClass = prefs.getString(key + SEPARADOR + "type", null);
		if (stringClass == null) {
			// Data written without a type key is read back as a TreeSet.
			stringClass = TreeSet.class.getCanonicalName();
		}

		Class<Set<String>> setClass;

		try {
			setClass = (Class<Set<String>>) Class.forName(stringClass);
		} catch (ClassNotFoundException e) {
			// An unknown stored class name makes the method return the default instead of
			// throwing.
			return defaultReturn;
		}

		String value = prefs.getString(key, null);
		// When the value key is absent, the caller's defaultReturn object itself is returned.
		if (value != null) {
			Gson g = new Gson();
			defaultReturn = g.fromJson(value, setClass);
		}
		return defaultReturn;
	}
}
