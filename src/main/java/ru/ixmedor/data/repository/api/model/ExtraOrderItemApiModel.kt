/*
 * Gson maps one JSON extra order item onto these properties by their snake_case keys.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * entityType and entityId together identify the referenced entity; amount is a Double.
 */
data class ExtraOrderItemApiModel(
        @Expose @SerializedName("id") var id: Long,
        @Expose @SerializedName("id_extra_order") var extraOrderId: Long,
        @Expose @SerializedName("entity_type") var entityType: String,
        @Expose @SerializedName("entity_id") var entityId: Long,
        @Expose @SerializedName("amount") var amount: Double
)
