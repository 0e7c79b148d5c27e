/*
 * Holds one auto exchange variant from Gson: its cost and commission, per-passenger prices reusing
 * AirTariffPriceApiModel, and its flights. Unlike the tariff model, it does not implement
 * Parcelable.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AutoExchangeVariantApiModel(
        @Expose @SerializedName("id") val id: String,
        @Expose @SerializedName("cost") val cost: Double,
        @Expose @SerializedName("commission") val commission: Double,
        @Expose @SerializedName("prices") val prices: ArrayList<AirTariffPriceApiModel>,
        @Expose @SerializedName("flights") val flights: ArrayList<AutoExchangeVariantRouteApiModel>
)
