/*
 * Runs a screen that handles an extra charge on an order. It loads the order from local history,
 * asks the server for a payment URL for the extra order, and then checks whether that payment went
 * through, reporting each result to the view. All three calls put their subscriptions in the
 * inherited disposables. loadOrder clears that set before it subscribes.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.data.model.OrderModel
import ru.ixmedor.data.repository.HistoryRepository
import ru.ixmedor.data.repository.OrderRepository
import ru.ixmedor.data.repository.api.model.ExtraOrderApiModel
import ru.ixmedor.data.repository.datasourceInterface.FetchResult

class ExtraOrderPresenter(override var view: ExtraOrderPresenterView) : BasicPresenter<ExtraOrderPresenter.ExtraOrderPresenterView>() {

    private val historyRepository: HistoryRepository = HistoryRepository()
    private val orderRepository: OrderRepository =  OrderRepository()
    /**
     * Only loadOrder sets this, and only when the fetched order has at least one passenger; being
     * lateinit, reading it before onLoadOrder has fired throws.
     */
    lateinit var order: OrderModel

    fun loadOrder(orderId: Long) {
        // Clearing first stops repeated loads from piling subscriptions into the shared set.
        disposables.clear()
        // There is no subscribeOn/observeOn here, so the callbacks run on whatever thread the
        // repository delivers on, and hideProgress runs even though this method never calls
        // showProgress.
        disposables.add(historyRepository.orderDetail(fromLocal = true, orderId = orderId)
            .doFinally { view.hideProgress() }
            .subscribe(
                { fetchResult: FetchResult<OrderModel> ->
                    fetchResult.value?.let {
                        // A null or empty passenger list counts as a failed load: the view gets
                        // the same message and order is left as it was.
                        if (!it.passengers.isNullOrEmpty()) {
                            order = it
                            view.onLoadOrder()
                        } else
                            view.showMessage("Ошибка открытия заказа, попробуйте еще раз")
                    } ?: view.showMessage("Ошибка открытия заказа, попробуйте еще раз")
                },
                { throwable: Throwable ->
                    throwable.printStackTrace()
                    view.showMessage("Ошибка открытия заказа, попробуйте еще раз")
                }
            )
        )
    }

    fun getExtraOrderPayUrl(extraOrderId: Long) {
        view.showProgress()
        // The request runs on the io scheduler and the result comes back on the main thread, so
        // the view callbacks touch the UI safely.
        disposables.add(orderRepository.getExtraOrderPayUrl(extraOrderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view.hideProgress() }
            .subscribe (
                { result: ExtraOrderApiModel ->
                    if (result.urlPay != null) {
                        view.onGetPayUrl(result.urlPay!!)
                    } else {
                        view.showMessage("Возникли проблемы с оплатой, попробуйте позже")
                    }
                }
               ,  { view.showMessage("Возникли проблемы с оплатой, попробуйте позже") }
            )
        )
    }

    fun checkExtraOrder(extraOrderId: Long) {
        view.showProgress()
        // Any successful signal leads to onPaySuccess and its value is ignored; any error shows
        // the same payment message that getExtraOrderPayUrl uses.
        disposables.add(orderRepository.checkExtraOrder(extraOrderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view.hideProgress() }
            .subscribe(
                { view.onPaySuccess() },
                { view.showMessage("Возникли проблемы с оплатой, попробуйте позже") }
            )
        )
    }

    interface ExtraOrderPresenterView : BasicView {
        fun onLoadOrder()
        fun onGetPayUrl(url: String)
        fun onPaySuccess()
    }

}
