/*
 * Holds one location report of the watch, together with state kept for each report. Coordinates,
 * source, accuracy, battery, address and command are public fields that also have getters and
 * setters. Time, device, token, recording file and two flags are private. The shorter constructor
 * chains to the longer one with a null cmd. Serializable lets a report be passed on whole.
 */
package utils.objects;

import java.io.Serializable;

/**
 * One location report of the watch. from: 1 GPS, 2 WiFi, 3 mixed, 4 base station.
 */
public class LocBean implements Serializable {

    /**
     * These public fields can be written directly, bypassing the setters; both paths change the
     * same value.
     */
    public double latitude, longitude;
    public int from, range, battery;
    public String address, cmd;
    private long timestamp;
    /**
     * deviceid has a getter but no setter, so only the constructors set it. token and recordFile
     * start null and are filled in later through their setters.
     */
    private String deviceid, token, recordFile;
    /**
     * search and isplayed start false and change only through their setters.
     */
    private boolean search, isplayed;

    public LocBean() {
    }

    /**
     * The argument order is timestamp first, then longitude before latitude, the reverse of the
     * field order. Passing latitude first swaps the point.
     */
    public LocBean(long timestamp, double longitude, double latitude, int battery, String address,
            int from, int range, String deviceid) {
        // Passes cmd as null, so a report made this way returns null from getCmd().
        this(timestamp, longitude, latitude, battery, address, from, range, deviceid, null);
    }

    public LocBean(long timestamp, double longitude, double latitude, int battery, String address,
            int from, int range, String deviceid, String cmd) {
        this.timestamp = timestamp;
        this.longitude = longitude;
        this.latitude = latitude;
        this.battery = battery;
        this.address = address;
        this.from = from;
        this.range = range;
        this.deviceid = deviceid;
        this.cmd = cmd;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    /**
     * battery has a setter but no getter; its value is read through the public field.
     */
    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRecordFile() {
        return recordFile;
    }

    public void setRecordFile(String recordFile) {
        this.recordFile = recordFile;
    }

    public boolean isSearch() {
        return search;
    }

    public void setSearch(boolean search) {
        this.search = search;
    }

    public boolean isIsplayed() {
        return isplayed;
    }

    public void setIsplayed(boolean isplayed) {
        this.isplayed = isplayed;
    }
}
