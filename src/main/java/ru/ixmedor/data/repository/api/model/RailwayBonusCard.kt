/*
 * Bonus card (type and number) that Gson reads from JSON and Android can pass between components
 * as a Parcelable.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RailwayBonusCard(
    @SerializedName("cardType") @Expose val cardType: String,
    @SerializedName("cardNumber") @Expose val cardNumber: String
) : Parcelable {
    /**
     * Reads fields in the order `writeToParcel` writes them, cardType then cardNumber; `!!` throws
     * NullPointerException if a null string comes back.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cardType)
        parcel.writeString(cardNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds it as the required static field when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<RailwayBonusCard> {
        override fun createFromParcel(parcel: Parcel): RailwayBonusCard {
            return RailwayBonusCard(parcel)
        }

        override fun newArray(size: Int): Array<RailwayBonusCard?> {
            return arrayOfNulls(size)
        }
    }
}
