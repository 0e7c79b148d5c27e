/*
 * Describes a branded fare for one flight segment: carrier, flight number, subclass, fare code and
 * brand naming, plus optional terms for baggage, refund, exchange, carry-on and meal. Each of
 * those terms is a nested AirServiceInfoApiModel. Gson fills the fields from the keys named by
 * @SerializedName, and Parcelable lets the object pass between Android components. The parcel
 * layout is purely positional: eight strings, one more string, five nested parcelables, then
 * additionalInfo. Because of this, the constructor and writeToParcel must always be changed
 * together.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AirBrandFareApiModel (
        @SerializedName("segmentId")
        @Expose
        val segmentId: String?,

        @SerializedName("marketingAirlineCode")
        @Expose
        val marketingAirlineCode: String,

        @SerializedName("flightNumber")
        @Expose
        val flightNumber: String,

        @SerializedName("subClass")
        @Expose
        val subClass: String,

        @SerializedName("fareCode")
        @Expose
        val fareCode: String,

        @SerializedName("brandName")
        @Expose
        val brandName: String,

        @SerializedName("gdsBrandNotation")
        @Expose
        val gdsBrandNotation: String,

        @SerializedName("gdsBrandId")
        @Expose
        val gdsBrandId: String,

        @SerializedName("jointNumber")
        @Expose
        val jointNumber: String?,

        @SerializedName("baggageInfo")
        @Expose
        val baggageInfo: AirServiceInfoApiModel?,

        @SerializedName("refundInfo")
        @Expose
        val refundInfo: AirServiceInfoApiModel?,

        @SerializedName("exchangeInfo")
        @Expose
        val exchangeInfo: AirServiceInfoApiModel?,

        @SerializedName("carryOnBaggageInfo")
        @Expose
        val carryOnBaggageInfo: AirServiceInfoApiModel?,

        @SerializedName("mealInfo")
        @Expose
        val mealInfo: AirServiceInfoApiModel?,

        @SerializedName("additionalInfo")
        @Expose
        val additionalInfo: String?

) : Parcelable {

    /**
     * The seven required strings are read with !!, so a parcel with null in any of those slots
     * throws NullPointerException. segmentId, jointNumber and additionalInfo are read without !!
     * and may be null. The five service-info slots come back null wherever null was written.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readParcelable(AirServiceInfoApiModel::class.java.classLoader),
            parcel.readParcelable(AirServiceInfoApiModel::class.java.classLoader),
            parcel.readParcelable(AirServiceInfoApiModel::class.java.classLoader),
            parcel.readParcelable(AirServiceInfoApiModel::class.java.classLoader),
            parcel.readParcelable(AirServiceInfoApiModel::class.java.classLoader),
            parcel.readString()) {
    }

    /**
     * The write order here must mirror the read order in the Parcel constructor above, slot for
     * slot. Any reordering would shift every later value into the wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(segmentId)
        parcel.writeString(marketingAirlineCode)
        parcel.writeString(flightNumber)
        parcel.writeString(subClass)
        parcel.writeString(fareCode)
        parcel.writeString(brandName)
        parcel.writeString(gdsBrandNotation)
        parcel.writeString(gdsBrandId)
        parcel.writeString(jointNumber)
        // writeParcelable accepts null and writes a marker for it, which readParcelable turns back
        // into null.
        parcel.writeParcelable(baggageInfo, flags)
        parcel.writeParcelable(refundInfo, flags)
        parcel.writeParcelable(exchangeInfo, flags)
        parcel.writeParcelable(carryOnBaggageInfo, flags)
        parcel.writeParcelable(mealInfo, flags)
        parcel.writeString(additionalInfo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AirBrandFareApiModel> {
        override fun createFromParcel(parcel: Parcel): AirBrandFareApiModel {
            return AirBrandFareApiModel(parcel)
        }

        override fun newArray(size: Int): Array<AirBrandFareApiModel?> {
            return arrayOfNulls(size)
        }
    }
}
