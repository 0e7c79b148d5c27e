/*
 * Realm-persisted order record keyed by id. It holds scalar order fields plus nullable RealmLists
 * that link it to trips, passengers, tickets, insurance, air-travel records and extra orders, each
 * stored as separate Realm objects.
 */
package ru.ixmedor.data.repository.db.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Declared open, with a default for every constructor parameter, so Realm can generate its proxy
 * subclass and build instances through the no-argument constructor.
 */
open class OrderDBModel(
    @PrimaryKey
    var id: Long = 0,
    var tripDate: String = "",
    var cityPassCount: Int? = null,
    var cardHash: String? = null,
    var cardPan: String? = null,
    var createdAt: String = "",
    var isRound: Int = 0,
    var email: String? = null,
    var trips: RealmList<TripDBModel>? = null,
    var passengers: RealmList<OrderPassengerDbModel>? = null,
    var tripTickets: RealmList<TripTicketDbModel>? = null,
    var insurance: RealmList<InsuranceDbModel>? = null,
    var cityTickets: RealmList<CityOrderTicketDbModel>? = null,
    var tripsAvia: RealmList<TripAviaDbModel>? = null,
    var tripTicketsAvia: RealmList<TripTicketAviaDbModel>? = null,
    var tripPassengerServicesAvia: RealmList<TripPassengerServiceAviaDbModel>? = null,
    var servicesAvia: RealmList<ServiceAviaDbModel>? = null,
    var extraOrders: RealmList<ExtraOrderDbModel>? = null,
    var extraOrderItems: RealmList<ExtraOrderItemDbModel>? = null
) : RealmObject()
