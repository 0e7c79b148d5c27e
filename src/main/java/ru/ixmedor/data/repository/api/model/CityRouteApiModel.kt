/*
 * Describes one route from the JSON response: its identifiers, number, direction, transport type
 * as text, a geometry string, its ordered stop list and the st1 and st2 strings, each bound to its
 * JSON key.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CityRouteApiModel(
    @Expose @SerializedName("id")
    var id: Long,
    @Expose @SerializedName("KR_ID")
    var krId: Long,
    @Expose @SerializedName("number")
    var number: String,
    @Expose @SerializedName("direction")
    var direction: String,
    @Expose @SerializedName("transport_type")
    var transportType: String,
    @Expose @SerializedName("geometry")
    var geometry: String,
    @Expose @SerializedName("stops")
    var stops: ArrayList<StopApiModel>,
    @Expose @SerializedName("st1")
    var st1: String,
    @Expose @SerializedName("st2")
    var st2: String,
)
