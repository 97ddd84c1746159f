// Stand-in for the Google Play services class GoogleCloudMessaging.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String PREFS = "com.google.android.gms.gcm";
    private static final String REGISTRATION_ID = "registration_id";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) { // um por aplicacao (cada teste tem a sua)
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        NetworkInfo rede = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (rede == null || !rede.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE"); // como o GCM sem rede
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String registrationId = prefs.getString(REGISTRATION_ID, null);
        if (registrationId == null) {
            // A random UUID kept in shared preferences, unlike the real register, which gets the
            // ID from the GCM servers; senderIds are ignored here.
            registrationId = UUID.randomUUID().toString();
            prefs.edit().putString(REGISTRATION_ID, registrationId).commit();
        }
        return registrationId;
    }
}
