/*
 * Drives an avia ticket return screen: it loads an order's details, asks the server how much the
 * chosen segments would refund, then submits the return. Results reach the screen through the
 * nested view interface. The loaded order is kept in a shared field, so loadOrder must succeed
 * before aviaAutoReturn reports success, and every subscription is tracked in disposables.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.data.model.OrderModel
import ru.ixmedor.data.repository.HistoryRepository
import ru.ixmedor.data.repository.OrderRepository
import ru.ixmedor.data.repository.api.model.AviaReturnSegment
import ru.ixmedor.data.repository.api.model.AviaReturnTicketsRequestApiModel
import ru.ixmedor.data.repository.api.model.ReturnOrderApiModel
import unnamed.toArrayList

class AutoReturnAviaPresenter(override var view : AutoReturnAviaPresenterView) : BasicPresenter<AutoReturnAviaPresenter.AutoReturnAviaPresenterView>() {

    /**
     * Set only by a successful loadOrder; the success handler in aviaAutoReturn reads it and
     * throws if it was never set.
     */
    lateinit var order : OrderModel
    private val historyRepository = HistoryRepository()
    private val orderRepository = OrderRepository()

    interface AutoReturnAviaPresenterView : BasicView {
        fun onLoadOrder()
        fun onGetReturnAmount(blanks: ArrayList<ReturnOrderApiModel>)
        fun onFailReturnAmount()
        fun onSuccessReturn()
    }

    fun loadOrder(orderId : Long) {

        // Clearing disposes every earlier subscription, including pending amount or return
        // requests, so only the newest load reports back.
        disposables.clear()
        val disposable = historyRepository.orderDetail(true, orderId).subscribe({ result ->

            if (result.value?.passengers.isNullOrEmpty()) {
                // An order without passengers is reported as an error and is not kept.
                view.showMessage("Ошибка открытия заказа, попробуйте еще раз")
                return@subscribe
            }

            result.value?.let {
                order = it
                // Copies onto each trip the ids of insurances tied to it by idTripTicket:
                // insurances 5 and 7 on trip 3 give trip 3 the list [5, 7]; with no match the
                // trip's list is left as it was.
                it.tripTickets!!.forEach { trip ->
                    val insurance = it.insurance?.filter { insurance -> insurance.idTripTicket == trip.id }
                    if (!insurance.isNullOrEmpty())
                        trip.insurance = insurance.map { it.id }.toArrayList()
                }
                view.onLoadOrder()
            }

        }, { error ->
            error.printStackTrace()
            view.showMessage("Ошибка открытия заказа, попробуйте еще раз")
        })

        disposables.add(disposable)
    }

    fun aviaAutoReturnAmount(segments: ArrayList<AviaReturnSegment>) {

        view.showProgress()

        val request = AviaReturnTicketsRequestApiModel(segments)
        // doFinally below hides the progress after both success and error.
        val disposable = orderRepository.aviaAutoReturnAmount(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view.hideProgress() }
            .subscribe({
                view.onGetReturnAmount(it)
            }, {
                view.showMessage("Ошибка при запросе сумм к возврату")
                // Unlike a failed return, a failed amount request also notifies the screen through
                // a dedicated callback.
                view.onFailReturnAmount()
            })
        disposables.add(disposable)
    }

    fun aviaAutoReturn(segments: ArrayList<AviaReturnSegment>) {

        view.showProgress()

        val request = AviaReturnTicketsRequestApiModel(segments)
        val disposable = orderRepository.aviaAutoReturn(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view.hideProgress() }
            .subscribe({
                view.showMessage("Возврат успешно совершен")
                // Hands storeDetail the order object kept from loadOrder.
                historyRepository.storeDetail(order)
                view.onSuccessReturn()
            }, {
                view.showMessage("Ошибка при попытке возврата")
            })
        disposables.add(disposable)
    }
}
