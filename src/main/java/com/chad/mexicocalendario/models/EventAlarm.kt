/*
 * Holds one alarm or event entry as nullable fields and passes it between Android components as a
 * Parcelable. The secondary constructor fills every field except isReminder and colorIndex.
 * writeToParcel and the Parcel constructor must keep the same field order, with each nullable
 * number preceded by a presence byte. CREATOR rebuilds instances through that constructor.
 */
package com.chad.mexicocalendario.models

import android.os.Parcel
import android.os.Parcelable

class EventAlarm() : Parcelable {
    var id: Long? = null
    var name: String? = null
    var day: Int? = null
    var month: Int? = null
    var year: Int? = null
    var hour: Int? = null
    var minute: Int? = null
    var isyearly: Int? = null
    var isReminder: Int? = null
    var colorIndex: Int? = null

    constructor(id: Long?, name: String?, day: Int?, month: Int?, year: Int?, hour: Int?, minute: Int?, isyearly: Int?) : this() {
        this.id = id
        this.name = name
        this.day = day
        this.month = month
        this.year = year
        this.hour = hour
        this.minute = minute
        this.isyearly = isyearly
    }

    protected constructor(parcel: Parcel) : this() {
        // A presence byte of 0 means the value was null, and any other byte means the number
        // follows it. For example, id = 7 is stored as byte 1 followed by long 7.
        id = if (parcel.readByte().toInt() == 0) null else parcel.readLong()
        // Strings need no flag byte because writeString and readString carry null themselves.
        name = parcel.readString()
        day = if (parcel.readByte().toInt() == 0) null else parcel.readInt()
        month = if (parcel.readByte().toInt() == 0) null else parcel.readInt()
        year = if (parcel.readByte().toInt() == 0) null else parcel.readInt()
        hour = if (parcel.readByte().toInt() == 0) null else parcel.readInt()
        minute = if (parcel.readByte().toInt() == 0) null else parcel.readInt()
        isyearly = if (parcel.readByte().toInt() == 0) null else parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The Parcel constructor reads in exactly this order. isReminder and colorIndex are not
        // written, so they read back as null.
        if (id == null) dest.writeByte(0) else {dest.writeByte(1); dest.writeLong(id!!)}
        dest.writeString(name)
        if (day == null) dest.writeByte(0) else {dest.writeByte(1); dest.writeInt(day!!)}
        if (month == null) dest.writeByte(0) else {dest.writeByte(1); dest.writeInt(month!!)}
        if (year == null) dest.writeByte(0) else {dest.writeByte(1); dest.writeInt(year!!)}
        if (hour == null) dest.writeByte(0) else {dest.writeByte(1); dest.writeInt(hour!!)}
        if (minute == null) dest.writeByte(0) else {dest.writeByte(1); dest.writeInt(minute!!)}
        if (isyearly == null) dest.writeByte(0) else {dest.writeByte(1); dest.writeInt(isyearly!!)}
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EventAlarm> {
        override fun createFromParcel(parcel: Parcel): EventAlarm {
            return EventAlarm(parcel)
        }

        override fun newArray(size: Int): Array<EventAlarm?> {
            return arrayOfNulls(size)
        }
    }


}
