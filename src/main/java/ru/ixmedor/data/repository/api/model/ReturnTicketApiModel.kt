/*
 * Mutable holder for a ticket return result (success, amount, description and an optional id) that
 * can travel in Android parcels. The parcel constructor reads fields in the order writeToParcel
 * writes them.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable

class ReturnTicketApiModel : Parcelable {
    var success: Boolean? = null
    var amount: Double? = null
    var description: String? = null
    var id: Long? = null

    /**
     * id defaults to null, so callers may pass only the first three values.
     */
    constructor(success: Boolean?, amount: Double?, description: String?, id: Long? = null) {
        this.success = success
        this.amount = amount
        this.description = description
        this.id = id
    }

    /**
     * readValue keeps success and amount nullable, and as? yields null for a null entry. readLong
     * always returns a number, so id is never null after unparceling.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(success)
        parcel.writeValue(amount)
        parcel.writeString(description)
        // A null id is written as 0 and therefore reads back as 0 rather than null.
        parcel.writeLong(id ?: 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReturnTicketApiModel> {
        override fun createFromParcel(parcel: Parcel): ReturnTicketApiModel {
            return ReturnTicketApiModel(parcel)
        }

        override fun newArray(size: Int): Array<ReturnTicketApiModel?> {
            return arrayOfNulls(size)
        }
    }
}
