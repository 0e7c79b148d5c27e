/*
 * Runs the screen for returning air additional services. It loads an order, then asks for refund
 * amounts, completes or cancels the return for the chosen service ids, and reports each outcome to
 * the view. loadOrder must succeed first, because the complete and cancel success paths read the
 * lateinit order field. Every subscription goes into the inherited disposables, so onStop or a new
 * loadOrder drops pending work. Each return request shows progress first and hides it in
 * doFinally, whether the request succeeds or fails.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.data.model.OrderModel
import ru.ixmedor.data.repository.HistoryRepository
import ru.ixmedor.data.repository.OrderRepository
import ru.ixmedor.data.repository.api.model.ReturnOrderApiModel
import ru.ixmedor.data.repository.api.model.ServiceAviaReturnRequestApiModel
import unnamed.toArrayList

class AutoReturnServiceAviaPresenter(view: AutoReturnServiceAviaPresenterView) : BasicPresenter<AutoReturnServiceAviaPresenter.AutoReturnServiceAviaPresenterView>() {

    override var view = view
    lateinit var order: OrderModel
    private val historyRepository = HistoryRepository()
    private val orderRepository = OrderRepository()

    fun loadOrder(orderId: Long) {
        // Clearing disposes every subscription still running, including return requests, before
        // the new order load starts.
        disposables.clear()
        historyRepository.orderDetail(true, orderId).subscribe(
                {
                    // An order counts as loaded only when the value is non-null and lists at least
                    // one passenger; any other result falls through to the error message below.
                    it.value?.let { order ->
                        if (!order.passengers.isNullOrEmpty()) {
                            this.order = order
                            // Attach the ids of the insurances bound to each trip ticket
                            order.tripTickets!!
                                    .map { tt ->
                                        val trip = order.insurance?.filter { it.idTripTicket == tt.id }
                                        // For example, ticket 7 with insurances 3 and 5 bound to
                                        // it gets insurance [3, 5], while a ticket with no match
                                        // keeps whatever value it already had.
                                        if (!trip.isNullOrEmpty()) {
                                            tt.insurance = trip.map { it.id }.toArrayList()
                                        }
                                    }
                            view.onLoadOrder()
                            // Returning from the lambda skips the error message that follows.
                            return@subscribe
                        }
                    }
                    view.showMessage("Ошибка открытия заказа, попробуйте еще раз")
                },
                {
                    it.printStackTrace()
                    view.showMessage("Ошибка открытия заказа, попробуйте еще раз")
                }
        ).let(disposables::add)
    }

    fun additionalServiceAutoReturn(serviceAviaIds: ArrayList<Long>, comment: String) {
        view.showProgress()
        val model = ServiceAviaReturnRequestApiModel(serviceAviaIds, comment)
        val disposable = orderRepository.additionalServiceAutoReturn(model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view.hideProgress()
                }
                .subscribe(
                        {
                            // The view receives the refund blanks built from the given service
                            // ids.
                            view.onAutoReturn(it)
                        },
                        {
                            view.showMessage("Ошибка при запросе сумм к возврату")
                            // Besides the message, the view is told of the failure so it can leave
                            // the return flow.
                            view.onFailAutoReturn()
                        }
                )
        disposables.add(disposable)
    }

    fun additionalServiceAutoReturnComplete(serviceAviaIds: ArrayList<Long>, comment: String) {
        view.showProgress()
        val model = ServiceAviaReturnRequestApiModel(serviceAviaIds, comment)
        val disposable = orderRepository.additionalServiceAutoReturnComplete(model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view.hideProgress()
                }
                .subscribe(
                        {
                            view.showMessage("Возврат успешно совершен")
                            // Stores the order that loadOrder kept; this code does not fetch it
                            // again after the return.
                            historyRepository.storeDetail(order)
                            view.onAutoReturnComplete()
                        },
                        {
                            view.showMessage("Ошибка при попытке возврата")
                        }
                )
        disposables.add(disposable)
    }

    fun additionalServiceAutoReturnCancel(serviceAviaIds: ArrayList<Long>, comment: String) {
        view.showProgress()
        val model = ServiceAviaReturnRequestApiModel(serviceAviaIds, comment)
        val disposable = orderRepository.additionalServiceAutoReturnCancel(model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view.hideProgress()
                }
                .subscribe(
                        {
                            view.showMessage("Возврат успешно отменен")
                            historyRepository.storeDetail(order)
                            view.onAutoReturnCancel()
                        },
                        {
                            // A failed cancel shows no message and skips storeDetail, yet the view
                            // still gets the same callback as on success.
                            view.onAutoReturnCancel()
                        }
                )
        disposables.add(disposable)
    }

    interface AutoReturnServiceAviaPresenterView : BasicView {
        fun onAutoReturn(blanks: ArrayList<ReturnOrderApiModel>)
        fun onFailAutoReturn()
        fun onAutoReturnComplete()
        fun onAutoReturnCancel()
        fun onLoadOrder()
    }

}
