/*
 * Copies the five fields of an extra-order item between the Realm model and the API model, in both
 * directions.
 */
package ru.ixmedor.data.repository.db.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.repository.api.model.ExtraOrderItemApiModel
import ru.ixmedor.data.repository.db.model.ExtraOrderItemDbModel

class ExtraOrderItemDbMapper: Mapper<ExtraOrderItemDbModel, ExtraOrderItemApiModel>() {
    /**
     * Field values are passed through unchanged, with no null defaults, unlike several of the city
     * mappers.
     */
    override fun map(value: ExtraOrderItemDbModel): ExtraOrderItemApiModel = ExtraOrderItemApiModel(
        id = value.id,
        extraOrderId = value.extraOrderId,
        entityType = value.entityType,
        entityId = value.entityId,
        amount = value.amount
    )

    /**
     * Mirrors map by name, so adding a field requires updating both methods.
     */
    override fun reverseMap(value: ExtraOrderItemApiModel): ExtraOrderItemDbModel = ExtraOrderItemDbModel(
        id = value.id,
        extraOrderId = value.extraOrderId,
        entityType = value.entityType,
        entityId = value.entityId,
        amount = value.amount
    )
}
