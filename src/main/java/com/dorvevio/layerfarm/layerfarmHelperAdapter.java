/*
 * Stores a layer farm's daily recordings in a local SQLite database and feeds them out for upload.
 * Each recording is keyed by a tanggal text value and an nid number: a recording_status row holds
 * its state flags, and eight detail tables hold its readings, photo paths and per-day counts.
 * getAllRecords picks the status rows that are ready and builds one DailyRecording per row from
 * every detail table that matches its tanggal and nid. deleteRecord, setInvalid and setUploaded
 * find a status row's id by tanggal and nid and change its flags, and deleteRecord also clears the
 * detail rows. insertNotification keeps a JSON list in the default shared preferences, and every
 * database method opens the database and closes it before returning.
 */
package com.dorvevio.layerfarm;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor must run before any other method, because every database method goes through the
 * static helper that only the constructor assigns.
 */
class layerfarmHelperAdapter{
    private final static String TAG = layerfarmHelperAdapter.class.getSimpleName();

    /**
     * Used only by insertNotification, to reach the default shared preferences.
     */
    private Context context;
    /**
     * Static, so all adapter instances share one helper, and each new adapter replaces it with a
     * fresh one.
     */
    static layerfarmHelper helper;

    /**
     * Opens the database file named by DATABASE_NAME at DATABASE_VERSION; SQLiteOpenHelper calls
     * onCreate only when that file does not exist yet.
     */
    static class layerfarmHelper extends SQLiteOpenHelper {

        private final String TAG = layerfarmHelper.class.getSimpleName();

        // Database Name
        private static final String DATABASE_NAME = "layerfarm";
        // Table Names
        private static final String TABLE_DAILY_RECORDING = "daily_recording";

        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade, not onCreate, on devices that
         * already have the database, so tables added to onCreate are not created there by that
         * path.
         */
        private static final int DATABASE_VERSION = 1;

        private Context context;

        /**
         * Only records the name and version; the database is opened later, on the first
         * getWritableDatabase call.
         */
        layerfarmHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;

            Log.d(TAG,"constructor called");

        }

        /**
         * Creates the tables that the adapter reads and writes, each only if it is not there yet.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // recording_status is the only table with its own key; the other tables are linked to
            // it only by matching tanggal and nid values, so nothing stops several rows with the
            // same pair.
            db.execSQL("CREATE TABLE IF NOT EXISTS recording_status (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "tanggal TEXT, nid INTEGER, title TEXT, status INTEGER, uploaded INTEGER, "
                    + "invalid INTEGER, approved INTEGER, statid INTEGER)");
            // Holds the day's temperature, humidity, light and egg production readings;
            // getAllRecords expects at most one row per tanggal and nid.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DAILY_RECORDING + " (tanggal TEXT, nid INTEGER, "
                    + "suhu_pagi REAL, suhu_siang REAL, suhu_petang REAL, "
                    + "lembab_pagi REAL, lembab_siang REAL, lembab_petang REAL, "
                    + "cahaya_lux REAL, cahaya_durasi_start TEXT, cahaya_durasi_end TEXT, "
                    + "produksi_butir_a INTEGER, produksi_kg_a REAL, produksi_butir_b INTEGER, produksi_kg_b REAL, "
                    + "produksi_butir_cracked INTEGER, produksi_kg_cracked REAL, catatan TEXT)");
            // Any number of photo paths per tanggal and nid; getAllRecords returns them as an
            // array in cursor order.
            db.execSQL("CREATE TABLE IF NOT EXISTS foto (tanggal TEXT, nid INTEGER, path TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS pakan (tanggal TEXT, nid INTEGER, jenis INTEGER, jumlah INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS timbang (tanggal TEXT, nid INTEGER, gram REAL)");
            db.execSQL("CREATE TABLE IF NOT EXISTS seleksi (tanggal TEXT, nid INTEGER, tanggal_tetas INTEGER, "
                    + "sakit INTEGER, mekanik INTEGER, lain INTEGER, dimatikan INTEGER, seleksi INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS pindah (tanggal TEXT, nid INTEGER, jumlah INTEGER, "
                    + "tanggal_tetas INTEGER, tohouse INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS afkir (tanggal TEXT, nid INTEGER, tanggal_tetas INTEGER, "
                    + "jumlah INTEGER, berat INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS ovk (tanggal TEXT, nid INTEGER, nama INTEGER, jumlah REAL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * Keeps the context for the preferences work and builds the shared helper.
     */
    public layerfarmHelperAdapter(Context context){
        this.context = context;
        helper = new layerfarmHelper(context);
    }

