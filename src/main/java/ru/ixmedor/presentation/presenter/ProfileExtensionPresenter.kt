/*
 * Presenter for sign-up, confirmation and password-recovery requests made through UserRepository.
 * Each public method shows progress, runs its request on the io scheduler and delivers the result
 * on the Android main thread. It hides progress in doFinally on both outcomes and reports through
 * the view's callbacks; each subscription is added to disposables. The two confirmation paths save
 * keyUser in MainPreferences, split the returned passengers into the main one and the rest, and
 * then persist the full list through passengerRepository.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.MainPreferences
import ru.ixmedor.data.model.PassengerModel
import ru.ixmedor.data.repository.PassengerRepository
import ru.ixmedor.data.repository.UserRepository
import ru.ixmedor.data.repository.api.model.UserApiModel

class ProfileExtensionPresenter(view: ProfileExtensionPresenterView) :
    BasicPresenter<ProfileExtensionPresenter.ProfileExtensionPresenterView>() {

    /**
     * Set from the constructor argument; it replaces the view declared in BasicPresenter.
     */
    override var view: ProfileExtensionPresenterView = view

    private var passengerRepository = PassengerRepository()
    private val userRepository = UserRepository()

    /**
     * After a successful confirmation, the first returned passenger whose main equals 1.
     */
    var passenger: PassengerModel? = null
    /**
     * Returned passengers whose main is anything other than 1.
     */
    var listSource: List<PassengerModel> = listOf()
    /**
     * Full passenger list from the last confirmation response; storePassengers persists exactly
     * this list.
     */
    var passengers: List<PassengerModel> = listOf()

    /**
     * Each request has a success and a failure callback, while progress and message display come
     * from BasicView.
     */
    interface ProfileExtensionPresenterView : BasicView {
        fun onSuccessSign()
        fun onFailSign()

        fun onSuccessConfirm()
        fun onFailConfirm()

        fun onSuccessForgetRequest()
        fun onFailForgetRequest()

        fun onSuccessForgetConfirm()
        fun onFailForgetConfirm()
    }

    /**
     * Registration sends no confirm code, and the server's answer decides the outcome: a response
     * without successType shows its errorType, or a fixed fallback text, instead of calling
     * onFailSign.
     */
    fun createUser(email: String, password: String, passenger: PassengerModel) {
        view.showProgress()
        disposables.add(
                userRepository.createMobileUser(UserApiModel(email, null, null, password, passenger))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally { view.hideProgress() }
                        .subscribe({
                            if (it.successType != null) {
                                // The email is remembered only when registration succeeds.
                                MainPreferences.email = email
                                view.onSuccessSign()
                            } else {
                                view.showMessage(it.errorType ?: "Ошибка регистрации")
                            }

                        }, {
                            // Reached only when the request itself errors, not when the server
                            // reports a failed registration.
                            view.onFailSign()
                        })
        )
    }

    fun confirmUser(email: String, password: String, confirmCode: String) {
        view.showProgress()
        disposables.add(
            userRepository.confirmMobileUser(UserApiModel(email, confirmCode, null, password))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally { view.hideProgress() }
                    .subscribe({
                        // This runs before the email check, so a response without email still
                        // replaces passengers; a null list throws here.
                        passengers = it.passengers!!
                        if (it.email != null) {
                            MainPreferences.keyUser = it.keyUser!!

                            // For passengers with main values 1, 0, 0, listSource gets the two 0
                            // entries and passenger gets the 1 entry. Calling first() throws if no
                            // entry has main equal to 1.
                            listSource = passengers.filter { it.main != 1 }

                            passengers = it.passengers!!
                            passenger = passengers.filter { it.main == 1 }.first()

                            // Called only after passengers is assigned, so the saved list matches
                            // the new state.
                            storePassengers()
                            view.onSuccessConfirm()
                        } else {
                            view.onFailConfirm()
                        }
                    }, {
                        view.onFailConfirm()
                    })
        )
    }

    /**
     * Only the email is sent, and the outcome follows successType as in createUser.
     */
    fun forgetRequestUser(email: String) {
        view.showProgress()
        disposables.add(
                userRepository.forgetRequestUser(UserApiModel(email, null, null, null))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally { view.hideProgress() }
                        .subscribe({
                            if (it.successType != null) {
                                view.onSuccessForgetRequest()
                            } else {
                                view.showMessage(it.errorType ?: "Ошибка восстановления пароля!")
                            }
                        }, {
                            view.onFailForgetRequest()
                        })
        )
    }

    /**
     * Same result handling as confirmUser, but passengers is assigned only after email is known to
     * be non-null.
     */
    fun forgetConfirmUser(email: String, password: String, confirmCode: String) {
        view.showProgress()
        disposables.add(
                userRepository.forgetConfirmUser(UserApiModel(email, confirmCode, null, password))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally { view.hideProgress() }
                        .subscribe({
                            if (it.email != null) {
                                MainPreferences.keyUser = it.keyUser!!

                                passengers = it.passengers!!
                                listSource = passengers.filter { it.main != 1 }

                                passengers = it.passengers!!
                                passenger = passengers.filter { it.main == 1 }.first()

                                storePassengers()

                                view.onSuccessForgetConfirm()
                            } else {
                                view.onFailForgetConfirm()
                            }
                        }, {
                            view.onFailForgetConfirm()
                        })
        )
    }

    /**
     * Writes whatever passengers holds at call time.
     */
    private fun storePassengers() {
        return passengerRepository.storePassengers(passengers)
    }

}
