/*
 * Links one trip, one passenger and one additional avia service by their ids in a Realm row with
 * its own primary key; create saves a new link in a single write transaction and returns the
 * managed object.
 */
package ru.ixmedor.data.repository.db.model

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class TripPassengerServiceAviaDbModel (
    @PrimaryKey
    var id: Long = 0,
    var idTrip: Long = 0,
    var idPassenger: Long = 0,
    var idAdditionalServiceAvia: Long = 0
): RealmObject(){

    companion object {
        fun create(
            realm: Realm,
            id: Long,
            idTrip: Long,
            idPassenger: Long,
            idAdditionalServiceAvia: Long
        ): TripPassengerServiceAviaDbModel {
            realm.beginTransaction()
            val passengerServiceAvia = try {
                realm.createObject(
                    TripPassengerServiceAviaDbModel::class.java,
                    id
                )
            } catch (e: Throwable) {
                realm.cancelTransaction()
                throw e
            }
            passengerServiceAvia.idTrip = idTrip
            passengerServiceAvia.idPassenger = idPassenger
            passengerServiceAvia.idAdditionalServiceAvia = idAdditionalServiceAvia
            realm.commitTransaction()
            return passengerServiceAvia
        }
    }
}
