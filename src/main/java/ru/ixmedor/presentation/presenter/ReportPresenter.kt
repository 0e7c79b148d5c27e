/*
 * Loads the passenger marked as main and sends a complaint, with or without up to three
 * attachments, for a report screen. Each request runs on the io scheduler, delivers its result on
 * the Android main thread, and is added to the inherited disposables collection. Results reach the
 * screen only through ReportPresenterView callbacks and the inherited progress and message
 * methods.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody
import okhttp3.RequestBody
import ru.ixmedor.MainPreferences
import ru.ixmedor.data.model.PassengerModel
import ru.ixmedor.data.repository.PassengerRepository
import ru.ixmedor.data.repository.UserRepository

class ReportPresenter(override var view: ReportPresenterView) : BasicPresenter<ReportPresenter.ReportPresenterView>() {
    private val userRepository = UserRepository()
    private val passengerRepository = PassengerRepository()
    /**
     * Null until getPassengers succeeds, then the element of the list whose main equals 1.
     */
    var mainPassenger: PassengerModel? = null
    fun getPassengers() {
        // If no element has main equal to 1, first throws and onSuccessMainPassenger is not
        // called; failures are only printed.
        disposables.add(passengerRepository.passengerList(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ models ->
                    mainPassenger = models.first { it.main == 1 }
                    view.onSuccessMainPassenger()
                }, { throwable ->
                    throwable.printStackTrace()
                }))
    }

    fun addComplaint(name: String, comment: String, email: String, phone: String,
                     file1: MultipartBody.Part?, name1: RequestBody?,
                     file2: MultipartBody.Part?, name2: RequestBody?,
                     file3: MultipartBody.Part?, name3: RequestBody?) {
        // Each branch below calls hideProgress on both success and error, so progress is balanced.
        view.showProgress()
        // Blank contact fields fall back to the values stored in preferences
        val mEmail = if (email.isNullOrBlank()) MainPreferences.email else email
        // isNullOrBlank also treats whitespace as blank, so a phone of "  " falls back to the
        // stored value.
        val mPhone = if (phone.isNullOrBlank()) MainPreferences.phone else phone
        // Only the name parts choose the branch: when all three are null, the file parts are not
        // sent even if given.
        if (name1 == null && name2 == null && name3 == null) {
            disposables.add(userRepository.complaintsAdd(name, comment, mEmail, mPhone)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ s ->
                        if (s.status != null && s.status!!.contains("ok")) {
                            // Success needs a non-null status that contains "ok" anywhere in it.
                            view.onSuccessAddComplaint()
                        } else {
                            view.showMessage("Ошибка отправки обращения")
                        }
                        view.hideProgress()
                    }, { throwable ->
                        view.showMessage("Нет соединения с интернетом")
                        // Every error, whatever its cause, is shown as the no-connection message.
                        view.hideProgress()
                        throwable.printStackTrace()
                    }))
        } else {
            // Same handling as above, with all six attachment arguments passed through, nulls
            // included.
            disposables.add(userRepository.complaintsAdd(name, comment, mEmail, mPhone,
                    file1, name1, file2, name2, file3, name3)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ s ->
                        if (s.status != null && s.status!!.contains("ok")) {
                            view.onSuccessAddComplaint()
                        } else {
                            view.showMessage("Ошибка отправки обращения")
                        }
                        view.hideProgress()
                    }, { throwable ->
                        view.showMessage("Нет соединения с интернетом")
                        view.hideProgress()
                        throwable.printStackTrace()
                    }))
        }
    }

    /**
     * Besides these two callbacks, the presenter calls showProgress, hideProgress and showMessage
     * on the view.
     */
    interface ReportPresenterView : BasicView {
        fun onSuccessMainPassenger()
        fun onSuccessAddComplaint()
    }
}
