package utils.objects;

/**
 * A recording of a monitor log entry: file name under Config.recordPath and its download receipt.
 */
public class AudioRec {

    private String path;
    private String receipt;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }
}
