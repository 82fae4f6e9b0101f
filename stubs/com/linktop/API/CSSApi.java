/*
 * Each request method first checks the phone's network, then reads or changes the single shared
 * Cloud.S state while holding its lock, and wraps the answer in a CSSResult whose status imitates
 * HTTP (200, 400, 401 or 404), with -1 or null when the phone is offline. Pushes, continuous
 * location reports and the clearing of a watch's busy flag run later on Cloud's scheduler, so a
 * control call returns before they happen.
 */
package com.linktop.API;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.linktop.oauth.MiscUtil;
import com.linktop.requestParam.DownloadParam;
import com.linktop.requestParam.UploadParam;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the maker's cloud SDK client. The cloud (Cloud) lives in this process; each call answers
 * with the status and JSON its server would send. The last boolean (synchronous) of a request changes
 * nothing: every call answers at once. The registration host is 127.0.0.1 unless the system property
 * "cloud.host" names another.
 */
public class CSSApi {
    private static final String TAG = "CSSApi";
    private final Cloud cloud = Cloud.S;
    private final Context context;
    private final String account, user, password; // user: the name as signed in, which the timeline's "by" carries

    /** Registration and login name the number under different domains: the cloud knows the account by its number. */
    public CSSApi(Context context, String appKey, String appSecret, String username, String password) {
        this.context = context;
        this.account = MiscUtil.getNumber(username);
        this.user = username;
        this.password = password;
    }

    /** This client keeps no cache. */
    public static void clearCache(Context context) {
    }

