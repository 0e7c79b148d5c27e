/*
 * Builds a history from three lists: orders and imCityOrders go through OrderApiMapper, cityOrders
 * through CityOrderApiMapper, and each result is turned into an ArrayList.
 */
package ru.ixmedor.data.repository.api.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.HistoryModel
import ru.ixmedor.data.repository.api.model.HistoryApiModel
import unnamed.toArrayList

class HistoryModelApiMapper : Mapper<HistoryApiModel, HistoryModel>() {

    /**
     * The arguments are positional, so they must follow the constructor order of orders,
     * cityOrders and imCityOrders. Only map passes true as the second argument to OrderApiMapper.
     */
    override fun map(value: HistoryApiModel): HistoryModel {
        return HistoryModel(
            OrderApiMapper().map(value.orders,true).toArrayList(),
            CityOrderApiMapper().map(value.cityOrders).toArrayList(),
            OrderApiMapper().map(value.imCityOrders,true).toArrayList()
        )
    }

    override fun reverseMap(value: HistoryModel): HistoryApiModel {
        return HistoryApiModel(
            OrderApiMapper().reverseMap(value.orders).toArrayList(),
            CityOrderApiMapper().reverseMap(value.cityOrders).toArrayList(),
            OrderApiMapper().reverseMap(value.imCityOrders).toArrayList()
        )
    }
}
