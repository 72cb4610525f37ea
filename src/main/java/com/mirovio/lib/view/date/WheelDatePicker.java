/*
 * Keeps three NumberPickers consistent as one date. Every change, from code or from a wheel, goes
 * through show, which recomputes the month and day limits from the year, the month and the
 * optional end time, then clamps each value. A user turn also sends the listener a midnight
 * DateTime built from the clamped wheels. setEndTime and setCurrentTimeWithOutCallBack reuse show
 * without notifying.
 */
package com.mirovio.lib.view.date;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.mirovio.lib.R;

import org.joda.time.DateTime;

/**
 * Year, month and day wheels. The listener hears only the user's turns of a wheel; no date after
 * the end time can be picked.
 */
public class WheelDatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {
    private static final int MIN_YEAR = 1900;
    /**
     * Upper year used only while no end time is set.
     */
    private static final int MAX_YEAR = 2100;

    public interface OnTimeChangedListener {
        void onTimeChanged(WheelDatePicker view, DateTime time);
    }

    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private final NumberPicker mDay;
    private DateTime mEndTime;
    private OnTimeChangedListener mListener;

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.wheel_date_pick, this);
        mYear = (NumberPicker) findViewById(R.id.wv_year);
        mMonth = (NumberPicker) findViewById(R.id.wv_month);
        mDay = (NumberPicker) findViewById(R.id.wv_day);
        mYear.setMinValue(MIN_YEAR);
        mMonth.setMinValue(1);
        mDay.setMinValue(1);
        mYear.setOnValueChangedListener(this);
        mMonth.setOnValueChangedListener(this);
        mDay.setOnValueChangedListener(this);
        // Starts on today's date, with its year capped at the year limit.
        setCurrentTimeWithOutCallBack(new DateTime());
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        mListener = listener;
    }

    public void setEndTime(DateTime endTime) {
        mEndTime = endTime;
        // Re-clamps the shown selection at once: with an end time in June the 15th of the shown
        // year, month 12 day 31 becomes month 6 day 15.
        show(mYear.getValue(), mMonth.getValue(), mDay.getValue());
    }

    public void setCurrentTimeWithOutCallBack(DateTime time) {
        show(time.getYear(), time.getMonthOfYear(), time.getDayOfMonth());
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Reads the wheels after show has clamped them, not newVal, so the listener never gets an
        // impossible date such as day 31 of a 30-day month.
        show(mYear.getValue(), mMonth.getValue(), mDay.getValue());
        if (mListener != null) {
            // Hours and minutes are zero, in the default time zone.
            mListener.onTimeChanged(this, new DateTime(mYear.getValue(), mMonth.getValue(), mDay.getValue(), 0, 0));
        }
    }

    /**
     * Sets each wheel's range from the wheels before it and the end time, then its value within it.
     */
    private void show(int year, int month, int day) {
        // Tests the requested year, so a year past the end also gets the end year's month and day
        // limits once it is clamped down.
        boolean endYear = mEndTime != null && year >= mEndTime.getYear();
        mYear.setMaxValue(mEndTime == null ? MAX_YEAR : mEndTime.getYear());
        mYear.setValue(Math.min(year, mYear.getMaxValue()));
        mMonth.setMaxValue(endYear ? mEndTime.getMonthOfYear() : 12);
        mMonth.setValue(Math.min(month, mMonth.getMaxValue()));
        // The day limit comes from the real month length, e.g. 29 for February of a leap year and
        // 28 otherwise.
        int maxDay = new DateTime(mYear.getValue(), mMonth.getValue(), 1, 0, 0).dayOfMonth().getMaximumValue();
        // In the end year's end month the limit is the end day instead.
        if (endYear && mMonth.getValue() == mEndTime.getMonthOfYear()) {
            maxDay = mEndTime.getDayOfMonth();
        }
        mDay.setMaxValue(maxDay);
        mDay.setValue(Math.min(day, maxDay));
    }
}
