/*
 * Drives an air-ticket auto-exchange: loading an order, looking up stations by text, requesting
 * exchange variants for chosen tickets, segments and service class, and checking out one variant
 * by its offer id. loadOrder has to succeed before checkoutAutoExchange can succeed, because the
 * success handler of checkout reads the lateinit order that only loadOrder assigns. Before that
 * assignment, reading it throws UninitializedPropertyAccessException. Most requests apply the IO
 * and main-thread schedulers here. Errors are reported to the view as fixed Russian texts.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.data.model.OrderModel
import ru.ixmedor.data.repository.HistoryRepository
import ru.ixmedor.data.repository.OrderRepository
import ru.ixmedor.data.repository.api.model.AutoExchangeVariantApiModel
import ru.ixmedor.data.repository.api.model.AviaAutoExchangeRequestApiModel
import ru.ixmedor.data.repository.api.model.AviaAutoExchangeSegmentApiModel
import ru.ixmedor.data.repository.api.model.AviaStationApiModel
import unnamed.toArrayList

class AutoExchangeAviaPresenter(override var view: AutoExchangeAviaPresenterView) :
    BasicPresenter<AutoExchangeAviaPresenter.AutoExchangeAviaPresenterView>() {

    private val historyRepository = HistoryRepository()
    private val orderRepository = OrderRepository()
    lateinit var order: OrderModel

    /**
     * No schedulers are applied in this chain, so the callbacks run on whatever thread the
     * repository's stream uses. Progress is hidden here but not shown.
     */
    fun loadOrder(orderId: Long) {
        disposables.clear()
        disposables.add(
            historyRepository.orderDetail(true, orderId)
                .doFinally {
                    view.hideProgress()
                }
                .subscribe({
                    val order = it.value
                    // A missing order, or one with a null or empty passenger list, only shows the
                    // error. In that case the order field is not assigned and onLoadOrder is not
                    // called.
                    if (order == null || order.passengers.isNullOrEmpty()) {
                        view.showMessage("Ошибка открытия заказа, попробуйте еще раз")
                        return@subscribe
                    }
                    // The order is stored before the insurance mapping below. That mapping mutates
                    // the same trip tickets, so the stored order carries the insurance ids that
                    // checkout later saves.
                    this.order = order
                    // For each ticket, the ids of insurances whose idTripTicket matches are
                    // collected. For example, insurances A on ticket 1, B on ticket 2 and C on
                    // ticket 1 give ticket 1 [A, C] and ticket 2 [B]. A ticket with no match keeps
                    // its current insurance value. If order.insurance is null, no ticket changes.
                    order.tripTickets!!.forEach { tripTicket ->
                        order.insurance?.filter {
                            it.idTripTicket == tripTicket.id
                        }?.let { tripTicketInsurances ->
                            if (tripTicketInsurances.isNotEmpty()) {
                                tripTicket.insurance = tripTicketInsurances.map { it.id }.toArrayList()
                            }
                        }
                    }
                    view.onLoadOrder()
                }, {
                    it.printStackTrace()
                    view.showMessage("Ошибка открытия заказа, попробуйте еще раз")
                })
        )
    }

    /**
     * Station lookup shows no progress indicator. The returned list goes straight to
     * onGetStations.
     */
    fun getStations(station: String) {
        disposables.add(
            orderRepository.getAviaStation(station)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.onGetStations(it)
                },{
                    view.showMessage("Ошибка при запросе станций")
                })
        )
    }

    fun calculateAutoExchange(tripTicketAviaIds: ArrayList<Long>,
                              segments: ArrayList<AviaAutoExchangeSegmentApiModel>,
                              serviceClass: String) {
        view.showProgress()
        // No offer id is passed here. Checkout builds the same model and adds exchangeOfferId.
        val model = AviaAutoExchangeRequestApiModel(tripTicketAviaIds,segments,serviceClass)
        disposables.add(
            orderRepository.aviaCalculateAutoExchange(model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view.hideProgress()
                }
                .subscribe({
                    view.onGetExchangeVariants(it)
                },{
                    view.showMessage("Ошибка при запросе вариантов обмена")
                })
        )
    }

    fun checkoutAutoExchange(tripTicketAviaIds: ArrayList<Long>,
                             segments: ArrayList<AviaAutoExchangeSegmentApiModel>,
                             serviceClass: String,
                             exchangeOfferId:String) {
        view.showProgress()
        val model = AviaAutoExchangeRequestApiModel(tripTicketAviaIds,segments,serviceClass, exchangeOfferId = exchangeOfferId)
        disposables.add(
            orderRepository.aviaCheckoutAutoExchange(model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view.hideProgress()
                }
                .subscribe({
                    view.showMessage("Запрос успешно отправлен. Требуется оплата заказа")
                    // The saved order is the one kept by loadOrder. The checkout response value is
                    // not used.
                    historyRepository.storeDetail(order)
                    view.onExchangeCheckedOut()
                },{
                    view.showMessage("Ошибка при выборе варианта обмена")
                })
        )
    }


    interface AutoExchangeAviaPresenterView : BasicView {
        fun onLoadOrder()
        fun onGetStations(stations: ArrayList<AviaStationApiModel>)
        fun onGetExchangeVariants(variants: ArrayList<AutoExchangeVariantApiModel>)
        fun onExchangeCheckedOut()
    }
}
