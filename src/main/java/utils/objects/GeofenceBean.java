/*
 * Carries one safe zone's settings as a plain serializable value. Both constructors only store
 * what they are given, and each getter or setter reads or replaces a single field with no checks
 * and no derived values, so any value given is kept exactly as it is.
 */
package utils.objects;

import java.io.Serializable;

/**
 * One safe zone, with the same fields as a utils.db.Geofence row. enterTime/leaveTime are hhmm,
 * workDay a weekday bitmask.
 */
public class GeofenceBean implements Serializable {

    /**
     * devID has a setter but no getter in this class, so it can be stored here but is never read
     * back through this type.
     */
    private String devID;
    private int geofenceID;
    private String geofenceName;
    private String geofenceAddr;
    private double latitude;
    private double longitude;
    /**
     * enterTime and leaveTime use the hhmm form, so 7:30 is 730 and 17:05 is 1705. Nothing here
     * checks that a value is a real time of day.
     */
    private int enterTime;
    private int leaveTime;
    /**
     * workDay holds the weekdays as bits, one bit per day. This class does not fix which bit
     * stands for which day.
     */
    private int workDay;
    private int radius;
    private int safeLevel;

    /**
     * The no-argument form leaves every number at 0 and every string null.
     */
    public GeofenceBean() {
    }

    /**
     * Arguments are stored in the order listed, with latitude before longitude. Swapping the two
     * doubles still compiles but places the zone elsewhere.
     */
    public GeofenceBean(String devID, int geofenceID, String geofenceName, String geofenceAddr,
            double latitude, double longitude, int enterTime, int leaveTime, int workDay, int radius,
            int safeLevel) {
        this.devID = devID;
        this.geofenceID = geofenceID;
        this.geofenceName = geofenceName;
        this.geofenceAddr = geofenceAddr;
        this.latitude = latitude;
        this.longitude = longitude;
        this.enterTime = enterTime;
        this.leaveTime = leaveTime;
        this.workDay = workDay;
        this.radius = radius;
        this.safeLevel = safeLevel;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    /**
     * geofenceID has no setter. It is fixed by the full constructor and stays 0 for the
     * no-argument one.
     */
    public int getGeofenceID() {
        return geofenceID;
    }

    public String getGeofenceName() {
        return geofenceName;
    }

    public void setGeofenceName(String geofenceName) {
        this.geofenceName = geofenceName;
    }

    public String getGeofenceAddr() {
        return geofenceAddr;
    }

    public void setGeofenceAddr(String geofenceAddr) {
        this.geofenceAddr = geofenceAddr;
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

    public int getEnterTime() {
        return enterTime;
    }

    public void setEnterTime(int enterTime) {
        this.enterTime = enterTime;
    }

    public int getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(int leaveTime) {
        this.leaveTime = leaveTime;
    }

    public int getWorkDay() {
        return workDay;
    }

    public void setWorkDay(int workDay) {
        this.workDay = workDay;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getSafeLevel() {
        return safeLevel;
    }

    public void setSafeLevel(int safeLevel) {
        this.safeLevel = safeLevel;
    }
}
