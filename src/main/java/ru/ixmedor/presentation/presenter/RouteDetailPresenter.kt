/*
 * Loads route details and station coordinates for a route screen. getRouteDetail sends the whole
 * list of routes in one request and appends the answer to routesWithDetail. getStations fetches
 * the two end stations of one route and passes them to the view only if both have coordinates.
 * Both run on the io scheduler, answer on the main thread, and hide progress in each branch
 * themselves.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.data.model.OrderInternalModel
import ru.ixmedor.data.repository.RouteRepository
import ru.ixmedor.data.repository.api.model.ListRouteApiModel
import ru.ixmedor.data.repository.api.model.RouteApiModel
import ru.ixmedor.data.repository.api.model.StationApiModel

class RouteDetailPresenter(
    override var view: DetailPresenterView
) : BasicPresenter<RouteDetailPresenter.DetailPresenterView>() {
    var order: OrderInternalModel? = null
    private val routeRepository = RouteRepository()
    /**
     * Accumulates across getRouteDetail calls; nothing here empties it.
     */
    var routesWithDetail = mutableListOf<RouteApiModel>()

    interface DetailPresenterView: BasicView {
        fun onGetStations(st1: StationApiModel, st2: StationApiModel)
        fun onSuccessGetDetailsRoute()
        fun onFailGetDetailsRoute()
    }

    fun getRouteDetail(route: ArrayList<RouteApiModel>) {
        // Drops the presenter's held subscriptions before the new request.
        disposables.clear()
        val model = ListRouteApiModel(route)
        view.showProgress()
        val dis = routeRepository.getRouteDetail(model)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.hideProgress()
                it.forEach { model ->
                    routesWithDetail.add(model)
                }
                view.onSuccessGetDetailsRoute()
            }, {
                it.printStackTrace()
                view.hideProgress()
                view.onFailGetDetailsRoute()
            })
        disposables.add(dis)
    }

    fun getStations(route: RouteApiModel) {
        view.showProgress()
        val dis = routeRepository
            .getTwoStationsByExpressCode(route.st1Code, route.st2Code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.hideProgress()
                // The lookup must give exactly two stations; one or three both end in the error
                // message.
                if (it.size != 2) {
                    view.showMessage("Ошибка загрузки маршрута")
                } else {
                    // both stations need coordinates to show the route
                    if (it.any { model -> model.lat == null || model.lon == null }) {
                        view.showMessage("Ошибка загрузки маршрута")
                        return@subscribe
                    }
                    // First and last are passed as the two stations in the order the repository
                    // returned them.
                    view.onGetStations(it.first(), it.last())
                }
            }, {
                it.printStackTrace()
                view.hideProgress()
                view.showMessage("Ошибка загрузки маршрута")
            })
        disposables.add(dis)
    }
}
