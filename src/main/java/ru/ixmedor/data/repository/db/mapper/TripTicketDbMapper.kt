/*
 * Converts trip tickets between the Realm storage model and the data-layer model, field by field,
 * in both directions; the two methods mirror each other.
 */
package ru.ixmedor.data.repository.db.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.TripTicketModel
import ru.ixmedor.data.repository.db.model.TripTicketDbModel
import unnamed.toArrayList
import unnamed.toRealmList

class TripTicketDbMapper : Mapper<TripTicketDbModel, TripTicketModel>() {
    /**
     * Arguments go by position, so their order must match TripTicketModel's constructor; swapping
     * two fields of the same type would still compile. Only insurance changes collection type
     * here.
     */
    override fun map(value: TripTicketDbModel) = TripTicketModel(
            value.id, value.tripId, value.passengerId, value.carriageNum, value.carriageType,
            value.placeNum, value.placeType, value.serviceClass, value.carrier,
            value.cabinGenderKind, value.ett, value.ticketCode, value.ticketTypeText,
            value.tariffName, value.cost, value.commission, value.rejectBedding,
            value.insurance.toArrayList(), value.discountType, value.discountDesc,
            value.transitDocument, value.transitPermission, value.hasElectronicRegistration,
            value.electronicRegistration, value.electronicRegistrationStatus, value.returned,
            value.returnedOrderItemId, value.canReturn, value.returnInProcess, value.blankIds
    )

    /**
     * This is the inverse of map with the same argument order. insurance becomes a RealmList so
     * Realm can store it, and blankIds passes through unchanged both ways.
     */
    override fun reverseMap(value: TripTicketModel) = TripTicketDbModel(
            value.id, value.tripId, value.passengerId, value.carriageNum, value.carriageType,
            value.placeNum, value.placeType, value.serviceClass, value.carrier,
            value.cabinGenderKind, value.ett, value.ticketCode, value.ticketTypeText,
            value.tariffName, value.cost, value.commission, value.rejectBedding,
            value.insurance.toRealmList(), value.discountType, value.discountDesc,
            value.transitDocument, value.transitPermission, value.hasElectronicRegistration,
            value.electronicRegistration, value.electronicRegistrationStatus, value.returned,
            value.returnedOrderItemId, value.canReturn, value.returnInProcess, value.blankIds
    )
}
