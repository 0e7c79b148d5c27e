/*
 * Defines the Realm-persisted record for an air ticket on a trip and a factory that writes a new
 * one. The companion's create opens its own write transaction, inserts a managed object keyed by
 * id, copies every other argument onto it, then commits. If insertion throws, the transaction is
 * cancelled and the error is rethrown.
 */
package ru.ixmedor.data.repository.db.model

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.kotlin.createObject

/**
 * The defaults on every parameter give Realm the no-argument constructor it needs to instantiate
 * this class.
 */
open class TripTicketAviaDbModel(
    @PrimaryKey
    var id: Long = 0L,
    var ticketCode: Long = 0L,
    var blankIds: String = "",
    var orderCustomerId: Long = 0L,
    var routePartId: String = "",
    var category: String = "",
    var ticketTypeText: String = "",
    var reservationNumber: String? = null,
    var cost: Double = 0.0,
    var commission: Double = 0.0,
    var status: String = "",
    var returned: Int = 0,
    var exchanged: Int = 0,
    var canReturn: Int = 0,
    var canExchange: Int = 0,
    var autoRefund: String = "",
    var autoExchange: String = ""
) : RealmObject() {

    companion object {
        fun create(
            realm: Realm,
            id: Long,
            ticketCode: Long,
            blankIds: String,
            orderCustomerId: Long,
            routePartId: String,
            category: String,
            ticketTypeText: String,
            reservationNumber: String?,
            cost: Double,
            commission: Double,
            status: String,
            returned: Int,
            exchanged: Int,
            canReturn: Int,
            canExchange: Int,
            autoRefund: String,
            autoExchange: String
        ): TripTicketAviaDbModel {
            // create starts and commits its own transaction, so it cannot be called while a
            // transaction is already open on this Realm.
            realm.beginTransaction()
            val tripTicketAviaDbModel: TripTicketAviaDbModel = try {
                // Realm inserts a managed object using id as the primary key and throws if an
                // object with that key already exists.
                realm.createObject(id)
            } catch (e: Throwable) {
                // Cancelling before rethrowing keeps the Realm from being left inside an open
                // transaction.
                realm.cancelTransaction()
                throw e
            }

            // These assignments must happen before the commit, because writing to a managed object
            // outside a transaction throws.
            tripTicketAviaDbModel.ticketCode = ticketCode
            tripTicketAviaDbModel.blankIds = blankIds
            tripTicketAviaDbModel.orderCustomerId = orderCustomerId
            tripTicketAviaDbModel.routePartId = routePartId
            tripTicketAviaDbModel.category = category
            tripTicketAviaDbModel.ticketTypeText = ticketTypeText
            tripTicketAviaDbModel.reservationNumber = reservationNumber
            tripTicketAviaDbModel.cost = cost
            tripTicketAviaDbModel.commission = commission
            tripTicketAviaDbModel.status = status
            tripTicketAviaDbModel.returned = returned
            tripTicketAviaDbModel.exchanged = exchanged
            tripTicketAviaDbModel.canReturn = canReturn
            tripTicketAviaDbModel.canExchange = canExchange
            tripTicketAviaDbModel.autoRefund = autoRefund
            tripTicketAviaDbModel.autoExchange = autoExchange

            realm.commitTransaction()

            // The returned object is managed and live, tied to this Realm instance and its thread.
            return tripTicketAviaDbModel
        }
    }
}
