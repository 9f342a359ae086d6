// Stand-in for Android-PickerView's TimePickerView: wheels for year, month, day, hour, minute and
// second (those the type shows), kept within the range.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView extends BasePickerView {
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(PickerOptions options) {
        super(options);
        start = options.startDate != null ? (Calendar) options.startDate.clone() : yearStart(1900);
        end = options.endDate != null ? (Calendar) options.endDate.clone() : yearStart(2101);
        if (options.endDate == null) end.add(Calendar.SECOND, -1);
        initViews(new String[]{"year", "month", "day", "hour", "min", "second"});
        wheels[0].setItems(numbers(start.get(Calendar.YEAR), end.get(Calendar.YEAR)), label(0));
        // Months, and through updateDays the days, always cover the full year; Android-PickerView
        // narrows them in the first and last year of the range, while here an out-of-range choice
        // is only pulled back by clamp when read.
        wheels[1].setItems(numbers(1, 12), label(1));
        wheels[3].setItems(numbers(0, 23), label(3));
        wheels[4].setItems(numbers(0, 59), label(4));
        wheels[5].setItems(numbers(0, 59), label(5));
        for (int i = 0; i < wheels.length; i++) {
            boolean shown = options.type == null || (i < options.type.length && options.type[i]);
            wheels[i].setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        NumberPicker.OnValueChangeListener dayUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        wheels[0].setOnValueChangedListener(dayUpdater);
        wheels[1].setOnValueChangedListener(dayUpdater);
        setDate(options.date != null ? options.date : Calendar.getInstance());
    }

    /** Selects date (kept within the range). */
    public void setDate(Calendar date) {
        Calendar c = clamp((Calendar) date.clone());
        wheels[0].setCurrentItem(c.get(Calendar.YEAR) - start.get(Calendar.YEAR));
        wheels[1].setCurrentItem(c.get(Calendar.MONTH));
        updateDays();
        wheels[2].setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
        wheels[3].setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
        wheels[4].setCurrentItem(c.get(Calendar.MINUTE));
        wheels[5].setCurrentItem(c.get(Calendar.SECOND));
    }

    /** The date the wheels show, kept within the range. */
    public Calendar getSelectedDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(start.get(Calendar.YEAR) + wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), 1,
                wheels[3].getCurrentItem(), wheels[4].getCurrentItem(), wheels[5].getCurrentItem());
        c.set(Calendar.DAY_OF_MONTH, Math.min(wheels[2].getCurrentItem() + 1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return clamp(c);
    }

    @Override
    public void returnData() {
        if (options.timeSelectListener != null) {
            // This passes null for the view, where Android-PickerView passes the clicked view.
            options.timeSelectListener.onTimeSelect(getSelectedDate().getTime(), null);
        }
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(start.get(Calendar.YEAR) + wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), 1);
        wheels[2].setItems(numbers(1, c.getActualMaximum(Calendar.DAY_OF_MONTH)), label(2));
    }

    private Calendar clamp(Calendar c) {
        if (c.before(start)) return (Calendar) start.clone();
        if (c.after(end)) return (Calendar) end.clone();
        return c;
    }

    private String label(int i) {
        return options.labels != null && i < options.labels.length ? options.labels[i] : null;
    }

    private static Calendar yearStart(int year) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, Calendar.JANUARY, 1);
        return c;
    }

    private static List<Integer> numbers(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) list.add(i);
        return list;
    }
}
