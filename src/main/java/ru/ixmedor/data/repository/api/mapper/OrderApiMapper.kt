/*
 * Converts a whole order between its API model and its data model, in both directions. Single
 * values are copied across by name. Each nested collection goes to its own child mapper held in a
 * field, so a change to how, for example, tickets convert belongs in that child mapper and not
 * here. map and reverseMap touch the same child mappers in the same order, and each has its own
 * rules for null and for dropped fields.
 */
package ru.ixmedor.data.repository.api.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.OrderModel
import ru.ixmedor.data.repository.api.model.OrderApiModel

class OrderApiMapper : Mapper<OrderApiModel, OrderModel>() {

    /**
     * These child mappers are created once, when this mapper is constructed, and every map and
     * reverseMap call reuses them. Each one converts a single nested list through the list form of
     * map or reverseMap on the base class.
     */
    val mTripApiMapper = TripApiMapper()
    val mOrderPassengerApiMapper = OrderPassengerApiMapper()
    val mTripTicketApiMapper = TripTicketApiMapper()
    val insuranceApiMapper = InsuranceApiMapper()
    val cityTicketsApiMapper = CityOrderTicketApiMapper()
    val tripAviaApiMapper = TripAviaApiMapper()
    val tripTicketAviaApiMapper = TripTicketAviaApiMapper()
    val tripPassengerServiceAviaApiMapper = TripPassengerServiceAviaApiMapper()
    val serviceAviaApiMapper = ServiceAviaApiMapper()



    /**
     * A nested list that arrives null is replaced with an empty list before its child mapper runs,
     * so an order whose trips is null comes out with an empty trips list. extraOrders and
     * extraOrderItems pass through without mapping, so both models must use the same types for
     * them. The API fields tripPassengerServiceAvia and serviceAvia fill the model's
     * tripPassengerServicesAvia and servicesAvia.
     */
    override fun map(value: OrderApiModel): OrderModel {
        return OrderModel(
            id = value.id,
            email = value.email,
            isRound = value.isRound,
            cityPassCount = value.cityPassCount,
            cardHash = value.cardHash,
            cardPan = value.cardPan,
            tripDate = value.tripDate,
            urlPay = value.urlPay,
            isNeedVisa = value.isNeedVisa,
            isNeedLocationAddress = value.isNeedLocationAddress,
            createdAt = value.createdAt,
            trips = mTripApiMapper.map(value.trips ?: emptyList()),
            passengers = mOrderPassengerApiMapper.map(value.passengers ?: emptyList()),
            tripTickets = mTripTicketApiMapper.map(value.tripTickets ?: emptyList()),
            insurance = insuranceApiMapper.map(value.insurance ?: emptyList()),
            cityTickets = cityTicketsApiMapper.map(value.cityTickets ?: emptyList()),
            tripsAvia = tripAviaApiMapper.map(value.tripsAvia ?: emptyList()),
            tripTicketsAvia = tripTicketAviaApiMapper.map( value.tripTicketsAvia ?: emptyList()),
            tripPassengerServicesAvia = tripPassengerServiceAviaApiMapper.map(value.tripPassengerServiceAvia ?: emptyList()),
            servicesAvia = serviceAviaApiMapper.map(value.serviceAvia ?: emptyList()),
            extraOrders = value.extraOrders,
            extraOrderItems = value.extraOrderItems,
            errorMess = value.errorMess,
            processCode = value.processCode
        )
    }

    /**
     * urlPay is always sent back as null, and the model's errorMess and processCode are not
     * passed, so this direction does not carry those values. A null list in the model becomes an
     * empty API list, the same as in map.
     */
    override fun reverseMap(value: OrderModel): OrderApiModel {
        return OrderApiModel(
            id = value.id,
            tripDate = value.tripDate,
            cityPassCount = value.cityPassCount,
            cardHash = value.cardHash,
            cardPan = value.cardPan,
            isRound = value.isRound,
            urlPay = null,
            isNeedVisa = value.isNeedVisa,
            isNeedLocationAddress = value.isNeedLocationAddress,
            email = value.email,
            createdAt = value.createdAt,
            trips = mTripApiMapper.reverseMap(value.trips ?: emptyList()),
            passengers = mOrderPassengerApiMapper.reverseMap(value.passengers ?: emptyList()),
            tripTickets = mTripTicketApiMapper.reverseMap(value.tripTickets ?: emptyList()),
            insurance = insuranceApiMapper.reverseMap(value.insurance ?: emptyList()),
            cityTickets = cityTicketsApiMapper.reverseMap(value.cityTickets ?: emptyList()),
            tripsAvia = tripAviaApiMapper.reverseMap(value.tripsAvia ?: emptyList()),
            tripTicketsAvia = tripTicketAviaApiMapper.reverseMap(value.tripTicketsAvia ?: emptyList()),
            tripPassengerServiceAvia = tripPassengerServiceAviaApiMapper.reverseMap(value.tripPassengerServicesAvia ?: emptyList()),
            serviceAvia = serviceAviaApiMapper.reverseMap(value.servicesAvia ?: emptyList()),
            extraOrders = value.extraOrders,
            extraOrderItems = value.extraOrderItems
    )
    }

}
