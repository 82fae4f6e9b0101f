/*
 * Passes day picks and date limits to an inner Android CalendarView; XML attributes reach only the
 * frame, while the real widget reads its own styling attributes.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;
import android.widget.FrameLayout;

import java.util.Date;

/** Stand-in for the Material calendar widget: Android's CalendarView inside a frame. */
public class MaterialCalendarView extends FrameLayout {
    private final CalendarView calendar;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        calendar = new CalendarView(context);
        addView(calendar);
    }

    public void setOnDateChangedListener(final OnDateChangedListener listener) {
        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                listener.onDateChanged(MaterialCalendarView.this, new CalendarDay(year, month, dayOfMonth));
            }
        });
    }

    public void setSelectedDate(Date date) {
        calendar.setDate(date.getTime());
    }

    public void setMinimumDate(Date date) {
        calendar.setMinDate(date.getTime());
    }

    public void setMaximumDate(Date date) {
        calendar.setMaxDate(date.getTime());
    }
}
