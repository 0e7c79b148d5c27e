/*
 * Holds a city as returned by the API and lets it stand in wherever a StationInterface is
 * expected. The generic getters stationCode, stationName, rgName and rwCode read straight from the
 * four serialized fields, and stationType is fixed to city. The class is also Parcelable, so
 * writeToParcel and the parcel constructor must write and read the same four strings in the same
 * order.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONObject
import ru.ixmedor.presentation.view.RouteType

data class CityApiModel(
        @Expose
        @SerializedName("SysCode")
        var SysCode: String,

        @Expose
        @SerializedName("NameRu")
        var NameRu: String,

        @Expose
        @SerializedName("RegionName")
        var RegionName: String,

        @Expose
        @SerializedName("RailwayCode")
        var RailWayCode: String?
) : StationInterface, Parcelable {
    override val typeCode: String
        get() = "city"

    /**
     * Reads the fields in the order writeToParcel wrote them. The first three are asserted
     * non-null and throw if absent, while the railway code may be null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()
    )

    /**
     * Gives the Gson JSON of the four fields, then a bar, then the enum name, for example
     * {...}|city.
     */
    override fun toString(): String =
            "${JSONObject(Gson().toJson(this))}|${stationType.name}"

    override val stationType: STATION_TYPE
        get() = STATION_TYPE.city

    override val typeString: String
        get() = stationType.ruName

    override val stationCode: String
        get() = SysCode

    override val stationName: String
        get() = NameRu

    override val rgName: String
        get() = RegionName

    override val rwCode: String?
        get() = RailWayCode

    /**
     * Plain one-way rail searches use the railway code and throw if it is null. Multimodal or
     * round-trip searches use SysCode instead.
     */
    override fun getCode(routeType: RouteType, isRound: Boolean): String =
            if (routeType != RouteType.MULTI_MODAL && !isRound) rwCode!!
            else stationCode

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(SysCode)
        parcel.writeString(NameRu)
        parcel.writeString(RegionName)
        parcel.writeString(RailWayCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CityApiModel) return false

        if (SysCode != other.SysCode) return false
        if (NameRu != other.NameRu) return false
        if (RegionName != other.RegionName) return false
        if (RailWayCode != other.RailWayCode) return false

        return true
    }

    override fun hashCode(): Int {
        var result = SysCode.hashCode()
        result = 31 * result + NameRu.hashCode()
        result = 31 * result + RegionName.hashCode()
        result = 31 * result + (RailWayCode?.hashCode() ?: 0)
        return result
    }

    companion object CREATOR : Parcelable.Creator<CityApiModel> {
        override fun createFromParcel(parcel: Parcel): CityApiModel {
            return CityApiModel(parcel)
        }

        override fun newArray(size: Int): Array<CityApiModel?> {
            return arrayOfNulls(size)
        }
    }
}
