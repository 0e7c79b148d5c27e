/*
 * Keeps a profile screen's passenger data in memory and drives its view through callbacks. Loading
 * and login fill three fields: passengers holds the full list, passenger the entry whose main is
 * 1, and listSource the rest; both also write the list to local storage. Login, update and
 * deletion run on the io scheduler and report back on the Android main thread. Every subscription
 * is added to disposables.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.MainPreferences
import ru.ixmedor.data.model.PassengerModel
import ru.ixmedor.data.repository.HistoryRepository
import ru.ixmedor.data.repository.PassengerRepository
import ru.ixmedor.data.repository.UserRepository
import ru.ixmedor.data.repository.api.model.UserApiModel

class ProfilePresenter(override var view: ProfilePresenterView) :
    BasicPresenter<ProfilePresenter.ProfilePresenterView>() {

    interface ProfilePresenterView : BasicView {
        fun onSuccessReadPassengers()
        fun onFailReadPassengers()

        fun onFailUpdateMainPassenger()
        fun onSuccessUpdateMainPassenger(showToast: Boolean = true)

        fun onSuccessGetFavPassengers()
        fun onFailGetFavPassengers()

        fun onSuccessAuth()
        fun onFailAuth()

        fun onDeleteUser()
    }

    private var passengerRepository: PassengerRepository = PassengerRepository()
    private var historyRepository: HistoryRepository = HistoryRepository()

    var passengers: List<PassengerModel> = emptyList()
    var listSource: List<PassengerModel> = emptyList()
    var passenger: PassengerModel? = null

    private val userRepository: UserRepository = UserRepository()

    fun getMainPassenger() {
        passenger = passengerRepository.getPassenger(1, null)
    }

    /**
     * fromLocal goes straight to the repository; no schedulers are set here, so the callbacks run
     * on whatever thread that stream uses.
     */
    fun getPassengers(fromLocal: Boolean) {
        passengerRepository.passengerList(fromLocal)
            .subscribe({
                passengers = it
                // Example: main values [0, 1, 0] put the second entry in passenger and the other
                // two in listSource; first() throws if no entry has main equal to 1.
                passenger = passengers.filter { it.main == 1 }.first()
                listSource = passengers.filter { it.main != 1 }
                storePassengers()

                view.onSuccessReadPassengers()
                // Passes false for showToast, unlike updateMainPassenger, which uses the default.
                view.onSuccessUpdateMainPassenger(false)
            }, {
                view.onFailReadPassengers()
            })
            .let { disposables.add(it) }
    }

    fun authUser(email: String, password: String) {
        userRepository.authMobileUser(UserApiModel(email, null, null, password))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A response with a null email counts as a failed login, not an error; on success
                // keyUser and passengers must be non-null or the !! throws.
                if (it.email != null) {
                    MainPreferences.email = it.email
                    MainPreferences.keyUser = it.keyUser!!
                    passengers = it.passengers!!
                    listSource = passengers.filter { it.main != 1 }
                    passenger = passengers.filter { it.main == 1 }.first()
                    storePassengers()

                    view.onSuccessAuth()
                } else {
                    view.onFailAuth()
                }

            }, {
                it.printStackTrace()
                view.onFailAuth()
            })
            .let { disposables.add(it) }
    }

    fun updateMainPassenger(newPassenger: PassengerModel) {
        // Needs passenger to be set first, by getPassengers, authUser or getMainPassenger, because
        // its id is sent along with the new data.
        passengerRepository.updateFavPassenger(passenger!!.id.toString(), newPassenger)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.id != null) {
                    // The local copy is replaced by deleting the old id and then creating the
                    // returned entry; passenger is reassigned only afterwards because this delete
                    // still reads the old id.
                    passengerRepository.deletePassenger(true, passenger!!.id.toString())
                    passengerRepository.createFavPassenger(true, it)
                    passenger = it
                    view.onSuccessUpdateMainPassenger()
                } else {
                    view.onFailUpdateMainPassenger()
                }
            }, {
                it.printStackTrace()
                view.onFailUpdateMainPassenger()
            })
            .let { disposables.add(it) }
    }

    fun deleteUser() {
        // Progress is shown before the request and hidden in both branches below.
        view.showProgress()
        userRepository.deleteUser()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.hideProgress()
                view.showMessage("Ваш аккаунт успешно удален. Вы больше не сможете в него войти")
                view.onDeleteUser()
            }, {
                it.printStackTrace()
                view.hideProgress()
                view.showMessage("Ошибка при попытке удаления профиля, попробутйе позже")
            })
            .let { disposables.add(it) }
    }

    private fun storePassengers() {
        passengerRepository.storePassengers(passengers)
    }

    /**
     * Clears only the stored passengers and order history; the in-memory fields keep their values.
     */
    fun clearDataBase() {
        passengerRepository.cleanPassengers()
        historyRepository.clearOrders()
    }
}