    /**
     * Returns an empty list when no status row passes the filter, and otherwise one DailyRecording
     * per passing row, in cursor order. Each row costs eight further queries, one per detail
     * table.
     */
    public List<DailyRecording> getAllRecords(){
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cStatus,cFoto,cPakan,cTimbang,cSeleksi,cPindah,cAfkir,cOvk,cDR;
        List<DailyRecording> drData = new ArrayList<>();
        // The selection values pair with the placeholders in order: status=1, uploaded=0,
        // invalid=0, approved=1, statid=1. They are passed as strings because selectionArgs only
        // takes strings; the INTEGER columns still compare them as numbers. setUploaded,
        // setInvalid and deleteRecord each flip a flag that drops a row out of this filter.
        cStatus = db.query(
                "recording_status",
                null,
                "status= ? AND uploaded= ? AND invalid= ? AND approved= ? AND statid= ?",
                new String[]{"1","0","0","1","1"},
                null,
                null,
                null,
                null
        );
        // moveToFirst returns false on an empty cursor, so the loop body never runs and the list
        // stays empty.
        if(cStatus.moveToFirst()){
            do {
                DailyRecording d = new DailyRecording();
                int id = cStatus.getColumnIndex("id");
                d.setID(cStatus.getInt(id));
                int title = cStatus.getColumnIndex("title");
                d.setTitle(cStatus.getString(title));
                int tanggal = cStatus.getColumnIndex("tanggal");
                d.setTanggal(cStatus.getString(tanggal));
                int nid = cStatus.getColumnIndex("nid");
                // nid is read as an int and turned back into a string for each detail query's
                // selection, so a stored 7 is matched as "7".
                d.setNID(cStatus.getInt(nid));

                //daily_recording
                cDR = db.query(
                        "daily_recording",
                        null,
                        "tanggal= ? AND nid= ?",
                        new String[]{cStatus.getString(tanggal),String.valueOf(cStatus.getInt(nid))},
                        null,
                        null,
                        null,
                        null
                );
                // Each matching row overwrites the same setters, so if two daily_recording rows
                // share tanggal and nid, the last row read wins. If none match, no reading setter
                // is called on d.
                if(cDR.moveToFirst()){
                    do {
                        int suhu_pagi = cDR.getColumnIndex("suhu_pagi");
                        d.setSuhuPagi(cDR.getDouble(suhu_pagi));
                        int suhu_siang = cDR.getColumnIndex("suhu_siang");
                        d.setSuhuSiang(cDR.getDouble(suhu_siang));
                        int suhu_petang = cDR.getColumnIndex("suhu_petang");
                        d.setSuhuPetang(cDR.getDouble(suhu_petang));
                        int lembab_pagi = cDR.getColumnIndex("lembab_pagi");
                        d.setLembabPagi(cDR.getDouble(lembab_pagi));
                        int lembab_siang = cDR.getColumnIndex("lembab_siang");
                        d.setLembabSiang(cDR.getDouble(lembab_siang));
                        int lembab_petang = cDR.getColumnIndex("lembab_petang");
                        d.setLembabPetang(cDR.getDouble(lembab_petang));
                        int cahaya_lux = cDR.getColumnIndex("cahaya_lux");
                        d.setCahayaLux(cDR.getDouble(cahaya_lux));
                        int cahaya_durasi_start = cDR.getColumnIndex("cahaya_durasi_start");
                        d.setCahayaDurasiStart(cDR.getString(cahaya_durasi_start));
                        int cahaya_durasi_end = cDR.getColumnIndex("cahaya_durasi_end");
                        d.setCahayaDurasiEnd(cDR.getString(cahaya_durasi_end));
                        int produksi_butir_a = cDR.getColumnIndex("produksi_butir_a");
                        d.setProduksiButirA(cDR.getInt(produksi_butir_a));
                        int produksi_kg_a = cDR.getColumnIndex("produksi_kg_a");
                        d.setProduksiKgA(cDR.getDouble(produksi_kg_a));
                        int produksi_butir_b = cDR.getColumnIndex("produksi_butir_b");
                        d.setProduksiButirB(cDR.getInt(produksi_butir_b));
                        int produksi_kg_b = cDR.getColumnIndex("produksi_kg_b");
                        d.setProduksiKgB(cDR.getDouble(produksi_kg_b));
                        int produksi_butir_cracked = cDR.getColumnIndex("produksi_butir_cracked");
                        d.setProduksiButirCracked(cDR.getInt(produksi_butir_cracked));
                        int produksi_kg_cracked = cDR.getColumnIndex("produksi_kg_cracked");
                        d.setProduksiKgCracked(cDR.getDouble(produksi_kg_cracked));
                        int catatan = cDR.getColumnIndex("catatan");
                        d.setCatatan(cDR.getString(catatan));
                    }while (cDR.moveToNext());
                }
                cDR.close();

                //foto
                cFoto = db.query(
                        "foto",
                        new String[]{"path"},
                        "tanggal= ? AND nid= ?",
                        new String[]{cStatus.getString(tanggal),String.valueOf(cStatus.getInt(nid))},
                        null,
                        null,
                        null,
                        null
                );
                // The array is sized from the cursor count and filled by cursor position, so three
                // rows fill slots 0, 1 and 2, and no rows give an empty array instead of null.
                String[] foto = new String[cFoto.getCount()];
                if(cFoto.moveToFirst()){
                    do{
                        int fotoIndex = cFoto.getColumnIndex("path");
                        foto[cFoto.getPosition()]=cFoto.getString(fotoIndex);
                    }while(cFoto.moveToNext());
                }
                cFoto.close();
                d.setFoto(foto);
                //pakan
                cPakan = db.query(
                        "pakan",
                        null,
                        "tanggal= ? AND nid= ?",
                        new String[]{cStatus.getString(tanggal),String.valueOf(cStatus.getInt(nid))},
                        null,
                        null,
                        null,
                        null
                );
                // Each feed row becomes a map of decimal strings, for example jenis 3 and jumlah
                // 50 become {"jenis":"3","jumlah":"50"}; an empty result gives an empty list.
                ArrayList<HashMap<String,String>> pakan = new ArrayList<>();
                if(cPakan.moveToFirst()){
                    do {
                        HashMap<String,String> pakanHM = new HashMap<>();
                        int pakanJenis = cPakan.getColumnIndex("jenis");
                        pakanHM.put("jenis",String.valueOf(cPakan.getInt(pakanJenis)));
                        int pakanJumlah = cPakan.getColumnIndex("jumlah");
                        pakanHM.put("jumlah",String.valueOf(cPakan.getInt(pakanJumlah)));
                        pakan.add(pakanHM);
                    }while(cPakan.moveToNext());
                }
                cPakan.close();
                d.setPakan(pakan);
                //timbang
                cTimbang = db.query(
                        "timbang",
                        null,
                        "tanggal= ? AND nid= ?",
                        new String[]{cStatus.getString(tanggal),String.valueOf(cStatus.getInt(nid))},
                        null,
                        null,
                        null,
                        null
                );
                // Filled like the photo array: the weights go in cursor position order, and an
                // empty table gives a zero-length array.
                double[] gram = new double[cTimbang.getCount()];
                if(cTimbang.moveToFirst()){
                    do{
                        int timbangGram = cTimbang.getColumnIndex("gram");
                        gram[cTimbang.getPosition()]=cTimbang.getDouble(timbangGram);
                    }while(cTimbang.moveToNext());
                }
                cTimbang.close();
                d.setTimbang(gram);
                //seleksi
                cSeleksi = db.query(
                        "seleksi",
                        null,
                        "tanggal= ? AND nid= ?",
                        new String[]{cStatus.getString(tanggal),String.valueOf(cStatus.getInt(nid))},
                        null,
                        null,
                        null,
                        null
                );
                // Unlike the feed, afkir and ovk maps, these maps keep Integer values instead of
                // strings, holding the hatch-date column and the five count columns of one row.
                ArrayList<HashMap<String,Integer>> seleksi = new ArrayList<>();
                if(cSeleksi.moveToFirst()){
                    do{
                        HashMap<String,Integer> sel = new HashMap<>();
                        int seleksiTgl = cSeleksi.getColumnIndex("tanggal_tetas");
                        sel.put("tanggal_tetas",cSeleksi.getInt(seleksiTgl));
                        int seleksiSakit = cSeleksi.getColumnIndex("sakit");
                        sel.put("sakit",cSeleksi.getInt(seleksiSakit));
                        int seleksiMekanik = cSeleksi.getColumnIndex("mekanik");
                        sel.put("mekanik",cSeleksi.getInt(seleksiMekanik));
                        int seleksiLain = cSeleksi.getColumnIndex("lain");
                        sel.put("lain",cSeleksi.getInt(seleksiLain));
                        int seleksiDimatikan = cSeleksi.getColumnIndex("dimatikan");
                        sel.put("dimatikan",cSeleksi.getInt(seleksiDimatikan));
                        int seleksiSeleksi = cSeleksi.getColumnIndex("seleksi");
                        sel.put("seleksi",cSeleksi.getInt(seleksiSeleksi));
                        seleksi.add(sel);
                    }while(cSeleksi.moveToNext());
                }
                cSeleksi.close();
                d.setSeleksi(seleksi);
                //pindah
                cPindah = db.query(
                        "pindah",
                        null,
                        "tanggal= ? AND nid= ?",
                        new String[]{cStatus.getString(tanggal),String.valueOf(cStatus.getInt(nid))},
                        null,
                        null,
                        null,
                        null
                );
                // Each transfer row becomes a map of three Integer values: jumlah, tanggal_tetas
                // and the destination tohouse.
                ArrayList<HashMap<String,Integer>> pindah = new ArrayList<>();
                if(cPindah.moveToFirst()){
                    do{
                        HashMap<String,Integer> move = new HashMap<>();
                        int pindahJumlah = cPindah.getColumnIndex("jumlah");
                        move.put("jumlah",cPindah.getInt(pindahJumlah));
                        int pindahTgl = cPindah.getColumnIndex("tanggal_tetas");
                        move.put("tanggal_tetas",cPindah.getInt(pindahTgl));
                        int pindahTo = cPindah.getColumnIndex("tohouse");
                        move.put("tohouse",cPindah.getInt(pindahTo));
                        pindah.add(move);
                    }while(cPindah.moveToNext());
                }
                cPindah.close();
                d.setPindah(pindah);
                //afkir
                cAfkir = db.query(
                        "afkir",
                        null,
                        "tanggal= ? AND nid= ?",
                        new String[]{cStatus.getString(tanggal),String.valueOf(cStatus.getInt(nid))},
                        null,
                        null,
                        null,
                        null
                );
                // berat is read with getInt and then turned into a string, so each of the three
                // values is stored as a decimal string.
                ArrayList<HashMap<String,String>> afkir = new ArrayList<>();
                if(cAfkir.moveToFirst()){
                    do{
                        HashMap<String,String> afk = new HashMap<>();
                        int afkirTgl = cAfkir.getColumnIndex("tanggal_tetas");
                        afk.put("tanggal_tetas",String.valueOf(cAfkir.getInt(afkirTgl)));
                        int afkirJumlah = cAfkir.getColumnIndex("jumlah");
                        afk.put("jumlah",String.valueOf(cAfkir.getInt(afkirJumlah)));
                        int afkirBerat = cAfkir.getColumnIndex("berat");
                        afk.put("berat",String.valueOf(cAfkir.getInt(afkirBerat)));
                        afkir.add(afk);
                    }while(cAfkir.moveToNext());
                }
                cAfkir.close();
                d.setAfkir(afkir);
                //ovk
                cOvk = db.query(
                        "ovk",
                        null,
                        "tanggal= ? AND nid= ?",
                        new String[]{cStatus.getString(tanggal),String.valueOf(cStatus.getInt(nid))},
                        null,
                        null,
                        null,
                        null
                );
                // jumlah is read as a double, so its string always has a decimal part: 2 becomes
                // "2.0" and 2.5 becomes "2.5". nama is read as an int.
                ArrayList<HashMap<String,String>> ovk = new ArrayList<>();
                if(cOvk.moveToFirst()){
                    do{
                        HashMap<String,String> ov = new HashMap<>();
                        int ovkNama = cOvk.getColumnIndex("nama");
                        ov.put("nama",String.valueOf(cOvk.getInt(ovkNama)));
                        int ovkJumlah = cOvk.getColumnIndex("jumlah");
                        ov.put("jumlah",String.valueOf(cOvk.getDouble(ovkJumlah)));
                        ovk.add(ov);
                    }while(cOvk.moveToNext());
                }
                cOvk.close();
                d.setOvk(ovk);

                // Added only after all eight detail lookups have filled d.
                drData.add(d);
            }while(cStatus.moveToNext());
        }
        cStatus.close();
        // Closing here means the next call reopens the database through getWritableDatabase.
        db.close();
        return drData;
    }

