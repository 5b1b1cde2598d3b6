/*
 * Parcelable bundle of streak and percentage figures plus per-day status codes for one task. The
 * parcel constructor reads fields in exactly the order writeToParcel writes them, so both must
 * change together. Day statuses travel as a list and are rebuilt by getList.
 */
package com.elnodex.habittracker.user_tasks.models

import android.os.Parcel
import android.os.Parcelable

data class ChartData(
    val taskId: String?,
    val lastStreak: Int,
    val bestStreak: Int,
    val streakProgress: Int,
    val daysPercentage: Int,
    val monthPercentage: Int,
    val dayStatuses: List<Int>
 ) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        getList(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(taskId)
        parcel.writeInt(lastStreak)
        parcel.writeInt(bestStreak)
        parcel.writeInt(streakProgress)
        parcel.writeInt(daysPercentage)
        parcel.writeInt(monthPercentage)
        parcel.writeList(dayStatuses)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChartData> {

        override fun createFromParcel(parcel: Parcel): ChartData {
            return ChartData(parcel)
        }

        override fun newArray(size: Int): Array<ChartData?> {
            return arrayOfNulls(size)
        }

        /**
         * Fills a fresh ArrayList from the parcel with a null class loader. A written empty list
         * comes back empty.
         */
        fun getList(parcel: Parcel): List<Int> {
            val list: ArrayList<Int> = ArrayList()
            parcel.readList(list, null)
            return list
        }
    }
}
