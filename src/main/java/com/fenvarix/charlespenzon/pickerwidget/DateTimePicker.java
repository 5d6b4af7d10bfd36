package com.fenvarix.charlespenzon.pickerwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.fenvarix.charlespenzon.R;

import java.util.Calendar;

/**
 * A date picker above a time picker. mCalendar always holds the picked date and time; it is this
 * picker's own calendar, so updateDateTime copies the given value into it.
 */
public class DateTimePicker extends LinearLayout implements DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener {

    public Calendar mCalendar = Calendar.getInstance();
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    public DateTimePicker(Context context) {
        this(context, null);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.date_time_picker, this, true);
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        timePicker = (TimePicker) findViewById(R.id.time_picker);
        showCalendar();
    }

    /** Shows the given date and time. */
    public void updateDateTime(Calendar c) {
        mCalendar.setTimeInMillis(c.getTimeInMillis());
        showCalendar();
    }

    /** Back to the current date and time. */
    public void reset() {
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        showCalendar();
    }

    public void setIs24HourView(boolean is24HourView) {
        timePicker.setIs24HourView(is24HourView);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        mCalendar.set(year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);
    }

    @SuppressWarnings("deprecation")
    private void showCalendar() {
        // The time listener is detached while the hour and minute are set, so mCalendar is not
        // rewritten halfway (the new hour with the old minute); init sets the date silently.
        timePicker.setOnTimeChangedListener(null);
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(this);
        datePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH), this);
    }
}
