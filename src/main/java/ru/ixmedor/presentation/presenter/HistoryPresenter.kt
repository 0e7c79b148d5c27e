/*
 * Loads the order history and single-order details through HistoryRepository and reports each
 * result to the view. Each load method clears the shared disposables before it subscribes and adds
 * its new subscription afterwards. A fromLocal=false call shows progress, stores what arrives and
 * hands it to the view. For lists and plain or IM details, a network error or an empty result
 * retries once with fromLocal=true. City details work the other way round: local data comes first,
 * and the network is tried only if the local tickets are missing.
 */
package ru.ixmedor.presentation.presenter

import ru.ixmedor.data.model.CityOrderModel
import ru.ixmedor.data.model.OrderModel
import ru.ixmedor.data.repository.HistoryRepository

class HistoryPresenter(view: MainPresenterView) : BasicPresenter<HistoryPresenter.MainPresenterView>() {
    override var view = view

    val historyRepository = HistoryRepository()

    /**
     * The three lists start empty and are replaced together on each successful loadOrders, just
     * before view.onLoadOrders, so the view reads them from here.
     */
    var orders = listOf<OrderModel>()
    var cityOrders = listOf<CityOrderModel>()
    var imCityOrders = listOf<OrderModel>()

    interface MainPresenterView : BasicView {
        fun onLoadOrders()
        fun onLoadCityOrderDetail(order: CityOrderModel)
        fun onLoadOrderDetail(order: OrderModel)
    }

    /**
     * A failed network load calls itself with fromLocal=true. A failure on that path only shows a
     * message, so the recursion ends after one retry.
     */
    fun loadOrders(fromLocal: Boolean) {
        disposables.clear()

        if (!fromLocal) {
            view.showProgress()
        }

        val single = historyRepository.ordersList(fromLocal)
            .doFinally { view.hideProgress() }
        val dis = single.subscribe({
            view.hideProgress()
            orders = it.orders
            imCityOrders = it.imCityOrders
            cityOrders = it.cityOrders
            if (!fromLocal) {
                // IM city orders are stored in the same call as plain orders, while city orders
                // are stored on their own. Data that came from the local source is not written
                // back.
                historyRepository.storeOrders(orders + imCityOrders)
                historyRepository.storeCityOrders(cityOrders)
            }
            view.onLoadOrders()
        }, { t: Throwable ->
            t.printStackTrace()
            if (!fromLocal) {
                loadOrders(true)
            } else {
                view.showMessage("Ошибка загрузки истории заказов")
            }
        })
        disposables.add(dis)
    }

    /**
     * Local city data counts as incomplete when its tickets are null or empty. A network error
     * here is only reported and never falls back to local data.
     */
    fun loadCityDetails(fromLocal: Boolean, orderId: Long) {
        disposables.clear()
        if (!fromLocal)
            view.showProgress()
        val detail = historyRepository.getCityOrderDetail(fromLocal, orderId.toString())
        val dis = detail.subscribe({
            if (!fromLocal) {
                view.hideProgress()
                historyRepository.storeCityOrder(it)
            } else {
                if (it.tickets.isNullOrEmpty()) {
                    // The call with fromLocal=false never recurses, so this chain stops after one
                    // network attempt.
                    loadCityDetails(false, orderId)
                    return@subscribe
                }
            }
            view.onLoadCityOrderDetail(it)
        }, { t: Throwable ->
            t.printStackTrace()
            if (!fromLocal)
                view.hideProgress()
            view.showMessage("Ошибка загрузки заказа")
        })
        disposables.add(dis)
    }

    fun loadIMCityDetails(fromLocal: Boolean, orderId: Long) {
        disposables.clear()
        if (!fromLocal)
            view.showProgress()
        val detail = historyRepository.getIMCityOrderDetail(fromLocal, orderId)
        val dis = detail.subscribe({
            // it.value may be null. A null value from the network is treated like an error and
            // retried locally.
            if (it.value != null) {
                if (fromLocal) {
                    // Local IM details are used only if they have both trip tickets and
                    // passengers. Otherwise the view gets an error message and no detail.
                    if (it.value.tripTickets.isNullOrEmpty()) {
                        view.showMessage("Ошибка загрузки заказа")
                        return@subscribe
                    }
                    if (it.value.passengers.isNullOrEmpty()) {
                        view.showMessage("Ошибка загрузки заказа")
                        return@subscribe

                    }
                } else {
                    view.hideProgress()
                    historyRepository.storeDetail(it.value)
                }
                view.onLoadOrderDetail(it.value)
            } else {
                if (fromLocal) {
                    view.showMessage("Ошибка загрузки заказа")
                } else {
                    view.hideProgress()
                    loadIMCityDetails(true, orderId)
                }
            }
        }, { t: Throwable ->
            t.printStackTrace()
            if (fromLocal) {
                view.showMessage("Ошибка загрузки заказа")
            } else {
                view.hideProgress()
                loadIMCityDetails(true, orderId)
            }
        })
        disposables.add(dis)
    }

    /**
     * This follows loadIMCityDetails, but the local result is checked only for passengers.
     */
    fun loadDetails(fromLocal: Boolean, orderId: Long) {
        println("loadDetails fromLocal=$fromLocal")
        disposables.clear()
        if (!fromLocal)
            view.showProgress()
        val detail = historyRepository.orderDetail(fromLocal, orderId)
        val dis = detail.subscribe({
            if (it.value != null) {
                if (!fromLocal) {
                    view.hideProgress()
                    historyRepository.storeDetail(it.value)
                } else {
                    if (it.value.passengers.isNullOrEmpty()) {
                        view.showMessage("Ошибка загрузки заказа")
                        return@subscribe
                    }
                }
                view.onLoadOrderDetail(it.value)
            } else {
                if (fromLocal) {
                    view.showMessage("Ошибка загрузки заказа")
                } else {
                    view.hideProgress()
                    loadDetails(true, orderId)
                }
            }
        }, { t: Throwable ->
            t.printStackTrace()
            if (fromLocal) {
                view.showMessage("Ошибка загрузки заказа")
            } else {
                view.hideProgress()
                loadDetails(true, orderId)
            }
        })
        disposables.add(dis)
    }
}
