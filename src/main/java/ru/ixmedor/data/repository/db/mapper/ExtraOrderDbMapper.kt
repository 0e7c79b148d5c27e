/*
 * Maps extra orders straight between the Realm model and the API model, with no domain model in
 * between. All eight fields are copied unchanged in both directions.
 */
package ru.ixmedor.data.repository.db.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.repository.api.model.ExtraOrderApiModel
import ru.ixmedor.data.repository.db.model.ExtraOrderDbModel

class ExtraOrderDbMapper : Mapper<ExtraOrderDbModel, ExtraOrderApiModel>() {
    /**
     * Named arguments bind each value to its field by name, so the two constructors' parameter
     * orders do not have to match.
     */
    override fun map(value: ExtraOrderDbModel): ExtraOrderApiModel = ExtraOrderApiModel(
        id = value.id,
        orderId = value.orderId,
        urlPay = value.urlPay,
        minPayTimeLimit = value.minPayTimeLimit,
        status = value.status,
        paymentStatus = value.paymentStatus,
        createdAt = value.createdAt,
        updatedAt = value.updatedAt
    )

    /**
     * The reverse copy uses the same field names, so a round trip returns equal values.
     */
    override fun reverseMap(value: ExtraOrderApiModel): ExtraOrderDbModel = ExtraOrderDbModel(
        id = value.id,
        orderId = value.orderId,
        urlPay = value.urlPay,
        minPayTimeLimit = value.minPayTimeLimit,
        status = value.status,
        paymentStatus = value.paymentStatus,
        createdAt = value.createdAt,
        updatedAt = value.updatedAt
    )
}
