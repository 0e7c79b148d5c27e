/*
 * Drives checkout of a prepared trip order against the server. `checkTicketRoute` builds a
 * creation request from `internalOrder` and stores the checked result in `order`. Payment then
 * goes either through `getPayUrl` (optionally after `setAirParams`) or through `googlePay`, and
 * `checkOrder` polls the order status until processing ends. Routes flagged `isSamaraRoute` use
 * the IM variants of each endpoint. Most calls clear the shared `disposables` before subscribing,
 * which drops any request or timer still running. Every result reaches the view on the Android
 * main thread.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import unnamed.toArrayList
import ru.ixmedor.MainPreferences
import ru.ixmedor.data.model.OrderInternalModel
import ru.ixmedor.data.model.OrderModel
import ru.ixmedor.data.repository.HistoryRepository
import ru.ixmedor.data.repository.OrderRepository
import ru.ixmedor.data.repository.RefRepository
import ru.ixmedor.data.repository.RouteRepository
import ru.ixmedor.data.repository.api.mapper.OrderApiMapper
import ru.ixmedor.data.repository.api.mapper.TripTicketApiMapper
import ru.ixmedor.data.repository.api.mapper.TripTicketAviaApiMapper
import ru.ixmedor.data.repository.api.model.AirLineRefApiModel
import ru.ixmedor.data.repository.api.model.AirOrderParamsApiModel
import ru.ixmedor.data.repository.api.model.CreateOrderApiModel
import ru.ixmedor.data.repository.api.model.ListTripTicketApiModel
import ru.ixmedor.data.repository.api.model.PeopleApiModel
import ru.ixmedor.data.repository.api.model.RouteApiModel
import ru.ixmedor.data.repository.api.model.TRANSPORT_TYPE

class CheckOrderPresenter(
        view: CheckOrderPresenterView
) : BasicPresenter<CheckOrderPresenter.CheckOrderPresenterView>() {

    /**
     * Callbacks run on the main thread because every subscription here observes on
     * `AndroidSchedulers.mainThread`.
     */
    interface CheckOrderPresenterView : BasicView {
        fun onSuccessCheckOrderRoute()
        fun onFailCheckOrderRoute(desc: String = "")
        fun onSuccessOrder()
        fun onGetPayUrl(url: String)
        fun onCancelOrder()
        fun redirectMainActivity(desc: String = "")
    }

    override var view = view
    /**
     * Set by the first `cancelOrder` call and not reset anywhere in this class, so later cancel
     * calls return immediately.
     */
    var cancelProcess = false
    /**
     * Must be set before `checkTicketRoute`, because `createOrder` dereferences it with `!!`.
     */
    var internalOrder: OrderInternalModel? = null
    /**
     * Filled by a successful `checkTicketRoute`, replaced by the `googlePay` result and by the
     * final `checkOrder` response; the payment, polling and cancel methods read its id.
     */
    var order: OrderModel? = null

    private val orderRepository = OrderRepository()
    private val historyRepository = HistoryRepository()
    private val routeRepository = RouteRepository()
    private val refRepository = RefRepository()
    val mapper = OrderApiMapper()
    /**
     * Replaced, not filled in place, by `getRefAirlines`, so a caller holding the old list keeps
     * the one that was cleared.
     */
    var airLines: ArrayList<AirLineRefApiModel> = ArrayList()

    /**
     * Copies each trip segment and passenger field by field into API models and adds the
     * order-level email, phone and round-trip flag; throws if `internalOrder` is null.
     */
    private fun createOrder(): CreateOrderApiModel {
        return CreateOrderApiModel(
                internalOrder!!.trip.toList().map {
                    RouteApiModel(
                            it.transportType,
                            it.isBack,
                            it.carrier,
                            it.transportId,
                            it.transportNum,
                            it.transportName,
                            it.dateFrom,
                            it.dateTo,
                            it.localDepartureDateTime,
                            it.localArrivalDateTime,
                            it.price,
                            it.commission,
                            it.st1Code,
                            it.st2Code,
                            it.st1Name,
                            it.st2Name,
                            it.st1Lat,
                            it.st1Lon,
                            it.st2Lat,
                            it.st2Lon,
                            it.duration,
                            it.provider,
                            it.mixedIndex,
                            it.fareCode,
                            it.isTransitDocumentRequired,
                            it.cantSaleChildWithoutPlace,
                            it.cantUseRzdWorker,
                            it.cantShowMap,
                            it.routeTickets,
                            flightDetail = it.flightDetail,
                            st1City = it.st1City,
                            st2City = it.st2City
                    )
                } as ArrayList<RouteApiModel>,
                internalOrder!!.passengers.map {
                    // The transit-document flag becomes 1 only when it is exactly true, so false
                    // and null both give 0; null contact and transliterated names become empty
                    // strings.
                    PeopleApiModel(
                            it.firstName,
                            it.middleName,
                            it.lastName,
                            it.birthday,
                            it.country,
                            it.documentTypeText,
                            it.documentNum,
                            it.documentValidTill,
                            it.ett,
                            it.sex,
                            if (it.transitDocument == true) 1 else 0,
                            it.email ?: "",
                            it.phone ?: "",
                            it.firstNameTranslit ?: "",
                            it.middleNameTranslit ?: "",
                            it.lastNameTranslit ?: ""
                    )
                }.toArrayList(),
                internalOrder!!.email,
                internalOrder!!.phone,
                internalOrder!!.isRound
        )
    }

    /**
     * Sends the assembled order to be checked; on success it attaches insurance ids to tickets,
     * tags each insurance with a transport type and saves the response as `order`.
     */
    fun checkTicketRoute() {
        disposables.clear()
        view.showProgress()

        var getOrderCompleteResponseObservable: Observable<OrderModel>
        val createOrderApiModel = createOrder()
        // IM routes also carry the origin flag and the route variants and go to the IM check
        // endpoint.
        if (internalOrder?.isSamaraRoute == true) {
            createOrderApiModel.isFromSamara = internalOrder?.isFromSamara
            createOrderApiModel.listRouteVariants = internalOrder?.routeVariants
            getOrderCompleteResponseObservable = orderRepository.checkCompleteIMOrder(createOrderApiModel)
        } else {
            getOrderCompleteResponseObservable = orderRepository.checkOrderComplete(createOrderApiModel)
        }

        // Airline reference data is only needed when the route contains a flight
        if (internalOrder?.trip?.any { it.transportType == TRANSPORT_TYPE.AVIA.type } == true) {
            // Added to `disposables` after the clear above, so it runs alongside the check; a
            // later clear in `getPayUrl` or `googlePay` cancels it if it has not finished.
            getRefAirlines()
        }

        disposables.add(getOrderCompleteResponseObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response->
                    view.hideProgress()
                    // An order id counts as success even when an error message came back:
                    // `errorMess` "x" with id 5 takes this branch, while `errorMess` "x" with a
                    // null id fails.
                    if (response.errorMess == null || response.id != null) {
                        // Tickets are issued per passenger in turn, so the passenger is picked by index modulo count
                        response.tripTicketsAvia?.forEachIndexed { index, tripTicketAvia ->
                            val passenger = internalOrder!!.passengers[index%internalOrder!!.passengers.size]
                            if (passenger.insurance == 1) {
                                // Only the first insurance whose `idTripTicket` matches is used,
                                // and it replaces the ticket's insurance list with a
                                // single-element list.
                                val insurance = response.insurance?.firstOrNull { it.idTripTicket == tripTicketAvia.id }
                                if (insurance != null) {
                                    tripTicketAvia?.insurance = arrayListOf(insurance.id)
                                }
                            }
                        }
                        // Same matching as for avia tickets, applied to rail tickets and reusing
                        // the same passenger index scheme.
                        response.tripTickets?.forEachIndexed { index, tripTicket ->
                            val passenger = internalOrder!!.passengers[index%internalOrder!!.passengers.size]
                            if (passenger.insurance == 1) {
                                val insurance = response.insurance?.firstOrNull { it.idTripTicket == tripTicket.id }
                                if (insurance != null) {
                                    tripTicket?.insurance = arrayListOf(insurance.id)
                                }
                            }
                        }
                        // The transport type is taken from the trip matching the rail ticket's
                        // tripId. Otherwise the avia ticket's trip is taken from tripsAvia, and the
                        // type falls back to 0 when no trip matches.
                        response.insurance?.forEach { insurance ->
                            var tripId = response.tripTickets?.firstOrNull { it.id == insurance.idTripTicket }?.tripId
                            if (tripId == null) {
                                tripId = response.tripsAvia?.firstOrNull { it.idTripTicketAvia == insurance.idTripTicket }?.idTrip
                            }
                            // For example, insurance on ticket 7 whose rail ticket has tripId 3
                            // takes the `transportType` of trip 3.
                            insurance.transportType = response.trips?.firstOrNull { it.id == tripId }?.transportType ?: 0
                        }

                        // Stored only on success, so a failed check leaves any earlier `order`
                        // unchanged.
                        this.order = response
                        view.onSuccessCheckOrderRoute()
                    } else {
                        view.onFailCheckOrderRoute(response.errorMess ?: "Ошибка")
                    }
                }, { error ->
                    error.printStackTrace()
                    view.hideProgress()
                    view.logEvent("error_reservation")
                    // Called without a description, so the view gets the default empty text.
                    view.onFailCheckOrderRoute()
                })
        )
    }

    /**
     * Sends a Google Pay payload with the order's tickets mapped back to API models; the IM
     * variant also sends the saved card from preferences, the regular one sends null. Success
     * replaces `order` and starts status polling.
     */
    fun googlePay(payLoad: String) {
        disposables.clear()
        view.showProgress()

        val listTripTicketApiModel = TripTicketApiMapper().reverseMap(order?.tripTickets ?: emptyList())
        val listTripTicketAviaApiModel = TripTicketAviaApiMapper().reverseMap(
                order?.tripTicketsAvia ?: emptyList()
        )

        disposables.add((if (this.internalOrder?.isSamaraRoute == true) {
                orderRepository.googlePayIM(
                        order!!.id.toString(),
                        ListTripTicketApiModel(
                                listTripTicketApiModel,
                                listTripTicketAviaApiModel,
                                MainPreferences.savedCard,
                                payLoad
                        )
                )
            } else {
                orderRepository.googlePay(
                        order!!.id.toString(),
                        ListTripTicketApiModel(
                                listTripTicketApiModel,
                                listTripTicketAviaApiModel,
                                null,
                                payLoad
                        )
                )
            })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.hideProgress()
                    order = it
                    // Payment acceptance is not final; `checkOrder` polls until the server stops
                    // reporting processing.
                    checkOrder()
                }, { error ->
                    error.printStackTrace()
                    view.hideProgress()
                    view.showMessage("Ошибка создания заказа, попробуйте позже")
                })
        )
    }

    /**
     * Requests payment for the current order, then either passes the payment URL to the view or,
     * for an order that needs no payment, reports success directly.
     */
    fun getPayUrl() {
        disposables.clear()
        view.showProgress()

        val listTripTicketApiModel = TripTicketApiMapper().reverseMap(order?.tripTickets ?: emptyList())
        val listTripTicketAviaApiModel = TripTicketAviaApiMapper().reverseMap(
            order?.tripTicketsAvia ?: emptyList()
        )

        disposables.add((if (this.internalOrder?.isSamaraRoute == true) {
                orderRepository.getIMPayUrl(
                        order!!.id.toString(),
                        ListTripTicketApiModel(
                                listTripTicketApiModel,
                                listTripTicketAviaApiModel,
                                MainPreferences.savedCard
                        )
                )
            } else {
                orderRepository.getPayUrl(
                        order!!.id.toString(),
                        ListTripTicketApiModel(
                                listTripTicketApiModel,
                                listTripTicketAviaApiModel
                        )
                )
            })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.hideProgress()
                    // No payment page when every ticket has an empty type with an ETT and all trips are suburban
                    val freeOrder = order?.tripTickets?.let { tripTickets ->
                        val trips = order?.trips!!
                        // For example, two tickets with type text "" and ETT "123" on trips that
                        // are all suburban give a free order; one non-empty type text makes it a
                        // paid one.
                        tripTickets.all { it.ticketTypeText == "" && it.ett.isNotBlank() } &&
                                trips.all { it.transportType == TRANSPORT_TYPE.PRIG.type }
                    } == true
                    if (!freeOrder) {
                        // On the paid path the response must carry `urlPay`, otherwise `!!` throws
                        // inside the success handler.
                        view.onGetPayUrl(it.urlPay!!)
                    } else {
                        view.onSuccessOrder()
                    }
                }, { error ->
                    error.printStackTrace()
                    view.hideProgress()
                    view.logEvent("error_get_pay_url")
                    view.showMessage("Ошибка создания заказа, попробуйте позже")
                })
        )
    }

    /**
     * Success and error both end in `onCancelOrder`, so the view always moves on; the clear below
     * also stops any status polling.
     */
    fun cancelOrder() {
        if (cancelProcess) {
            return
        }
        cancelProcess = true

        // With no checked order there is nothing on the server to cancel, so the view is told at
        // once.
        if (order == null) {
            view.onCancelOrder()
            return
        }

        disposables.clear()
        view.showProgress()

        disposables.add(orderRepository.cancelOrder(order!!.id.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.hideProgress()
                view.onCancelOrder()
            }, { error ->
                error.printStackTrace()
                view.hideProgress()
                view.onCancelOrder()
            })
        )
    }

    /**
     * Unlike the other calls it does not clear `disposables`; on success it chains into
     * `getPayUrl`, which keeps the progress indicator up until payment data arrives.
     */
    fun setAirParams(airParams: AirOrderParamsApiModel) {
        view.showProgress()

        disposables.add(routeRepository.setAirParams(order?.id.toString(), airParams)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                getPayUrl()
            }, { error ->
                error.printStackTrace()
                view.hideProgress()
                view.logEvent("error_set_air_param")
                view.showMessage("Ошибка обработки данных")
            })
        )
    }

    /**
     * Errors are only printed, so after a failed load `airLines` stays empty.
     */
    fun getRefAirlines() {
        airLines.clear()

        disposables.add(refRepository.getRefAirlines()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ refAirLines ->
                airLines = refAirLines
            }, { error ->
                error.printStackTrace()
            })
        )
    }

    /**
     * Queries the order status after payment; the clear at the start also disposes the timer that
     * scheduled this call, so each poll leaves at most one pending retry.
     */
    fun checkOrder() {
        disposables.clear()
        view.showProgress()

        val checkOrderObservable = if (internalOrder?.isSamaraRoute == true) {
            orderRepository.checkIMOrder(order!!.id.toString())
        } else {
            orderRepository.checkOrder(order!!.id.toString())
        }
        disposables.add(checkOrderObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response->
                    checkOrderProcess(response)
                }, { error ->
                    error.printStackTrace()
                    view.hideProgress()
                    view.logEvent("error_pay_success")
                    view.redirectMainActivity("Произошел сбой при оформлении заказа. Обратитесь в техподдержку при помощи специального раздела “Обращение в службу поддержки“")
                })
        )
    }

    /**
     * Three outcomes: an error without a process code ends in a redirect, process code 1 schedules
     * another poll, and any other code, including null with no error, counts as completed.
     */
    private fun checkOrderProcess(response: OrderModel) {
        if (response.processCode == null && response.errorMess != null) {
            view.hideProgress()
            view.logEvent("error_pay_success")
            view.redirectMainActivity("Произошел сбой при оформлении заказа. Обратитесь в техподдержку при помощи специального раздела “Обращение в службу поддержки“")
            return
        }

        // For example, process code 2, or a null code with a null error message, stores the order
        // in history and reports success.
        if (response.processCode != 1) {
            view.hideProgress()
            order = response
            historyRepository.storeOrders(listOf(order!!))
            view.showMessage("Заказ успешно оформлен")
            view.onSuccessOrder()
        } else {
            // Order is still being processed: poll its status again
            disposables.add(Observable.interval(5, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { checkOrder() }
            )
        }
    }
}
