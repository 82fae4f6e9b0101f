/*
 * Holds one row of the monitor log list. A row is either a date header (dateOnly 1) or an entry
 * with its date, time, title, tk, the location reports and the recordings attached to it. The
 * choice flag marks the row as selected in the list. Every field is stored unchecked.
 */
package utils.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the monitor log list, read from remote_monitor_msg_table (see RemoteMonitorMessage).
 * dateOnly 1 marks a date header row; t is the title.
 */
public class MonitorLogInfo {

    /**
     * id can be set but has no getter here, so it is write-only through this class.
     */
    private int id;
    private int dateOnly;
    private int tk;
    private String date;
    private String time;
    private String t;
    /**
     * gpsList and audioList start null and stay null unless set, as on a header row.
     */
    private ArrayList<LocBean> gpsList;
    private List<AudioRec> audioList;
    /**
     * choice starts false and changes only through setChoice.
     */
    private boolean choice;

    public void setId(int id) {
        this.id = id;
    }

    public int getDateOnly() {
        return dateOnly;
    }

    public void setDateOnly(int dateOnly) {
        this.dateOnly = dateOnly;
    }

    public int getTk() {
        return tk;
    }

    public void setTk(int tk) {
        this.tk = tk;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public ArrayList<LocBean> getGpsList() {
        return gpsList;
    }

    public void setGpsList(ArrayList<LocBean> gpsList) {
        this.gpsList = gpsList;
    }

    public List<AudioRec> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<AudioRec> audioList) {
        this.audioList = audioList;
    }

    public boolean isChoice() {
        return choice;
    }

    public void setChoice(boolean choice) {
        this.choice = choice;
    }
}