    public static boolean checkHostports(Context context) {
        try {
            URL url = new URL("http://" + getGetTokenHost() + "/valid_acc_new");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3000);
            connection.getResponseCode();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String getGetTokenHost() {
        String host = System.getProperty("cloud.host");
        return host != null ? host : Cloud.S.serve();
    }

    /** Host switching: the stand-in has one host, so a failed host ends the loop. */
    public static class SwichedHost {
        private final String path;
        private boolean loopDone;

        public SwichedHost(String path, int whichHost, String httpCode) {
            this.path = path;
        }

        public void setContext(Context context) {
        }

        public void invoke() {
            loopDone = true;
        }

        public boolean isLoopDone() {
            return loopDone;
        }

        public boolean isSwiching() {
            return false;
        }

        public String getPath() {
            return path;
        }
    }

    /** Nothing is delivered later, so there is nothing to call back. */
    public void registerCallback(HttpAsyncCallBack callBack) {
    }

    private <V> CSSResult<Integer, V> result(int status, V resp) {
        if (CSSLog.DEBUG) Log.d(TAG, status + " " + resp);
        return new CSSResult<>(status, resp);
    }

    private CSSResult<Integer, String> ok(Object json) {
        return result(200, json.toString());
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public CSSResult<Integer, String> account(String action, HashMap<String, String> dict, boolean sync) {
        if (offline()) return result(-1, null);
        synchronized (cloud) {
            switch (action) {
                case "token":
                    boolean known = password != null && password.equals(cloud.passwords.get(account));
                    return known ? ok(Cloud.obj("token", UUID.randomUUID().toString().replace("-", ""))) : result(401, null);
                case "bind_push_2":
                    cloud.pushArgs.put(account, dict.get("args"));
                    return ok("{}");
                case "unbind_push":
                    cloud.pushArgs.remove(account);
                    return ok("{}");
            }
            return result(404, null);
        }
    }

    /**
     * "list" answers a JSON array with one object per watch of the account:
     * {"id": device id, "p": "1" when the account binds the watch, else "0"}.
     */
    public CSSResult<Integer, String> dev(String action, HashMap<String, String> dict, boolean sync) {
        if (offline()) return result(-1, null);
        synchronized (cloud) {
            if ("list".equals(action)) {
                JSONArray list = new JSONArray();
                for (Cloud.Watch w : cloud.watches.values()) {
                    if (w.invitations.remove(account)) w.followers.add(account); // an invited number that signs in is a guardian
                    if (w.members().contains(account)) list.put(Cloud.obj("id", w.id, "p", account.equals(w.binder) ? "1" : "0"));
                }
                return ok(list);
            }
            if ("profile".equals(action)) {
                JSONObject profiles = new JSONObject();
                for (String pid : dict.get("params").split(",")) {
                    Cloud.Watch w = cloud.watches.get(pid);
                    if (w == null) continue;
                    int cmd = w.id.charAt(1) == '7' ? 0 : 1; // an SMS-mode watch takes its commands by SMS
                    Cloud.put(profiles, pid, Cloud.obj("vip", w.vip, "cmd_s", cmd, "tel", w.sim, "tid", w.tid));
                }
                return ok(profiles);
            }
            Cloud.Watch w = find(dict);
            boolean akeyOk = w != null && (!dict.containsKey("ak") || w.akey.equals(dict.get("ak")));
            switch (action) {
                case "verify_iot":
                    if (!akeyOk) return ok(Cloud.obj("state", 2));
                    String no = w.sim.isEmpty() ? w.tid : w.sim;
                    return ok(Cloud.obj("state", no.isEmpty() ? 0 : 1, "no", no));
                case "patch_tid":
                    if (!akeyOk) return result(400, null);
                    w.sim = w.tid = dict.get("no"); // the number the watch has from now on
                    return ok("{}");
                case "bind":
                case "bind_pid":
                    if (w == null) return ok(Cloud.obj("state", "bind".equals(action) ? 4 : 2));
                    if (!akeyOk) return ok(Cloud.obj("state", 5));
                    if (w.binder == null) w.binder = account;
                    else if (w.binder.equals(account)) return ok(Cloud.obj("state", -1, "id", w.id));
                    else return ok(Cloud.obj("state", 3, "id", w.id));
                    return ok(Cloud.obj("state", 0, "id", w.id));
                case "follow_req":
                    int state = !akeyOk ? 2 : w.binder == null ? 3 : w.binder.equals(account) ? 4
                            : w.followers.contains(account) ? 8 : 0;
                    if (state != 0) return ok(Cloud.obj("state", state));
                    cloud.followCode(w, account);
                    return ok(Cloud.obj("state", 0, "id", w.id, "account", account, "mobile", MiscUtil.getNumber(w.binder)));
                case "check_follow_val_code":
                    String code = w == null ? null : w.followCodes.get(dict.get("account"));
                    if (code == null) return ok(Cloud.obj("state", 1));
                    if (!code.equals(dict.get("val"))) return ok(Cloud.obj("state", 3));
                    w.followCodes.remove(dict.get("account"));
                    w.followers.add(dict.get("account"));
                    return ok(Cloud.obj("state", 0));
            }
            if (w == null) return result(404, null);
            switch (action) {
                case "qr_review":
                    return ok(Cloud.obj("qr", w.qr));
                case "alias":
                    w.relations.put(account, dict.get("alias"));
                    return ok("{}");
                case "members":
                    JSONObject list = new JSONObject();
                    for (String member : w.members()) {
                        Cloud.put(list, member, w.relations.containsKey(member) ? w.relations.get(member) : "");
                    }
                    return ok(Cloud.obj("list", list, "cus_wl", new JSONObject(w.whiteList),
                            "invitation", new JSONArray(w.invitations), "me", account, "primary", w.binder == null ? "" : w.binder));
                case "invite":
                    return ok(invite(w, dict.get("action"), dict.get("no").split(",")));
                case "unbind":
                    if (account.equals(w.binder)) {
                        w.binder = null;
                        w.followers.clear();
                        w.relations.clear();
                        w.invitations.clear();
                        w.followCodes.clear();
                    } else {
                        w.followers.remove(account);
                        w.relations.remove(account);
                    }
                    return ok("{}");
            }
            return result(404, null);
        }
    }

    private Cloud.Watch find(Map<String, String> dict) {
        for (Cloud.Watch w : cloud.watches.values()) {
            if (w.qr.equals(dict.get("qr")) || w.qr.equals(dict.get("code"))) return w;
            if (w.id.equals(dict.get("id")) || w.id.equals(dict.get("pid"))) return w;
        }
        return null;
    }

    /**
     * action "0" invites the numbers (state 2: a number is not 11 digits), "1" withdraws them;
     * per number 0 = done, 1 = already in.
     */
    private JSONObject invite(Cloud.Watch w, String action, String[] numbers) {
        JSONObject perNumber = new JSONObject();
        for (String no : numbers) {
            if ("1".equals(action)) {
                w.invitations.remove(no);
                Cloud.put(perNumber, no, 0);
                continue;
            }
            if (!no.matches("\\d{11}")) return Cloud.obj("state", 2);
            boolean in = w.invitations.contains(no);
            for (String member : w.members()) in |= MiscUtil.getNumber(member).equals(no);
            if (!in) w.invitations.add(no);
            Cloud.put(perNumber, no, in ? 1 : 0);
        }
        return Cloud.obj("state", 0, "no_state", perNumber.toString());
    }

    /** Without a network on the phone every request of the SDK fails: status -1 (a file: null). */
    private boolean offline() {
        NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return net == null || !net.isConnected();
    }

    /** Every command gets a token; a watch that is still locating or recording answers na "1". */
    public CSSResult<Integer, String> control(String devType, String devId, String cmd, HashMap<String, String> dict,
                                              boolean sync) {
        if (offline()) return result(-1, null);
        synchronized (cloud) {
            final Cloud.Watch w = cloud.watches.get(devId);
            if (w == null) return result(404, null);
            boolean works = "normal_loc".equals(cmd) || "urgent_loc".equals(cmd) || "record".equals(cmd);
            if (works && w.busy) return ok(Cloud.obj("na", "1", "op", cmd));
            String tk = cloud.token();
            Log.i(TAG, "command " + cmd + " to " + devId); // what the watch receives, logged as the texted codes are
            switch (cmd) {
                case "normal_loc":
                    cloud.report(context, w, tk, cmd, account);
                    break;
                case "urgent_loc":
                    cloud.reportFor(context, w, tk, cmd, account, Integer.parseInt(dict.get("len")));
                    break;
                case "record":
                    String r = cloud.putFile(Cloud.amr(10));
                    w.records.put(tk, Cloud.obj("fn", "rec_" + tk + ".amr", "r", r, "len", dict.get("len"), "ts", now()));
                    cloud.report(context, w, tk, "record_loc", account);
                    w.timeline.add(Cloud.obj("text", "", "token", tk, "cmd", cmd, "by", user, "ts", now()));
                    cloud.push(context, w, "0", cmd, tk, w.addr, account);
                    break;
                case "hello_lt":
                    w.timeline.add(Cloud.obj("text", dict.get("txt"), "token", tk, "cmd", cmd, "by", user, "ts", now()));
                    cloud.push(context, w, "1", "cmd_report", tk, dict.get("txt"), account);
                    break;
                case "sleep_mode":
                case "voc_study":
                    w.settings.put(cmd, dict);
                    cloud.push(context, w, "1", "cmd_report", tk, cmd, account);
                    break;
                case "seczone":
                    w.zone(dict);
                    break;
                case "cus_wl_multi": // "action,number,name|…"; an item without all three (a name with '|') is a bad request
                    String[] items = dict.get("params").split("\\|");
                    for (String item : items) {
                        if (item.split(",", 3).length < 3) return result(400, null);
                    }
                    for (String item : items) {
                        String[] f = item.split(",", 3);
                        if ("1".equals(f[0])) w.whiteList.remove(f[1]);
                        else w.whiteList.put(f[1], f[2]);
                    }
                    break;
                case "bonus_incre":
                    w.bonusCur += Double.parseDouble(dict.get("count"));
                    break;
                case "bonus_top": // a new target: the watch counts its hearts from zero again
                    w.bonusTop = Double.parseDouble(dict.get("count"));
                    w.bonusCur = 0;
                    break;
                default:
                    w.settings.put(cmd, dict);
            }
            if (works) {
                w.busy = true;
                cloud.later(() -> {
                    synchronized (cloud) {
                        w.busy = false;
                    }
                });
            }
            return ok(Cloud.obj("na", "0", "tk", tk, "op", cmd));
        }
    }

    /**
     * Reads back what the cloud holds. gps_history takes begin and end as unix seconds and answers a JSON
     * array of the location objects gps_loc answers, oldest first.
     */
    public CSSResult<Integer, String> resource(String devType, String devId, String res, HashMap<String, String> dict,
                                               boolean sync) {
        if (offline()) return result(-1, null);
        synchronized (cloud) {
            Cloud.Watch w = cloud.watches.get(devId);
            if (w == null) return result(404, null);
            switch (res) {
                case "gps_loc":
                    JSONObject loc = null;
                    for (JSONObject report : w.reports) {
                        if (dict == null || report.optString("token").equals(dict.get("token"))) loc = report;
                    }
                    return ok(loc == null ? "{}" : loc);
                case "gps_history":
                    JSONArray history = new JSONArray();
                    long begin = Long.parseLong(dict.get("begin")), end = Long.parseLong(dict.get("end"));
                    for (JSONObject report : w.reports) {
                        long ts = report.optLong("timestamp");
                        if (ts >= begin && ts <= end) history.put(report);
                    }
                    return ok(history);
                case "timeline":
                    int start = Math.min(Integer.parseInt(dict.get("start")), w.timeline.size());
                    JSONArray list = new JSONArray(w.timeline.subList(start, w.timeline.size()));
                    return ok(Cloud.obj("end", w.timeline.size(), "list", list.toString()));
                case "record_manifest":
                    JSONObject record = w.records.get(dict.get("token"));
                    return record == null ? result(400, null) : ok(record); // not uploaded yet
                case "rec_mnf_multi":
                    JSONObject records = new JSONObject();
                    for (String tk : dict.get("params").split(",")) {
                        if (w.records.containsKey(tk)) Cloud.put(records, tk, w.records.get(tk).toString());
                    }
                    return ok(records);
                case "seczone":
                    JSONObject zones = new JSONObject();
                    for (Map.Entry<String, JSONObject> zone : w.zones.entrySet()) {
                        Cloud.put(zones, zone.getKey(), Cloud.obj("p", zone.getValue()));
                    }
                    return ok(zones);
                case "info":
                    return ok(Cloud.obj("qsc_ver", w.qscVer, "wifi_ver", w.wifiVer));
                case "bonus_stat":
                    return ok(Cloud.obj("top", w.bonusTop, "cur", w.bonusCur));
                case "stat_steps_with_date":
                    return ok(steps(w, dict.get("d").split(",")));
                case "sz_events":
                    return ok(w.events);
                case "voc_metas":
                    int groups = (cloud.words.size() + 9) / 10;
                    int gid = dict.containsKey("c_gid") ? Integer.parseInt(dict.get("c_gid")) % groups + 1 : 1;
                    JSONArray words = new JSONArray();
                    for (JSONObject word : cloud.words) {
                        if (word.optInt("gid") == gid) words.put(word);
                    }
                    return ok(words);
                case "tk_sn":
                    return ok(Cloud.obj("tk", cloud.token()));
            }
            return result(404, null);
        }
    }

    /** Steps per asked date (-1 = none) and ratio: the share of the other watches that walked less today. */
    private JSONObject steps(Cloud.Watch w, String[] dates) {
        Map<String, Integer> byDate = new HashMap<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar day = Calendar.getInstance();
        for (int steps : w.steps) {
            byDate.put(format.format(day.getTime()), steps);
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        JSONObject saved = new JSONObject();
        for (String date : dates) Cloud.put(saved, date, byDate.containsKey(date) ? byDate.get(date) : -1);
        int beaten = 0;
        for (Cloud.Watch other : cloud.watches.values()) {
            if (other.steps[0] < w.steps[0]) beaten++;
        }
        return Cloud.obj("ratio", beaten * 100 / (cloud.watches.size() - 1), "ts", now(), "saved_steps", saved);
    }

    public CSSResult<Integer, Boolean> syncToServer(String devType, String devId, String fileId, String alias, byte[] data,
                                                    int share, boolean sync) {
        if (offline()) return result(-1, null);
        synchronized (cloud) {
            cloud.docs.put(devId + "/" + fileId, data); // an upload replaces the file
        }
        return result(200, true);
    }

    public CSSResult<Integer, byte[]> syncFromServer(String devType, String devId, String fileId, byte[] data, int share,
                                                     boolean sync) {
        if (offline()) return result(-1, null);
        synchronized (cloud) {
            byte[] doc = cloud.docs.get(devId + "/" + fileId);
            return doc == null ? result(404, null) : result(200, doc);
        }
    }

    public String[] uploadFile(String devType, String devId, String fn, String accountId, byte[] data) {
        if (offline()) return new String[]{"-1", null};
        return new String[]{"200", Cloud.obj("r", cloud.putFile(data)).toString()};
    }

    /** A voice upload is a message to the watch: it joins the timeline and the watch reports its receipt. */
    public String[] upload(UploadParam param, byte[] buffer) {
        if (offline()) return new String[]{"-1", null};
        synchronized (cloud) {
            String r = cloud.putFile(buffer), smsToken = cloud.token(), biToken = cloud.token();
            Cloud.Watch w = cloud.watches.get(param.deviId);
            if ("voice".equals(param.usage) && w != null) {
                w.records.put(biToken, Cloud.obj("fn", param.fn, "r", r, "ts", now()));
                w.timeline.add(Cloud.obj("text", "", "token", biToken, "cmd", "voice", "by", user, "ts", now()));
                cloud.push(context, w, "1", "cmd_report", smsToken, param.fn, account);
            }
            return new String[]{"200", Cloud.obj("r", r, "sms_token", smsToken, "bi_token", biToken).toString()};
        }
    }

    public byte[] download(DownloadParam param) {
        if (offline()) return null;
        synchronized (cloud) {
            return cloud.files.get(param.r);
        }
    }

    /** The app passes the receipt where the file name would go. */
    public byte[] downloadFile(String devType, String devId, String receipt, String fn, String calltime) {
        if (offline()) return null;
        synchronized (cloud) {
            return cloud.files.get(receipt);
        }
    }

    /** One download token per known receipt: {r: {"tk": token}}. */
    public JSONObject downloadMultiFileTK(List<DownloadParam> params) {
        if (offline()) return null;
        synchronized (cloud) {
            JSONObject tokens = new JSONObject();
            for (DownloadParam param : params) {
                if (cloud.files.get(param.r) == null) continue;
                String tk = cloud.token();
                cloud.fileTokens.put(tk, param.r);
                Cloud.put(tokens, param.r, Cloud.obj("tk", tk));
            }
            return tokens;
        }
    }

    /**
     * params: URL-encoded "tk,r,src|…". Packed reply: 2 status bytes, the file count, a 3-byte length per file,
     * then per file its receipt's length (1 byte), the receipt and the content (a length counts all three).
     */
    public byte[] downloadMultiFile(HashMap<String, String> dict) {
        if (offline()) return null;
        synchronized (cloud) {
            ByteArrayOutputStream lengths = new ByteArrayOutputStream(), bodies = new ByteArrayOutputStream();
            int count = 0;
            try {
                for (String item : URLDecoder.decode(dict.get("params"), "UTF-8").split("\\|")) {
                    String r = cloud.fileTokens.remove(item.split(",")[0]);
                    byte[] file = r == null ? null : cloud.files.get(r);
                    if (file == null) continue;
                    byte[] name = r.getBytes(StandardCharsets.UTF_8);
                    int length = 1 + name.length + file.length;
                    lengths.write(new byte[]{(byte) (length >> 16), (byte) (length >> 8), (byte) length});
                    bodies.write(name.length);
                    bodies.write(name);
                    bodies.write(file);
                    count++;
                }
                ByteArrayOutputStream packed = new ByteArrayOutputStream();
                packed.write(new byte[]{0, 0, (byte) count});
                lengths.writeTo(packed);
                bodies.writeTo(packed);
                return packed.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
