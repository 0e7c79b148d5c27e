/*
 * Pairs a description with a URL for an optional insurance id and makes it Parcelable so it can be
 * passed between Android components.
 */
package ru.ixmedor.data.model

import android.os.Parcel
import android.os.Parcelable

class DescriptionUrlModel(
    val insuranceId: Long?,
    val description: String,
    val url: String
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null insuranceId is written as 0, and the parcel constructor reads it back as 0 rather
        // than null; the read order must match these three writes.
        parcel.writeLong(insuranceId ?: 0)
        parcel.writeString(description)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DescriptionUrlModel> {
        override fun createFromParcel(parcel: Parcel): DescriptionUrlModel {
            return DescriptionUrlModel(parcel)
        }

        override fun newArray(size: Int): Array<DescriptionUrlModel?> {
            return arrayOfNulls(size)
        }
    }
}
