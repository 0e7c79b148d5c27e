/*
 * Converts a whole order between its stored record and its app model, passing each nested list to
 * a child mapper held in a field of this class. In map, each record list that is null becomes an
 * empty list before it goes to the matching child mapper's list overload of map. reverseMap runs
 * the same child mappers in the other direction and passes each result through toRealmList before
 * it is stored in the record. The child mappers are created once for each OrderDbMapper, and both
 * directions use the same instances. Scalar fields are copied directly, and reverseMap supplies
 * defaults where a model value may be null.
 */
package ru.ixmedor.data.repository.db.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.OrderModel
import ru.ixmedor.data.repository.db.model.OrderDBModel
import unnamed.toRealmList

class OrderDbMapper : Mapper<OrderDBModel, OrderModel>() {

    /**
     * There is one child mapper for each nested list of the order. A list added to OrderDBModel
     * and OrderModel needs its own field here and a line in both map and reverseMap, or it is
     * dropped in whichever direction lacks it.
     */
    val mTripDbMapper = TripDbMapper()

    val mOrderPassengerDbMapper = OrderPassengerDbMapper()

    val mTripTicketDbMapper = TripTicketDbMapper()

    val insuranceDbMapper = InsuranceDbMapper()

    val cityTicketsDBMapper = CityOrderTicketDbMapper()

    val tripAviaDbMapper = TripAviaDbMapper()

    val tripTicketAviaDbMapper = TripTicketAviaDbMapper()

    val tripPassengerServiceAviaDbMapper = TripPassengerServiceAviaDbMapper()

    val serviceAviaDbMapper = ServiceAviaDbMapper()

    val extraOrderDbMapper = ExtraOrderDbMapper()

    val extraOrderItemDbMapper = ExtraOrderItemDbMapper()


    /**
     * urlPay, isNeedVisa and isNeedLocationAddress are always null here, because the record holds none of
     * them. reverseMap drops them as well, so they are lost after a save and load. A null child
     * list comes out as an empty list, so a missing list can't be told apart from an empty one.
     */
    override fun map(value: OrderDBModel) = OrderModel(
        id = value.id,
        email = value.email,
        isRound = value.isRound,
        cityPassCount = value.cityPassCount,
        cardHash = value.cardHash,
        cardPan = value.cardPan,
        tripDate = value.tripDate,
        urlPay = null,
        isNeedVisa = null,
        isNeedLocationAddress = null,
        createdAt = value.createdAt,
        trips = mTripDbMapper.map(value.trips.orEmpty()),
        passengers = mOrderPassengerDbMapper.map(value.passengers.orEmpty()),
        tripTickets = mTripTicketDbMapper.map(value.tripTickets.orEmpty()),
        insurance = insuranceDbMapper.map(value.insurance.orEmpty()),
        cityTickets = cityTicketsDBMapper.map(value.cityTickets.orEmpty()),
        tripsAvia = tripAviaDbMapper.map(value.tripsAvia.orEmpty()),
        tripTicketsAvia = tripTicketAviaDbMapper.map(value.tripTicketsAvia.orEmpty()),
        tripPassengerServicesAvia = tripPassengerServiceAviaDbMapper.map(value.tripPassengerServicesAvia.orEmpty()),
        servicesAvia = serviceAviaDbMapper.map(value.servicesAvia.orEmpty()),
        extraOrders = extraOrderDbMapper.map(value.extraOrders.orEmpty()),
        extraOrderItems = extraOrderItemDbMapper.map(value.extraOrderItems.orEmpty())
    )

    /**
     * A null id or isRound is stored as 0, and a null tripDate or createdAt is stored as an empty
     * string. cityPassCount, cardHash, cardPan and email are passed on as they are. For example, a
     * model with id = null and trips = null becomes a record with id 0 and an empty trips list,
     * and map then gives back id 0 and an empty list, not null. Each list goes through the same
     * child mapper that map uses.
     */
    override fun reverseMap(value: OrderModel) = OrderDBModel(
        id = value.id ?: 0,
        tripDate = value.tripDate.orEmpty(),
        cityPassCount = value.cityPassCount,
        cardHash = value.cardHash,
        cardPan = value.cardPan,
        createdAt = value.createdAt.orEmpty(),
        isRound = value.isRound ?: 0,
        email = value.email,
        trips = mTripDbMapper.reverseMap(value.trips.orEmpty()).toRealmList(),
        passengers = mOrderPassengerDbMapper.reverseMap(value.passengers.orEmpty())
            .toRealmList(),
        tripTickets = mTripTicketDbMapper.reverseMap(value.tripTickets.orEmpty()).toRealmList(),
        insurance = insuranceDbMapper.reverseMap(value.insurance.orEmpty()).toRealmList(),
        cityTickets = cityTicketsDBMapper.reverseMap(value.cityTickets.orEmpty()).toRealmList(),
        tripsAvia = tripAviaDbMapper.reverseMap(value.tripsAvia.orEmpty()).toRealmList(),
        tripTicketsAvia = tripTicketAviaDbMapper.reverseMap(value.tripTicketsAvia.orEmpty())
            .toRealmList(),
        tripPassengerServicesAvia = tripPassengerServiceAviaDbMapper.reverseMap(value.tripPassengerServicesAvia.orEmpty())
            .toRealmList(),
        servicesAvia = serviceAviaDbMapper.reverseMap(value.servicesAvia.orEmpty()).toRealmList(),
        extraOrders = extraOrderDbMapper.reverseMap(value.extraOrders.orEmpty()).toRealmList(),
        extraOrderItems = extraOrderItemDbMapper.reverseMap(value.extraOrderItems.orEmpty())
            .toRealmList()
    )
}
