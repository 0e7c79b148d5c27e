/*
 * Copies an order passenger's personal and document fields between the API model and the data
 * model, one field per name in each direction.
 */
package ru.ixmedor.data.repository.api.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.OrderPassengerModel
import ru.ixmedor.data.repository.api.model.OrderPassengerApiModel

class OrderPassengerApiMapper : Mapper<OrderPassengerApiModel, OrderPassengerModel>() {

    /**
     * email and phone are the only fields changed on the way in. A null from the API becomes an
     * empty string, so model code can read them without checking for null.
     */
    override fun map(value: OrderPassengerApiModel): OrderPassengerModel {
        return OrderPassengerModel(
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
            email = value.email.orEmpty(),
            phone = value.phone.orEmpty()
        )
    }

    /**
     * email and phone are copied back as they are. A passenger that arrived with a null phone
     * therefore goes out with an empty string instead of null, while every other field round-trips
     * unchanged.
     */
    override fun reverseMap(value: OrderPassengerModel): OrderPassengerApiModel {
        return OrderPassengerApiModel(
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
}
