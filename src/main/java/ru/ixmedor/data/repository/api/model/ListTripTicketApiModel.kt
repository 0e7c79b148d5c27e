/*
 * Gson model for a trip ticket response that carries ground and air ticket lists side by side,
 * plus optional card and payload strings that default to null. All four properties are var, so
 * code can replace them after parsing.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ListTripTicketApiModel(
    @Expose
    @SerializedName("trip_ticket")
    var tripTickets: List<TripTicketApiModel>,
    @Expose
    @SerializedName("trip_ticket_avia")
    var tripTicketsAvia: List<TripTicketAviaApiModel>,
    @Expose
    @SerializedName("card")
    var card: String? = null,
    @Expose
    @SerializedName("payload")
    var payLoad: String? = null
)
