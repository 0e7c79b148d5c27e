/*
 * Stores the link between a trip, a passenger and an avia trip ticket as a Realm object, created
 * through a factory that runs its own write transaction.
 */
package ru.ixmedor.data.repository.db.model

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class TripAviaDbModel (
    @PrimaryKey
    var id:Long = 0,
    var idTrip:Long = 0,
    var idPassenger:Long = 0,
    var idTripTicketAvia:Long = 0
):RealmObject(){
    companion object{
        // Creates and fills the object inside its own write transaction
        public fun create(realm: Realm, id:Long, idTrip:Long,
                          idPassenger:Long, idTripTicketAvia:Long):TripAviaDbModel{
            realm.beginTransaction()
            // The id must be unused in this table, since Realm rejects a duplicate primary key.
            val dbModel = realm.createObject(TripAviaDbModel::class.java, id)
            dbModel.idTrip = idTrip
            dbModel.idPassenger = idPassenger
            dbModel.idTripTicketAvia = idTripTicketAvia
            realm.commitTransaction()
            return dbModel
        }
    }
}
