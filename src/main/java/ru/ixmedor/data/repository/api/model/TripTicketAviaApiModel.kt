/*
 * Holds one air ticket as it arrives from the server in JSON, with each property mapped to its key
 * through a Gson serialized name. Yes/no style values such as returned, exchanged, can_return and
 * can_exchange are kept as plain Int, so callers compare numbers rather than booleans.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * With no defaults there is no no-arg constructor, so Gson builds it without running this one. A
 * key missing from the JSON leaves that property null or zero, even where the Kotlin type is
 * non-null. insurance is typed Any, so its runtime type follows whatever JSON value arrives.
 */
class TripTicketAviaApiModel(
        @SerializedName("id") @Expose var id: Long,
        @SerializedName("ticket_code") @Expose var ticketCode: Long,
        @SerializedName("blank_ids") @Expose var blankIds: String,
        @SerializedName("order_customer_id") @Expose var orderCustomerId: Long,
        @SerializedName("route_part_id") @Expose var routePartId: String,
        @SerializedName("category") @Expose var category: String,
        @SerializedName("ticket_type_text") @Expose var ticketTypeText: String,
        @SerializedName("reservation_number") @Expose var reservationNumber: String?,
        @SerializedName("cost") @Expose var cost: Double,
        @SerializedName("commission") @Expose var commission: Double,
        @SerializedName("status") @Expose var status: String,
        @SerializedName("returned") @Expose var returned: Int,
        @SerializedName("exchanged") @Expose var exchanged: Int,
        @SerializedName("insurance") @Expose var insurance: Any,
        @SerializedName("can_return") @Expose var canReturn: Int,
        @SerializedName("can_exchange") @Expose var canExchange: Int,
        @SerializedName("auto_refund") @Expose var autoRefund: String,
        @SerializedName("auto_exchange") @Expose var autoExchange: String
)
