/*
 * Builds JSON bodies for three kinds of request and sends each one through post. post opens one
 * HttpURLConnection, writes the body as UTF-8 and returns the reply, which readAll reads whole.
 * setLogin takes its base address as an argument, while setSync and getRecordNotification read it
 * from the default shared preferences through serverUrl. No call depends on an earlier one. Each
 * call blocks until its reply is read, so callers must run it off the main thread.
 */
package com.dorvevio.layerfarm;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the farm server at the address kept under "url". Each request is a JSON POST that
 * carries the login as the cookie session_name=sessid and the header X-CSRF-Token, and each
 * method returns the server's reply body.
 */
public class LastFMHelper {

    /**
     * Used only to reach the default shared preferences, both for the base address and for the
     * notification time that is kept.
     */
    private Context context;

    public LastFMHelper(Context context) {
        this.context = context;
    }

    /**
     * Sends one day's record to url/recording. Each photo goes as its file name and its bytes in
     * base64.
     */
    public String setLogin(String token, String session_name, String sessid, String url,
            String tanggal, int nid, String title, String[] foto,
            double suhu_pagi, double suhu_siang, double suhu_petang,
            double lembab_pagi, double lembab_siang, double lembab_petang,
            double cahaya_lux, String cahaya_durasi_start, String cahaya_durasi_end,
            int produksi_butir_a, double produksi_kg_a, int produksi_butir_b, double produksi_kg_b,
            int produksi_butir_cracked, double produksi_kg_cracked, String catatan,
            ArrayList<HashMap<String, String>> pakan, double[] timbang,
            ArrayList<HashMap<String, Integer>> seleksi, ArrayList<HashMap<String, Integer>> pindah,
            ArrayList<HashMap<String, String>> afkir, ArrayList<HashMap<String, String>> ovk)
            throws IOException, JSONException {
        // Every photo path is read whole into memory before anything is sent. A missing or
        // unreadable file throws IOException out of setLogin, so the record is not posted at all.
        // An empty foto array gives an empty "foto" list.
        JSONArray photos = new JSONArray();
        for (String path : foto) {
            File file = new File(path);
            try (InputStream in = new FileInputStream(file)) {
                // NO_WRAP keeps the base64 text on one line, with no line breaks inside the JSON
                // string.
                photos.put(new JSONObject()
                        .put("name", file.getName())
                        .put("data", Base64.encodeToString(readAll(in), Base64.NO_WRAP)));
            }
        }
        // org.json wraps each map as a JSON object and keeps each value's own type, so pakan
        // amounts go as strings and seleksi counts go as numbers. JSONObject.put throws
        // JSONException for a NaN or infinite double, so one such reading stops the whole record.
        JSONObject record = new JSONObject()
                .put("tanggal", tanggal)
                .put("nid", nid)
                .put("title", title)
                .put("foto", photos)
                .put("suhu_pagi", suhu_pagi)
                .put("suhu_siang", suhu_siang)
                .put("suhu_petang", suhu_petang)
                .put("lembab_pagi", lembab_pagi)
                .put("lembab_siang", lembab_siang)
                .put("lembab_petang", lembab_petang)
                .put("cahaya_lux", cahaya_lux)
                .put("cahaya_durasi_start", cahaya_durasi_start)
                .put("cahaya_durasi_end", cahaya_durasi_end)
                .put("produksi_butir_a", produksi_butir_a)
                .put("produksi_kg_a", produksi_kg_a)
                .put("produksi_butir_b", produksi_butir_b)
                .put("produksi_kg_b", produksi_kg_b)
                .put("produksi_butir_cracked", produksi_butir_cracked)
                .put("produksi_kg_cracked", produksi_kg_cracked)
                .put("catatan", catatan)
                .put("pakan", new JSONArray(pakan))
                .put("timbang", new JSONArray(timbang))
                .put("seleksi", new JSONArray(seleksi))
                .put("pindah", new JSONArray(pindah))
                .put("afkir", new JSONArray(afkir))
                .put("ovk", new JSONArray(ovk));
        // The path is joined by plain concatenation, so a url that already ends in "/" gives a
        // double slash.
        return post(token, session_name, sessid, url + "/recording", record);
    }

    /**
     * Asks the server to sync; its reply is a JSON array.
     */
    public String setSync(String token, String session_name, String sessid)
            throws IOException {
        // The body is an empty object. If no url is kept, the address is just "/sync", which new
        // URL rejects with MalformedURLException, a kind of IOException.
        return post(token, session_name, sessid, serverUrl() + "/sync", new JSONObject());
    }

    /**
     * Asks the server for the records since the device's last check, then keeps now as that
     * check's time under last_access_newrecord_notification.
     */
    public String getRecordNotification(String token, String session_name, String sessid,
            String now) throws IOException, JSONException {
        // The new time is saved only after post returns. If the request fails, the exception skips
        // the save and the previous time stays in place.
        String reply = post(token, session_name, sessid, serverUrl() + "/notification",
                new JSONObject().put("now", now));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("last_access_newrecord_notification", now)
                .commit();
        return reply;
    }

    private String serverUrl() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("url", "");
    }

    private String post(String token, String session_name, String sessid, String address,
            JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Without doOutput, getOutputStream below would throw, and the JSON body could not be
            // sent.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Cookie", session_name + "=" + sessid);
            connection.setRequestProperty("X-CSRF-Token", token);
            // The output stream is closed before the reply is read, which ends the request body.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection throws IOException here for a 4xx or 5xx status. An error reply,
            // such as a refused login, therefore reaches the caller as an exception and not as a
            // returned body.
            try (InputStream in = connection.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } finally {
            // disconnect runs on success and on any exception alike.
            connection.disconnect();
        }
    }

    /**
     * Copies the stream into a byte array until read returns -1, taking at most 8192 bytes per
     * read. For example, a 20000-byte reply may arrive in reads of 8192, 8192 and 3616. It leaves
     * the stream open; callers close it with try-with-resources.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
