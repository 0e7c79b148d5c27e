/*
 * Stores one avia service as a Realm object and inserts it through a factory. The factory opens a
 * write transaction on the given Realm, creates the managed object under the supplied id, copies
 * each remaining argument onto it and commits, so the caller must not already hold a transaction
 * on that Realm.
 */
package ru.ixmedor.data.repository.db.model

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ServiceAviaDbModel (
    @PrimaryKey
    var id:Long = 0,
    var status:String = "",
    var idRelationService:Long = 0,
    var returnOrderItemId: String? = null,
    var returned:Int = 0,
    var exchanged: Int = 0,
    var orderItemId: String? = null,
    var serviceType:String = "",
    var code:String = "",
    var name:String = "",
    var cost:Double = 0.0,
    var commission:Double = 0.0
    ): RealmObject() {
    companion object{
        // Creates and fills the object inside its own write transaction
        public fun create(realm: Realm, id:Long, status:String,
                          idRelationService:Long, returnOrderItemId: String?,
                          returned:Int, exchanged: Int, orderItemId: String?,
                          serviceType:String,code:String,
                          name:String,cost:Double,commission:Double): ServiceAviaDbModel{
            realm.beginTransaction()
            // The primary key is passed here because Realm fixes it at creation; an id that
            // already exists makes Realm throw rather than overwrite.
            val dbModel = realm.createObject(ServiceAviaDbModel::class.java, id)
            dbModel.status = status
            dbModel.idRelationService = idRelationService
            dbModel.returnOrderItemId = returnOrderItemId
            dbModel.returned = returned
            dbModel.exchanged = exchanged
            dbModel.orderItemId = orderItemId
            dbModel.serviceType = serviceType
            dbModel.code = code
            dbModel.name = name
            dbModel.cost = cost
            dbModel.commission = commission
            realm.commitTransaction()
            return dbModel
        }
    }
}
