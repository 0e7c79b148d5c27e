/*
 * Holds one station entry decoded by Gson from the JSON keys code, nameRu, regionName and isCity;
 * the last two stay mutable after decoding.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AviaStationApiModel(
    @Expose
    @SerializedName("code")
    val code: String,
    @Expose
    @SerializedName("nameRu")
    val nameRu: String,
    @Expose
    @SerializedName("regionName")
    var regionName: String,
    @Expose
    @SerializedName("isCity")
    var isCity: Boolean
)
