/*
 * One stop of a route: a required name plus an optional address, departure and arrival, stop
 * duration, distance and local date-times, all kept as strings as received from JSON. It is
 * Parcelable so that RouteDetailModel can pack lists of points with writeTypedList and rebuild
 * them with createTypedArrayList(CREATOR).
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RoutePointApiModel(
    @SerializedName("name")
    @Expose
    val name: String,
    @SerializedName("address")
    @Expose
    val address: String?,
    @SerializedName("departure")
    @Expose
    val departure: String?,
    @SerializedName("arrival")
    @Expose
    val arrival: String?,
    @SerializedName("stopDuration")
    @Expose
    val stopDuration: String?,
    @SerializedName("distance")
    @Expose
    val distance: String?,
    @SerializedName("localDepartureDateTime")
    @Expose
    val localDepartureDateTime: String?,
    @SerializedName("localArrivalDateTime")
    @Expose
    val localArrivalDateTime: String?
) : Parcelable {

    /**
     * Eight strings are read in writeToParcel's order. Only name is forced non-null with !!, so a
     * null name in the parcel throws, while the other seven may be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Every field is a string, so a mismatch in order is not caught. For example, swapping
     * departure and arrival here but not in the constructor would silently exchange their values
     * after unparceling.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeString(departure)
        parcel.writeString(arrival)
        parcel.writeString(stopDuration)
        parcel.writeString(distance)
        parcel.writeString(localDepartureDateTime)
        parcel.writeString(localArrivalDateTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This is the creator RouteDetailModel hands to createTypedArrayList to rebuild each point.
     */
    companion object CREATOR : Parcelable.Creator<RoutePointApiModel> {
        override fun createFromParcel(parcel: Parcel): RoutePointApiModel {
            return RoutePointApiModel(parcel)
        }

        override fun newArray(size: Int): Array<RoutePointApiModel?> {
            return arrayOfNulls(size)
        }
    }
}
