/*
 * Copies a trip segment record between the API model and the data model. This covers its order
 * link, its isBack flag, transport details, the paired st1 and st2 fields, departure and arrival
 * times, and its transit, cancelled and exchanged flags. The two methods mirror each other with no
 * renames, defaults or null fallbacks, so a round trip returns every field unchanged.
 */
package ru.ixmedor.data.repository.api.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.TripModel
import ru.ixmedor.data.repository.api.model.TripApiModel

class TripApiMapper : Mapper<TripApiModel, TripModel>() {
    /**
     * Every argument is named, so the order here need not match the constructor. A field added to
     * both models has to be added here and in reverseMap, or it is not carried across. If the new
     * parameter has a default value, the compiler will not report its absence.
     */
    override fun map(value: TripApiModel): TripModel {
        return TripModel(
            id = value.id,
            orderId = value.orderId,
            num = value.num,
            isBack = value.isBack,
            transportType = value.transportType,
            carrier = value.carrier,
            transportId = value.transportId,
            transportNum = value.transportNum,
            transportName = value.transportName,
            transportModel = value.transportModel,
            st1Type = value.st1Type,
            st2Type = value.st2Type,
            st1 = value.st1,
            st2 = value.st2,
            st1Name = value.st1Name,
            st2Name = value.st2Name,
            st1City = value.st1City,
            st2City = value.st2City,
            timeFrom = value.timeFrom,
            timeTo = value.timeTo,
            localDeparture = value.localDeparture,
            localArrival = value.localArrival,
            transit = value.transit,
            cancelled = value.cancelled,
            exchanged = value.exchanged,
            createdAt = value.createdAt,
            updatedAt = value.updatedAt
        )
    }

    /**
     * This is the field-for-field inverse of map. No fallbacks are applied, so each field must
     * have compatible nullability on both models for this call to compile.
     */
    override fun reverseMap(value: TripModel): TripApiModel {
        return TripApiModel(
            id = value.id,
            orderId = value.orderId,
            num = value.num,
            isBack = value.isBack,
            transportType = value.transportType,
            carrier = value.carrier,
            transportId = value.transportId,
            transportNum = value.transportNum,
            transportName = value.transportName,
            transportModel = value.transportModel,
            st1Type = value.st1Type,
            st2Type = value.st2Type,
            st1 = value.st1,
            st2 = value.st2,
            st1Name = value.st1Name,
            st2Name = value.st2Name,
            st1City = value.st1City,
            st2City = value.st2City,
            timeFrom = value.timeFrom,
            timeTo = value.timeTo,
            localDeparture = value.localDeparture,
            localArrival = value.localArrival,
            transit = value.transit,
            cancelled = value.cancelled,
            exchanged = value.exchanged,
            createdAt = value.createdAt,
            updatedAt = value.updatedAt
        )
    }


}
