/*
 * Holds one ticket of a city order with its route and cost. Gson fills these non-null fields
 * reflectively, so missing JSON keys can still leave them null.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CityOrderTicketApiModel(
        @Expose
        @SerializedName("id")
        var id: Long,

        @Expose
        @SerializedName("num")
        var num: Long,

        @Expose
        @SerializedName("route")
        var route: CityRouteVariantApiModel,

        @Expose
        @SerializedName("cost")
        var cost: Double
)
