// Stand-in for Android-PickerView's TimePickerBuilder (com.bigkoo.pickerview, not served here): builds a
// date picker on the platform's DatePickerDialog.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    private final Context context;
    private final OnTimeSelectListener listener;
    private Calendar date;
    private Integer cancelColor;
    private Integer submitColor;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        cancelColor = color;
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        submitColor = color;
        return this;
    }

    /**
     * Ignored, unlike the library, which colours the picker's title bar; DatePickerDialog offers
     * no such bar here.
     */
    public TimePickerBuilder setTitleBgColor(int color) {
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, listener, date != null ? date : Calendar.getInstance(), cancelColor, submitColor);
    }
}
