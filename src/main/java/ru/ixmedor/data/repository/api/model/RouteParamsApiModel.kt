/*
 * Gson wrapper that nests a single route under the "route" JSON key.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RouteParamsApiModel(
    @SerializedName("route")
    @Expose
    val route: RouteApiModel
)
