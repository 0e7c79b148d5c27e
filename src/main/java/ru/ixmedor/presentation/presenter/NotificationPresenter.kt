/*
 * Loads the user's notifications into the public notifications list, which the view reads after
 * onSuccessLoadNotifications. The list is cleared before each request, so it is empty during
 * loading and after a failure. Progress is hidden in doFinally, which covers success, error and
 * disposal alike.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.data.repository.UserRepository
import ru.ixmedor.data.repository.api.model.NotificationApiModel

class NotificationPresenter(override var view: NotificationPresenterView): BasicPresenter<NotificationPresenter.NotificationPresenterView>() {
    val userRepository = UserRepository()
    var notifications: ArrayList<NotificationApiModel> = arrayListOf()

    interface NotificationPresenterView: BasicView{
        fun onSuccessLoadNotifications()
        fun onErrorLoadNotifications()
    }

    fun getNotificationList(){
        view.showProgress()
        notifications.clear()
        val disposable = userRepository.getNotificationList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hideProgress() }
                .subscribe(
                        { list ->
                            notifications.addAll(list)
                            view.onSuccessLoadNotifications()
                        },{ error ->
                            view.onErrorLoadNotifications()
                            error.printStackTrace()
                        }
                )

        disposables.add(disposable)
    }
}
