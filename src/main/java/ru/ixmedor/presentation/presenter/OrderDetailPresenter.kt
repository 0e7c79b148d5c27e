/*
 * Drives the detail screen for one order. It loads the order from local storage or the network and
 * downloads and stores the ticket, air-ticket and insurance PDFs and barcodes. It also queries
 * refund amounts, electronic registration and transit permission. Every operation subscribes to a
 * stream from HistoryRepository or OrderRepository and adds the subscription to the inherited
 * disposables. Results reach the screen through the view callbacks and the barcode field. The
 * methods that read order (refund amounts, registration and transit check) need a successful
 * loadOrder first, and isImCityOrder must be set before loadOrder runs.
 */
package ru.ixmedor.presentation.presenter

import android.content.Context
import android.os.Environment
import android.util.Log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import ru.ixmedor.data.model.BarcodeModel
import ru.ixmedor.data.model.OrderModel
import ru.ixmedor.data.model.TripTicketModel
import ru.ixmedor.data.repository.HistoryRepository
import ru.ixmedor.data.repository.OrderRepository
import ru.ixmedor.data.repository.api.model.ReturnOrderApiModel
import ru.ixmedor.data.repository.datasourceInterface.FetchResult
import ru.ixmedor.data.repository.db.model.BarcodeType

import unnamed.toArrayList

class OrderDetailPresenter(override var view: OrderDetailPresenterView) : BasicPresenter<OrderDetailPresenter.OrderDetailPresenterView>() {
    /**
     * Holds the most recently loaded barcode, whether it came from the cache or the network; it
     * stays null until loadBarcode succeeds.
     */
    var barcode: BarcodeModel? = null

    /**
     * Assigned only when a loaded order has passengers, so reading it earlier throws because it is
     * lateinit.
     */
    lateinit var order: OrderModel
    /**
     * Chooses which order-detail request loadOrder sends.
     */
    var isImCityOrder = false

    val historyRepository = HistoryRepository()
    private val orderRepository = OrderRepository()

    fun loadOrder(fromLocal: Boolean, orderId: Long) {
        // Clears the container that every method here adds its subscription to, so work this
        // presenter started earlier is released before a new load begins.
        disposables.clear()

        // A local read gets no progress indicator, but doFinally hides progress either way.
        if (!fromLocal)
            view.showProgress()

        val observable = if (isImCityOrder)
            historyRepository.getIMCityOrderDetail(fromLocal, orderId)
        else
            historyRepository.orderDetail(fromLocal, orderId)

        // No schedulers are applied here, so threading is whatever the repository stream uses.
        observable.doFinally {
            view.hideProgress()
        }.subscribe(
            { result: FetchResult<OrderModel> ->
                result.value.let { r: OrderModel? ->
                    if (r?.passengers.isNullOrEmpty())  {
                        if (fromLocal) {
                            view.showProgress()
                            // The recursive call clears disposables again, including this
                            // subscription.
                            loadOrder(false, orderId)
                        } else view.showMessage("Ошибка открытия заказа, попробуйте еще раз")
                    } else r?.let {
                        order = r
                        // map is used only for its side effect of attaching to each trip the ids
                        // of the insurance entries whose idTripTicket matches it. For example,
                        // insurances 7 (trip 1), 8 (trip 2) and 9 (trip 1) give trip 1 the list
                        // [7, 9]. Trips with no match keep their current insurance value.
                        // tripTickets must be non-null here.
                        r.tripTickets!!.map { trip ->
                            val insurance = r.insurance?.filter {it.idTripTicket == trip.id}
                            insurance?.let { insuranceList ->
                                if (insuranceList.isNotEmpty()) trip.insurance = insuranceList.map { it.id }.toArrayList()
                            }
                        }

                        // Only network results are written back, which refreshes the local copy
                        // that later local loads read.
                        if (!fromLocal) historyRepository.storeDetail(it)
                        view.onLoadOrder()
                    }
                }
            }, {
                it.printStackTrace()
                view.showMessage("Ошибка открытия заказа, попробуйте еще раз")
            }).also {
            disposables.add(it)
        }
    }

