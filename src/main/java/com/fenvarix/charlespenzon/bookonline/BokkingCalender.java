package com.fenvarix.charlespenzon.bookonline;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvarix.charlespenzon.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Month grid for a GridView of seven columns. It keeps the calendar it is given: after the caller
 * moves that calendar to another month, refreshDays() rebuilds the cells. The grid runs from the
 * start of the week holding the 1st to the end of the week holding the last day; days of the
 * neighbouring months are greyed. dayString holds each cell's date as "yyyy-MM-dd", by position.
 */
public class BokkingCalender extends BaseAdapter {

    public static List<String> dayString = new ArrayList<String>();

    private final LayoutInflater li;
    private final Context ctx;
    private final GregorianCalendar month;
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final String today;
    private String monthPrefix;
    private String selectedDate;
    private View selectedView;

    public BokkingCalender(Context ctx, GregorianCalendar month) {
        this.ctx = ctx;
        this.month = month;
        li = LayoutInflater.from(ctx);
        today = df.format(Calendar.getInstance().getTime());
        refreshDays();
    }

    /** Rebuilds dayString for the month the calendar now shows. */
    public void refreshDays() {
        dayString.clear();
        selectedView = null;
        GregorianCalendar cal = (GregorianCalendar) month.clone();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        monthPrefix = df.format(cal.getTime()).substring(0, 8);
        int lead = cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek();
        if (lead < 0) {
            lead += 7;
        }
        int cells = lead + cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (cells % 7 != 0) {
            cells += 7 - cells % 7;
        }
        cal.add(Calendar.DAY_OF_MONTH, -lead);
        for (int i = 0; i < cells; i++) {
            dayString.add(df.format(cal.getTime()));
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /** Marks the tapped cell as the selected day; the previous one is cleared. */
    public void setSelected(View view) {
        if (selectedView != null && selectedView != view) {
            selectedView.setBackgroundColor(0);
        }
        view.setBackgroundColor(ctx.getResources().getColor(R.color.divider));
        selectedView = view;
        selectedDate = (String) view.getTag();
    }

    @Override
    public int getCount() {
        return dayString.size();
    }

    @Override
    public Object getItem(int position) {
        return dayString.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = li.inflate(R.layout.bokking_calender_item, parent, false);
        }
        TextView dayView = (TextView) convertView.findViewById(R.id.calendar_date);
        String date = dayString.get(position);
        convertView.setTag(date);
        dayView.setText(String.valueOf(Integer.parseInt(date.substring(8))));
        dayView.setTextColor(ctx.getResources().getColor(
                date.startsWith(monthPrefix) ? R.color.text_primary : R.color.text_secondary));
        dayView.setTypeface(null, date.equals(today) ? Typeface.BOLD : Typeface.NORMAL);
        if (date.equals(selectedDate)) {
            convertView.setBackgroundColor(ctx.getResources().getColor(R.color.divider));
            selectedView = convertView;
        } else {
            if (selectedView == convertView) {
                selectedView = null;
            }
            convertView.setBackgroundColor(0);
        }
        return convertView;
    }
}
