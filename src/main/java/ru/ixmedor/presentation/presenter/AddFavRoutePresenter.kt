/*
 * Backs the screen for adding a favourite route: it searches stations for a query and saves a
 * chosen route. Both go through RouteRepository on the io scheduler, with results handled on the
 * main thread. A successful search fills cities and stations and rebuilds allStations from them
 * before the view is told to refresh. Creating a route closes the screen on success.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.data.repository.RouteRepository
import ru.ixmedor.data.repository.api.model.CityApiModel
import ru.ixmedor.data.repository.api.model.FavRouteApiModel
import ru.ixmedor.data.repository.api.model.StationApiModel
import ru.ixmedor.data.repository.api.model.StationInterface
import ru.ixmedor.presentation.view.RouteType

class AddFavRoutePresenter(override var view: AddFavRoutePresenterView) :
  BasicPresenter<AddFavRoutePresenter.AddFavRoutePresenterView>() {

  var cities: ArrayList<CityApiModel>? = null
  var stations: ArrayList<StationApiModel>? = null
  private val routeRepository = RouteRepository()
  /**
   * Cleared as soon as getStation is called, so it stays empty while a search is in flight. It is
   * then filled with cities followed by stations.
   */
  var allStations = mutableListOf<StationInterface>()
  private var stationDisposable: Disposable? = null

  fun getStation(station: String) {
    // Disposing the previous search stops a slow earlier reply from adding its results after a
    // newer query.
    stationDisposable?.dispose()
    allStations.clear()
    val disposable = routeRepository.getStation(station, RouteType.MULTI_MODAL.code)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({
        view.hideProgress()
        cities = it.cities!!
        allStations.addAll(cities!!)
        stations = it.stations!!
        allStations.addAll(stations!!)
        view.onSuccessGetStation()
      }, {
        view.hideProgress()
        view.onFailGetStation()
      })
    stationDisposable = disposable
    disposables.add(disposable)
  }

  fun createFavRoute(favRoute: FavRouteApiModel) {
    view.showProgress()
    val disposable = routeRepository.createFavRoute(favRoute)
      .subscribeOn(
        Schedulers.io()
      )
      .observeOn(
        AndroidSchedulers.mainThread()
      )
      .doFinally {
        // doFinally hides the progress indicator after success, error or disposal alike.
        view.hideProgress()
      }
      .subscribe(
        {
          view.dismissAddFavRouteFragment()
          view.showMessage("Маршрут успешно добавлен")
        },
        {
          view.showMessage("Ошибка добавления избранного маршрута")
        }
      )
    disposables.add(disposable)
  }

  interface AddFavRoutePresenterView : BasicView {
    fun onSuccessGetStation()
    fun onFailGetStation()
    fun dismissAddFavRouteFragment()
  }
}
