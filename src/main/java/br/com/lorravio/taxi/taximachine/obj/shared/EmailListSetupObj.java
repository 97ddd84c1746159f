/*
 * Keeps a set of email strings in the app's private shared preferences. The constructor loads the
 * set, and addEmail adds one entry and writes the whole set back. getEmails returns the set object
 * the class holds, so changes made through it are saved only on the next addEmail.
 */
package br.com.lorravio.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.lorravio.taxi.taximachine.util.Util;

import java.util.Set;
import java.util.TreeSet;

public class EmailListSetupObj {

    private static final String KEY = "EmailListSetupObj_emails";

    private SharedPreferences sp;
    private Set<String> emails;

    public EmailListSetupObj(Context ctx) {
        sp = ctx.getSharedPreferences(Util.SHARED_PREFS, Context.MODE_PRIVATE);
        emails = SharedPreferencesSet.getStringSet(sp, KEY, new TreeSet<String>());
    }

    public void addEmail(String email) {
        // Input that Util.ehVazio judges empty is ignored, and nothing is written.
        if (Util.ehVazio(email)) {
            return;
        }
        // The entry is trimmed before adding, so " a@b " and "a@b" become one entry.
        emails.add(email.trim());
        SharedPreferencesSet.putStringSet(sp.edit(), KEY, emails).commit();
    }

    public Set<String> getEmails() {
        return emails;
    }
}
