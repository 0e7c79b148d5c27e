package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A map point sent to the backend, in degrees.
 */
class LatLonApiModel(
    @Expose @SerializedName("lat")
    var lat: Double,
    @Expose @SerializedName("lon")
    var lon: Double
)
