/*
 * Fetches reference lists of airlines, countries and cities through an ApiServiceProvider that
 * each instance builds itself with create(), rather than taking one from outside.
 */
package ru.ixmedor.data.repository.api.datasource

import io.reactivex.Single
import ru.ixmedor.MainPreferences
import ru.ixmedor.data.repository.api.model.AirLineRefApiModel
import ru.ixmedor.data.repository.api.model.CityRefApiModel
import ru.ixmedor.data.repository.api.model.CountryRefApiModel
import ru.ixmedor.data.repository.api.provider.ApiServiceProvider

class RefDataSource(){

    private val apiService: ApiServiceProvider = ApiServiceProvider.create()

    fun getRefAirlines(): Single<ArrayList<AirLineRefApiModel>> {
        return apiService.getRefAirlines(
                MainPreferences.keyClient,
                MainPreferences.keyUser)
    }

    /**
     * The query is forwarded unchanged after the two preference keys, and getRefCity below follows
     * the same pattern; both emit a single ArrayList.
     */
    fun getRefCountry(query: String): Single<ArrayList<CountryRefApiModel>> {
        return apiService.getRefCountry(
                MainPreferences.keyClient,
                MainPreferences.keyUser, query)
    }

    fun getRefCity(query: String): Single<ArrayList<CityRefApiModel>> {
        return apiService.getRefCity(
                MainPreferences.keyClient,
                MainPreferences.keyUser, query)
    }

}
