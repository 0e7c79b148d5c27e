/*
 * Gson wrapper that reads the list_route array into RouteApiModel items. The property keeps the
 * JSON key as its name.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ListRouteApiModel(
    @Expose
    @SerializedName("list_route")
    val list_route: ArrayList<RouteApiModel>
)
