/*
 * Holds one day's step count for a watch, with its rank and an update marker. Only the constructor
 * sets the fields and there are no setters, so the value cannot change after creation.
 */
package utils.objects;

/**
 * One day's steps of a watch, as a table_dailysteps row (see PedometerDBManager).
 */
public class Pedometer {

    private String date;
    private int steps;
    private int rank;
    private int infoUpdate;

    /**
     * The no-argument form leaves date null and every number 0.
     */
    public Pedometer() {
    }

    public Pedometer(String date, int steps, int rank, int infoUpdate) {
        this.date = date;
        this.steps = steps;
        this.rank = rank;
        this.infoUpdate = infoUpdate;
    }

    public String getDate() {
        return date;
    }

    public int getSteps() {
        return steps;
    }

    public int getRank() {
        return rank;
    }

    public int getInfoUpdate() {
        return infoUpdate;
    }
}
