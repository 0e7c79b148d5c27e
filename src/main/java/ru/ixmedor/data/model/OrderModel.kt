/*
 * Holds one booking order as received from the server: its scalar fields and every trip, ticket,
 * passenger, insurance, air and extra-order list may be null. It also carries an optional error
 * message and process code. As an OrderBuyInterface it derives the purchase date from the
 * createdAt text and reports a fixed type code.
 */
package ru.ixmedor.data.model

import java.util.Date

import ru.ixmedor.data.repository.api.model.ExtraOrderApiModel
import ru.ixmedor.data.repository.api.model.ExtraOrderItemApiModel

import unnamed.parseDate

/**
 * Ордер(Запрос бронирования) с полученным с сервера
 */
class OrderModel (
    var id: Long?,
    var email: String?,
    var isRound: Int?,
    var cityPassCount: Int?,
    var cardHash: String?,
    var cardPan: String?,
    var tripDate: String?,
    var urlPay: String?,
    var isNeedVisa: Int?,
    var isNeedLocationAddress: Int?,
    var createdAt: String?,
    var trips: List<TripModel>? = listOf(),
    var passengers: List<OrderPassengerModel>? = listOf(),
    var tripTickets: List<TripTicketModel>? = listOf(),
    var insurance: List<InsuranceModel>? = listOf(),
    var cityTickets: List<CityOrderTicketModel>? = listOf(),
    var tripsAvia: List<TripAviaModel>?,
    var tripTicketsAvia: List<TripTicketAviaModel>?,
    var tripPassengerServicesAvia: List<TripPassengerServiceAviaModel>?,
    var servicesAvia: List<ServiceAviaModel>?,
    var extraOrders: List<ExtraOrderApiModel>?,
    var extraOrderItems:List<ExtraOrderItemApiModel>?,
    var errorMess: String? = null,
    var processCode: Int? = null
): OrderBuyInterface {
    /**
     * Parsed again on every read with nothing cached, so a new createdAt value shows up on the
     * next access.
     */
    override val buyDate: Date
        get() {
            val date = createdAt?.parseDate("yyyy-MM-dd HH:mm:ss")
            // Falls back to the current time when createdAt is null or parsing yields null, so
            // callers never get a null date.
            return date ?: Date()
        }

    /**
     * Returns 0 for every instance, whatever the order holds.
     */
    override val type: Int
        get() = 0

}
