/*
 * Represents a stop parsed from JSON that serves as both a map place and a station. Its place
 * accessors return the title, the coordinates and a fixed Russian label. Its station accessors
 * return empty strings for code, region and type code, null for the railway code, and samara as
 * its station type.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.yandex.mapkit.geometry.Point
import ru.ixmedor.presentation.view.RouteType

data class StopApiModel(
    @SerializedName("type")
    @Expose
    val type: String,
    @SerializedName("id")
    @Expose
    val id: Long,
    @SerializedName("KS_ID")
    @Expose
    val ksId: Long?,
    @SerializedName("title")
    @Expose
    val title: String,
    @SerializedName("lat")
    @Expose
    val lat: Double,
    @SerializedName("lon")
    @Expose
    val lon: Double
) : PlaceInterface, StationInterface {

    override val placeType: PLACE_TYPE
        get() = PLACE_TYPE.STOP

    override val placeTitle: String
        get() = title

    /**
     * Builds a new map point from lat and lon on every read.
     */
    override val placePoint: Point
        get() {
            return Point(lat, lon)
        }

    override val typeCode: String
        get() = ""

    /**
     * Returns the raw JSON type text rather than a label from STATION_TYPE.
     */
    override val typeString: String
        get() = type

    override val stationType: STATION_TYPE
        get() = STATION_TYPE.samara

    override val stationCode: String
        get() = ""

    override val stationName: String
        get() = title

    override val rgName: String
        get() = ""

    override val rwCode: String?
        get() = null

    /**
     * Always returns stationCode, whatever the route type or round flag.
     */
    override fun getCode(routeType: RouteType, isRound: Boolean): String {
        return stationCode
    }

    /**
     * Gives every stop the same fixed Russian label, whatever its type.
     */
    override val placeDesc: String
        get() = "Остановка"
}
