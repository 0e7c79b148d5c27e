/*
 * Copies a ServiceAvia entry field by field between the record and the model. All twelve fields
 * are copied in both directions with no defaults, so reverseMap followed by map gives a model with
 * the same values.
 */
package ru.ixmedor.data.repository.db.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.ServiceAviaModel
import ru.ixmedor.data.repository.db.model.ServiceAviaDbModel

class ServiceAviaDbMapper : Mapper<ServiceAviaDbModel, ServiceAviaModel>() {

    override fun map(value: ServiceAviaDbModel) = ServiceAviaModel(
        id = value.id,
        status = value.status,
        idRelationService = value.idRelationService,
        returnOrderItemId = value.returnOrderItemId,
        returned = value.returned,
        exchanged = value.exchanged,
        orderItemId = value.orderItemId,
        serviceType = value.serviceType,
        code = value.code,
        name = value.name,
        cost = value.cost,
        commission = value.commission
    )

    /**
     * cost and commission are passed on as they are, with no rounding or conversion. A field added
     * to both models must be added here and in map, or it is lost in the direction that leaves it
     * out.
     */
    override fun reverseMap(value: ServiceAviaModel) = ServiceAviaDbModel(
        id = value.id,
        status = value.status,
        idRelationService = value.idRelationService,
        returnOrderItemId = value.returnOrderItemId,
        returned = value.returned,
        exchanged = value.exchanged,
        orderItemId = value.orderItemId,
        serviceType = value.serviceType,
        code = value.code,
        name = value.name,
        cost = value.cost,
        commission = value.commission
    )
}
