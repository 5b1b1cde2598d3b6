// Stand-in for the calendar library's date click callback (monthOfYear is 0-based), written for this app.
package com.sch.calendar.listener;

import android.view.View;

public interface OnDateClickedListener {
    void onDateClicked(View view, int year, int monthOfYear, int dayOfMonth);
}
