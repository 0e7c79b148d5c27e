/*
 * Gson model for an order history response that holds three order lists, one per JSON key. Every
 * parameter has a default, so Kotlin emits a no-argument constructor Gson can use, and a key
 * missing from the JSON leaves an empty list. imCityOrders reuses OrderApiModel, while cityOrders
 * uses CityOrderApiModel.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HistoryApiModel(
    @SerializedName("orders")
    @Expose
    val orders: ArrayList<OrderApiModel> = arrayListOf(),
    @SerializedName("city_orders")
    @Expose
    val cityOrders: ArrayList<CityOrderApiModel> = arrayListOf(),
    @SerializedName("im_city_orders")
    @Expose
    val imCityOrders: ArrayList<OrderApiModel> = arrayListOf()
)
