/*
 * Drives returning a whole order or a single ticket. loadOrder fetches the order details into
 * order, and both return methods then read it through order!!, so loadOrder must finish first.
 * Each return call goes to orderRepository on the io scheduler and reports back on the main
 * thread. On full success it marks each matched ticket as returned in historyRepository and
 * deletes that ticket's cached ticket and insurance PDFs through clearPdf. Results reach the UI
 * only through the view callbacks and showMessage.
 */
package ru.ixmedor.presentation.presenter

import android.os.Environment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import ru.ixmedor.data.model.OrderModel
import ru.ixmedor.data.repository.HistoryRepository
import ru.ixmedor.data.repository.OrderRepository
import ru.ixmedor.data.repository.api.model.ReturnOrderApiModel

class ReturnTicketPresenter(
    override var view: ReturnTicketPresenterView
) : BasicPresenter<ReturnTicketPresenter.ReturnTicketPresenterView>() {
    /**
     * Id sent by returnTicket; its toString is the request argument, so it should be set before
     * that call.
     */
    var returnTicketId: Long? = null
    /**
     * Order id used by loadOrder and shown in the order-return success message.
     */
    var orderId: Long = 0
    var order: OrderModel ?= null
    var returnOrder: ArrayList<ReturnOrderApiModel> ?= null

    interface ReturnTicketPresenterView: BasicView {
        fun onLoadOrder()
        fun onSuccessReturnTicket()
        fun onFailReturnTicket()
    }

    var historyRepository = HistoryRepository()
    var orderRepository = OrderRepository()

    fun loadOrder() {
        // Drops the subscriptions the presenter already holds before starting a new load.
        disposables.clear()
        val dis = historyRepository.orderDetail(true, orderId)
            .subscribe({
                // Stores the loaded order for the return methods, then lets the view redraw.
                order = it.value
                view.onLoadOrder()
            }
                ,{
                    it.printStackTrace()
                    view.showMessage("Ошибка открытия заказа, попробуйте еще раз")
                })
        disposables.add(dis)
    }

    fun clearPdf(id: Long, insurance: PDF_TYPE = PDF_TYPE.TICKET) {
        val path = Environment.getExternalStorageDirectory().path + "/mypdf/"
        // Ticket PDFs are named by the bare id, while insurance PDFs get a fixed prefix: id 42
        // gives 42.pdf or Страховой_полис_42.pdf under mypdf in external storage.
        val fileName = path + (if (insurance == PDF_TYPE.INSURANCE) "Страховой_полис_$id" else id) + ".pdf"
        try {
            val file = File(fileName)
            if (file.exists()) {
                file.delete()
            }
        } catch (e: Exception) {
            // Errors are logged and swallowed, so the caller carries on.
            e.printStackTrace()
        }
    }

    fun returnOrder() {
        view.showProgress()
        // The order id comes from order, so this throws if loadOrder has not succeeded yet.
        val dis = orderRepository
            .returnOrder(order!!.id.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view.hideProgress() }
            .subscribe({
                // Every result must report success == true, and a null flag counts as failure. An
                // empty result list passes and shows success without touching any ticket.
                if (it.all { it.success == true }) {
                    it.forEach {
                        // find the ticket of the order that matches the returned blank
                        val model = order!!.tripTickets?.firstOrNull { tripTicketsItem ->
                            tripTicketsItem.blankIds == it.blankId && it.ticketCode == tripTicketsItem.ticketCode
                        }
                        // The return status and both PDFs are keyed by the matched ticket. If no
                        // ticket of the order matches, fallback ids are passed instead.
                        historyRepository.updateOrderReturnStatus(model?.tripId ?: 0, model?.blankIds ?: "")
                        clearPdf(model?.id ?: 0, PDF_TYPE.TICKET)
                        clearPdf(model?.id ?: 0, PDF_TYPE.INSURANCE)
                    }
                    view.showMessage("Ваш заказ ${orderId} был успешно возвращен")
                    view.onSuccessReturnTicket()
                } else {
                    view.showMessage("Ошибка возврата заказа")
                    view.onFailReturnTicket()
                }
            }, {
                view.showMessage("Ошибка возврата заказа")
            })
        disposables.add(dis)
    }

    fun returnTicket() {
        view.showProgress()
        val dis = orderRepository
            .returnTicket(returnTicketId.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view.hideProgress() }
            .subscribe({
                // Same success rule as returnOrder: any result without success == true fails the
                // whole return.
                if (it.all { it.success == true }) {
                    it.forEach {
                        // find the ticket of the order that matches the returned blank
                        val model = order!!.tripTickets?.firstOrNull { tripTicketsItem ->
                            tripTicketsItem.blankIds == it.blankId && it.ticketCode == tripTicketsItem.ticketCode
                        }
                        historyRepository.updateOrderReturnStatus(model?.tripId ?: 0, model?.blankIds ?: "")
                        clearPdf(model?.id ?: 0, PDF_TYPE.TICKET)
                        clearPdf(model?.id ?: 0, PDF_TYPE.INSURANCE)
                    }
                    view.showMessage("Ваш билет ${returnTicketId} был успешно возвращен")
                    view.onSuccessReturnTicket()
                } else {
                    view.showMessage("Ошибка возврата билета ${returnTicketId}")
                    view.onFailReturnTicket()
                }
            }, {
                // Unlike the unsuccessful-result branch, a stream error shows a message without
                // calling onFailReturnTicket.
                it.printStackTrace()
                print(Unit)
                view.showMessage("Ошибка возврата билета")
            })
        disposables.add(dis)
    }
}
