/*
 * Each test starts a FarmServer, keeps a login for it, and seeds the database through RecordRows.
 * It then calls LayerFarmStart.launch, which runs the service's upload task to completion before
 * returning. The assertions compare what the server received with what is left in the database and
 * preferences. Accepted records end up marked uploaded with their detail rows removed, refused
 * ones stay pending, and the notification time is kept only when that call is made.
 */
package com.dorvevio.layerfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Base64;

import farmserver.FarmServer;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private FarmServer server;
    private SharedPreferences prefs;

    /**
     * The login matches the server's, so its requests pass the cookie and token check.
     * wrongTokenDeletesNothing replaces the token afterwards.
     */
    @Before
    public void startServer() throws Exception {
        server = new FarmServer("SESSfarm", "session-1", "token-1");
        LayerFarmStart.keepLogin("token-1", "SESSfarm", "session-1", server.url());
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Writes a three-byte file into the app's files directory and returns its path. Its file name,
     * kandang.jpg, is what the upload sends as the photo's name.
     */
    private static String photo() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kandang.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        return photo.getPath();
    }

    @Test
    public void startUploadsPendingRecordsAndMarksThemDone() throws Exception {
        SQLiteDatabase db = LayerFarmStart.database();
        RecordRows.pendingDay(db, "2026-12-01", 5, "Kandang 5", photo());
        // A status row with no detail rows still counts as pending, so it is uploaded as well, as
        // the second record.
        RecordRows.status(db, "2026-12-01", 6, "Kandang 6", 1, 0, 0, 1, 1);
        db.close();

        LayerFarmStart.launch();

        List<JSONObject> received = server.records();
        assertEquals(2, received.size());
        JSONObject first = received.get(0);
        assertEquals("Kandang 5", first.getString("title"));
        assertEquals(26.5, first.getDouble("suhu_pagi"), 0);
        assertEquals(1.5, first.getDouble("produksi_kg_cracked"), 0);
        assertEquals("kandang.jpg", first.getJSONArray("foto").getJSONObject(0).getString("name"));
        assertEquals(Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP),
                first.getJSONArray("foto").getJSONObject(0).getString("data"));
        assertEquals(1790.0, first.getJSONArray("timbang").getDouble(1), 0);
        // Both amounts were inserted as numbers. 120 comes back as "120" but 2 comes back as
        // "2.0", matching how the adapter reads pakan and ovk amounts.
        assertEquals("120", first.getJSONArray("pakan").getJSONObject(0).getString("jumlah"));
        assertEquals("2.0", first.getJSONArray("ovk").getJSONObject(0).getString("jumlah"));
        assertEquals(6, received.get(1).getInt("nid"));
        db = LayerFarmStart.database();
        // Every status row, nid 6 included, must end with uploaded 1 and statid 3.
        try (Cursor rows = db.rawQuery("SELECT uploaded, statid FROM recording_status", null)) {
            while (rows.moveToNext()) {
                assertEquals(1, rows.getInt(0));
                assertEquals(3, rows.getInt(1));
            }
        }
        for (String table : RecordRows.DETAIL_TABLES) {
            assertEquals(table, 0, RecordRows.count(db, table, "2026-12-01", 5));
        }
    }

    @Test
    public void refusedRecordStaysPendingWithItsDetailRows() throws Exception {
        SQLiteDatabase db = LayerFarmStart.database();
        // The server refuses nid 0 with status 0 and does not store it. The record must therefore
        // stay pending, with every detail row kept.
        RecordRows.pendingDay(db, "2026-12-01", 0, "no house", photo());
        db.close();

        LayerFarmStart.launch();

        assertTrue(server.records().isEmpty());
        assertEquals(1, new layerfarmHelperAdapter(RuntimeEnvironment.getApplication()).getAllRecords().size());
        db = LayerFarmStart.database();
        for (String table : RecordRows.DETAIL_TABLES) {
            assertTrue(table, RecordRows.count(db, table, "2026-12-01", 0) > 0);
        }
    }

    @Test
    public void wrongTokenDeletesNothing() {
        // The server does not know this token, so each request gets 403. Nothing is stored, and no
        // rows may be deleted.
        LayerFarmStart.keepLogin("stale-token", "SESSfarm", "session-1", server.url());
        SQLiteDatabase db = LayerFarmStart.database();
        RecordRows.pendingDay(db, "2026-12-01", 5, "Kandang 5");
        db.close();

        LayerFarmStart.launch();

        assertTrue(server.records().isEmpty());
        assertEquals(1, new layerfarmHelperAdapter(RuntimeEnvironment.getApplication()).getAllRecords().size());
        assertEquals(1, RecordRows.count(LayerFarmStart.database(), "daily_recording", "2026-12-01", 5));
    }

    @Test
    public void firstRunKeepsTheNotificationTime() {
        // No time is kept beforehand, so the notification call is made. The kept time must then
        // equal the now that the server received.
        LayerFarmStart.launch();

        String kept = prefs.getString("last_access_newrecord_notification", "");
        assertFalse(kept.isEmpty());
        assertEquals(kept, server.lastDeviceTime());
    }

    @Test
    public void noSecondNotificationCallWithinTheHours() {
        // Sets a time one hour back, in the default DateFormat. After launch the server must have
        // had no notification call, so its last time stays "", and the kept time must be
        // unchanged.
        String hourAgo = DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis() - 3600_000));
        prefs.edit().putString("last_access_newrecord_notification", hourAgo).commit();

        LayerFarmStart.launch();

        assertEquals("", server.lastDeviceTime());
        assertEquals(hourAgo, prefs.getString("last_access_newrecord_notification", ""));
    }
}
