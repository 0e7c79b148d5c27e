/*
 * Holds one address from the API (kind, text, optional description and optional coordinates) and
 * lets it act both as a place and as a station. The station members mostly return fixed values:
 * empty codes, a null rwCode and the samara station type. The place members map to the address,
 * the description and a point built from lat/lon. For Parcel transfer, the constructor must read
 * fields in the same order that writeToParcel writes them: type, address, description, lat, lon.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.yandex.mapkit.geometry.Point
import org.json.JSONObject
import ru.ixmedor.presentation.view.RouteType

class AddressApiModel (

        @Expose
        @SerializedName("type")
        val type: String,
        @Expose
        @SerializedName("address")
        val address: String,
        @Expose
        @SerializedName("description")
        val description: String?,
        @Expose
        @SerializedName("lat")
        val lat: Double?,
        @Expose
        @SerializedName("lon")
        val lon: Double?

) : PlaceInterface, StationInterface, Parcelable {

    override val stationType: STATION_TYPE
        get() = STATION_TYPE.samara

    override val stationCode: String
        get() = ""

    override val typeCode: String
        get() = ""

    override val rwCode: String?
        get() = null

    /**
     * Ignores both arguments and always returns stationCode, which is an empty string here.
     */
    override fun getCode(routeType: RouteType, isRound: Boolean): String = stationCode

    override val typeString: String
        get() = description ?: ""

    override val stationName: String
        get() = address

    override val rgName: String
        get() = ""

    /**
     * type and address are read with !!, so a parcel holding null for either throws. lat and lon
     * go through readValue/writeValue, so a null coordinate round-trips as null instead of 0.0.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readValue(Double::class.java.classLoader) as? Double) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(address)
        parcel.writeString(description)
        parcel.writeValue(lat)
        parcel.writeValue(lon)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Gson serializes the backing fields only, so the JSON part has no stationType. The type is
     * appended after a pipe, e.g. {"type":…,"address":…}|samara.
     */
    override fun toString(): String = "${JSONObject(Gson().toJson(this))}|${stationType.name}"

    override val placeType: PLACE_TYPE
        get() = PLACE_TYPE.ADDRESS

    override val placeTitle: String
        get() = address

    /**
     * A point exists only when both coordinates are present. If either lat or lon is null, this
     * yields null.
     */
    override val placePoint: Point?
        get() = if (lat != null && lon != null) Point(lat, lon) else null

    override val placeDesc: String?
        get() = description

    companion object CREATOR : Parcelable.Creator<AddressApiModel> {
        override fun createFromParcel(parcel: Parcel): AddressApiModel {
            return AddressApiModel(parcel)
        }

        override fun newArray(size: Int): Array<AddressApiModel?> {
            return arrayOfNulls(size)
        }
    }
}
