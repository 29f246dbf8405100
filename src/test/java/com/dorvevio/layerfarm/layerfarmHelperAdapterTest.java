/*
 * Checks layerfarmHelperAdapter against rows that RecordRows writes into a fresh database for each
 * test. It covers which days getAllRecords returns and how it reads their detail rows, and that it
 * closes its cursors. It also covers how setInvalid and setUploaded change a day, and how
 * insertNotification keeps a JSON list in the default shared preferences.
 */
package com.dorvevio.layerfarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class layerfarmHelperAdapterTest {

    private Context context;
    private layerfarmHelperAdapter adapter;
    private SQLiteDatabase db;

    /**
     * The adapter is built before helper is read, the same order that LayerFarmStart.database
     * uses. The test then writes through that helper's database.
     */
    @Before
    public void newInstall() {
        context = RuntimeEnvironment.getApplication();
        adapter = new layerfarmHelperAdapter(context);
        db = layerfarmHelperAdapter.helper.getWritableDatabase();
    }

    @Test
    public void getAllRecordsReturnsOnlyPendingDaysWithTheirValues() {
        RecordRows.pendingDay(db, "2026-12-01", 5, "Kandang 5", "/sdcard/a.jpg", "/sdcard/b.jpg");
        // Each of these rows differs from the pending day in exactly one column, for example
        // status 0 or statid 3. Only 2026-12-01 may therefore come back.
        RecordRows.status(db, "2026-12-02", 5, "not done", 0, 0, 0, 1, 1);
        RecordRows.status(db, "2026-12-03", 5, "uploaded", 1, 1, 0, 1, 1);
        RecordRows.status(db, "2026-12-04", 5, "invalid", 1, 0, 1, 1, 1);
        RecordRows.status(db, "2026-12-05", 5, "not approved", 1, 0, 0, 0, 1);
        RecordRows.status(db, "2026-12-06", 5, "other statid", 1, 0, 0, 1, 3);

        List<DailyRecording> records = adapter.getAllRecords();

        assertEquals(1, records.size());
        DailyRecording day = records.get(0);
        assertEquals("2026-12-01", day.getTanggal());
        assertEquals(5, day.getNID());
        assertEquals("Kandang 5", day.getTitle());
        assertEquals(26.5, day.getSuhuPagi(), 0);
        assertEquals(71.0, day.getLembabSiang(), 0);
        assertEquals("06:00", day.getCahayaDurasiStart());
        assertEquals(950, day.getProduksiButirA());
        assertEquals(1.5, day.getProduksiKgCracked(), 0);
        assertEquals("normal", day.getCatatan());
        // Photo paths come back in insertion order, as do the two weights.
        assertArrayEquals(new String[]{"/sdcard/a.jpg", "/sdcard/b.jpg"}, day.getFoto());
        assertArrayEquals(new double[]{1850.5, 1790.0}, day.getTimbang(), 0);
        assertEquals("120", day.getPakan().get(0).get("jumlah"));
        // seleksi and pindah values come back as Integer. pakan, afkir and ovk values come back as
        // String, with the ovk amount 2 reading "2.0".
        assertEquals(Integer.valueOf(3), day.getSeleksi().get(0).get("seleksi"));
        assertEquals(Integer.valueOf(7), day.getPindah().get(0).get("tohouse"));
        assertEquals("1900", day.getAfkir().get(0).get("berat"));
        assertEquals("4", day.getOvk().get(0).get("nama"));
        assertEquals("2.0", day.getOvk().get(0).get("jumlah"));
    }

    @Test
    public void getAllRecordsClosesItsCursors() {
        RecordRows.pendingDay(db, "2026-12-01", 5, "Kandang 5", "/sdcard/a.jpg");
        // Clears close-guard reports left from setup, so any report afterwards comes from
        // getAllRecords leaving a cursor open.
        ShadowCloseGuard.reset();

        adapter.getAllRecords();

        assertEquals("[]", ShadowCloseGuard.getErrors().toString());
    }

    @Test
    public void setInvalidTakesARecordOffThePendingList() {
        RecordRows.pendingDay(db, "2026-12-01", 5, "Kandang 5");

        // After setInvalid the day is no longer returned as pending, although nothing here checks
        // its rows.
        adapter.setInvalid("2026-12-01", 5);

        assertTrue(adapter.getAllRecords().isEmpty());
    }

    @Test
    public void setUploadedSetsUploadedAndLeavesStatid() {
        RecordRows.pendingDay(db, "2026-12-01", 5, "Kandang 5");

        adapter.setUploaded("2026-12-01", 5);

        // uploaded becomes 1, while statid keeps the 1 it was inserted with.
        SQLiteDatabase reopened = layerfarmHelperAdapter.helper.getWritableDatabase();
        try (Cursor row = reopened.rawQuery("SELECT uploaded, statid FROM recording_status", null)) {
            row.moveToFirst();
            assertEquals(1, row.getInt(0));
            assertEquals(1, row.getInt(1));
        }
    }

    @Test
    public void insertNotificationAppendsAndSkipsAKnownNotid() throws Exception {
        // The list is kept as a JSON array string under remNotification. The third call repeats
        // notid 5, so it is skipped, and the first title is not replaced by "again".
        adapter.insertNotification(5, "Kandang 5 belum diisi");
        adapter.insertNotification(7, "Pakan habis");
        adapter.insertNotification(5, "again");

        JSONArray kept = new JSONArray(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("remNotification", ""));
        assertEquals(2, kept.length());
        assertEquals(5, kept.getJSONObject(0).getInt("notid"));
        assertEquals("Kandang 5 belum diisi", kept.getJSONObject(0).getString("title"));
        assertEquals(7, kept.getJSONObject(1).getInt("notid"));
    }
}
