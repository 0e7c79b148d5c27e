/*
 * Links a trip, a passenger and an additional avia service by their identifiers.
 */
package ru.ixmedor.data.model

class TripPassengerServiceAviaModel (
    var id: Long,
    var idTrip: Long,
    var idPassenger: Long,
    var idAdditionalServiceAvia: Long
)
