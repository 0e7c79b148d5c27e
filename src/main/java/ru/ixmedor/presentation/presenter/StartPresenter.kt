/*
 * Requests a client key and app info from the user repository, running each call on the IO
 * scheduler and handing results to the main thread. The key is saved to MainPreferences before the
 * view hears of success, while the app-info outcome is only logged. Each subscription goes into
 * the inherited disposables.
 */
package ru.ixmedor.presentation.presenter

import android.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.ClientInfoObject
import ru.ixmedor.MainPreferences
import ru.ixmedor.data.repository.UserRepository
import ru.ixmedor.data.repository.api.model.UserClientApiModel

class StartPresenter(override var view: StartPresenterView) : BasicPresenter<StartPresenter.StartPresenterView>() {

    private val userRepository = UserRepository()

    fun takeClientKeyFromApi() {
        val apiModel = UserClientApiModel()
        apiModel.brand = ClientInfoObject.brand
        val disposable = userRepository.getMobileClient(apiModel).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.keyClient != null) {
                        // A response without a key is handled like a failed request: both lead to
                        // onFailGetClientKey, and the stored key is left unchanged.
                        MainPreferences.keyClient = result.keyClient!!
                        view.onSuccessGetClientKey()
                    } else {
                        view.onFailGetClientKey()
                    }
                }, { view.onFailGetClientKey() })
        disposables.add(disposable)
    }

    fun getAppInfoFromApi() {
        val apiModel = UserClientApiModel()
        apiModel.brand = ClientInfoObject.brand
        // Unlike the key request, this one also sends the saved push token along with the brand.
        apiModel.pushToken = MainPreferences.pushToken
        val disposable = userRepository.getAppInfo(apiModel).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d("AppInfo", "Success")
                }, { e -> Log.d("AppInfo", e.localizedMessage.toString()) })
        disposables.add(disposable)
    }

    interface StartPresenterView : BasicView {
        fun onFailGetClientKey()
        fun onSuccessGetClientKey()

    }
}
