/*
 * Stand-in for the farm server, which can't be had here: a small HTTP server on 127.0.0.1, at a
 * free port, that takes the app's background upload. It knows one login (session_name, sessid,
 * token) and answers any request without that cookie and X-CSRF-Token with 403.
 *   /recording    stores the posted record and answers {"status":1,"tanggal":…,"nid":…}; a record
 *                 with no tanggal, or nid 0, gets {"status":0} and is not stored.
 *   /sync         answers a JSON array of the stored records (tanggal, nid, title).
 *   /notification answers {"records": the records stored since the previous notification call,
 *                 "last_device_time": that call's now, or ""}, then keeps the posted now.
 */
package farmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FarmServer {

    private final HttpServer server;
    private final String cookie;
    private final String token;
    private final List<JSONObject> records = new ArrayList<>();
    private int recordsAtLastNotification;
    private String lastDeviceTime = "";

    public FarmServer(String session_name, String sessid, String token) throws IOException {
        this.cookie = session_name + "=" + sessid;
        this.token = token;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address that the app keeps under "url". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The records received so far, in the order they came. */
    public synchronized List<JSONObject> records() {
        return new ArrayList<>(records);
    }

    /** The now of the latest notification call, or "" before the first. */
    public synchronized String lastDeviceTime() {
        return lastDeviceTime;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String reply;
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        try {
            if (cookies == null || !Arrays.asList(cookies.split(";\\s*")).contains(cookie)
                    || !token.equals(exchange.getRequestHeaders().getFirst("X-CSRF-Token"))) {
                code = 403;
                reply = "forbidden";
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                switch (exchange.getRequestURI().getPath()) {
                    case "/recording":
                        reply = recording(new JSONObject(body));
                        break;
                    case "/sync":
                        reply = sync();
                        break;
                    case "/notification":
                        reply = notification(new JSONObject(body).getString("now"));
                        break;
                    default:
                        code = 404;
                        reply = "not found";
                }
            }
        } catch (JSONException e) {
            code = 400;
            reply = e.getMessage();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String recording(JSONObject record) throws JSONException {
        String tanggal = record.optString("tanggal");
        int nid = record.optInt("nid");
        if (tanggal.isEmpty() || nid == 0) {
            return new JSONObject().put("status", 0).toString();
        }
        records.add(record);
        return new JSONObject().put("status", 1).put("tanggal", tanggal).put("nid", nid).toString();
    }

    private String sync() throws JSONException {
        JSONArray stored = new JSONArray();
        for (JSONObject record : records) {
            stored.put(new JSONObject()
                    .put("tanggal", record.getString("tanggal"))
                    .put("nid", record.getInt("nid"))
                    .put("title", record.optString("title")));
        }
        return stored.toString();
    }

    private String notification(String now) throws JSONException {
        JSONObject reply = new JSONObject()
                .put("records", records.size() - recordsAtLastNotification)
                .put("last_device_time", lastDeviceTime);
        recordsAtLastNotification = records.size();
        lastDeviceTime = now;
        return reply.toString();
    }
}
