/*
 * Maps one JSON record that links a trip, a passenger and a trip ticket avia record by their
 * numeric ids.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * This is a plain class, not a data class, so equality is by reference rather than by the four
 * ids.
 */
class TripAviaApiModel (
    @SerializedName("id") @Expose var id: Long,
    @SerializedName("id_trip") @Expose var idTrip: Long,
    @SerializedName("id_passenger") @Expose var idPassenger: Long,
    @SerializedName("id_trip_ticket_avia") @Expose var idTripTicketAvia: Long
)
