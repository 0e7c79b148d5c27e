/*
 * Represents one route variant made of route names, a transport type code, optional KR ids, its
 * stops and a cost. Lists of these are sent inside CityPayRequestApiModel, and Parcelable lets a
 * variant pass between Android components.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CityRouteVariantApiModel(
    @Expose @SerializedName("routeList")
    var routeList: ArrayList<String>,
    @Expose @SerializedName("transportType")
    var transportType: Int,
    @Expose @SerializedName("krIds")
    var krIds: ArrayList<Long>?,
    @Expose @SerializedName("stops")
    var stops: ArrayList<CityRouteStopApiModel>,
    @Expose @SerializedName("cost")
    var cost: Double,
    ) : Parcelable {
    /**
     * Reads in the order writeToParcel writes: a string list, an int, a nullable id list, a typed
     * stop list and a double. krIds goes through writeValue, so a null list survives the round
     * trip. Stops are rebuilt with CityRouteStopApiModel's CREATOR.
     */
    constructor(parcel: Parcel) : this(
        parcel.createStringArrayList()!!,
        parcel.readInt(),
        parcel.readValue(ArrayList::class.java.classLoader) as ArrayList<Long>?,
        parcel.createTypedArrayList(CityRouteStopApiModel)!!,
        parcel.readDouble()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(routeList)
        parcel.writeInt(transportType)
        parcel.writeValue(krIds)
        parcel.writeTypedList(stops)
        parcel.writeDouble(cost)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CityRouteVariantApiModel> {
        override fun createFromParcel(parcel: Parcel): CityRouteVariantApiModel {
            return CityRouteVariantApiModel(parcel)
        }

        override fun newArray(size: Int): Array<CityRouteVariantApiModel?> {
            return arrayOfNulls(size)
        }
    }
}
