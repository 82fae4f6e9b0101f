package com.prolificinteractive.materialcalendarview;

/** Stand-in for the Material calendar's date change callback. */
public interface OnDateChangedListener {
    void onDateChanged(MaterialCalendarView widget, CalendarDay date);
}
