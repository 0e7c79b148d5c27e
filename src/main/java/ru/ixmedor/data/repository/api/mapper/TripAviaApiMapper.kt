/*
 * Copies a record that links a trip, a passenger and a ticket by their ids between the API model
 * and the data model, unchanged in both directions.
 */
package ru.ixmedor.data.repository.api.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.TripAviaModel
import ru.ixmedor.data.repository.api.model.TripAviaApiModel

class TripAviaApiMapper : Mapper<TripAviaApiModel, TripAviaModel>() {

    val descUrlApiMapper = DescUrlApiMapper()

    override fun map(value: TripAviaApiModel): TripAviaModel {
       return TripAviaModel(
           id = value.id,
           idTrip = value.idTrip,
           idPassenger = value.idPassenger,
           idTripTicketAvia = value.idTripTicketAvia
       )
    }

    override fun reverseMap(value: TripAviaModel): TripAviaApiModel {
        return TripAviaApiModel(
            id = value.id,
            idTrip = value.idTrip,
            idPassenger = value.idPassenger,
            idTripTicketAvia = value.idTripTicketAvia
        )
    }
}
