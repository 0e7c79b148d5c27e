/*
 * Describes a route: its race name, ordered stop points, carriages, train name and description,
 * and carrier. Gson maps it from JSON, and it is passed around as a Parcelable. Both lists are
 * parceled through their element types' CREATORs, so RoutePointApiModel and CarriageApiModel must
 * stay Parcelable. The parcel constructor must mirror the field order of writeToParcel.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RouteDetailModel(
    @SerializedName("raceName")
    @Expose
    val raceName: String?,
    @SerializedName("routePoints")
    @Expose
    val routePoints: ArrayList<RoutePointApiModel>?,
    @SerializedName("carriages")
    @Expose
    val carriages: ArrayList<CarriageApiModel>?,
    @SerializedName("trainName")
    @Expose
    val trainName: String?,
    @SerializedName("trainDescription")
    @Expose
    val trainDescription: String?,
    @SerializedName("carrier")
    @Expose
    val carrier: String?
) : Parcelable {

    /**
     * createTypedArrayList returns null where writeTypedList was given a null list, so null lists
     * and null strings both survive the round trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.createTypedArrayList(RoutePointApiModel.CREATOR),
        parcel.createTypedArrayList(CarriageApiModel.CREATOR),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * This sequence defines the parcel layout, so adding a field means changing this method and
     * the parcel constructor at the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(raceName)
        parcel.writeTypedList(routePoints)
        parcel.writeTypedList(carriages)
        parcel.writeString(trainName)
        parcel.writeString(trainDescription)
        parcel.writeString(carrier)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RouteDetailModel> {
        override fun createFromParcel(parcel: Parcel): RouteDetailModel {
            return RouteDetailModel(parcel)
        }

        override fun newArray(size: Int): Array<RouteDetailModel?> {
            return arrayOfNulls(size)
        }
    }
}
