/*
 * Converts a single trip between the record and the model by copying all twenty-seven fields by
 * name in both directions, with no defaults, checks or conversions. OrderDbMapper uses it for
 * every entry of an order's trips list, so a change here affects each trip in each loaded or saved
 * order. map and reverseMap list the fields in the same order, which makes it easy to check that a
 * new field appears in both.
 */
package ru.ixmedor.data.repository.db.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.TripModel
import ru.ixmedor.data.repository.db.model.TripDBModel

class TripDbMapper : Mapper<TripDBModel, TripModel>() {
    /**
     * Each st1 field is copied to its st1 counterpart and each st2 field to its st2 counterpart.
     * Swapping a pair by mistake here would swap those values in every trip read from the record,
     * and nothing downstream in this file would notice.
     */
    override fun map(value: TripDBModel) = TripModel(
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

    /**
     * timeFrom, timeTo, localDeparture, localArrival, createdAt and updatedAt are passed on
     * without parsing, so the record stores whatever form the model holds. Unlike
     * OrderDbMapper.reverseMap, this function turns no null into a default.
     */
    override fun reverseMap(value: TripModel) = TripDBModel(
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
