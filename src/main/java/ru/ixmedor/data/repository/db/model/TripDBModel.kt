/*
 * Stores one leg of an order as a Realm object keyed by id, with its transport, its two stations
 * with their names and cities, its times and its status flags held as ints and strings. The
 * companion's create method writes a trip: it opens a transaction on the given Realm, makes the
 * managed object under the id, copies each argument onto it and commits, so the caller gets back a
 * trip that is already saved.
 */
package ru.ixmedor.data.repository.db.model

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Realm needs model classes to be open and to have a no-argument constructor, which the default on
 * each parameter supplies; id is the primary key, so two trips cannot share one.
 */
open class TripDBModel (
    @PrimaryKey
    var id: Long = 0,
    var orderId: Long = 0,
    var num: Int = 0,
    var isBack: Int = 0,
    var transportType: Int = 0,
    var carrier: String = "",
    var transportId: String? = "",
    var transportNum: String? = "",
    var transportName: String? = "",
    var transportModel: String? = "",
    var st1Type: Int = 0,
    var st2Type: Int = 0,
    var st1: String = "",
    var st2: String = "",
    var st1Name: String = "",
    var st2Name: String = "",
    var st1City: String? = null,
    var st2City: String? = null,
    var timeFrom: String = "",
    var timeTo: String = "",
    var localDeparture: String? = "",
    var localArrival: String? = "",
    var transit: Int = 0,
    var cancelled: Int = 0,
    var exchanged: Int = 0,
    var createdAt: String? = "",
    var updatedAt: String? = ""

) : RealmObject() {

    companion object {
        // Creates and fills a managed trip inside its own write transaction.
        fun create(
            realm: Realm,
            id: Long,
            orderId: Long,
            num: Int,
            isBack: Int,
            transportType: Int,
            carrier: String,
            transportId: String?,
            transportNum: String?,
            transportName: String?,
            st1Type: Int,
            st2Type: Int,
            st1: String,
            st2: String,
            st1Name: String,
            st2Name: String,
            st1City: String?,
            st2City: String?,
            timeFrom: String,
            timeTo: String,
            localDeparture: String?,
            localArrival: String?,
            transit: Int,
            cancelled: Int,
            exchanged: Int,
            createdAt: String?,
            updatedAt: String?
        ): TripDBModel {
            // Realm throws here if this instance is already in a transaction, so create must not
            // be called from inside another write.
            realm.beginTransaction()
            val trip =
                try {
                    // This fails when a trip with this id already exists; cancelling before the
                    // rethrow keeps the Realm from being left with an open transaction.
                    realm.createObject(TripDBModel::class.java, id)
                } catch (e: Exception) {
                    realm.cancelTransaction()
                    throw e
                }
            // A managed object can only be changed while the transaction is open, so all copying
            // happens before the commit.
            trip.orderId = orderId
            trip.num = num
            trip.isBack = isBack
            trip.transportType = transportType
            trip.carrier = carrier
            trip.transportId = transportId
            trip.transportNum = transportNum
            trip.transportName = transportName
            trip.st1Type = st1Type
            trip.st2Type = st2Type
            trip.st2 = st2
            trip.st1 = st1
            trip.st2 = st2
            trip.st1Name = st1Name
            trip.st2Name = st2Name
            trip.st1City = st1City
            trip.st2City = st2City
            trip.timeFrom = timeFrom
            trip.timeTo = timeTo
            trip.localDeparture = localDeparture
            trip.localArrival = localArrival
            trip.transit = transit
            trip.cancelled = cancelled
            trip.exchanged = exchanged
            trip.createdAt = createdAt
            trip.updatedAt = updatedAt

            realm.commitTransaction()
            return trip
        }
    }

}
