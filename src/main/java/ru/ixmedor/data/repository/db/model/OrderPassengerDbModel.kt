/*
 * Realm-persisted passenger record tied to an order by orderId, with a factory that writes a new
 * managed instance inside its own transaction.
 */
package ru.ixmedor.data.repository.db.model

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class OrderPassengerDbModel(
    @PrimaryKey
    var id: Long = 0,
    var orderId: Long = 0,
    var firstname: String = "",
    var middlename: String = "",
    var lastname: String = "",
    var birthday: String = "",
    var sex: Int = 0,
    var documentTypeText: String = "",
    var documentNum: String = "",
    var documentValidTill: String? = null,
    var email: String = "",
    var phone: String = ""
) : RealmObject() {
    companion object {
        /**
         * This opens and commits its own write transaction, so callers must not already be inside
         * a transaction on this realm.
         */
        fun create(
            realm: Realm,
            id: Long,
            orderId: Long,
            firstname: String,
            middlename: String,
            lastname: String,
            birthday: String,
            sex: Int,
            documentTypeText: String,
            documentNum: String,
            documentValidTill: String?,
            email: String,
            phone: String
        ): OrderPassengerDbModel {
            realm.beginTransaction()
            // The primary key is passed at creation because Realm does not allow it to be changed
            // afterwards, and an id already stored fails the key constraint.
            val model = realm.createObject(OrderPassengerDbModel::class.java, id)
            model.orderId = orderId
            model.firstname = firstname
            model.middlename = middlename
            model.lastname = lastname
            model.birthday = birthday
            model.sex = sex
            model.documentTypeText = documentTypeText
            model.documentNum = documentNum
            model.documentValidTill = documentValidTill
            model.email = email
            model.phone = phone
            realm.commitTransaction()
            // The returned object is managed by this realm, so it is usable only while the realm
            // is open and on its thread.
            return model
        }
    }
}
