package ru.ixmedor.data.repository.db.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Open, with a default for every field, because Realm subclasses the model and needs a no-argument
 * constructor. The parameter order is the one TripTicketDbMapper passes.
 */
open class TripTicketDbModel(
    @PrimaryKey
    var id: Long = 0,
    var tripId: Long = 0,
    var passengerId: Long = 0,
    var carriageNum: String? = null,
    var carriageType: String? = null,
    var placeNum: String? = null,
    var placeType: String? = null,
    var serviceClass: String? = null,
    var carrier: String? = null,
    var cabinGenderKind: String? = null,
    var ett: String = "",
    var ticketCode: String = "",
    var ticketTypeText: String = "",
    var tariffName: String? = null,
    var cost: Double = 0.0,
    var commission: Double = 0.0,
    var rejectBedding: Int = 0,
    var insurance: RealmList<Long> = RealmList(),
    var discountType: String? = null,
    var discountDesc: String? = null,
    var transitDocument: Int = 0,
    var transitPermission: String = "",
    var hasElectronicRegistration: Int = 0,
    var electronicRegistration: Int = 0,
    var electronicRegistrationStatus: String = "",
    var returned: Int = 0,
    var returnedOrderItemId: String? = null,
    var canReturn: Int? = null,
    var returnInProcess: Int? = null,
    var blankIds: String? = null
) : RealmObject()
