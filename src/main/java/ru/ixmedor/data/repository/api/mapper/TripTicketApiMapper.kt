/*
 * Converts a trip ticket between the API model and the data model. A ticket covers its carriage
 * and place, fare and commission, discounts, transit documents, electronic registration and return
 * state. Most fields are copied by name. Only insurance and electronicRegistrationStatus are
 * reshaped on the way in, and reverseMap does not undo either change.
 */
package ru.ixmedor.data.repository.api.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.TripTicketModel
import ru.ixmedor.data.repository.api.model.TripTicketApiModel

class TripTicketApiMapper : Mapper<TripTicketApiModel, TripTicketModel>() {

    /**
     * insurance arrives loosely typed. If it is an ArrayList, each element is cast to Number and
     * converted with toLong, which truncates, so a list holding 12.0 and 5 becomes [12, 5] and 2.9
     * becomes 2. Any other value, including null, becomes an empty list, and an element that is
     * not a Number throws ClassCastException. A null electronicRegistrationStatus becomes an empty
     * string.
     */
    override fun map(value: TripTicketApiModel): TripTicketModel {
        return TripTicketModel(
            id = value.id,
            tripId = value.tripId,
            passengerId = value.passengerId,
            carriageNum = value.carriageNum,
            carriageType = value.carriageType,
            placeNum = value.placeNum,
            placeType = value.placeType,
            serviceClass = value.serviceClass,
            carrier = value.carrier,
            cabinGenderKind = value.cabinGenderKind,
            ett = value.ett,
            ticketCode = value.ticketCode,
            ticketTypeText = value.ticketTypeText,
            tariffName = value.tariffName,
            cost = value.cost,
            commission = value.commission,
            rejectBedding = value.rejectBedding,
            insurance = (value.insurance as? ArrayList<*>)?.mapTo(arrayListOf()) { (it as Number).toLong() } ?: arrayListOf(),
            discountType = value.discountType,
            discountDesc = value.discountDesc,
            transitDocument = value.transitDocument,
            transitPermission = value.transitPermission,
            hasElectronicRegistration = value.hasElectronicRegistration,
            electronicRegistration = value.electronicRegistration,
            electronicRegistrationStatus = value.electronicRegistrationStatus.orEmpty(),
            returned = value.returned,
            returnedOrderItemId = value.returnedOrderItemId,
            canReturn = value.canReturn,
            returnInProcess = value.returnInProcess,
            blankIds = value.blankIds
        )
    }

    /**
     * insurance goes back as the model's list of Longs, and electronicRegistrationStatus goes back
     * as its possibly empty string. An API ticket that first arrived with a null status therefore
     * returns with an empty status rather than null.
     */
    override fun reverseMap(value: TripTicketModel): TripTicketApiModel {
        return TripTicketApiModel(
            id = value.id,
            tripId = value.tripId,
            passengerId = value.passengerId,
            carriageNum = value.carriageNum,
            carriageType = value.carriageType,
            placeNum = value.placeNum,
            placeType = value.placeType,
            serviceClass = value.serviceClass,
            carrier = value.carrier,
            cabinGenderKind = value.cabinGenderKind,
            ett = value.ett,
            ticketCode = value.ticketCode,
            ticketTypeText = value.ticketTypeText,
            tariffName = value.tariffName,
            cost = value.cost,
            commission = value.commission,
            rejectBedding = value.rejectBedding,
            insurance = value.insurance,
            discountType = value.discountType,
            discountDesc = value.discountDesc,
            transitDocument = value.transitDocument,
            transitPermission = value.transitPermission,
            hasElectronicRegistration = value.hasElectronicRegistration,
            electronicRegistration = value.electronicRegistration,
            electronicRegistrationStatus = value.electronicRegistrationStatus,
            returned = value.returned,
            returnedOrderItemId = value.returnedOrderItemId,
            canReturn = value.canReturn,
            returnInProcess = value.returnInProcess,
            blankIds = value.blankIds
        )
    }
}
