/*
 * Gson maps a JSON flight detail, with nested airline and fare objects, onto these properties, and
 * the class writes itself to and from an Android Parcel. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, since a Parcel is read back by position without keys.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FlightDetailApiModel(
        @Expose @SerializedName("serviceClass") val serviceClass: String,
        @Expose @SerializedName("airline") val airline: AirLineApiModel,
        @Expose @SerializedName("airplane") val airplane: String,
        @Expose @SerializedName("gds") val gds: String?,
        @Expose @SerializedName("marketingAirlineCode") val marketingAirlineCode: String,
        @Expose @SerializedName("operatingAirlineCode") val operatingAirlineCode: String,
        @Expose @SerializedName("segmentId") val segmentId: String?,
        @Expose @SerializedName("serviceSubclass") val serviceSubclass: String,
        @Expose @SerializedName("brandFare") var brandFare: AirTariffApiModel,
        @Expose @SerializedName("documentInputRequirements") var documentInputRequirements: String,
        @Expose @SerializedName("allowedDocumentTypes") var allowedDocumentTypes: ArrayList<String>,
        @Expose @SerializedName("fareAdditionalTextInfo") var fareAdditionalTextInfo: String?,
        @Expose @SerializedName("routeGroup") var routeGroup: Int,
        @Expose @SerializedName("flightGroup") var flightGroup: Int
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them; !! turns a null in a non-null
     * slot into a NullPointerException, while gds, segmentId and fareAdditionalTextInfo are read
     * as nullable.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readParcelable(AirLineApiModel::class.java.classLoader)!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString()!!,
            parcel.readParcelable(AirTariffApiModel::class.java.classLoader)!!,
            parcel.readString()!!,
            parcel.createStringArrayList()!!,
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt()
    )

    /**
     * Zero means no file descriptors are among the written contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serviceClass)
        // Forwarding flags lets the nested airline write with the same flags the caller passed.
        parcel.writeParcelable(airline, flags)
        parcel.writeString(airplane)
        parcel.writeString(gds)
        parcel.writeString(marketingAirlineCode)
        parcel.writeString(operatingAirlineCode)
        parcel.writeString(segmentId)
        parcel.writeString(serviceSubclass)
        parcel.writeParcelable(brandFare, flags)
        parcel.writeString(documentInputRequirements)
        parcel.writeStringList(allowedDocumentTypes)
        parcel.writeString(fareAdditionalTextInfo)
        // The two group ints come last, matching the final two readInt calls.
        parcel.writeInt(routeGroup)
        parcel.writeInt(flightGroup)
    }

    companion object CREATOR : Parcelable.Creator<FlightDetailApiModel> {
        override fun createFromParcel(parcel: Parcel): FlightDetailApiModel {
            return FlightDetailApiModel(parcel)
        }

        override fun newArray(size: Int): Array<FlightDetailApiModel?> {
            return arrayOfNulls(size)
        }
    }


}
