/*
 * Realm entity for a barcode image and its kind, keyed by id, with a factory that writes a new
 * record and rolls back if the write fails.
 */
package ru.ixmedor.data.repository.db.model

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class BarcodeDbModel(@PrimaryKey var id: Long = 0.toLong(),
                          var type: Int = BarcodeType.BASIC.type,
                          var image: ByteArray = ByteArray(0)) : RealmObject() {

    companion object {
        // Creates and persists a barcode inside its own transaction
        fun create(realm: Realm, id: Long, type: Int, image: ByteArray): BarcodeDbModel {
            // The caller must not already be inside a write transaction on this realm, since Realm
            // does not allow nested transactions.
            realm.beginTransaction()
            try {
                // The id is the primary key, so an existing id throws, which lands in the catch
                // below.
                val barcode = realm.createObject(BarcodeDbModel::class.java, id)
                barcode.type = type
                barcode.image = image
                realm.commitTransaction()
                return barcode
            } catch (e: Throwable) {
                if (realm.isInTransaction) realm.cancelTransaction()
                throw e
            }
        }
    }
}
