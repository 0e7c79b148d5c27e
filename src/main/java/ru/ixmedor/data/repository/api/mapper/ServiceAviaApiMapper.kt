/*
 * Copies an additional service record between the API model and the data model in both directions.
 * This covers its status, its relation and order item ids, its returned and exchanged flags, its
 * type, code, name, cost and commission.
 */
package ru.ixmedor.data.repository.api.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.ServiceAviaModel
import ru.ixmedor.data.repository.api.model.ServiceAviaApiModel

class ServiceAviaApiMapper : Mapper<ServiceAviaApiModel, ServiceAviaModel>() {

    val descUrlApiMapper = DescUrlApiMapper()

    /**
     * returnOrderItemId is passed by position between named arguments, so it binds to the fourth
     * constructor parameter of ServiceAviaModel. If that constructor's parameters are reordered,
     * this argument follows whatever parameter then sits fourth.
     */
    override fun map(value: ServiceAviaApiModel): ServiceAviaModel {
        return ServiceAviaModel(
            id = value.id,
            status = value.status,
            idRelationService = value.idRelationService,
            value.returnOrderItemId,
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

    /**
     * This is the mirror of map, with the same positional fourth argument. ServiceAviaApiModel
     * must therefore also keep returnOrderItemId as its fourth parameter.
     */
    override fun reverseMap(value: ServiceAviaModel): ServiceAviaApiModel {
        return ServiceAviaApiModel(
            id = value.id,
            status = value.status,
            idRelationService = value.idRelationService,
            value.returnOrderItemId,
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
}
