package ru.ixmedor.data.model

/**
 * Links a passenger on a trip to one avia ticket, by ids.
 */
class TripAviaModel (
    var id: Long,
    var idTrip: Long,
    var idPassenger: Long,
    var idTripTicketAvia: Long
)
