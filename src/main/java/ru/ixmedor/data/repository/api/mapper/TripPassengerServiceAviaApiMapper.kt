/*
 * Copies a record that links a trip, a passenger and an additional service by their ids between
 * the API model and the data model, unchanged in both directions. It has the same shape as
 * TripAviaApiMapper, with idAdditionalServiceAvia in place of the ticket id.
 */
package ru.ixmedor.data.repository.api.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.TripPassengerServiceAviaModel
import ru.ixmedor.data.repository.api.model.TripPassengerServiceAviaApiModel

class TripPassengerServiceAviaApiMapper : Mapper<TripPassengerServiceAviaApiModel, TripPassengerServiceAviaModel>() {

    val descUrlApiMapper = DescUrlApiMapper()

    override fun map(value: TripPassengerServiceAviaApiModel): TripPassengerServiceAviaModel {
       return TripPassengerServiceAviaModel(
           id = value.id,
           idTrip = value.idTrip,
           idPassenger = value.idPassenger,
           idAdditionalServiceAvia = value.idAdditionalServiceAvia
       )
    }

    override fun reverseMap(value: TripPassengerServiceAviaModel): TripPassengerServiceAviaApiModel {
        return TripPassengerServiceAviaApiModel(
            id = value.id,
            idTrip = value.idTrip,
            idPassenger = value.idPassenger,
            idAdditionalServiceAvia = value.idAdditionalServiceAvia
        )
    }
}
