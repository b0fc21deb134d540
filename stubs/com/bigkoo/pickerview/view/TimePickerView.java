// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview, not served here): a platform
// DatePickerDialog; confirming a day calls onTimeSelect with that day at midnight and the DatePicker view.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Unlike the library's wheel picker, which can also offer hours, minutes and seconds, this dialog
 * picks only a day.
 */
public class TimePickerView {
    private final DatePickerDialog dialog;
    private final Integer cancelColor;
    private final Integer submitColor;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar date, Integer cancelColor, Integer submitColor) {
        this.cancelColor = cancelColor;
        this.submitColor = submitColor;
        dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(year, month, day);
            if (listener != null) listener.onTimeSelect(picked.getTime(), view);
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    public void show() {
        dialog.show();
        if (cancelColor != null) dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelColor);
        if (submitColor != null) dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(submitColor);
    }
}
