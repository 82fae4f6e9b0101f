/*
 * Wraps a remote service's account endpoints as Android AsyncTasks: checking whether an account
 * exists, requesting a verification code, registering, starting password recovery and setting a
 * new password. A caller gets the singleton through newInstance, which stores the application
 * context, and then calls one method per request. Each method builds an inner task, executes it
 * and, except sendNum2SVS, returns it so the caller can cancel it. Every task POSTs a body over
 * HttpURLConnection, reads the JSON reply's state field when the status is 200, and sends a string
 * of the form status, letter l, state to the caller's Handler under a fixed what code. Only the
 * account check loops to retry against other hosts.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.linktop.API.CSSApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.interfaces.RegisterInteface;

public class APP2SVSrgister {
	/**
	 * Private so that srgister is the only instance; callers reach it through newInstance.
	 */
	private APP2SVSrgister() {
    }
    /**
     * Static and shared by every task started from the singleton; it holds whichever application
     * context the latest newInstance call stored, and IsRegisterTask reads it on the background
     * thread for host-number storage.
     */
    private static Context context;

    private static APP2SVSrgister srgister = new APP2SVSrgister();
    private static final String HTTP_PREFIX = "http://";

    /**
     * Storing the application context rather than the Activity keeps the static field from holding
     * a screen; it must be called before any task runs, because the tasks read the context field.
     */
    public static APP2SVSrgister newInstance(Context c) {
        context = c.getApplicationContext();
        return srgister;
    }

    /**
     * String.valueOf turns a null value into the text null before encoding, so null never reaches
     * URLEncoder; reserved characters become percent escapes and spaces become plus signs.
     */
    private static String formEncode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this wrap is not expected to
            // be reached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each stream is closed in its own try so that a failure closing the output stream still lets
     * the input stream close; every argument may be null.
     */
    private static void release(OutputStream os, InputStream is, HttpURLConnection conn) {
        try {
            if (os != null) {
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Disconnect runs after both streams are closed, releasing the underlying socket for this
        // connection.
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * 判断用户是否已经注册
     *
     * @param user
     * @param handler
     */
    public IsRegisterTask isRegister(String user, Handler handler) {
        // The task is returned so the caller can later stop it with finishTask.
        IsRegisterTask task = new IsRegisterTask(user, handler);
        task.execute("http://svs.example:8102/valid_acc_new");
        return task;
    }

    public void finishTask(IsRegisterTask register) {
        // cancel(true) may interrupt the worker thread; once cancelled, AsyncTask skips
        // onPostExecute, so the Handler gets no message.
        register.cancel(true);
    }

    public void finishRegister2SVSTask(Register2SVSTask register) {
        // The isCancelled check avoids a second cancel call on a task that was already stopped.
        if (!register.isCancelled()) {
            register.cancel(true);
        }

    }

    /**
     * Non-static inner class, so it can only be created through the singleton and reads the shared
     * context field.
     */
    public class IsRegisterTask extends AsyncTask<String, Void, String> {
        private Handler handler;

        public IsRegisterTask(String user, Handler handler) {
            super();
            this.user = user;
            this.handler = handler;
        }

        private String user;

        /**
         * For user abc this gives account=abc%40accounts.example, because formEncode escapes the
         * at sign.
         */
        private String getPost() {
            String s = "account=" + formEncode(user + "@accounts.example");
            return s;
        }

        @Override
        protected String doInBackground(String... params) {
            OutputStream os = null;
            InputStream is = null;
            String json = null;
            // Starting at -1 rather than 0 marks a pass where no status was read at all, which is
            // then handed to the host switcher as the text -1.
            int response = -1;
            int state = -1;
            // The host number read before the loop is the one saved on success.
            int whichHost = SPUtils.getHostNumber(context);
            String path = HTTP_PREFIX + CSSApi.getGetTokenHost() + "/valid_acc_new";
            // Each pass tries one host; the loop ends only through a 200 reply, the switcher
            // finishing its round, or the switcher declining to switch.
            while (true) {
                LogUtils.e("path:", "path:=========" + path);
                try {
                    URL url = new URL(path);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    //设置以POST方式提交数据
                    httpURLConnection.setRequestMethod("POST");
                    //设置超时时间为8秒
                    httpURLConnection.setConnectTimeout(8000);
                    httpURLConnection.setReadTimeout(8000);
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.connect();
                    os = httpURLConnection.getOutputStream();
                    os.write(getPost().getBytes());
                    os.close();
                    // The status is read before getInputStream, so a non-200 status is still
                    // recorded when getInputStream then throws, and the host-switch branch below
                    // sees the real code.
                    response = httpURLConnection.getResponseCode();
                    is = httpURLConnection.getInputStream();
                    //读取返回的内容
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    for (int n; (n = is.read(b)) != -1; ) {
                        out.write(b, 0, n);
                    }
                    // The bytes are collected whole first and decoded once, in the platform
                    // default charset.
                    json = new String(out.toByteArray());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (os != null) {
                            os.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // A 200 reply saves the host number and stops retrying whether or not the body
                // parses.
                if (200 == response) {
                    SPUtils.setWhichHost(context, whichHost);
                    if (json != null) {
                        try {
                            // optString returns an empty string for a missing key, so parseInt
                            // throws and state stays -1; a body of {"state":"1"} or {"state":1}
                            // gives state 1.
                            JSONObject object = new JSONObject(json);
                            String st = object.optString("state");
                            //将String类型转换成int类型
                            state = Integer.parseInt(st);
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                } else {
                    //当response的访问出现问题时采取一些措施
                    CSSApi.SwichedHost swichedHost = new CSSApi.SwichedHost(path, whichHost, response + "");
                    // The switcher is given the failed path, the host number and the status as
                    // text, and invoke decides what happens next.
                    swichedHost.setContext(context);
                    swichedHost.invoke();
                    // Three outcomes: the switcher has gone through its hosts, so the result
                    // returns at once; it supplies a new path for another pass; or it does neither
                    // and the loop stops.
                    if (swichedHost.isLoopDone()) {
                        return response + "l" + state;
                    } else if (swichedHost.isSwiching()) {
                        path = swichedHost.getPath();
                    } else {
                        break;
                    }
                }
            }
            LogUtils.e("response:" + response, "state:" + state);
            // The result joins status and state with the letter l: a 200 reply with state 1 gives
            // 200l1, and a pass that never got a status gives -1l-1.
            return response + "l" + state;
        }

        @Override
        protected void onPostExecute(String result) {
            // Code 0 is shared with the verification-code request, so a Handler serving both must
            // tell them apart itself.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    /**
     * 请求发送验证码
     *
     * @param user
     * @param handler
     */
    public void sendNum2SVS(String user, Handler handler) {
        // No task is returned, so this request cannot be cancelled from outside.
        SendNum2SVSTask sns = new SendNum2SVSTask(user, handler);
        sns.execute();
    }

    /**
     * Package-private, unlike the other tasks, since sendNum2SVS never hands it out.
     */
    class SendNum2SVSTask extends AsyncTask<String, Void, String> {
        private String user;
        private Handler handler;

        public SendNum2SVSTask(String user, Handler handler) {
            super();
            this.user = user;
            this.handler = handler;
        }

        private String getPost() {
            String s = "account=" + formEncode(user + "@accounts.example");
            return s;
        }

        @Override
        protected String doInBackground(String... params) {
            String json = null;
            // Starts at 0, so a failed request yields 0l-1.
            int response = 0;
            int state = -1;
            String path = "http://" + CSSApi.getGetTokenHost() + "/req_reg_val_code";
            HttpURLConnection httpURLConnection = null;
            OutputStream os = null;
            InputStream is = null;
            try {
                URL url = new URL(path);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setConnectTimeout(8000);
                httpURLConnection.setReadTimeout(8000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setUseCaches(false);
                os = httpURLConnection.getOutputStream();
                os.write(getPost().getBytes());
                os.close();
                is = httpURLConnection.getInputStream();
                // getInputStream was called before getResponseCode here, so if it throws, the
                // status is never read and response stays 0.
                LogUtils.e("response", "response:");
                response = httpURLConnection.getResponseCode();
                LogUtils.e("response", "response:" + response);
                StringBuffer out = new StringBuffer();
                byte[] b = new byte[4096];
                for (int n; (n = is.read(b)) != -1; ) {
                    out.append(new String(b, 0, n));
                }
                // Each 4096-byte chunk is decoded on its own before being appended.
                json = new String(out);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                release(os, is, httpURLConnection);
            }
            // The state is parsed only for a 200 reply; any other status leaves it at -1.
            if (200 == response) {
                if (json != null) {
                    try {
                        JSONObject object = new JSONObject(json);
                        String st = object.optString("state");
                        state = Integer.parseInt(st);
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            return response + "l" + state;
        }

        @Override
        protected void onPostExecute(String result) {
            // Code 0 is the same one the account check uses.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = result;
            handler.sendMessage(msg);
        }

    }

    /**
     * 注册
     *
     * @param user
     * @param psw
     * @param numCode
     * @param handler
     */
    public Register2SVSTask register(String user, String psw, String numCode, Handler handler) {
        // The task is returned so the caller can stop it with finishRegister2SVSTask.
        Register2SVSTask rsvs = new Register2SVSTask(user, psw, numCode, handler);
        rsvs.execute();
        return rsvs;

    }

    /**
     * Holds the user, password, verification code and Handler until doInBackground builds the
     * request body from them.
     */
    public class Register2SVSTask extends AsyncTask<String, Void, String> {
        private String user;
        private String psw;
        private String numCode;
        private Handler handler;

        public Register2SVSTask(String user, String psw, String numCode, Handler handler) {
            super();
            this.user = user;
            this.psw = psw;
            this.numCode = numCode;
            this.handler = handler;
        }

        @Override
        protected String doInBackground(String... params) {
            String json = null;
            int response = 0;
            int state = -1;

            String path = HTTP_PREFIX + CSSApi.getGetTokenHost() + "/active/sms";
            HttpURLConnection httpURLConnection = null;
            OutputStream os = null;
            InputStream is = null;
            try {
                URL url = new URL(path);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setConnectTimeout(8000);
                httpURLConnection.setReadTimeout(8000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setUseCaches(false);
                os = httpURLConnection.getOutputStream();
                // The body comes from RegisterInteface.register, fed the application's appKey and
                // appSecret plus user, code and password, then turned into bytes by
                // charToByteArray; the other tasks use form-encoded text instead.
                os.write(RegisterInteface.charToByteArray(RegisterInteface.register(BearApplication.getInstance().appKey,
                        BearApplication.getInstance().appSecret, user, numCode, psw).toCharArray()));
                os.close();
                is = httpURLConnection.getInputStream();
                // Read after getInputStream, so a stream failure leaves response at 0.
                response = httpURLConnection.getResponseCode();
                LogUtils.e("response", "response:" + response);
                StringBuffer out = new StringBuffer();
                byte[] b = new byte[4096];
                for (int n; (n = is.read(b)) != -1; ) {
                    out.append(new String(b, 0, n));
                }
                json = new String(out);
                // The raw reply is logged in full, before parsing.
                LogUtils.e("j", "json:" + json);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                release(os, is, httpURLConnection);
            }
            if (200 == response) {
                if (json != null) {
                    try {
                        JSONObject object = new JSONObject(json);
                        String st = object.optString("state");
                        state = Integer.parseInt(st);
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            return response + "l" + state;
        }

        @Override
        protected void onPostExecute(String result) {
            Message msg = new Message();
            // Code 10 marks a registration result for the Handler.
            msg.what = 10;
            msg.obj = result;
            handler.sendMessage(msg);
        }

    }

    /**
     * 找回密码
     *
     * @param user
     * @param handler
     */
    public ReLoseTask reLosePsw(String user, Handler handler) {
        // Logs the user name before the recovery request is started.
        LogUtils.e("user:" + user, "pwd_lost");
        ReLoseTask rlt = new ReLoseTask(user, handler);
        rlt.execute();
        return rlt;
    }

    /**
     * Sends the same single account field as the account check, only to the pwd_lost endpoint,
     * with no host switching.
     */
    public class ReLoseTask extends AsyncTask<String, Void, String> {
        private Handler handler;

        public ReLoseTask(String user, Handler handler) {
            super();
            this.user = user;
            this.handler = handler;
        }

        private String user;

        /**
         * For user abc this gives account=abc%40accounts.example.
         */
        private String getPost() {
            String s = "account=" + formEncode(user + "@accounts.example");
            return s;
        }

        @Override
        protected String doInBackground(String... params) {
            String json = null;
            int response = 0;
            int state = -1;
            // Built from the current token host each time, with no fallback host.
            String path = HTTP_PREFIX + CSSApi.getGetTokenHost() + "/pwd_lost";
            HttpURLConnection httpURLConnection = null;
            OutputStream os = null;
            InputStream is = null;
            try {
                URL url = new URL(path);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // 设置超时时间
                httpURLConnection.setConnectTimeout(8000);
                httpURLConnection.setReadTimeout(8000);
                // 设置允许输出
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                // 设置请求方式
                httpURLConnection.setRequestMethod("POST");
                // 设置是否使用缓存
                httpURLConnection.setUseCaches(false);
                os = httpURLConnection.getOutputStream();
                os.write(getPost().getBytes());
                os.close();
                is = httpURLConnection.getInputStream();
                // If getInputStream throws, this line is skipped and response stays 0, giving
                // 0l-1.
                response = httpURLConnection.getResponseCode();
                LogUtils.e("response", "response:" + response);
                StringBuffer out = new StringBuffer();
                byte[] b = new byte[4096];
                for (int n; (n = is.read(b)) != -1; ) {
                    out.append(new String(b, 0, n));
                }
                json = new String(out);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                release(os, is, httpURLConnection);
            }
            if (200 == response) {
                if (json != null) {
                    try {
                        JSONObject object = new JSONObject(json);
                        String st = object.optString("state");
                        state = Integer.parseInt(st);
                        LogUtils.e("st", "1:" + st);
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            return response + "l" + state;
        }

        @Override
        protected void onPostExecute(String result) {
            Message msg = new Message();
            // Code 20 marks a password-recovery result.
            msg.what = 20;
            msg.obj = result;
            handler.sendMessage(msg);
        }

    }

    /**
     * 将新密码发送给服务器
     *
     * @param user
     * @param psw
     * @param num
     * @param handler
     */
    public ReSetTask reSetPsw(String user, String psw, String num, Handler handler) {
        // The task is returned so the caller keeps a handle to it.
        ReSetTask rst = new ReSetTask(user, psw, num, handler);
        rst.execute();
        return rst;
    }

    public class ReSetTask extends AsyncTask<String, Void, String> {
        private String user;
        private String psw;
        private String num;
        private Handler handler;

        public ReSetTask(String user, String psw, String num, Handler handler) {
            super();
            this.user = user;
            this.psw = psw;
            this.num = num;
            this.handler = handler;
        }

        private String getPostUPN() {
            // Each value is escaped separately: user abc, password p w and code 1234 give
            // account=abc%40accounts.example&pwd=p+w&val=1234.
            String s = "account=" + formEncode(user + "@accounts.example") + "&pwd=" + formEncode(psw)
                    + "&val=" + formEncode(num);
            return s;

        }

        @Override
        protected String doInBackground(String... params) {
            String json = null;
            int response = 0;
            int state = -1;
            // Built from the current token host, with no fallback host.
            String path = "http://" + CSSApi.getGetTokenHost() + "/pwd_new";
            HttpURLConnection httpURLConnection = null;
            OutputStream os = null;
            InputStream is = null;
            try {
                URL url = new URL(path);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setConnectTimeout(8000);
                httpURLConnection.setReadTimeout(8000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setUseCaches(false);
                os = httpURLConnection.getOutputStream();
                os.write(getPostUPN().getBytes());
                os.close();
                is = httpURLConnection.getInputStream();
                response = httpURLConnection.getResponseCode();
                LogUtils.e("response", "response:" + response);
                StringBuffer out = new StringBuffer();
                byte[] b = new byte[4096];
                for (int n; (n = is.read(b)) != -1; ) {
                    out.append(new String(b, 0, n));
                }
                json = new String(out);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                release(os, is, httpURLConnection);
            }
            if (200 == response) {
                if (json != null) {
                    try {
                        LogUtils.e("json\t", "j:" + json);
                        JSONObject object = new JSONObject(json);
                        String st = object.optString("state");
                        state = Integer.parseInt(st);
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            return response + "l" + state;
        }

        @Override
        protected void onPostExecute(String result) {
            Message msg = new Message();
            // Code 11 marks a new-password result.
            msg.what = 11;
            msg.obj = result;
            handler.sendMessage(msg);
        }

    }

}
