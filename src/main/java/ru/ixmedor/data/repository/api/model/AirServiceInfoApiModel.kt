/*
 * Describes one service term of a fare as an indication, a description and an optional auto value.
 * It is read from JSON and passed through Parcel as three strings in declaration order.
 * AirBrandFareApiModel nests it for baggage, refund, exchange, carry-on and meal terms.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AirServiceInfoApiModel (
        @Expose
        @SerializedName("indication")
        val indication: String,
        @Expose
        @SerializedName("description")
        val description: String,
        @Expose
        @SerializedName("auto")
        val auto: String?
) : Parcelable
{
    // indication and description are read with !!, so a parcel holding null for either throws.
    // auto may come back null.
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(indication)
        parcel.writeString(description)
        parcel.writeString(auto)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AirServiceInfoApiModel> {
        override fun createFromParcel(parcel: Parcel): AirServiceInfoApiModel {
            return AirServiceInfoApiModel(parcel)
        }

        override fun newArray(size: Int): Array<AirServiceInfoApiModel?> {
            return arrayOfNulls(size)
        }
    }
}
