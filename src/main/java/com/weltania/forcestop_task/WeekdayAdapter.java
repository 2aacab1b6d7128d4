/*
 * Supplies one centered TextView per weekday, starting from the locale's first day of the week.
 * The constructor reads the number of weekdays and the first day from a cleared Calendar.
 * dayAtPosition rotates a position into a DAY_OF_WEEK value, and getView uses the same shared
 * calendar to look up each day's display name.
 */
package com.weltania.forcestop_task;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class WeekdayAdapter extends BaseAdapter {
    public static final int displayStyle;

    static {
        // Narrow day names are used only where that Calendar constant exists. Older platforms fall
        // back to short names.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            displayStyle = Calendar.NARROW_FORMAT;
        } else {
            displayStyle = Calendar.SHORT;
        }
    }

    public final int maxDays;
    public final int firstDay;
    public final Calendar calendar = Calendar.getInstance();

    public WeekdayAdapter() {
        calendar.clear();

        maxDays = calendar.getMaximum(Calendar.DAY_OF_WEEK);
        firstDay = calendar.getFirstDayOfWeek();
    }

    @Override
    public int getCount() {
        return maxDays;
    }

    @Override
    public Integer getItem(int position) {
        // Positions past the count return null instead of wrapping.
        if (position >= maxDays) return null;
        return dayAtPosition(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = (TextView) convertView;
        if (convertView == null) {
            text = new TextView(parent.getContext());
        }

        calendar.set(Calendar.DAY_OF_WEEK, dayAtPosition(position));
        text.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, displayStyle, Locale.getDefault()));
        text.setGravity(Gravity.CENTER);

        return text;
    }

    /**
     * Wraps once past maxDays. For example, with firstDay 2 and maxDays 7, position 6 gives 8,
     * which becomes 1.
     */
    public final int dayAtPosition(int position) {
        int day = firstDay + position;
        return day > maxDays ? day - maxDays : day;
    }
}
