/*
 * Converts a TripTicketAvia entry between the record and the model by copying its seventeen fields
 * by name in both directions. OrderDbMapper applies it to each entry of the order's
 * tripTicketsAvia list. No field gets a default or is derived from another, so what the model
 * holds is what the record stores, and the reverse.
 */
package ru.ixmedor.data.repository.db.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.TripTicketAviaModel
import ru.ixmedor.data.repository.db.model.TripTicketAviaDbModel

class TripTicketAviaDbMapper : Mapper<TripTicketAviaDbModel, TripTicketAviaModel>() {

    override fun map(value: TripTicketAviaDbModel) = TripTicketAviaModel(
        id = value.id,
        ticketCode = value.ticketCode,
        blankIds = value.blankIds,
        orderCustomerId = value.orderCustomerId,
        routePartId = value.routePartId,
        category = value.category,
        ticketTypeText = value.ticketTypeText,
        reservationNumber = value.reservationNumber,
        cost = value.cost,
        commission = value.commission,
        status = value.status,
        returned = value.returned,
        exchanged = value.exchanged,
        canReturn = value.canReturn,
        canExchange = value.canExchange,
        autoRefund = value.autoRefund,
        autoExchange = value.autoExchange
    )

    /**
     * The flags returned, exchanged, canReturn, canExchange, autoRefund and autoExchange are
     * copied one to one, and none is worked out from another or from status. For example, a ticket
     * with returned set keeps whatever canReturn value the model held. cost and commission are
     * passed on with no rounding, and blankIds is handed over as it stands.
     */
    override fun reverseMap(value: TripTicketAviaModel) = TripTicketAviaDbModel(
        id = value.id,
        ticketCode = value.ticketCode,
        blankIds = value.blankIds,
        orderCustomerId = value.orderCustomerId,
        routePartId = value.routePartId,
        category = value.category,
        ticketTypeText = value.ticketTypeText,
        reservationNumber = value.reservationNumber,
        cost = value.cost,
        commission = value.commission,
        status = value.status,
        returned = value.returned,
        exchanged = value.exchanged,
        canReturn = value.canReturn,
        canExchange = value.canExchange,
        autoRefund = value.autoRefund,
        autoExchange = value.autoExchange
    )
}