    /**
     * Does not remove the status row: it sets uploaded=1 and statid=3, which keeps it out of
     * getAllRecords, and then deletes every detail row for the same tanggal and nid from all eight
     * tables.
     */
    public void deleteRecord(String tanggal, int nid){
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cRowId = db.query(
                "recording_status",
                new String[]{"id"},
                "tanggal= ? AND nid= ?",
                new String[]{String.valueOf(tanggal),String.valueOf(nid)},
                null,
                null,
                null,
                null
        );
        // From the before-first position, moveToNext lands on the first matching row. A status row
        // for tanggal and nid must exist, and only the first one's id is changed.
        cRowId.moveToNext();
        int rowIdIndex = cRowId.getColumnIndex("id");
        int rowId = cRowId.getInt(rowIdIndex);
        cRowId.close();
        ContentValues args = new ContentValues();
        args.put("uploaded",1);
        args.put("statid",3);
        // The id is an int read from the database, so it is concatenated into the where clause and
        // no selection argument is needed.
        db.update("recording_status",args,"id="+rowId,null);
        // The detail deletes match on tanggal and nid, not on the status id, so every duplicate
        // row with that pair is removed too.
        db.delete("daily_recording","tanggal= ? AND nid= ?",new String[]{tanggal,String.valueOf(nid)});
        db.delete("pakan","tanggal= ? AND nid= ?",new String[]{tanggal,String.valueOf(nid)});
        db.delete("timbang","tanggal= ? AND nid= ?",new String[]{tanggal,String.valueOf(nid)});
        db.delete("seleksi","tanggal= ? AND nid= ?",new String[]{tanggal,String.valueOf(nid)});
        db.delete("pindah","tanggal= ? AND nid= ?",new String[]{tanggal,String.valueOf(nid)});
        db.delete("afkir","tanggal= ? AND nid= ?",new String[]{tanggal,String.valueOf(nid)});
        db.delete("ovk","tanggal= ? AND nid= ?",new String[]{tanggal,String.valueOf(nid)});
        db.delete("foto","tanggal= ? AND nid= ?",new String[]{tanggal,String.valueOf(nid)});
        db.close();
    }

