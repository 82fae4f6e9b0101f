/*
 * Holds one parsed push message. The raw cb string and its three split parts are stored side by
 * side. No method here splits cb or keeps the parts matched to it, so setting cb leaves status,
 * operation and tk unchanged.
 */
package utils.objects;

/**
 * One push message: {title, description, id, cb, f}, with cb split into status:operation:tk.
 */
public class PushMsgContent {

    private String title;
    private String des;
    private String id;
    private String cb;
    /**
     * f has a setter but no getter, so it can be stored but not read back through this class.
     */
    private String f;
    /**
     * For cb "0:low_bat:abc", status is "0", operation is "low_bat" and tk is "abc", which is the
     * format AlertsTest pushes.
     */
    private String status;
    private String operation;
    private String tk;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCb() {
        return cb;
    }

    public void setCb(String cb) {
        this.cb = cb;
    }

    public void setF(String f) {
        this.f = f;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }
}
