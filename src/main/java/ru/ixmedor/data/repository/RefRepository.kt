/*
 * Forwards reference lookups of airlines, countries and cities to a private RefDataSource built
 * with no arguments. Country and city lookups take a search query; airlines take none.
 */
package ru.ixmedor.data.repository

import io.reactivex.Single
import ru.ixmedor.data.repository.api.datasource.RefDataSource
import ru.ixmedor.data.repository.api.model.AirLineRefApiModel
import ru.ixmedor.data.repository.api.model.CityRefApiModel
import ru.ixmedor.data.repository.api.model.CountryRefApiModel

class RefRepository {
    private val refDataSource = RefDataSource()


    fun getRefAirlines(): Single<ArrayList<AirLineRefApiModel>> =
            refDataSource.getRefAirlines()

    fun getRefCountry(query: String): Single<ArrayList<CountryRefApiModel>> =
            refDataSource.getRefCountry(query)

    fun getRefCity(query: String): Single<ArrayList<CityRefApiModel>> =
            refDataSource.getRefCity(query)

}
