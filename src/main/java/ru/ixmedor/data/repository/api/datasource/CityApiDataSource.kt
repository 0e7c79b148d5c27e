/*
 * Wraps the city transport and payment endpoints of the ApiServiceProvider passed in the
 * constructor, putting MainPreferences.keyClient and keyUser before the caller's own arguments on
 * every call. Return types are inferred from the provider's methods, so this class does not change
 * what each endpoint yields.
 */
package ru.ixmedor.data.repository.api.datasource

import java.util.ArrayList

import ru.ixmedor.MainPreferences
import ru.ixmedor.data.repository.api.model.CityPayRequestApiModel
import ru.ixmedor.data.repository.api.model.ListKrIdsApiModel
import ru.ixmedor.data.repository.api.model.YandexMultiModalRouteApiModel
import ru.ixmedor.data.repository.api.provider.ApiServiceProvider

class CityApiDataSource(private val cityRouteApi: ApiServiceProvider) {
    private val apiService = ApiServiceProvider.create()
    /**
     * The two keys are read from MainPreferences on each call rather than captured when the object
     * is built, so a change to them affects every later request.
     */
    fun getMapTransport(listKrIds: ListKrIdsApiModel) = cityRouteApi.getMapTransport(MainPreferences.keyClient, MainPreferences.keyUser,
        listKrIds)

    fun getStation(station: String, routeType: Int) = cityRouteApi.getStation(MainPreferences.keyClient, MainPreferences.keyUser,
        station, routeType)

    fun getCityStops() = cityRouteApi.getCityStops(MainPreferences.keyClient, MainPreferences.keyUser)

    fun findPlaces(request: String) = cityRouteApi.findPlaces(MainPreferences.keyClient, MainPreferences.keyUser,
        request)

    fun getAddressLocation(address: String) = cityRouteApi.getAddressLocation(MainPreferences.keyClient, MainPreferences.keyUser,
        address)

    fun getLocationAddress(lat: Double, lon: Double) = cityRouteApi.getLocationAddress(MainPreferences.keyClient, MainPreferences.keyUser,
        lat, lon)

    fun getRouteVariants(yandexMultiModalRouteApiModels: ArrayList<YandexMultiModalRouteApiModel>) = cityRouteApi.getRouteVariants(
        MainPreferences.keyClient, MainPreferences.keyUser,
        yandexMultiModalRouteApiModels)

    /**
     * getCityPayUrl and cityGooglePay take the same CityPayRequestApiModel and differ only in the
     * endpoint they call.
     */
    fun getCityPayUrl(cityPayRequest: CityPayRequestApiModel) = cityRouteApi.getCityPayUrl(MainPreferences.keyClient, MainPreferences.keyUser,
        cityPayRequest)

    fun cityGooglePay(cityPayRequest: CityPayRequestApiModel) = cityRouteApi.cityGooglePay(MainPreferences.keyClient, MainPreferences.keyUser,
        cityPayRequest)

    fun checkCityOrder(cityOrderId: String) = cityRouteApi.checkCityOrder(MainPreferences.keyClient, MainPreferences.keyUser,
        cityOrderId)
}
