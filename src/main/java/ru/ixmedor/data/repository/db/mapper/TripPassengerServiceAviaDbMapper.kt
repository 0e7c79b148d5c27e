/*
 * Copies the four fields of a TripPassengerServiceAvia entry, id, idTrip, idPassenger and
 * idAdditionalServiceAvia, unchanged in both directions. OrderDbMapper runs it over the order's
 * tripPassengerServicesAvia list, in map and in reverseMap.
 */
package ru.ixmedor.data.repository.db.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.TripPassengerServiceAviaModel
import ru.ixmedor.data.repository.db.model.TripPassengerServiceAviaDbModel

class TripPassengerServiceAviaDbMapper : Mapper<
        TripPassengerServiceAviaDbModel, TripPassengerServiceAviaModel
        >() {

    override fun map(value: TripPassengerServiceAviaDbModel) = TripPassengerServiceAviaModel(
        id = value.id,
        idTrip = value.idTrip,
        idPassenger = value.idPassenger,
        idAdditionalServiceAvia = value.idAdditionalServiceAvia
    )

    override fun reverseMap(value: TripPassengerServiceAviaModel) = TripPassengerServiceAviaDbModel(
        id = value.id,
        idTrip = value.idTrip,
        idPassenger = value.idPassenger,
        idAdditionalServiceAvia = value.idAdditionalServiceAvia
    )
}
