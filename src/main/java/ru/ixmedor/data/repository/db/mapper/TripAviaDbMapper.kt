/*
 * Copies the four fields of a TripAvia entry, id, idTrip, idPassenger and idTripTicketAvia,
 * unchanged in both directions. It only copies the numbers: it does not look up or check that any
 * of these ids exist.
 */
package ru.ixmedor.data.repository.db.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.TripAviaModel
import ru.ixmedor.data.repository.db.model.TripAviaDbModel

class TripAviaDbMapper : Mapper<TripAviaDbModel, TripAviaModel>() {

    override fun map(value: TripAviaDbModel) = TripAviaModel(
        id = value.id,
        idTrip = value.idTrip,
        idPassenger = value.idPassenger,
        idTripTicketAvia = value.idTripTicketAvia
    )

    override fun reverseMap(value: TripAviaModel) = TripAviaDbModel(
        id = value.id,
        idTrip = value.idTrip,
        idPassenger = value.idPassenger,
        idTripTicketAvia = value.idTripTicketAvia
    )
}
