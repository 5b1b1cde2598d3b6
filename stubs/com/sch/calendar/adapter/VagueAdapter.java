// Stand-in for the calendar library's adapter: names the date cell layout and binds each cell, written for this app.
package com.sch.calendar.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sch.calendar.entity.Date;

public abstract class VagueAdapter<T> {

    private final int dateLayoutRes;

    public VagueAdapter(int dateLayoutRes) {
        this.dateLayoutRes = dateLayoutRes;
    }

    public int getDateLayoutRes() {
        return dateLayoutRes;
    }

    /** Shows the day number in the cell's first text view; month is 0-based. */
    public void onBindDate(View itemView, int year, int month, int dayOfMonth) {
        TextView dayView = firstTextView(itemView);
        if (dayView != null) {
            dayView.setText(String.valueOf(dayOfMonth));
        }
    }

    public abstract void flagToday(View todayView);

    public abstract void flagNotToday(View dayView, Date date);

    private static TextView firstTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = firstTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
