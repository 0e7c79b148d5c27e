package ru.ixmedor.data.repository.api.datasource

import java.util.ArrayList

import ru.ixmedor.MainPreferences
import ru.ixmedor.data.repository.api.model.CityPayRequestApiModel
import ru.ixmedor.data.repository.api.model.ListKrIdsApiModel
import ru.ixmedor.data.repository.api.model.YandexMultiModalRouteApiModel
import ru.ixmedor.data.repository.api.provider.ApiServiceProvider

/**
 * Every method sends the client key and user key, read from MainPreferences at the moment of the
 * call. A key changed after this object is built is used by the next request.
 */
class CityApiDataSource(private val cityRouteApi: ApiServiceProvider) {
    private val apiService = ApiServiceProvider.create()
    fun getMapTransport(listKrIds: ListKrIdsApiModel) = cityRouteApi.getMapTransport(MainPreferences.getKeyClient(), MainPreferences.getKeyUser(),
        listKrIds)

    fun getStation(station: String, routeType: Int) = cityRouteApi.getStation(MainPreferences.getKeyClient(), MainPreferences.getKeyUser(),
        station, routeType)

    fun getCityStops() = cityRouteApi.getCityStops(MainPreferences.getKeyClient(), MainPreferences.getKeyUser())

    fun findPlaces(request: String) = cityRouteApi.findPlaces(MainPreferences.getKeyClient(), MainPreferences.getKeyUser(),
        request)

    fun getAddressLocation(address: String) = cityRouteApi.getAddressLocation(MainPreferences.getKeyClient(), MainPreferences.getKeyUser(),
        address)

    fun getLocationAddress(lat: Double, lon: Double) = cityRouteApi.getLocationAddress(MainPreferences.getKeyClient(), MainPreferences.getKeyUser(),
        lat, lon)

    /**
     * The route variants list goes to cityRouteApi as given, with no filtering or reordering here.
     */
    fun getRouteVariants(yandexMultiModalRouteApiModels: ArrayList<YandexMultiModalRouteApiModel>) = cityRouteApi.getRouteVariants(
        MainPreferences.getKeyClient(), MainPreferences.getKeyUser(),
        yandexMultiModalRouteApiModels)

    fun getCityPayUrl(cityPayRequest: CityPayRequestApiModel) = cityRouteApi.getCityPayUrl(MainPreferences.getKeyClient(), MainPreferences.getKeyUser(),
        cityPayRequest)

    fun cityGooglePay(cityPayRequest: CityPayRequestApiModel) = cityRouteApi.cityGooglePay(MainPreferences.getKeyClient(), MainPreferences.getKeyUser(),
        cityPayRequest)

    fun checkCityOrder(cityOrderId: String) = cityRouteApi.checkCityOrder(MainPreferences.getKeyClient(), MainPreferences.getKeyUser(),
        cityOrderId)
}
