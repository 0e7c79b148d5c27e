/*
 * Groups the cities, stations and samara addresses from one Gson response. Any of the three lists
 * may be null, so callers must check each one.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class StationCityApiModel(
    @SerializedName("cities")
    @Expose
    val cities: ArrayList<CityApiModel>? = null,
    @SerializedName("stations")
    @Expose
    val stations: ArrayList<StationApiModel>? = null,
    @SerializedName("samara")
    @Expose
    val samaraStations: ArrayList<AddressApiModel>? = null
)