    /**
     * With update true this is a silent refresh. The old file is deleted and the new one saved
     * without a success callback, though a request error still calls onFailLoadInsurancePdf.
     */
    fun getInsurancePdf(id: Long, update: Boolean) {
        if (!update)
            view.showMessage("Загрузка началась, пожалуйста подождите")
        historyRepository.getInsurancePDF(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({
                if (update) {
                    // Passes INSURANCE so the deleted path uses the insurance file naming, not the
                    // default ticket naming.
                    clearPdf(id, PDF_TYPE.INSURANCE)
                    historyRepository.savePdf(
                        PDF_TYPE.INSURANCE.value,
                        id,
                        it.body()!!.bytes()
                    )
                } else {
                    // The Boolean from savePdf chooses the success or failure callback.
                    if (historyRepository.savePdf(
                            PDF_TYPE.INSURANCE.value,
                            id,
                            it.body()!!.bytes()
                        )
                    ) view.onSuccessLoadInsurancePdf(id)
                    else view.onFailLoadInsurancePdf(id)
                }
            }, {
                print(it.printStackTrace())
                view.onFailLoadInsurancePdf(id)
            }).also { disposables.add(it) }
    }

    /**
     * Follows the same refresh and first-load pattern as getInsurancePdf, but for ticket PDFs.
     */
    fun getPdf(id: Long, update: Boolean) {
        if (!update) view.showMessage("Загрузка началась, пожалуйста подождите")
        historyRepository.getPdf(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({
                if (update) {
                    // The default type TICKET matches the type used by the save below.
                    clearPdf(id)
                    historyRepository.savePdf(
                        PDF_TYPE.TICKET.value,
                        id,
                        it.body()!!.bytes()
                    )
                } else {
                    if (historyRepository.savePdf(
                            PDF_TYPE.TICKET.value,
                            id,
                            it.body()!!.bytes()
                        )
                    ) view.onSuccessLoadTicketPdf(id)
                    else view.onFailLoadTicketPdf()
                }
            }, {
                print(it.printStackTrace())
                view.onFailLoadTicketPdf()
            }).also { disposables.add(it) }
    }

    fun getAviaPdf(id: Long, update: Boolean) {
        if (!update) view.showMessage("Загрузка началась, пожалуйста подождите")
        historyRepository.getAviaPdf(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({
                if (update) {
                    clearPdf(id)
                    historyRepository.savePdf(
                        PDF_TYPE.AVIA_TICKET.value,
                        id,
                        it.body()!!.bytes()
                    )
                } else {
                    if (historyRepository.savePdf(
                            PDF_TYPE.AVIA_TICKET.value,
                            id,
                            it.body()!!.bytes()
                        )
                    ) view.onSuccessLoadTicketAviaPdf(id)
                    else view.onFailLoadTicketAviaPdf()
                }
            }, {
                print(it.printStackTrace())
                view.onFailLoadTicketAviaPdf()
            }).also { disposables.add(it) }
    }

    /**
     * Builds the path under external storage in mypdf. Insurance files use a fixed prefix plus the
     * id, and other types use the type's string form, an underscore and the id. For example, a
     * type whose string form is TICKET with id 42 gives TICKET_42.pdf. A missing file is skipped,
     * the delete result is ignored and any exception is only printed.
     */
    fun clearPdf(id: Long, type: PDF_TYPE = PDF_TYPE.TICKET) {
        val path = "${Environment.getExternalStorageDirectory().path}/mypdf/" +
                "${if (type == PDF_TYPE.INSURANCE) "Страховой_полис_" + id else type.toString() + "_" + id}.pdf"
        try {
            Log.w("OrderDetailActivity", "pdf path: $path")
            val file = File(path)
            if (file.exists()) file.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads order.id, so the order must already be loaded. The null ticket id in the callback
     * marks a refund of the whole order.
     */
    fun getOrderReturnAmount() {
        view.showProgress()
        orderRepository.getOrderReturnAmount(order.id.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view.hideProgress() }
            .subscribe({
                di -> view.onSuccessGetOrderReturnAmount(di, null)
            }, { t ->
                view.showMessage("Ошибка возврата заказа")
            }).also { disposables.add(it) }
    }

    /**
     * Uses the same callback as the whole-order refund and passes the ticket id to tell the two
     * cases apart.
     */
    fun getTicketReturnAmount(tripTicketId: Long) {
        view.showProgress()
        orderRepository.getTicketReturnAmount(tripTicketId.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view.hideProgress() }
            .subscribe({
                di -> view.onSuccessGetOrderReturnAmount(di, tripTicketId)
            }, { t ->
                view.showMessage("Ошибка возврата билета")
            }).also { disposables.add(it) }
    }

    /**
     * With fromLocal true, an empty cache result falls through to a network request with the same
     * arguments. With update true, barcode is still replaced but onSuccessLoadBarcode is not
     * called. A failure always calls onFailLoadBarcode.
     */
    fun loadBarcode(fromLocal: Boolean, context: Context, id: Long, type: BarcodeType,
                    update: Boolean) {
        if (fromLocal) {
            historyRepository.getBarCodeFromLocal(id, type)
                .subscribe ({
                    if (it.isEmpty())
                        loadBarcode(false, context, id, type, update)
                    else {
                        barcode = it.first()
                        if (!update) view.onSuccessLoadBarcode()
                    }
                }, {
                    view.onFailLoadBarcode()
                }).also { disposables.add(it) }
        }
        else {
            historyRepository.getBarCode(id, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    // Builds the model from type.type and the raw response bytes and caches it, so
                    // the next local load finds it.
                    barcode = BarcodeModel(id, type.type, it.body()!!.bytes())
                    historyRepository.saveBarCode(barcode!!)
                    if (!update) view.onSuccessLoadBarcode()
                }, {
                    view.onFailLoadBarcode()
                }).also { disposables.add(it) }
        }
    }

    /**
     * set is sent as a string. Success starts the load service for this ticket and reloads the
     * order from the network. A refusal or an error deletes the ticket and insurance PDFs named by
     * tripTicketId and then reloads.
     */
    fun setElectronicRegistration(tripTicketId: Long, set: Int) {
        view.showProgress()
        historyRepository.setElectronicRegistration(tripTicketId.toString(), set.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ di ->
                if (di.success == true) {
                    view.startLoadService(arrayListOf(tripTicketId))
                    loadOrder(false, order.id!!)
                }
                else {
                    // Shows the server's description when one is present and falls back to a
                    // generic message.
                    view.showMessage(di.description ?: "Ошибка обновления регистрации")
                    clearPdf(tripTicketId, PDF_TYPE.TICKET)
                    clearPdf(tripTicketId, PDF_TYPE.INSURANCE)
                    loadOrder(false, order.id!!)
                }
            }, { t ->
                view.showMessage("Ошибка смены электронной регистрации")
                clearPdf(tripTicketId, PDF_TYPE.TICKET)
                clearPdf(tripTicketId, PDF_TYPE.INSURANCE)
                loadOrder(false, order.id!!)
            }).also { disposables.add(it) }
    }

    /**
     * The ticket with this id must be present in order.tripTickets for the lookup below to find
     * it.
     */
    fun checkTransitPermission(tripTicketId: Long) {
        view.showProgress()
        orderRepository.checkTransitPermission(tripTicketId.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view.hideProgress() }
            .subscribe({ di ->
                val oldSate = order.tripTickets
                    ?.first { item ->
                        item.id == tripTicketId
                    }
                // Acts only on a change. It persists the new status, updates the ticket held in
                // memory and passes that ticket to the view; otherwise it shows a status-unchanged
                // message.
                if (oldSate?.transitPermission != di.transitPermission) {
                    historyRepository.updateOrderTransitStatus(tripTicketId, di.transitPermission)
                    oldSate?.transitPermission = di.transitPermission
                    view.onTransitPermissionChanged(oldSate!!)
                }
                else view.showMessage("Статус не изменился")
            }, { t ->
                print(t.printStackTrace())
                view.showMessage("Ошибка подключения, попробуйте позже")
            }).also { disposables.add(it) }
    }

    /**
     * The screen implements these callbacks, and the presenter calls them on the results of its
     * requests.
     */
    interface OrderDetailPresenterView : BasicView {
        fun onLoadOrder()
        fun onLoadPdf()
        fun onSuccessLoadBarcode()
        fun onFailLoadBarcode()
        fun onSuccessLoadInsurancePdf(insuranceId: Long)
        fun onFailLoadInsurancePdf(insuranceId: Long)
        fun onSuccessLoadTicketPdf(tripTicketId: Long)
        fun onFailLoadTicketPdf()
        fun onSuccessLoadTicketAviaPdf(tripTicketAviaId: Long)
        fun onFailLoadTicketAviaPdf()
        /**
         * tripTicketId is null for a whole-order refund and holds the ticket id for a
         * single-ticket refund.
         */
        fun onSuccessGetOrderReturnAmount(returnOrder: List<ReturnOrderApiModel>, tripTicketId: Long?)
        fun startLoadService(tripTicketsIds: ArrayList<Long>)
        fun onTransitPermissionChanged(tripTicket: TripTicketModel)
    }
}
