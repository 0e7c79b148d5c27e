/*
 * Converts a ticket record between the API model and the data model. The record covers its
 * customer and route part ids, reservation number, cost, status, and its return, exchange and
 * automatic refund and exchange flags. Every field is copied by name except insurance, which is
 * converted only on the way in.
 */
package ru.ixmedor.data.repository.api.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.TripTicketAviaModel
import ru.ixmedor.data.repository.api.model.TripTicketAviaApiModel

class TripTicketAviaApiMapper : Mapper<TripTicketAviaApiModel, TripTicketAviaModel>() {

    val descUrlApiMapper = DescUrlApiMapper()

    /**
     * insurance follows the same rule as in TripTicketApiMapper. An ArrayList of numbers becomes a
     * list of Longs, so 4.0 and 9 become [4, 9]. Anything that is not an ArrayList, null included,
     * yields an empty list, and an element that is not a Number throws ClassCastException.
     */
    override fun map(value: TripTicketAviaApiModel): TripTicketAviaModel {
        return TripTicketAviaModel(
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
            insurance = (value.insurance as? ArrayList<*>)?.mapTo(arrayListOf()) { (it as Number).toLong() } ?: arrayListOf(),
            canReturn = value.canReturn,
            canExchange = value.canExchange,
            autoRefund = value.autoRefund,
            autoExchange = value.autoExchange
        )
    }

    /**
     * Every field is copied back unchanged. insurance is sent as the model's list of Longs, so the
     * API model receives Longs even when the list first arrived holding other number types such as
     * Double.
     */
    override fun reverseMap(value: TripTicketAviaModel): TripTicketAviaApiModel {
        return TripTicketAviaApiModel(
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
            insurance = value.insurance,
            canReturn = value.canReturn,
            canExchange = value.canExchange,
            autoRefund = value.autoRefund,
            autoExchange = value.autoExchange

        )
    }
}
