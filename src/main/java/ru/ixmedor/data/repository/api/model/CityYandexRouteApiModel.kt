/*
 * Route option with route names, a transport type code and optional st1 and st2 coordinates. stops
 * may be null and defaults to an empty list when built in code.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CityYandexRouteApiModel(
    @Expose @SerializedName("routeList")
    var routeList: ArrayList<String>,
    @Expose @SerializedName("transportType")
    var transportType: Int,
    @Expose @SerializedName("st1")
    var st1: LatLonApiModel?,
    @Expose @SerializedName("st2")
    var st2: LatLonApiModel?,
    @Expose @SerializedName("stops")
    var stops: ArrayList<CityRouteStopApiModel>? = arrayListOf()
)
