/*
 * Holds the price for one passenger type: its quantity, amount, fare, tax and penalty. Gson fills
 * it, and it can pass through a Parcel. Tariff and exchange variant models hold it in price lists,
 * and AirTariffApiModel rebuilds those lists through this CREATOR.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AirTariffPriceApiModel(
        @Expose @SerializedName("passengerType") val passengerType: String,
        @Expose @SerializedName("quantity") val quantity: Int,
        @Expose @SerializedName("amount") val amount: Double,
        @Expose @SerializedName("fare") val fare: Double,
        @Expose @SerializedName("tax") val tax: Double,
        @Expose @SerializedName("penalty") val penalty: Double
) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes: one string, one int, then four doubles. A null
     * passengerType throws on !!.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!, // passengerType
            parcel.readInt(), // quantity
            parcel.readDouble(), // amount
            parcel.readDouble(), // fare
            parcel.readDouble(), // tax
            parcel.readDouble() // penalty
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(passengerType)
        parcel.writeInt(quantity)
        parcel.writeDouble(amount)
        parcel.writeDouble(fare)
        parcel.writeDouble(tax)
        parcel.writeDouble(penalty)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AirTariffPriceApiModel> {
        override fun createFromParcel(parcel: Parcel): AirTariffPriceApiModel {
            return AirTariffPriceApiModel(parcel)
        }

        override fun newArray(size: Int): Array<AirTariffPriceApiModel?> {
            return arrayOfNulls(size)
        }
    }

}
