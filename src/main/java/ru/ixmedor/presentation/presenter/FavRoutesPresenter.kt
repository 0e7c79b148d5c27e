/*
 * Keeps an in-memory list of favourite routes in step with the server. getFavRoutes refills it,
 * createFavRoute puts the created route at the front, and deleteFavRoute drops it once the server
 * confirms. Each request runs on the io scheduler and reports back on the main thread. After each
 * change onSuccessLoadFavRoutes tells the view to redraw from favRoutes, which the view reads
 * directly.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.data.repository.RouteRepository
import ru.ixmedor.data.repository.api.model.BaseResponseApiModel
import ru.ixmedor.data.repository.api.model.FavRouteApiModel

class FavRoutesPresenter(override var view: FavRoutesPresenterView) : BasicPresenter<FavRoutesPresenter.FavRoutesPresenterView>() {

    val routeRepository: RouteRepository =  RouteRepository()
    /**
     * Read by the view after onSuccessLoadFavRoutes; the callbacks change it only on the main
     * thread.
     */
    val favRoutes = ArrayList<FavRouteApiModel>()

    fun deleteFavRoute(favRoute: FavRouteApiModel) {
        view.showProgress()
        disposables.add(routeRepository.deleteFavRoute(favRoute.id.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                view.hideProgress()
            }
            .subscribe(
                { baseResponseApiModel: BaseResponseApiModel ->
                    if (baseResponseApiModel.success == true) {
                        // This runs only when success is exactly true, since null counts as
                        // failure. It removes every entry with that id.
                        favRoutes.removeAll { it.id == favRoute.id }
                        view.onSuccessLoadFavRoutes()
                        view.showMessage("Маршрут успешно удалён")
                    } else view.showMessage("Возникла ошибка при удалении маршрута. Попробуйте позже.")
                },
                { throwable ->
                    view.showMessage("Произошла ошибка. Попробуйте позже.")
                }
            )
        )
    }

    fun getFavRoutes() {
        // Cleared before the request, so if the load fails the list stays empty.
        favRoutes.clear()
        view.showProgress()
        // With no doFinally here, onSuccessLoadFavRoutes and onFailLoadFavRoutes are the only
        // signals that the load has ended, so the view must hide progress in them.
        disposables.add(routeRepository.getFavRoutes()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result: ArrayList<FavRouteApiModel> ->
                    favRoutes.addAll(result)
                    view.onSuccessLoadFavRoutes()
                },
                { view.onFailLoadFavRoutes() }
            )
        )
    }

    fun createFavRoute(favRoute: FavRouteApiModel) {
        view.showProgress()
        disposables.add(routeRepository.createFavRoute(favRoute)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                view.hideProgress()
            }
            .subscribe(
                { result: FavRouteApiModel ->
                    favRoutes.add(0, result)
                    view.onAddFavRoute()
                    view.onSuccessLoadFavRoutes()
                    view.showMessage("Маршрут успешно добавлен")
                },
                {
                    view.showMessage("Ошибка добавления избранного маршрута")
                }
            )
        )
    }

    interface FavRoutesPresenterView : BasicView {
        fun onSuccessLoadFavRoutes()
        fun onFailLoadFavRoutes()
        fun onAddFavRoute()
    }

}
