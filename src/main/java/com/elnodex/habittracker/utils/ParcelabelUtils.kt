/*
 * Converts a Parcelable to a byte array and back through pooled Parcel objects.
 */
package com.elnodex.habittracker.utils

import android.os.Parcel
import android.os.Parcelable

fun marshall(parcelable: Parcelable): ByteArray {
    val parcel = Parcel.obtain()
    parcelable.writeToParcel(parcel, 0)
    val bytes = parcel.marshall()
    parcel.recycle()
    return bytes
}

fun unMarshall(bytes: ByteArray): Parcel = Parcel.obtain().apply {
    unmarshall(bytes, 0, bytes.size)
    // Rewinds the parcel so the caller reads from the first byte; the returned Parcel belongs to
    // the caller.
    setDataPosition(0)
}
