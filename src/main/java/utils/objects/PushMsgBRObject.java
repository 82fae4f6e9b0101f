package utils.objects;

/**
 * A timeline entry of one watch (pid) handed on with a push notification, with the location of a
 * recording when there is one.
 */
public class PushMsgBRObject extends TimeLineBean {

    private final String pid;
    private LocBean locBean;

    public PushMsgBRObject(String pid) {
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }

    public String getIsread() {
        return getIsRead();
    }

    public void setIsread(String isread) {
        setIsRead(isread);
    }

    public void setLocBean(LocBean locBean) {
        this.locBean = locBean;
    }
}
