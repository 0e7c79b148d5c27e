/*
 * Forwards city transport, geocoding, route and payment requests to a single CityApiDataSource and
 * passes back its Observables unchanged. No subscribeOn or observeOn is applied here, unlike
 * HistoryRepository. Callers must therefore choose the threads for the work and for the results
 * themselves. The repository holds no state other than the data source, so calls can be made in
 * any order.
 */
package ru.ixmedor.data.repository

import io.reactivex.Observable

import ru.ixmedor.data.repository.api.datasource.CityApiDataSource
import ru.ixmedor.data.repository.api.model.AddressApiModel
import ru.ixmedor.data.repository.api.model.CityOrderApiModel
import ru.ixmedor.data.repository.api.model.CityPayRequestApiModel
import ru.ixmedor.data.repository.api.model.ListKrIdsApiModel
import ru.ixmedor.data.repository.api.model.MapTransportApiModel
import ru.ixmedor.data.repository.api.model.PlacesListApiModel
import ru.ixmedor.data.repository.api.model.RouteMultiModalVariantApiModel
import ru.ixmedor.data.repository.api.model.StationCityApiModel
import ru.ixmedor.data.repository.api.model.StopApiModel
import ru.ixmedor.data.repository.api.model.YandexMultiModalRouteApiModel
import ru.ixmedor.data.repository.api.provider.ApiServiceProvider

class CityRepository {
    /**
     * The data source is built eagerly when the repository is constructed, so each new
     * CityRepository calls ApiServiceProvider.create() again rather than sharing one instance.
     */
    private val cityApiDataSource = CityApiDataSource(ApiServiceProvider.create())

    fun getMapTransport(listKrIds: ListKrIdsApiModel): Observable<ArrayList<MapTransportApiModel>> {
        return cityApiDataSource.getMapTransport(listKrIds)
    }

    /**
     * The station identifier and the route type are passed through as given; nothing is validated
     * or mapped here.
     */
    fun getStation(station: String, routeType: Int): Observable<StationCityApiModel> {
        return cityApiDataSource.getStation(station, routeType)
    }

    fun getCityStops(): Observable<ArrayList<StopApiModel>> {
        return cityApiDataSource.getCityStops()
    }

    fun findPlaces(request: String): Observable<PlacesListApiModel> {
        return cityApiDataSource.findPlaces(request)
    }

    /**
     * Address-to-location and location-to-address lookups both come back as AddressApiModel, so
     * one response model serves both directions.
     */
    fun getAddressLocation(address: String): Observable<AddressApiModel> {
        return cityApiDataSource.getAddressLocation(address)
    }
    fun getLocationAddress(lat: Double, lon: Double): Observable<AddressApiModel> {
        return cityApiDataSource.getLocationAddress(lat, lon)
    }

    /**
     * Sends the whole list of route models in one call and expects a list of variants in return;
     * an empty list is forwarded as is.
     */
    fun getRouteVariants(yandexMultiModalRouteApiModels: ArrayList<YandexMultiModalRouteApiModel>): Observable<ArrayList<RouteMultiModalVariantApiModel>> {
        return cityApiDataSource.getRouteVariants(yandexMultiModalRouteApiModels)
    }

    /**
     * The pay URL and Google Pay calls take the same request model and both return a
     * CityOrderApiModel, which checkCityOrder also returns when it is given the order's String id.
     */
    fun getCityPayUrl(cityPayRequest: CityPayRequestApiModel):Observable<CityOrderApiModel> {
        return cityApiDataSource.getCityPayUrl(cityPayRequest)
    }

    fun cityGooglePay(cityPayRequest: CityPayRequestApiModel):Observable<CityOrderApiModel> {
        return cityApiDataSource.cityGooglePay(cityPayRequest)
    }

    fun checkCityOrder(cityOrderId: String):Observable<CityOrderApiModel> {
        return cityApiDataSource.checkCityOrder(cityOrderId)
    }

}
