/*
 * Checks that WeekdayAdapter lists the seven Calendar day constants starting from the first day of
 * week of the default locale. Each test sets the locale before creating the adapter, so the
 * adapter must read the start day when it is created or later.
 */
package com.weltania.forcestop_task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WeekdayAdapterTest {

    @Test
    public void weekStartsOnSundayInUs() {
        // Set before construction so the adapter picks up this locale.
        Locale.setDefault(Locale.US);
        WeekdayAdapter adapter = new WeekdayAdapter();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        assertEquals(7, adapter.getCount());
        // The US week starts on Sunday, so position 0 is SUNDAY and position 6 is SATURDAY.
        assertEquals(Calendar.SUNDAY, (int) adapter.getItem(0));
        assertEquals(Calendar.SATURDAY, (int) adapter.getItem(6));
        // Positions past the seventh give null, not an exception.
        assertNull(adapter.getItem(7));
        // Each view is a TextView with a one-letter day label.
        assertEquals("S", ((TextView) adapter.getView(0, null, parent)).getText().toString());
        assertEquals("M", ((TextView) adapter.getView(1, null, parent)).getText().toString());
    }

    @Test
    public void weekStartsOnMondayInGermany() {
        Locale.setDefault(Locale.GERMANY);
        WeekdayAdapter adapter = new WeekdayAdapter();
        // German weeks start on Monday, so the days wrap and Sunday comes last.
        assertEquals(Calendar.MONDAY, (int) adapter.getItem(0));
        assertEquals(Calendar.SUNDAY, (int) adapter.getItem(6));
    }
}
