/*
 * Maps one JSON record that ties a passenger on a trip to an additional avia service, with each
 * reference held as a Long id.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Like TripAviaApiModel, this class compares by reference, and a key missing from the JSON leaves
 * its Long at 0.
 */
class TripPassengerServiceAviaApiModel (
    @SerializedName("id") @Expose var id: Long,
    @SerializedName("id_trip") @Expose var idTrip: Long,
    @SerializedName("id_passenger") @Expose var idPassenger: Long,
    @SerializedName("id_additional_service_avia") @Expose var idAdditionalServiceAvia: Long
)
