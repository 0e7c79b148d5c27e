/*
 * Converts city orders between the API form and the domain form. The scalar fields are copied one
 * to one, and the ticket list goes to CityOrderTicketApiMapper, which in turn maps each ticket's
 * route and its stops.
 */
package ru.ixmedor.data.repository.api.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.CityOrderModel
import ru.ixmedor.data.model.CityOrderTicketModel
import ru.ixmedor.data.repository.api.model.CityOrderApiModel
import ru.ixmedor.data.repository.api.model.CityOrderTicketApiModel
import unnamed.toArrayList

class CityOrderApiMapper : Mapper<CityOrderApiModel, CityOrderModel>() {
    /**
     * A null ticket list becomes an empty one before mapping, so the result always holds a
     * non-null ArrayList of tickets; reverseMap applies the same rule.
     */
    override fun map(value: CityOrderApiModel): CityOrderModel {
        return CityOrderModel(
            id = value.id,
            passCount = value.passCount,
            email = value.email,
            payDate = value.payDate,
            createdAt = value.createdAt,
            updatedAt = value.updatedAt,
            urlPay = value.urlPay,
            error = value.error,
            tickets = CityOrderTicketApiMapper().map(value.tickets ?: arrayListOf()).toArrayList()
        )
    }

    override fun reverseMap(value: CityOrderModel): CityOrderApiModel {
        return CityOrderApiModel(
            id = value.id,
            passCount = value.passCount,
            email = value.email,
            payDate = value.payDate,
            createdAt = value.createdAt,
            updatedAt = value.updatedAt,
            urlPay = value.urlPay,
            error = value.error,
            tickets = CityOrderTicketApiMapper().reverseMap(value.tickets ?: arrayListOf()).toArrayList()
        )
    }
}
