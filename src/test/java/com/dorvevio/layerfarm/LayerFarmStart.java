package com.dorvevio.layerfarm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import farmserver.FarmServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the whole app as Android would, against the stubs' farm server:
 * mvn -q test -Dtest=LayerFarmStart [-Drecords=FILE]
 * FILE holds SQL statements, each ending in ";" at the end of a line, run on the "layerfarm"
 * database before the app starts. Surefire does not run this class by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerFarmStart {

    /** Keeps a login in the default shared preferences, as the app's login does. */
    static void keepLogin(String token, String session_name, String sessid, String url) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("token", token)
                .putString("session_name", session_name)
                .putString("sessid", sessid)
                .putString("url", url)
                .commit();
    }

    /** The "layerfarm" database, opened through the adapter's own helper. */
    static SQLiteDatabase database() {
        new layerfarmHelperAdapter(RuntimeEnvironment.getApplication());
        return layerfarmHelperAdapter.helper.getWritableDatabase();
    }

    /**
     * Launches MainActivity, then runs the service that it started, its upload task finishing
     * before this returns.
     */
    static MainActivity launch() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (started == null || !layerFarmService.class.getName().equals(started.getComponent().getClassName())) {
            throw new IllegalStateException("MainActivity did not start layerFarmService");
        }
        Robolectric.buildService(layerFarmService.class, started).create().startCommand(0, 1);
        return activity;
    }

    static String loadedPage(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return shadowOf((android.webkit.WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void start() throws Exception {
        FarmServer server = new FarmServer("SESSlayerfarm", "start-session", "start-token");
        try {
            keepLogin("start-token", "SESSlayerfarm", "start-session", server.url());
            String records = System.getProperty("records");
            if (records != null && !records.isEmpty()) {
                SQLiteDatabase db = database();
                String sql = new String(Files.readAllBytes(Paths.get(records)), StandardCharsets.UTF_8);
                for (String statement : sql.split(";\\s*(\\n|$)")) {
                    if (!statement.trim().isEmpty()) {
                        db.execSQL(statement);
                    }
                }
                db.close();
            }
            MainActivity activity = launch();
            System.out.println("page loaded: " + loadedPage(activity));
            for (JSONObject record : server.records()) {
                System.out.println("server received: tanggal=" + record.getString("tanggal")
                        + " nid=" + record.getInt("nid") + " title=" + record.optString("title")
                        + " photos=" + record.getJSONArray("foto").length());
            }
            Context context = RuntimeEnvironment.getApplication();
            for (DailyRecording pending : new layerfarmHelperAdapter(context).getAllRecords()) {
                System.out.println("still pending: tanggal=" + pending.getTanggal()
                        + " nid=" + pending.getNID() + " title=" + pending.getTitle());
            }
            System.out.println("last_access_newrecord_notification: "
                    + PreferenceManager.getDefaultSharedPreferences(context)
                            .getString("last_access_newrecord_notification", ""));
        } finally {
            server.stop();
        }
    }
}
