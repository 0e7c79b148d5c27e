/*
 * Converts city orders between the Realm model and CityOrderModel. Nested tickets are delegated to
 * CityOrderTicketDbMapper and converted between RealmList and ArrayList.
 */
package ru.ixmedor.data.repository.db.mapper

import io.realm.RealmList
import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.CityOrderModel
import ru.ixmedor.data.repository.db.model.CityOrderDbModel
import ru.ixmedor.data.repository.db.model.CityOrderTicketDbModel
import unnamed.toArrayList
import unnamed.toRealmList

class CityOrderDbMapper : Mapper<CityOrderDbModel, CityOrderModel>() {
    override fun map(value: CityOrderDbModel): CityOrderModel = CityOrderModel(value.id,
            value.passCount,
            value.email,
            value.payDate,
            value.createdAt,
            value.updatedAt,
            value.urlPay,
            value.error,
            null).apply {
        // The model is first built with null tickets, which are then filled here from the stored
        // list.
        tickets = CityOrderTicketDbMapper().map(value.tickets.toList()).toArrayList()
    }

    override fun reverseMap(value: CityOrderModel): CityOrderDbModel {
        // Null scalars become 0 or "". For example, an order with no id and no tickets becomes id
        // 0 with an empty RealmList.
        return CityOrderDbModel(value.id ?: 0,
                value.passCount ?: 0, value.email ?: "",
                value.payDate ?: "",
                value.createdAt ?: "",
                value.updatedAt ?: "",
                value.urlPay ?: "",
                value.error ?: "",
                RealmList<CityOrderTicketDbModel>()).apply {
            // A null ticket list is treated as empty before the tickets are reverse-mapped.
            tickets = CityOrderTicketDbMapper().reverseMap((value.tickets ?: ArrayList()).toList()).toRealmList()
        }
    }
}
