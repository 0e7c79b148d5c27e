/*
 * Loads and sends the ancillary messages of one entity, chosen by its id and the isService flag,
 * and passes the results to a view. Each call shows progress, runs the repository request on the
 * IO scheduler and delivers the result on the Android main thread. It then hides progress, and
 * either calls the view or shows a fixed Russian error text. Each subscription is added to the
 * inherited disposables.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.data.repository.OrderRepository
import ru.ixmedor.data.repository.api.model.AncillaryMessageApiModel
import ru.ixmedor.data.repository.api.model.SendAncillaryMessageApiModel

class AncillaryMessagesPresenter(override var view: AncillaryMessagesPresenterView) :
    BasicPresenter<AncillaryMessagesPresenter.AncillaryMessagesPresenterView>() {

    private val orderRepository = OrderRepository()


    fun getAncillaryMessages(entityId: Long, isService: Boolean) {
        view.showProgress()
        disposables.add(
            orderRepository.getAncillaryMessageList(entityId, isService)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view.hideProgress()
                }
                .subscribe({
                    view.onLoadMessages(it)
                },{
                    // Any failure, of any kind, is shown as the single "no messages available"
                    // text.
                    view.showMessage("Нет доступных сообщений")
                })
        )
    }

    fun sendAncillaryMessage(entityId: Long,isService: Boolean,text:String) {
        val model = SendAncillaryMessageApiModel(text)
        view.showProgress()
        disposables.add(
            orderRepository.sendAncillaryMessage(entityId, isService,model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view.hideProgress()
                }
                .subscribe({
                    // A successful send returns the updated message list, so the view is refreshed
                    // from this response and no separate reload is requested.
                    view.onSendMessage()
                    view.onLoadMessages(it)
                },{
                    view.showMessage("Ошибка при отправке сообщения, попробуйте позже")
                })
        )
    }

    interface AncillaryMessagesPresenterView : BasicView {
        fun onLoadMessages(messages: ArrayList<AncillaryMessageApiModel>)
        fun onSendMessage()
    }
}
