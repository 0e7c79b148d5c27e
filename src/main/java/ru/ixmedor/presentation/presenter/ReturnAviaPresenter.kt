/*
 * Presenter for an avia order screen that loads one order and sends return, exchange or
 * extra-service return requests for it. Set isImCityOrder first, then call loadOrder; only its
 * success assigns order, which every request method reads for the order id. Each request shows
 * progress, runs on the io scheduler, delivers on the main thread, hides progress when it ends,
 * and on success caches the order through historyRepository before notifying the view. All
 * subscriptions go into the inherited disposables.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.data.model.OrderModel
import ru.ixmedor.data.repository.HistoryRepository
import ru.ixmedor.data.repository.OrderRepository
import ru.ixmedor.data.repository.api.model.AviaReturnSegment
import ru.ixmedor.data.repository.api.model.AviaReturnTicketsRequestApiModel
import ru.ixmedor.data.repository.api.model.ServiceAviaReturnRequestApiModel
import unnamed.toArrayList

class ReturnAviaPresenter(view: ReturnAviaPresenterView) : BasicPresenter<ReturnAviaPresenter.ReturnAviaPresenterView>() {
    override var view: ReturnAviaPresenterView = view

    interface ReturnAviaPresenterView : BasicView {
        fun onLoadOrder()
        fun onRequestSucceeded()
    }

    private val historyRepository = HistoryRepository()
    private val orderRepository = OrderRepository()


    /**
     * Assigned only in loadOrder's success branch, so calling a request method before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var order: OrderModel
    /**
     * Picks which detail call loadOrder uses, so it must be set before loadOrder runs.
     */
    var isImCityOrder: Boolean = false

    fun loadOrder(orderId: Long) {
        // Clears the inherited disposables, which also holds the subscriptions of any request
        // method called earlier.
        disposables.clear()
        val single = if (isImCityOrder) {
            historyRepository.getIMCityOrderDetail(true, orderId)
        } else {
            historyRepository.orderDetail(true, orderId)
        }
        val disposable = single
                .doFinally { view.hideProgress() }
                .subscribe({
                    // An order with no value or with no passengers is treated the same as a failed
                    // load.
                    if (it.value != null && !it.value?.passengers.isNullOrEmpty()) {
                        order = it.value!!
                        order.tripTickets!!.map { tripTicket -> // attach the ids of this ticket's insurances to the ticket
                            val insurances = order.insurance?.filter { it.idTripTicket == tripTicket.id }
                            if (!insurances.isNullOrEmpty()) {
                                // Example: if insurances 3 and 5 have idTripTicket 7, ticket 7
                                // gets [3, 5]; a ticket with no matching insurance keeps whatever
                                // list it already had.
                                tripTicket.insurance = insurances.map { insurance -> insurance.id }.toArrayList()
                            }

                        }
                        view.onLoadOrder()
                    } else {
                        view?.showMessage("Ошибка открытия заказа, попробуйте еще раз")
                    }
                }, {
                    it.printStackTrace()
                    view?.showMessage("Ошибка открытия заказа, попробуйте еще раз")
                })
        disposables.add(disposable)
    }

    fun returnRequest(segments: ArrayList<AviaReturnSegment>, reason: String, comment: String) {
        view.showProgress()
        // Return and exchange send the same request model and differ only in the repository call.
        val request = AviaReturnTicketsRequestApiModel(segments = segments, comment = comment, reason = reason)

        val single = orderRepository.aviaReturnRequest(order.id.toString(), request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view?.hideProgress() }


        val disposable = single.subscribe({
            // Stores the order as it was loaded; nothing from the response is written into it.
            historyRepository.storeDetail(order)

            view.showMessage("Отправлен запрос на возврат")
            view.onRequestSucceeded()
        }, {
            view.showMessage("Ошибка при запросе возврата")
        })
        disposables.add(disposable)
    }

    fun exchangeInitiate(segments: ArrayList<AviaReturnSegment>, reason: String, comment: String) {
        view.showProgress()
        val request = AviaReturnTicketsRequestApiModel(segments = segments, comment = comment, reason = reason)

        // Same flow as returnRequest; only the endpoint and the messages differ.
        val single = orderRepository.aviaExchangeInitiate(order.id.toString(), request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view?.hideProgress() }


        val disposable = single.subscribe({
            historyRepository.storeDetail(order)

            view.showMessage("Отправлен запрос на обмен")
            view.onRequestSucceeded()
        }, {
            view.showMessage("Ошибка при запросе обмена")
        })
        disposables.add(disposable)
    }

    fun returnAdditionalServicesRequest(serviceAviaIds: ArrayList<Long>, comment: String) {
        view.showProgress()
        // Takes the ids of the extra services to return, not trip segments, and has no reason
        // field.
        val request = ServiceAviaReturnRequestApiModel(serviceAviaIds = serviceAviaIds, comment = comment)
        val single = orderRepository
                .returnAdditionalServicesRequest(orderId = order.id.toString(), request = request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hideProgress() }

        val disposable = single.subscribe(
                {
                    // Each success caches the order, then shows a message and calls
                    // onRequestSucceeded, in that order.
                    historyRepository.storeDetail(order)
                    view?.showMessage("Отправлен запрос на возврат")
                    view?.onRequestSucceeded()
                },
                {
                    view?.showMessage("Ошибка при запросе возврата")
                })
        disposables.add(disposable)
    }
}
