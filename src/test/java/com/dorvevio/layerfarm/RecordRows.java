/*
 * Writes rows straight into the app's SQLite tables with bound arguments, to set up a device's
 * stored data for the tests. status adds one recording_status row. pendingDay adds a row that
 * getAllRecords treats as pending, plus a full day of detail rows, all keyed by the same tanggal
 * and nid. count then tells how many rows of a table remain for that key.
 */
package com.dorvevio.layerfarm;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/** Stores recordings as the app's record screens would, for the tests. */
final class RecordRows {

    /**
     * Every table that holds a day's details, so tests can loop over them to check that a day's
     * rows were all removed or all kept.
     */
    static final String[] DETAIL_TABLES =
            {"daily_recording", "foto", "pakan", "timbang", "seleksi", "pindah", "afkir", "ovk"};

    static void status(SQLiteDatabase db, String tanggal, int nid, String title,
            int status, int uploaded, int invalid, int approved, int statid) {
        db.execSQL("INSERT INTO recording_status (tanggal, nid, title, status, uploaded, invalid, approved, statid)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{tanggal, nid, title, status, uploaded, invalid, approved, statid});
    }

    /** A pending status row with a day's values, the given photos and one row in each other detail table. */
    static void pendingDay(SQLiteDatabase db, String tanggal, int nid, String title, String... photos) {
        // status 1, uploaded 0, invalid 0, approved 1 and statid 1 is the combination that
        // layerfarmHelperAdapterTest shows getAllRecords returning. Changing any one of these
        // values drops the day from that list.
        status(db, tanggal, nid, title, 1, 0, 0, 1, 1);
        db.execSQL("INSERT INTO daily_recording (tanggal, nid, suhu_pagi, lembab_siang, cahaya_durasi_start,"
                + " produksi_butir_a, produksi_kg_cracked, catatan) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{tanggal, nid, 26.5, 71.0, "06:00", 950, 1.5, "normal"});
        // Adds one foto row per path; with no paths the day has no photos.
        for (String photo : photos) {
            db.execSQL("INSERT INTO foto (tanggal, nid, path) VALUES (?, ?, ?)", new Object[]{tanggal, nid, photo});
        }
        db.execSQL("INSERT INTO pakan (tanggal, nid, jenis, jumlah) VALUES (?, ?, ?, ?)",
                new Object[]{tanggal, nid, 1, 120});
        // Two weights are stored so that tests can check both are read back in insertion order.
        db.execSQL("INSERT INTO timbang (tanggal, nid, gram) VALUES (?, ?, ?)", new Object[]{tanggal, nid, 1850.5});
        db.execSQL("INSERT INTO timbang (tanggal, nid, gram) VALUES (?, ?, ?)", new Object[]{tanggal, nid, 1790.0});
        db.execSQL("INSERT INTO seleksi (tanggal, nid, tanggal_tetas, sakit, mekanik, lain, dimatikan, seleksi)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{tanggal, nid, 20260101, 2, 1, 0, 1, 3});
        db.execSQL("INSERT INTO pindah (tanggal, nid, jumlah, tanggal_tetas, tohouse) VALUES (?, ?, ?, ?, ?)",
                new Object[]{tanggal, nid, 40, 20260101, 7});
        db.execSQL("INSERT INTO afkir (tanggal, nid, tanggal_tetas, jumlah, berat) VALUES (?, ?, ?, ?, ?)",
                new Object[]{tanggal, nid, 20250101, 15, 1900});
        db.execSQL("INSERT INTO ovk (tanggal, nid, nama, jumlah) VALUES (?, ?, ?, ?)", new Object[]{tanggal, nid, 4, 2});
    }

    static long count(SQLiteDatabase db, String table, String tanggal, int nid) {
        return DatabaseUtils.queryNumEntries(db, table, "tanggal = ? AND nid = ?",
                new String[]{tanggal, String.valueOf(nid)});
    }
}
