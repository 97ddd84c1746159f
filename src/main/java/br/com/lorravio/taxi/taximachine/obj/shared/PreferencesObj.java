/*
 * Gives read-only access to boolean user preferences kept in the app's default SharedPreferences,
 * each defaulting to false. The singleton stores only a context. Each getter reads its key again
 * on every call, so changes saved elsewhere are seen without reloading.
 */
package br.com.lorravio.taxi.taximachine.obj.shared;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferencesObj {

    private static PreferencesObj instance;
    private Context context;

    private PreferencesObj(){
    }
    
    public boolean isShowScheduledTrip() {
        // Key names must match the keys used when these preferences are written, or every getter
        // falls back to false.
        return PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("pref_open_sched_trip", false);
    }
    
    public boolean isLoudSound(){
    	return PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("pref_max_volume", false);
    }
    
    public boolean isRepeatedSound(){
    	return PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("pref_freq_sound", false);
    }
    
    public boolean isAlternativeSound(){
    	return PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("pref_alternate_sound", false);
    }
    
    public boolean isPopupMessages(){
    	return PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("pref_pop_message", false);
    }
    
    public boolean isAlertaPendentes(){
    	return PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("pref_alerta_pendencias", false);
    }
    
    public static PreferencesObj getInstance(Context ctx){
        if (instance == null){
            instance = new PreferencesObj();
            // Keeps the application context rather than the one passed in, so the long-lived
            // singleton does not hold on to an activity.
            instance.context = ctx.getApplicationContext();
        } 
        return instance;
    }    
}
