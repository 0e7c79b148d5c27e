/*
 * Loads one saved city order from history by its id and passes it to the view, keeping a copy in
 * order. A failed load shows an error message instead, and the subscription is added to
 * disposables.
 */
package ru.ixmedor.presentation.presenter

import ru.ixmedor.data.model.CityOrderModel
import ru.ixmedor.data.repository.HistoryRepository

class CityOrderDetailPresenter(override var view: CityOrderDetailPresenterView) :
    BasicPresenter<CityOrderDetailPresenter.CityOrderDetailPresenterView>() {
    private val historyRepository = HistoryRepository()
    var order: CityOrderModel? = null

    fun loadCityDetails(orderId: Long) {
        val disposable = historyRepository.getCityOrderDetail(true, orderId.toString())
            .subscribe({
                // Kept so that later calls can use the loaded order without fetching it again.
                order = it
                view.onLoadCityOrderDetail(it)
            }, {
                it.printStackTrace()
                view.showMessage("Ошибка загрузки заказов")
            })
        disposables.add(disposable)
    }


    interface CityOrderDetailPresenterView : BasicView {
        fun onLoadCityOrderDetail(order: CityOrderModel)
    }
}
