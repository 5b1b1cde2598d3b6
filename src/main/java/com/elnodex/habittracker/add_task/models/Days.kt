/*
 * Holds a habit's schedule (chosen weekdays, a start date for the every-two-days mode, and the
 * mode itself) so it can travel inside an Android Parcel. writeToParcel and the Parcel constructor
 * must read and write the fields in the same order.
 */
package com.elnodex.habittracker.add_task.models

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.DateTime

data class Days(
    val days: List<Day>? = null,
    val startDayFor2DaysMode: DateTime? = null,
    val daysMode: DaysMode?
) : Parcelable {
    /**
     * Reads the list, then the start date, then the mode, matching writeToParcel; changing the
     * order on one side only would cast the wrong value.
     */
    constructor(parcel: Parcel) : this(
        CREATOR.getList(parcel),
        parcel.readSerializable() as DateTime?,
        parcel.readSerializable() as DaysMode?
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeList(days)
        parcel.writeSerializable(startDayFor2DaysMode)
        parcel.writeSerializable(daysMode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Days> {
        /**
         * Fills a fresh mutable list, so the result is never null; a null days list written to the
         * parcel is read back as an empty list.
         */
        fun getList(parcel: Parcel): List<Day>? {
            val array: MutableList<Day> = mutableListOf()
            parcel.readList(array, null)
            return array
        }

        override fun createFromParcel(parcel: Parcel): Days {
            return Days(parcel)
        }

        override fun newArray(size: Int): Array<Days?> {
            return arrayOfNulls(size)
        }
    }
}
