/*
 * One segment of an automatic-exchange request, nested in that request's segments list: trip ids,
 * two stations and a date string, under camelCase keys.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AviaAutoExchangeSegmentApiModel(
    @Expose
    @SerializedName("tripIds")
    var tripIds: ArrayList<Long>,

    @Expose
    @SerializedName("st1")
    var st1: AviaStationApiModel,

    @Expose
    @SerializedName("st2")
    var st2: AviaStationApiModel,

    @Expose
    @SerializedName("dateFrom")
    var dateFrom: String
)
