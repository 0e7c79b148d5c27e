/*
 * Holds one air tariff that Gson fills from the JSON fields marked with @Expose and
 * @SerializedName, and lets it pass between Android components as a Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them. The nested price
 * and brand fare lists are rebuilt through their own CREATORs. Android uses CREATOR to rebuild
 * instances.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AirTariffApiModel(
        @Expose @SerializedName("refundIndication") val refundIndication: String?,
        @Expose @SerializedName("id") val id: String?,
        @Expose @SerializedName("cost") val cost: Double,
        @Expose @SerializedName("gds") val gds: String,
        @Expose @SerializedName("prices") val prices: ArrayList<AirTariffPriceApiModel>,
        @Expose @SerializedName("brandFareFlights") var brandFareFlights: ArrayList<AirBrandFareApiModel>,
        @Expose @SerializedName("commission") val commission: Double
) : Parcelable {

    /**
     * The read order must match writeToParcel field for field. A swap would misread values without
     * notice, or throw on the !! checks, because gds and both lists must be non-null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(), // refundIndication
            parcel.readString(), // id
            parcel.readDouble(), // cost
            parcel.readString()!!, // gds
            parcel.createTypedArrayList(AirTariffPriceApiModel.CREATOR)!!, // prices
            parcel.createTypedArrayList(AirBrandFareApiModel.CREATOR)!!, // brandFareFlights
            parcel.readDouble() // commission
    )

    // Shallow copy: the price and brand fare lists are shared with the original.
    fun clone(): AirTariffApiModel {
        return AirTariffApiModel(refundIndication, id, cost, gds, prices, brandFareFlights, commission)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(refundIndication)
        parcel.writeString(id)
        parcel.writeDouble(cost)
        parcel.writeString(gds)
        // writeTypedList writes each element with its own writeToParcel, so each element type must
        // keep its read and write orders in step.
        parcel.writeTypedList(prices)
        parcel.writeTypedList(brandFareFlights)
        parcel.writeDouble(commission)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds CREATOR by name when it unparcels, so this companion object must keep that
     * name.
     */
    companion object CREATOR : Parcelable.Creator<AirTariffApiModel> {
        override fun createFromParcel(parcel: Parcel): AirTariffApiModel {
            return AirTariffApiModel(parcel)
        }

        override fun newArray(size: Int): Array<AirTariffApiModel?> {
            return arrayOfNulls(size)
        }
    }
}