    /**
     * Adds a notid and title entry to the JSON array stored under remNotification, unless an entry
     * with the same notid is already there. In that case the stored value is left untouched.
     */
    public void insertNotification(int notid,String title){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        JSONArray hapus = new JSONArray();
        // With no stored key the array starts empty, and the first call stores a one-entry array.
        if(sharedPrefs.contains("remNotification")) {
            Object obj = sharedPrefs.getAll().get("remNotification");
            try {
                // If the stored text does not parse, hapus stays empty, so the value written back
                // holds only the new entry.
                hapus = new JSONArray(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        int enotid;
        boolean exists=false;
        for(int i=0;i<hapus.length();i++){
            // Reset for each entry, so an entry whose notid cannot be read counts as 0. A call
            // with notid 0 would then be treated as a duplicate and store nothing.
            enotid=0;
            try {
                enotid = hapus.getJSONObject(i).getInt("notid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The loop does not stop at a match; exists only records whether any entry matched.
            if(notid==enotid){
                exists=true;
            }
        }
        if(!exists){
            JSONObject record = new JSONObject();
            try {
                record.put("notid",notid);
                record.put("title",title);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            hapus.put(record);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("remNotification",hapus.toString());
            // commit writes to storage synchronously before the method returns, so a later call
            // reads the updated array.
            editor.commit();
        }
    }

    /**
     * Sets invalid=1 on the first status row for tanggal and nid, which drops it from
     * getAllRecords. The detail rows stay in place, and a matching status row must exist, just as
     * in deleteRecord.
     */
    public void setInvalid(String tanggal,int nid){
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cRowId = db.query(
                "recording_status",
                new String[]{"id"},
                "tanggal= ? AND nid= ?",
                new String[]{String.valueOf(tanggal),String.valueOf(nid)},
                null,
                null,
                null,
                null
        );
        cRowId.moveToNext();
        int rowIdIndex = cRowId.getColumnIndex("id");
        int rowId = cRowId.getInt(rowIdIndex);
        cRowId.close();
        ContentValues args = new ContentValues();
        args.put("invalid",1);
        db.update("recording_status",args,"id= " + rowId,null);
        db.close();
    }

    /**
     * Sets uploaded=1 on the first status row for tanggal and nid so getAllRecords no longer
     * returns it. Unlike deleteRecord, it leaves statid and all detail rows unchanged.
     */
    public void setUploaded(String tanggal, int nid){
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cRowId = db.query(
                "recording_status",
                new String[]{"id"},
                "tanggal= ? AND nid= ?",
                new String[]{String.valueOf(tanggal),String.valueOf(nid)},
                null,
                null,
                null,
                null
        );
        cRowId.moveToNext();
        int rowIdIndex = cRowId.getColumnIndex("id");
        int rowId = cRowId.getInt(rowIdIndex);
        cRowId.close();
        ContentValues args = new ContentValues();
        args.put("uploaded",1);
        db.update("recording_status",args,"id= " + rowId,null);
        db.close();
    }
}
