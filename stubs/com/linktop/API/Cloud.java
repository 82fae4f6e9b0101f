/*
 * The one instance, S, is built from the Watches tables when the class loads: it seeds each
 * watch's past location reports, its hello recordings in the timeline and records, and the
 * vocabulary words, whose images and sounds go into the file store. CSSApi reads and changes these
 * maps under this instance's lock. Reports can add zone arrive and leave events, and pushes are
 * handed to JPush 300 ms later on a single daemon thread. Registration and password reset reach
 * this class only through form posts to the loopback HTTP server that serve starts on first use.
 */
package com.linktop.API;

import android.content.Context;
import android.util.Log;

import com.linktop.oauth.MiscUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

/**
 * Stand-in for the maker's cloud behind the SDK: the in-memory state of the process, the registration
 * endpoints served over HTTP on 127.0.0.1, and the pushes the watches' reports cause.
 */
final class Cloud {
    private static final String TAG = "CSSApi";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
    static final Cloud S = new Cloud();

    final Map<String, String> passwords = new HashMap<>();
    final Map<String, String> pushArgs = new HashMap<>();
    final Map<String, Watch> watches = new LinkedHashMap<>();
    final Map<String, byte[]> docs = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTokens = new HashMap<>();
    final List<JSONObject> words = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private final ScheduledExecutorService pusher = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "cloud-push");
        thread.setDaemon(true);
        return thread;
    });
    private int lastToken = (int) (System.currentTimeMillis() / 1000 % 100000000);
    private HttpServer server;

    static final class Watch {
        final String id, akey, qr, addr, qscVer, wifiVer;
        String sim;
        final double lat, lng;
        final int from, range, battery, vip;
        final int[] steps;
        String tid = "", binder;
        boolean busy;
        double bonusTop, bonusCur;
        private int zoneSeq;
        final Set<String> followers = new LinkedHashSet<>();
        final Map<String, String> relations = new HashMap<>();
        final Map<String, String> whiteList = new LinkedHashMap<>();
        final List<String> invitations = new ArrayList<>();
        final Map<String, String> followCodes = new HashMap<>();
        final List<JSONObject> reports = new ArrayList<>();
        final List<JSONObject> timeline = new ArrayList<>();
        final Map<String, JSONObject> records = new HashMap<>();
        final Map<String, JSONObject> zones = new LinkedHashMap<>();
        final Set<String> inZones = new LinkedHashSet<>();
        final JSONArray events = new JSONArray();
        final Map<String, Map<String, String>> settings = new HashMap<>();

        Watch(String[] row) {
            id = row[0];
            akey = row[1];
            qr = row[2];
            sim = row[3];
            lat = Double.parseDouble(row[4]);
            lng = Double.parseDouble(row[5]);
            from = Integer.parseInt(row[6]);
            range = Integer.parseInt(row[7]);
            addr = row[8];
            battery = Integer.parseInt(row[9]);
            qscVer = row[10];
            wifiVer = row[11];
            vip = Integer.parseInt(row[12]);
            String[] days = row[13].split(",");
            steps = new int[days.length];
            for (int i = 0; i < days.length; i++) steps[i] = Integer.parseInt(days[i]);
        }

        List<String> members() {
            List<String> members = new ArrayList<>();
            if (binder != null) members.add(binder);
            members.addAll(followers);
            return members;
        }

        /** seczone: action 0 adds (the cloud numbers the zone), 1 deletes, 2 updates the given fields. */
        void zone(Map<String, String> dict) {
            String action = dict.get("action");
            String id = "0".equals(action) ? String.valueOf(++zoneSeq) : dict.get("id");
            if ("1".equals(action)) {
                zones.remove(id);
                inZones.remove(id);
                return;
            }
            JSONObject p = zones.containsKey(id) ? zones.get(id) : new JSONObject();
            for (Map.Entry<String, String> e : dict.entrySet()) {
                if (!"action".equals(e.getKey()) && !"id".equals(e.getKey())) put(p, e.getKey(), e.getValue());
            }
            zones.put(id, p);
        }
    }

    private Cloud() {
        for (String[] row : Watches.ROWS) watches.put(row[0], new Watch(row));
        for (String[] r : Watches.PAST) {
            Calendar t = Calendar.getInstance();
            t.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(r[1]));
            String[] hm = r[2].split(":");
            t.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            t.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
            Watch w = watches.get(r[0]);
            w.reports.add(obj("timestamp", t.getTimeInMillis() / 1000, "from", Integer.parseInt(r[5]),
                    "range", Integer.parseInt(r[6]), "longitude", Double.parseDouble(r[4]), "latitude",
                    Double.parseDouble(r[3]), "battery", w.battery, "addr", r[7], "token", token(), "cmd", "normal_loc"));
        }
        for (String[] h : Watches.HELLOS) {
            Watch w = watches.get(h[0]);
            for (int i = Integer.parseInt(h[1]); i > 0; i--) {
                String tk = token();
                long ts = System.currentTimeMillis() / 1000 - i * 3600;
                w.records.put(tk, obj("fn", "hello_" + tk + ".amr", "r", putFile(amr(50 * i)), "len", String.valueOf(i), "ts", ts));
                w.timeline.add(obj("text", "", "token", tk, "cmd", "hello_record", "by", "", "ts", ts));
            }
        }
        for (int i = 0; i < Watches.WORDS.length; i++) {
            String[] w = Watches.WORDS[i];
            int id = i + 1;
            words.add(obj("id", id, "gid", i / 10 + 1, "en", w[0], "chs", w[1], "sym", w[2],
                    "thumb_ref", putFile(PNG), "thumb_fn", "thumb_" + id + ".png", "org_ref", putFile(PNG),
                    "org_fn", "org_" + id + ".png", "sound_ref", putFile(amr(10)), "sound_fn", "sound_" + id + ".amr"));
        }
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A short AMR-NB file: the header and silent 12.2 kbit/s frames. */
    static byte[] amr(int frames) {
        byte[] file = new byte[6 + frames * 32];
        System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, file, 0, 6);
        for (int i = 0; i < frames; i++) file[6 + i * 32] = 0x3C;
        return file;
    }

    synchronized String token() {
        return String.valueOf(++lastToken);
    }

    synchronized String putFile(byte[] data) {
        String receipt = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        files.put(receipt, data);
        return receipt;
    }

    /** The watch reports its position under the command's token; the report may enter or leave a safe zone. */
    synchronized void report(Context context, Watch w, String tk, String cmd, String by) {
        w.reports.add(obj("timestamp", System.currentTimeMillis() / 1000, "from", w.from, "range", w.range,
                "longitude", w.lng, "latitude", w.lat, "battery", w.battery, "addr", w.addr, "token", tk, "cmd", cmd));
        push(context, w, "0", cmd, tk, w.addr, by);
        for (Map.Entry<String, JSONObject> zone : w.zones.entrySet()) {
            JSONObject p = zone.getValue();
            double dLat = Math.toRadians(p.optDouble("latitude") - w.lat);
            double dLng = Math.toRadians(p.optDouble("longitude") - w.lng) * Math.cos(Math.toRadians(w.lat));
            boolean inside = 6371000 * Math.hypot(dLat, dLng) <= p.optDouble("radius");
            if (inside != w.inZones.contains(zone.getKey())) {
                String op = inside ? "arrive" : "leave";
                if (inside) w.inZones.add(zone.getKey());
                else w.inZones.remove(zone.getKey());
                w.events.put(obj("cb", "0:" + op + ":" + tk, "desc", p.optString("alias")));
                push(context, w, "0", op, tk, p.optString("alias"), by);
            }
        }
    }

    /** A watch in continuous mode (urgent_loc) reports every 10 s while the len seconds asked last. */
    void reportFor(Context context, Watch w, String tk, String cmd, String by, int len) {
        for (int s = 0; s < len; s += 10) pusher.schedule(() -> report(context, w, tk, cmd, by), s, TimeUnit.SECONDS);
    }

    /** Pushes go out (in order, shortly after the reply) when an account of the watch has a push registration. */
    synchronized void push(final Context context, Watch w, String status, String op, String tk, final String desc, String by) {
        boolean registered = false;
        for (String account : w.members()) registered |= pushArgs.containsKey(account);
        if (!registered) return;
        final String extras = obj("title", op, "description", desc, "id", w.id, "cb", status + ":" + op + ":" + tk,
                "f", MiscUtil.getNumber(by)).toString();
        later(() -> JPushInterface.deliver(context, desc, extras));
    }

    void later(Runnable task) {
        pusher.schedule(task, 300, TimeUnit.MILLISECONDS);
    }

    synchronized String serve() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            for (String path : new String[]{"/valid_acc_new", "/req_reg_val_code", "/active/sms", "/pwd_lost", "/pwd_new"}) {
                server.createContext(path, this::answer);
            }
            server.start();
        }
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        int state = register(exchange.getHttpContext().getPath(), form.get("account"), form.get("pwd"), form.get("val"));
        byte[] reply = ("{\"state\":" + state + "}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** The states the app's registration and password screens read. */
    private synchronized int register(String path, String account, String pwd, String val) {
        account = MiscUtil.getNumber(account); // registration and login name the number under different domains
        boolean known = passwords.containsKey(account);
        switch (path) {
            case "/valid_acc_new":
                return known ? 2 : 0;
            case "/req_reg_val_code":
                text(account);
                return 0;
            case "/pwd_lost":
                if (!known) return 2;
                text(account);
                return 0;
            case "/active/sms":
                if (known) return 1;
                break;
            default:
                if (!known) return 2;
        }
        if (val == null || !val.equals(smsCodes.get(account))) return 4;
        smsCodes.remove(account);
        passwords.put(account, pwd);
        return 0;
    }

    /** The code the cloud would text to the number; the text message itself is the carrier's part. */
    private void text(String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(account, code);
        Log.i(TAG, "verification code " + code + " for " + account);
    }

    void followCode(Watch w, String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        w.followCodes.put(account, code);
        Log.i(TAG, "follow code " + code + " for " + account + " on " + w.id + ", texted to " + MiscUtil.getNumber(w.binder));
    }
}
