/*
 * Holds one railway station parsed from JSON by Gson. It exposes the station through the
 * StationInterface accessors and can be passed between Android components as a Parcelable. The
 * writeToParcel method and the Parcel constructor must keep the same field order: Code, NameRu,
 * RegionName, RailWayCode, lat, lon.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONObject
import ru.ixmedor.presentation.view.RouteType

data class StationApiModel(
    @SerializedName("Code")
    @Expose
    var Code: String,
    @SerializedName("NameRu")
    @Expose
    val NameRu: String,
    @SerializedName("RegionName")
    @Expose
    var RegionName: String,
    @SerializedName("RailwayCode")
    @Expose
    var RailWayCode: String?,
    @SerializedName("lat")
    @Expose
    var lat: Double? = null,
    @SerializedName("lon")
    @Expose
    var lon: Double? = null
) : StationInterface, Parcelable {

    /**
     * Builds the Gson JSON of all fields, re-parses it with JSONObject and appends a bar and the
     * enum name, giving text like {"Code":...}|station.
     */
    override fun toString(): String {
        return "${JSONObject(Gson().toJson(this))}|${stationType.name}"
    }

    override val typeCode: String
        get() = "station"

    override val typeString: String
        get() = this.stationType.ruName

    override val stationType: STATION_TYPE
        get() = STATION_TYPE.station

    override val stationCode: String
        get() = Code

    override val stationName: String
        get() = NameRu

    override val rgName: String
        get() = RegionName

    override val rwCode: String?
        get() = RailWayCode

    /**
     * A multi-modal or round route uses Code. Any other route uses RailWayCode, and the non-null
     * assertion throws when it is null.
     */
    override fun getCode(routeType: RouteType, isRound: Boolean): String {
        return if (routeType == RouteType.MULTI_MODAL || isRound) {
            stationCode
        } else {
            rwCode!!
        }
    }

    /**
     * Reads values in the order writeToParcel writes them. A null Code or NameRu throws, and a
     * null RegionName becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(Code)
        parcel.writeString(NameRu)
        parcel.writeString(RegionName)
        parcel.writeString(RailWayCode)
        // A null coordinate is written as 0.0, so a station without coordinates comes back from a
        // parcel with lat and lon set to 0.0, not null.
        parcel.writeDouble(lat ?: 0.0)
        parcel.writeDouble(lon ?: 0.0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this creator to rebuild single instances and arrays from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<StationApiModel> {
        override fun createFromParcel(parcel: Parcel): StationApiModel {
            return StationApiModel(parcel)
        }

        override fun newArray(size: Int): Array<StationApiModel?> {
            return arrayOfNulls(size)
        }
    }
}
