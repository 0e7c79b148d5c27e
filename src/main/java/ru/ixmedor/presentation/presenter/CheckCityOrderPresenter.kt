/*
 * Runs the purchase of a city order. It builds a pay request from the route variants, the stored
 * email, the passenger count and the card, then asks the repository for either a payment URL or a
 * direct token payment. If that succeeds, it confirms the order and saves it to history. Each call
 * runs on the io scheduler, delivers its result on the main thread and shows progress meanwhile.
 * getPayUrl and cityGooglePay set order and checkOrder reads its id, so checkOrder needs one of
 * them to have succeeded first.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.MainPreferences
import ru.ixmedor.data.repository.CityRepository
import ru.ixmedor.data.repository.HistoryRepository
import ru.ixmedor.data.repository.api.mapper.CityOrderApiMapper
import ru.ixmedor.data.repository.api.mapper.OrderApiMapper
import ru.ixmedor.data.repository.api.model.CityOrderApiModel
import ru.ixmedor.data.repository.api.model.CityPayRequestApiModel
import ru.ixmedor.data.repository.api.model.CityRouteVariantApiModel

class CheckCityOrderPresenter(override var view: CheckCityOrderPresenterView) :
    BasicPresenter<CheckCityOrderPresenter.CheckCityOrderPresenterView>() {
    private val cityRepository = CityRepository()
    private val historyRepository = HistoryRepository()
    /**
     * Must be assigned before getPayUrl or cityGooglePay, or building the request throws
     * UninitializedPropertyAccessException.
     */
    lateinit var routeVariants: ArrayList<CityRouteVariantApiModel>
    val mapper = OrderApiMapper()
    /**
     * Null until a pay call succeeds, then replaced by the confirmed order that checkOrder
     * returns.
     */
    var order: CityOrderApiModel? = null

    fun getPayUrl(passCount: Int, card: String) {
        // Clearing first disposes any request still pending, so a new tap cancels the previous
        // call instead of running alongside it.
        disposables.clear()
        view.showProgress()
        val model = CityPayRequestApiModel(routeVariants, MainPreferences.email, passCount, card)
        val disposable =
            cityRepository.getCityPayUrl(model).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.hideProgress()
                    // A response counts as success only with an id and a null or empty error: id
                    // 42 with error "" passes, while a missing id fails even without an error.
                    if (it.id != null && (it.error == null || it.error?.length == 0)) {
                        order = it
                        view.onGetPayUrl(it.urlPay!!)
                    } else {
                        // The server's error text is shown when non-empty, otherwise the generic
                        // order-creation message.
                        view.showMessage(
                            it.error?.takeIf { e -> e.isNotEmpty() }
                                ?: "Ошибка создания заказа, попробуйте позже"
                        )
                    }
                }, {
                    it.printStackTrace()
                    view.hideProgress()
                    view.logEvent("error_city_get_pay_url")
                    view.showMessage("Ошибка создания заказа, попробуйте позже")
                })
        disposables.add(disposable)
    }

    fun cityGooglePay(passCount: Int, card: String, payLoad: String) {
        disposables.clear()
        view.showProgress()
        val model = CityPayRequestApiModel(routeVariants, MainPreferences.email, passCount, card, payLoad)
        val disposable =
            cityRepository.cityGooglePay(model).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.hideProgress()
                    if (it.id != null && (it.error == null || it.error?.length == 0)) {
                        order = it
                        // The token payment gives no URL to open, so the order is confirmed at
                        // once; checkOrder clears disposables, which also drops this finished
                        // subscription.
                        checkOrder()
                    } else {
                        view.showMessage(
                            it.error?.takeIf { e -> e.isNotEmpty() }
                                ?: "Ошибка создания заказа, попробуйте позже"
                        )
                    }
                }, {
                    it.printStackTrace()
                    view.hideProgress()
                    view.showMessage("Ошибка создания заказа, попробуйте позже")
                })
        disposables.add(disposable)
    }

    fun checkOrder() {
        disposables.clear()
        view.showProgress()
        // The id from the pay response is sent as text to fetch the order's final state.
        val disposable =
            cityRepository.checkCityOrder(order!!.id.toString()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    view.hideProgress()
                    order = it
                    val mapper = CityOrderApiMapper()
                    // The confirmed order is stored in history before success is reported, so the
                    // history screen can show it.
                    historyRepository.storeCityOrder(mapper.map(it))
                    view.showMessage("Заказ успешно оформлен")
                    view.onSuccessOrder()
                }, {
                    it.printStackTrace()
                    view.hideProgress()
                    view.logEvent("error_city_pay_success")
                    view.showMessage("Ошибка оформления заказа, попробуйте позже")
                })
        disposables.add(disposable)
    }


    interface CheckCityOrderPresenterView : BasicView {
        fun onGetPayUrl(url: String)
        fun onSuccessOrder()
    }
}
