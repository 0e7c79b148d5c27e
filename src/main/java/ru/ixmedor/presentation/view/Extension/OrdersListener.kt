/*
 * Receives taps on history rows, with one method per order kind; fromLoadDetail defaults to false.
 */
package ru.ixmedor.presentation.view.Extension

import ru.ixmedor.data.model.CityOrderModel
import ru.ixmedor.data.model.OrderModel

interface OrdersListener {
    fun onClickOrder(
        order: OrderModel,
        fromLoadDetail: Boolean = false,
    )
    fun onClickCityOrder(order: CityOrderModel)
}
