// Stand-in for the calendar library's date: year, 0-based month and day of month, written for this app.
package com.sch.calendar.entity;

public class Date {

    public final int year;
    public final int month;
    public final int dayOfMonth;

    public Date(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }
}
