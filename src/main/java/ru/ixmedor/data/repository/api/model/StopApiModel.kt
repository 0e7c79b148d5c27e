package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.yandex.mapkit.geometry.Point
import ru.ixmedor.presentation.view.RouteType

/**
 * A stop acts as both a map place and a route endpoint. It has no region, railway or station code.
 */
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

    override fun getPlaceType(): PLACE_TYPE {
        return PLACE_TYPE.STOP
    }

    override fun getPlaceTitle(): String {
        return title
    }

    override fun getPlacePoint(): Point {
        // Point takes latitude first, then longitude.
        return Point(lat, lon)
    }

    override fun getTypeCode(): String {
        return ""
    }

    /**
     * Returns the raw "type" value from the response rather than a STATION_TYPE name.
     */
    override fun getTypeString(): String {
        return type
    }

    override fun getStationType(): STATION_TYPE {
        return STATION_TYPE.samara
    }

    override fun getStationCode(): String {
        return ""
    }

    override fun getStationName(): String {
        return title
    }

    override fun getRgName(): String {
        return ""
    }

    override fun getRwCode(): String? {
        return null
    }

    /**
     * Always returns getStationCode(), whatever the route type or round flag.
     */
    override fun getCode(routeType: RouteType, isRound: Boolean): String {
        return getStationCode()
    }

    override fun getPlaceDesc(): String {
        return "Остановка"
    }
}
