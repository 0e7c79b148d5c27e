/*
 * Contract for order sources: the whole history at once, or one order wrapped in a FetchResult.
 */
package ru.ixmedor.data.repository.datasourceInterface

import io.reactivex.Single

import ru.ixmedor.data.model.HistoryModel
import ru.ixmedor.data.model.OrderModel

interface OrderInterface {

    fun getOrders(): Single<HistoryModel>

    fun getOrderDetail(orderId: Long): Single<FetchResult<OrderModel>>
}
