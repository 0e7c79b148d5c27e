/*
 * Turns city route candidates into multimodal route variants and resolves an order's station
 * locations, reporting to the view on the main thread. getRouteVariants stores its answer in
 * routeVariants. getStationInfo needs order to be set first, and it rewrites the order's start and
 * end stations in place. Every subscription is added to disposables.
 */
package ru.ixmedor.presentation.presenter

import com.google.gson.GsonBuilder

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ru.ixmedor.data.model.OrderInternalModel
import ru.ixmedor.data.repository.CityRepository
import ru.ixmedor.data.repository.api.model.CityYandexRouteApiModel
import ru.ixmedor.data.repository.api.model.RouteMultiModalVariantApiModel
import ru.ixmedor.data.repository.api.model.YandexMultiModalRouteApiModel
import ru.ixmedor.presentation.view.TransportCity

import unnamed.toArrayList

class IMRouteConstructorPresenter(override var view: IMRouteConstructorPresenterView) :
    BasicPresenter<IMRouteConstructorPresenter.IMRouteConstructorPresenterView>() {

    lateinit var order: OrderInternalModel

    val cityRepository = CityRepository()

    var routeVariants: ArrayList<RouteMultiModalVariantApiModel> = arrayListOf()

    fun getRouteVariants(cityRoutes: ArrayList<ArrayList<CityYandexRouteApiModel>>) {
        view.showProgress()
        // Lists that are empty or contain any suburban segment are dropped before indexing, so the
        // indices are renumbered: for inputs [A, empty, B], A gets 0 and B gets 1.
        val modelList = cityRoutes
                .filter { it.isNotEmpty() && !it.any { it.transportType == TransportCity.SUBURBAN.type }}
                .mapIndexed { index, arrayList ->
                    YandexMultiModalRouteApiModel(arrayList, index)
                }
                .toArrayList()

        println("MAAS CITY REQUEST")
        println(GsonBuilder().create().toJson(modelList))

        disposables.add(cityRepository.getRouteVariants(modelList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    view.hideProgress()
                    // Replaced wholesale on each success and left unchanged on failure.
                    routeVariants = list

                    println("MAAS CITY RESPONSE")
                    println(GsonBuilder().create().toJson(list))

                    view.onSuccessLoadCityRoutes()
                }, { e ->
                    view.hideProgress()
                    e.printStackTrace()
                    view.onFailLoadCityRoutes()
                }))
    }

    fun getStationInfo() {
        val trip = order.trip
        // Throws unless order is initialized and at least one of its stations is non-null; the
        // start station's address wins when both exist.
        val address = (order.startSamaraStation ?: order.endSamaraStation)!!.address
        // Picks the first trip segment that has a start or end latitude, and throws
        // NoSuchElementException if none has one.
        val model = trip.first { it.st1Lat != null || it.st2Lat != null }

        val lat = (model.st1Lat ?: model.st2Lat)!!.toDouble()
        val lng = (model.st1Lon ?: model.st2Lon)!!.toDouble()

        // Both lookups swap together depending on whether the first-station latitude is present,
        // which decides which result lands in the start station and which in the end station.
        val locationAddress = if (model.st1Lat == null) cityRepository.getLocationAddress(lat, lng) else cityRepository.getAddressLocation(address)
        val addressLocation = if (model.st1Lat == null) cityRepository.getAddressLocation(address) else cityRepository.getLocationAddress(lat, lng)

        // Kept so that a failed lookup can put the order back as it was.
        val previousStart = order.startSamaraStation
        val previousEnd = order.endSamaraStation
        order.startSamaraStation = null
        order.endSamaraStation = null

        // Results arrive in concat order and fill the start station first, then the end station
        disposables.add(Observable.concat(locationAddress, addressLocation)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hideProgress() }
                .subscribe( { model ->
                    if (order.startSamaraStation == null)
                        order.startSamaraStation = model
                    else if (order.endSamaraStation == null)
                        // Items beyond the second are ignored, and if only one arrives the end
                        // station stays null.
                        order.endSamaraStation = model
                }, { e ->
                    e.printStackTrace()
                    order.startSamaraStation = previousStart
                    order.endSamaraStation = previousEnd
                    view.showMessage("Ошибка")
                }, {
                    // Runs only after both observables complete without error.
                    view.showRoutes()
                }))
    }

    interface IMRouteConstructorPresenterView : BasicView {
        fun onSuccessLoadCityRoutes()
        fun onFailLoadCityRoutes()
        fun showRoutes()
    }
}
