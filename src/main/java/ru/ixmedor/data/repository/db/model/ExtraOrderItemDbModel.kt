/*
 * Realm-persisted line of an extra order. It links to its parent through extraOrderId and names
 * the item by entityType and entityId, together with an amount. Like the order model, it can be
 * built unmanaged through the constructor or inserted by create inside its own write transaction.
 */
package ru.ixmedor.data.repository.db.model

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ExtraOrderItemDbModel(
    id: Long = 0,
    extraOrderId: Long = 0L,
    entityType: String = "",
    entityId: Long = 0L,
    amount: Double = 0.0
) : RealmObject() {

    /**
     * Primary key; a second item with the same id cannot be created.
     */
    @PrimaryKey
    var id: Long = 0
        get() = field
        set(value) {
            field = value
        }

    var extraOrderId: Long = 0L
        get() = field
        set(value) {
            field = value
        }

    var entityType: String = ""
        get() = field
        set(value) {
            field = value
        }

    var entityId: Long = 0L
        get() = field
        set(value) {
            field = value
        }

    var amount: Double = 0.0
        get() = field
        set(value) {
            field = value
        }

    init {
        this.id = id
        this.extraOrderId = extraOrderId
        this.entityType = entityType
        this.entityId = entityId
        this.amount = amount
    }

    companion object {
        /**
         * Creates the managed item with the given id and fills it before committing, and the Realm
         * must not already be in a transaction. If createObject or a setter throws an Exception,
         * such as a duplicate id, the transaction is cancelled and the error is rethrown.
         */
        fun create(
            realm: Realm,
            id: Long,
            extraOrderId: Long,
            entityType: String,
            entityId: Long,
            amount: Double
        ): ExtraOrderItemDbModel {
            realm.beginTransaction()
            val extraOrderItemDbModel = try {
                realm.createObject(ExtraOrderItemDbModel::class.java, id).apply {
                    this.extraOrderId = extraOrderId
                    this.entityType = entityType
                    this.entityId = entityId
                    this.amount = amount
                }
            } catch (e: Exception) {
                realm.cancelTransaction()
                throw e
            }
            realm.commitTransaction()

            return extraOrderItemDbModel;
        }
    }
}
