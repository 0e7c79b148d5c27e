/*
 * Mutable data holder for one ticket within a trip, linked to its trip and passenger by id, with
 * seat, price, insurance, return and electronic registration details.
 */
package ru.ixmedor.data.model

/**
 * Every property is a var without a default, so callers must supply all of them; several states
 * use Int rather than Boolean.
 */
class TripTicketModel (
    var id: Long, var tripId: Long, var passengerId: Long,
    var carriageNum: String?, var carriageType: String?,
    var placeNum: String?, var placeType: String?, var serviceClass: String?,
    var carrier: String?, var cabinGenderKind: String?, var ett: String,
    var ticketCode: String, var ticketTypeText: String, var tariffName: String?,
    var cost: Double, var commission: Double, var rejectBedding: Int,
    var insurance: ArrayList<Long>, var discountType: String?,
    var discountDesc: String?, var transitDocument: Int, var transitPermission: String,
    var hasElectronicRegistration: Int, var electronicRegistration: Int,
    var electronicRegistrationStatus: String, var returned: Int, var returnedOrderItemId: String?,
    var canReturn: Int?, var returnInProcess: Int?, var blankIds: String?
)
