/*
 * Loads air tariffs and fare details for the avia routes of an order that share the selected
 * currentMixedIndex. Callers set order and currentMixedIndex first: a null index makes both
 * loaders return without contacting the view, and a null order throws at its !! dereference.
 * Requests run on the IO scheduler, results reach the view on the main thread, and the progress
 * indicator is hidden in doFinally on success or error.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.data.model.OrderInternalModel
import ru.ixmedor.data.repository.RouteRepository
import ru.ixmedor.data.repository.api.model.AirTariffApiModel
import ru.ixmedor.data.repository.api.model.ListRouteApiModel
import ru.ixmedor.data.repository.api.model.RouteApiModel
import ru.ixmedor.data.repository.api.model.TRANSPORT_TYPE
import unnamed.toArrayList

class TariffPresenter(override var view: TariffPresenterView) : BasicPresenter<TariffPresenter.TariffPresenterView>() {

    var routeRepository = RouteRepository()
    var order: OrderInternalModel? = null
    var airTariffs = arrayListOf<AirTariffApiModel>()
    /**
     * Picks which group of trip routes is sent, and routes from other groups are ignored.
     */
    var currentMixedIndex: Int? = null

    interface TariffPresenterView : BasicView {
        fun onFailLoadAirTariffs()
        fun onSuccessLoadAirTariffs()
        fun onLoadFareInfo(text: String)
    }

    @JvmName("loadAirTariffs") fun getAirTariffs() {
        // The old tariffs are dropped even when the index check below then stops the load.
        airTariffs.clear()
        if (currentMixedIndex == null) return
        view.showProgress()

        val routes = ListRouteApiModel(getRoutes())
        val disposable = routeRepository.getAirTariffs(order!!.adultCount, order!!.childCount, order!!.babyWithPlaceCount, order!!.babyWithoutPlaceCount, routes).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hideProgress() }
                .subscribe({ result ->
                    airTariffs.addAll(result)
                    // An empty result leaves airTariffs empty and calls neither view callback.
                    if (result.isNotEmpty())
                        view.onSuccessLoadAirTariffs()
                },
                        { error ->
                            view.onFailLoadAirTariffs()
                            error.printStackTrace()
                        })
        disposables.add(disposable)
    }

    fun getRoutes(): java.util.ArrayList<RouteApiModel> {
        // For trip routes with mixedIndex 0, 0, 1 and currentMixedIndex 0, only the avia routes
        // among the first two are kept.
        return order!!.trip.filter { it.mixedIndex == currentMixedIndex && it.transportType == TRANSPORT_TYPE.AVIA.type }.toArrayList()
    }

    fun getFareInfoByRoutes(flightIndex: Int, brandFare: AirTariffApiModel) {
        if (currentMixedIndex == null) return
        view.showProgress()

        val routes = order!!.trip.filter { it.mixedIndex == currentMixedIndex && it.transportType == TRANSPORT_TYPE.AVIA.type }.toArrayList()
        var apiListRoute = ListRouteApiModel(routes)
        // Each route gets its own copy of the brand fare, keeping only the flights that match the route
        apiListRoute.list_route.forEach {
            it.flightDetail!!.brandFare = brandFare.clone()
            // A flight matches when its airline code plus flight number equals transportNum,
            // ignoring case: code XY with number 100 matches route XY100 or xy100.
            it.flightDetail!!.brandFare.brandFareFlights = it.flightDetail!!.brandFare.brandFareFlights.filter { brandFareFlight -> it.transportNum.equals(brandFareFlight.marketingAirlineCode + brandFareFlight.flightNumber, ignoreCase = true) }.toArrayList()
        }

        val disposable = routeRepository.getFareInfoByRoutes(flightIndex, apiListRoute).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hideProgress() }
                .subscribe({ result ->
                    view.hideProgress()
                    view.onLoadFareInfo(result.text)
                }, { error ->
                    view.hideProgress()
                    // Errors show a fixed message to the user in addition to the printed stack
                    // trace.
                    view.showMessage("Ошибка загрузки информации, попробуйте позже")
                    error.printStackTrace()
                })
        disposables.add(disposable)
    }
}
