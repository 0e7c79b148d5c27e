/*
 * Realm-stored insurance record for a trip ticket, holding its package, company, status, amount,
 * compensation and an optional product description object. It has no primary key, so repeated ids
 * are stored as separate rows. Realm ignores the createdAt and updatedAt timestamps, so they exist
 * only on the Kotlin instance.
 */
package ru.ixmedor.data.repository.db.model

import io.realm.RealmObject
import io.realm.annotations.Ignore

open class InsuranceDbModel(
    id: Long = 0,
    idTripTicket: Long = 0,
    status: String = "",
    insurancePackage: String = "",
    insurancePackageName: String? = null,
    company: String = "",
    amount: Double = 0.0,
    compensation: Double = 0.0,
    productDescription: ProductDescriptionDbModel? = null,
    createdAt: String? = "",
    updatedAt: String? = ""
) : RealmObject() {

    var id: Long = 0
        get() = field
        set(value) {
            field = value
        }

    var idTripTicket: Long = 0
        get() = field
        set(value) {
            field = value
        }

    var status: String = ""
        get() = field
        set(value) {
            field = value
        }

    var insurancePackage: String = ""
        get() = field
        set(value) {
            field = value
        }

    var insurancePackageName: String? = null
        get() = field
        set(value) {
            field = value
        }

    var company: String = ""
        get() = field
        set(value) {
            field = value
        }

    var amount: Double = 0.0
        get() = field
        set(value) {
            field = value
        }

    var compensation: Double = 0.0
        get() = field
        set(value) {
            field = value
        }

    /**
     * Nullable reference to a product description; null means this insurance has none.
     */
    var productDescription: ProductDescriptionDbModel? = null
        get() = field
        set(value) {
            field = value
        }

    /**
     * Not persisted: once the object is saved to Realm and read back, this holds its default empty
     * string rather than the value set here.
     */
    @Ignore
    var createdAt: String? = ""
        get() = field
        set(value) {
            field = value
        }

    /**
     * Like createdAt, this is kept only in memory for the lifetime of this instance.
     */
    @Ignore
    var updatedAt: String? = ""
        get() = field
        set(value) {
            field = value
        }

    init {
        this.id = id
        this.idTripTicket = idTripTicket
        this.status = status
        this.insurancePackage = insurancePackage
        this.insurancePackageName = insurancePackageName
        this.company = company
        this.amount = amount
        this.compensation = compensation
        this.productDescription = productDescription
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }
}
