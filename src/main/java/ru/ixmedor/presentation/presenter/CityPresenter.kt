/*
 * Loads city transport data (map vehicles, route variants, place search and address lookups)
 * through CityRepository on an IO thread and delivers each result on the Android main thread. Each
 * public method starts one repository request, stores its result in a public field (mapTransport,
 * routeVariants, places or address) and then fires the matching success callback, so the view
 * should read a field only after that callback. Every subscription is added to the inherited
 * disposables collection. Both address lookups write the same address field.
 */
package ru.ixmedor.presentation.presenter

import com.google.gson.GsonBuilder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.data.repository.CityRepository
import ru.ixmedor.data.repository.api.model.AddressApiModel
import ru.ixmedor.data.repository.api.model.CityYandexRouteApiModel
import ru.ixmedor.data.repository.api.model.ListKrIdsApiModel
import ru.ixmedor.data.repository.api.model.MapTransportApiModel
import ru.ixmedor.data.repository.api.model.PlacesListApiModel
import ru.ixmedor.data.repository.api.model.RouteMultiModalVariantApiModel
import ru.ixmedor.data.repository.api.model.StopApiModel
import ru.ixmedor.data.repository.api.model.YandexMultiModalRouteApiModel
import ru.ixmedor.presentation.view.TransportCity
import unnamed.toArrayList

class CityPresenter(override var view: TownPresenterView): BasicPresenter<CityPresenter.TownPresenterView>(){
    private var cityRepository = CityRepository()
    private var cityStops = arrayListOf<StopApiModel>()
    var address: AddressApiModel? = null
    var routeVariants = arrayListOf<RouteMultiModalVariantApiModel>()
    var places = arrayListOf<AddressApiModel>()
    var mapTransport = arrayListOf<MapTransportApiModel>()

    interface TownPresenterView: BasicView{
        fun onSuccessLoadCityRoutes()
        fun onFailLoadCityRoutes()
        fun onSuccessLoadCityPlaces()
        fun onFailLoadCityPlaces()
        fun onSuccessLoadLocation()
        fun onSuccessLoadAddress()
        fun onFailLoadAddress()
        fun onSuccessLoadMapTransport()
    }

    /**
     * Sends the ids wrapped in ListKrIdsApiModel; on failure only the stack trace is printed, no
     * view callback fires, and mapTransport keeps its previous value.
     */
    fun getMapTransport(krIds: ArrayList<Long>) {
        val disposable = cityRepository.getMapTransport(
            ListKrIdsApiModel(krIds)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { transport ->
                    mapTransport = transport
                    // The list reference is replaced rather than refilled, so a list the view
                    // grabbed earlier does not see the new data.
                    view.onSuccessLoadMapTransport()
                },{
                    it.printStackTrace()

                }
        )

        disposables.add(disposable)
    }

    /**
     * Drops empty routes and any route containing a SUBURBAN segment, then numbers the survivors;
     * e.g. input [busRoute, [], suburbanRoute, metroRoute] sends busRoute with index 0 and
     * metroRoute with index 1, so indices follow the filtered list, not the caller's positions.
     */
    fun getRouteVariants(cityRoutes: ArrayList<ArrayList<CityYandexRouteApiModel>>) {
        view.showProgress()
        val allRoutes: ArrayList<YandexMultiModalRouteApiModel> = cityRoutes
            .filter { route -> route.isNotEmpty() && route.none { segment -> segment.transportType == TransportCity.SUBURBAN.type } }
            .mapIndexed { index, yandexMultiModalRouteModels -> YandexMultiModalRouteApiModel(yandexMultiModalRouteModels, index) }
            .toArrayList()
        println("MAAS CITY REQUEST")
        println(GsonBuilder().create().toJson(allRoutes))
        val disposable = cityRepository.getRouteVariants(allRoutes)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {response ->
                    view.hideProgress()
                    // Replaces the whole list, so a list held by the view from an earlier request
                    // keeps the old variants.
                    this@CityPresenter.routeVariants = response
                    println("MAAS CITY RESPONSE")
                    println(GsonBuilder().create().toJson(response))

                    view.onSuccessLoadCityRoutes()
                },{
                    // Progress is hidden before the fail callback so the view is not left showing
                    // a spinner after an error.
                    view.hideProgress()
                    it.printStackTrace()
                    view.onFailLoadCityRoutes()
                }
        )

        disposables.add(disposable)
    }

    /**
     * No progress indicator is shown here; on success the same places list object is cleared and
     * refilled, so holders of that reference see the new results, while on error it keeps the
     * previous results.
     */
    fun findPlaces(request: String) {
        val disposable = cityRepository.findPlaces(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {place ->
                    places.clear()
                    places.addAll(place.address)
                    view.onSuccessLoadCityPlaces()
                },{
                    view.onFailLoadCityPlaces()
                }
        )

        disposables.add(disposable)
    }

    /**
     * Resolves a text address to an AddressApiModel; on failure it shows a fixed message instead
     * of calling a fail callback.
     */
    fun getAddressLocation(address: String) {
        view.showProgress()
        val disposable = cityRepository.getAddressLocation(address)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {address->
                    view.hideProgress()
                    // Shares the address field with getLocationAddress, so if both requests are in
                    // flight the one that finishes last wins.
                    this.address = address
                    view.onSuccessLoadLocation() },
                {
                    view.hideProgress()
                    it.printStackTrace()
                    view.showMessage("Ошибка выбора адреса")}
            )

        disposables.add(disposable)
    }

    fun getLocationAddress(lat: Double, lon: Double) {
        view.showProgress()
        val disposable = cityRepository.getLocationAddress(lat, lon)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {address ->
                    view.hideProgress()
                    this.address=address
                    // Uses onSuccessLoadAddress rather than onSuccessLoadLocation, letting the
                    // view tell which lookup filled address.
                    view.onSuccessLoadAddress() },
                {
                    view.hideProgress()
                    it.printStackTrace()
                    view.onFailLoadAddress()}
            )

        disposables.add(disposable)
    }
}
