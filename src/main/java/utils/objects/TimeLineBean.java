/*
 * Holds one timeline entry as a mutable serializable value, with one getter and one setter per
 * field and no checks. String fields start null and the flags start false. PushMsgBRObject extends
 * this class, so these fields also travel with push data.
 */
package utils.objects;

import java.io.Serializable;

/**
 * One entry of the chat timeline (table_timeline, see utils.db.TimeLineDBManager). ts is in
 * seconds.
 */
public class TimeLineBean implements Serializable {

    private String cmd;
    private String by;
    private String token;
    private String fn;
    private String ref;
    /**
     * len is kept as a string rather than a number, so any parsing is left to the callers.
     */
    private String len;
    private String text;
    private String smsToken;
    /**
     * isRead is a string, not a boolean. PushMsgBRObject exposes the same value again through
     * getIsread and setIsread.
     */
    private String isRead;
    /**
     * ts counts seconds, so a millisecond clock value must be divided by 1000 before it is stored;
     * for example, 1,500,000 ms becomes 1,500.
     */
    private long ts;
    /**
     * needProgress and sendFailer start false and change only through their setters.
     */
    private boolean needProgress;
    private boolean sendFailer;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFn() {
        return fn;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getLen() {
        return len;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSmsToken() {
        return smsToken;
    }

    public void setSmsToken(String smsToken) {
        this.smsToken = smsToken;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public boolean isNeedProgress() {
        return needProgress;
    }

    public void setNeedProgress(boolean needProgress) {
        this.needProgress = needProgress;
    }

    public boolean isSendFailer() {
        return sendFailer;
    }

    public void setSendFailer(boolean sendFailer) {
        this.sendFailer = sendFailer;
    }
}
