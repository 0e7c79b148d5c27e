/*
 * Realm-persisted extra order keyed by id. It holds its parent order id, an optional payment URL,
 * a payment time limit, and statuses and timestamps as plain strings. The constructor builds an
 * unmanaged instance, and its defaulted parameters also give Realm a no-argument constructor.
 * create instead inserts the object straight into the database inside its own write transaction
 * and returns the managed copy.
 */
package ru.ixmedor.data.repository.db.model

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ExtraOrderDbModel(
    id: Long = 0,
    orderId: Long = 0,
    urlPay: String? = null,
    minPayTimeLimit: String = "",
    status: String = "",
    paymentStatus: String = "",
    createdAt: String = "",
    updatedAt: String = ""
) : RealmObject() {

    /**
     * Primary key: Realm keeps at most one stored ExtraOrderDbModel per id value.
     */
    @PrimaryKey
    var id: Long = 0
        get() = field
        set(value) {
            field = value
        }

    var orderId: Long = 0L
        get() = field
        set(value) {
            field = value
        }

    var urlPay: String? = null
        get() = field
        set(value) {
            field = value
        }

    var minPayTimeLimit: String = ""
        get() = field
        set(value) {
            field = value
        }

    var status: String = ""
        get() = field
        set(value) {
            field = value
        }

    var paymentStatus: String = ""
        get() = field
        set(value) {
            field = value
        }

    var createdAt: String = ""
        get() = field
        set(value) {
            field = value
        }

    var updatedAt: String = ""
        get() = field
        set(value) {
            field = value
        }

    init {
        this.id = id
        this.orderId = orderId
        this.urlPay = urlPay
        this.minPayTimeLimit = minPayTimeLimit
        this.status = status
        this.paymentStatus = paymentStatus
        this.createdAt = createdAt
        this.updatedAt = updatedAt
    }

    companion object {
        /**
         * Inserts and fills a managed object in one transaction. Do not call it while this Realm
         * already has a transaction open, because beginTransaction then throws before the try
         * block. If the id is already stored (for example, 7 exists and create is called with 7),
         * createObject throws, the transaction is cancelled so nothing is written, and the
         * exception reaches the caller.
         */
        fun create(
            realm: Realm,
            id: Long,
            orderId: Long,
            urlPay: String,
            minPayTimeLimit: String,
            status: String,
            paymentStatus: String,
            createdAt: String,
            updatedAt: String
        ): ExtraOrderDbModel {
            realm.beginTransaction()
            val extraOrderDbModel = try { realm.createObject(ExtraOrderDbModel::class.java, id).apply {
                this.orderId = orderId
                this.urlPay = urlPay
                this.minPayTimeLimit = minPayTimeLimit
                this.status = status
                this.paymentStatus = paymentStatus
                this.createdAt = createdAt
                this.updatedAt = updatedAt
            } } catch (e: Throwable) {
                realm.cancelTransaction()
                throw e
            }

            // Commit only after every field is set, so other readers never see a half-filled row.
            realm.commitTransaction()

            return extraOrderDbModel;
        }
    }
}
