package com.prolificinteractive.materialcalendarview;

/** Stand-in for the Material calendar's day value; the month is 0-based, as in java.util.Calendar. */
public class CalendarDay {
    private final int year;
    private final int month;
    private final int day;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() { return year; }
    public int getMonth() { return month; }
    public int getDay() { return day; }
}
