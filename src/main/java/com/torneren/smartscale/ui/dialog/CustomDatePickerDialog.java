/*
 * Date picker dialog with a fixed title. setPermanentTitle stores the title and shows it.
 * onDateChanged sets it again after the super call, so it replaces whatever title the base dialog
 * set for the new date.
 */
package com.torneren.smartscale.ui.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * Date picker whose title stays the text given to setPermanentTitle while the date changes.
 */
public class CustomDatePickerDialog extends DatePickerDialog {
    private String permanentTitle;

    public CustomDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
    }

    public void setPermanentTitle(String title) {
        this.permanentTitle = title;
        setTitle(title);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
        super.onDateChanged(view, year, month, dayOfMonth);
        // Runs after super so the stored title wins; before setPermanentTitle is called the stored
        // title is null.
        setTitle(permanentTitle);
    }
}
