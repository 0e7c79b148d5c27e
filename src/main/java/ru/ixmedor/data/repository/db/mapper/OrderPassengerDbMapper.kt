/*
 * Copies an order passenger field by field between the record and the model in both directions.
 * All twelve fields are passed through with no defaults or conversions, so a model sent through
 * reverseMap and then map keeps the same values.
 */
package ru.ixmedor.data.repository.db.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.OrderPassengerModel
import ru.ixmedor.data.repository.db.model.OrderPassengerDbModel

class OrderPassengerDbMapper : Mapper<OrderPassengerDbModel, OrderPassengerModel>() {
    override fun map(value: OrderPassengerDbModel) = OrderPassengerModel(
        id = value.id,
        orderId = value.orderId,
        firstname = value.firstname,
        middlename = value.middlename,
        lastname = value.lastname,
        birthday = value.birthday,
        sex = value.sex,
        documentTypeText = value.documentTypeText,
        documentNum = value.documentNum,
        documentValidTill = value.documentValidTill,
        email = value.email,
        phone = value.phone
    )

    /**
     * email and phone are passed on as they are. This differs from PassengerDbMapper, where
     * reverseMap replaces a null email or phone with an empty string.
     */
    override fun reverseMap(value: OrderPassengerModel) = OrderPassengerDbModel(
        id = value.id,
        orderId = value.orderId,
        firstname = value.firstname,
        middlename = value.middlename,
        lastname = value.lastname,
        birthday = value.birthday,
        sex = value.sex,
        documentTypeText = value.documentTypeText,
        documentNum = value.documentNum,
        documentValidTill = value.documentValidTill,
        email = value.email,
        phone = value.phone
    )
}
