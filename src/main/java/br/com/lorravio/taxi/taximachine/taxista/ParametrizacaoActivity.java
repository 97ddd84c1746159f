/*
 * Driver settings screen built from pref_general. The route-app list offers only map apps found on
 * the device, plus "Nenhum". Stored values are "2" for Google Maps, "1" for Waze and "0" for none,
 * and the list summary is kept in step with that value. onResume removes the scheduled-trips
 * checkbox when the driver configuration disables it.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.util.LinkedList;

public class ParametrizacaoActivity extends PreferenceActivity {

	/**
	 * Carrega as preferências e configura a escolha do aplicativo de rota.
	 */
	@Override 
	protected void onPostCreate(Bundle savedInstanceState) { 
		super.onPostCreate(savedInstanceState); 
      
		addPreferencesFromResource(R.xml.pref_general);
		ListPreference listPreference = (ListPreference) findPreference("pref_default_map_route");
		setListPreferenceData(listPreference);
		// Updates the summary for "0", "1" and "2" and accepts the change. Any other integer
		// returns false, so the new value is not saved, and a non-numeric value would make
		// parseInt throw.
		listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				CharSequence mapApp = (CharSequence) newValue;
				boolean aceito = false;
				switch (Integer.parseInt(mapApp.toString())) {        
					case 0: {
						listPreference.setSummary("Nenhum");
						aceito = true;
						break;
					}        
					case 1: {
						listPreference.setSummary("Waze");
						aceito = true;
						break;
					}        
					case 2: {
						listPreference.setSummary("Google maps");
						aceito = true;
						break;
					}        
				}
				return aceito;
			}
		});
	}
	
	@Override   
	public void onResume() {    
		super.onResume();
		/*
		 * Oculta opção de corridas programadas
		 */
		CheckBoxPreference mCheckBoxPref = (CheckBoxPreference) findPreference("pref_open_sched_trip");
		PreferenceCategory mCategory = (PreferenceCategory) findPreference("categoryKey");
		
        ConfiguracaoTaxistaSetupObj conf = ConfiguracaoTaxistaSetupObj.carregar(this);
        // mCheckBoxPref is null when the key is no longer in the hierarchy, for example after an
        // earlier removal, so removal is attempted only while the checkbox exists.
        if (!conf.getExibir_programadas() && mCheckBoxPref != null){
        	mCategory.removePreference(mCheckBoxPref);
        }
	}
	
	/**
	 * Carregas as opções de aplicação disponíves no aparelho
	 */
	protected void setListPreferenceData(ListPreference lp) {    
		// Starts at 1 to count "Nenhum", which is always appended last. With both apps installed,
		// qtd is 3, the entries are [Google Maps, Waze, Nenhum] and the values are ["2", "1",
		// "0"].
		int qtd = 1;
		LinkedList<CharSequence> apps = new LinkedList<>();
		LinkedList<CharSequence> appValues = new LinkedList<>();

		Util.isMapsInstalled(this);
		Util.isWazeInstalled(this);

		if(Util.isMapsInstalled(this)) {
			apps.add("Google Maps");
			appValues.add("2");
			qtd++;
		}

		if(Util.isWazeInstalled(this)) {
			apps.add("Waze");
			appValues.add("1");
			qtd++;
		}
		
		apps.add("Nenhum");
		appValues.add("0");
		
		CharSequence[] entries = new CharSequence[qtd];  
		CharSequence[] values = new CharSequence[qtd];
		
		apps.toArray(entries);
		appValues.toArray(values);

		lp.setEntries(entries);
		lp.setEntryValues(values);
		
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		// When nothing is stored yet, the default is the first value offered: "2" if Maps is
		// installed, else "1" if Waze is, else "0". A stored choice whose app is no longer
		// installed sets clear.
		String currentMap = SP.getString("pref_default_map_route", appValues.getFirst().toString());
		boolean clear = false;
		
		if("2".equals(currentMap)) {
			if(Util.isMapsInstalled(this)) {
				lp.setDefaultValue("2");
				lp.setSummary("Google Maps");
			}
			else
				clear = true;
		}
		else if("1".equals(currentMap)) {
			if(Util.isWazeInstalled(this)) {
				lp.setDefaultValue("1");
				lp.setSummary("Waze");
			}
			else
				clear = true;
		}
		else {
			// Covers "0" and any unrecognised value.
			lp.setDefaultValue(appValues.getFirst());
			lp.setSummary("Nenhum");
		}
		
		// Resets the saved choice to "0". appValues.getLast() is always "0" because "Nenhum" is
		// added last. commit writes the change synchronously.
		if(clear) {
			SharedPreferences.Editor editor = SP.edit();
			editor.putString("pref_default_map_route", "0");
			lp.setDefaultValue(appValues.getLast());
			lp.setSummary("Nenhum");
			editor.commit();
		}
	}
}
