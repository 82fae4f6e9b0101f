/*
 * Holds a watch's profile fields as a mutable value, with one getter and one setter per field and
 * no checks.
 */
package utils.objects;

/**
 * A watch's service profile, as a table_profile row (see utils.db.ProfileDBManager). cmd 0 means
 * commands go to the watch by SMS.
 */
public class ProfileBean {

    private String pid;
    private int vip;
    private int iot;
    /**
     * cmd starts at 0, so a bean whose cmd was never set reads as commands sent by SMS. Other
     * values pass through without a meaning given here.
     */
    private int cmd;
    private String tel;
    private String tid;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getIot() {
        return iot;
    }

    public void setIot(int iot) {
        this.iot = iot;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }
}
