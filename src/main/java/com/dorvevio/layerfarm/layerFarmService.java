package com.dorvevio.layerfarm;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Runs the background upload each time it is started, with the login that the app keeps in the
 * default shared preferences.
 */
public class layerFarmService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        new LastFMWebAPITask(this).execute(
                sharedPrefs.getString("token", ""),
                sharedPrefs.getString("session_name", ""),
                sharedPrefs.getString("sessid", ""),
                sharedPrefs.getString("url", ""));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
