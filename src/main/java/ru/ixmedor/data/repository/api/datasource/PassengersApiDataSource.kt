/*
 * Wraps the favourite-passenger endpoints of the injected passengerApi, forwarding create, update,
 * list and delete requests and returning its reactive streams as they are. Each method reads
 * MainPreferences.keyClient and keyUser at call time and passes them ahead of the request data, so
 * the keys must be set before any call.
 */
package ru.ixmedor.data.repository.api.datasource

import io.reactivex.Observable
import ru.ixmedor.MainPreferences
import ru.ixmedor.data.model.PassengerModel
import ru.ixmedor.data.repository.api.model.BaseResponseTypeApiModel
import ru.ixmedor.data.repository.api.provider.ApiServiceProvider

class PassengersApiDataSource(val passengerApi: ApiServiceProvider) {
    private val apiService: ApiServiceProvider = ApiServiceProvider.create()

    fun createFavPassenger(passenger: PassengerModel): Observable<PassengerModel>{
        return passengerApi.createFavPassenger(
            MainPreferences.keyClient,
            MainPreferences.keyUser,
            passenger
        )
    }

    /**
     * The id names the stored passenger to change and goes before the body, in the same order as
     * the provider's parameters.
     */
    fun updateFavPassenger(id: String, passenger: PassengerModel): Observable<PassengerModel>{
        return passengerApi.updateFavPassenger(
            MainPreferences.keyClient,
            MainPreferences.keyUser,
            id,
            passenger
        )
    }

    fun getFavPassengers(): Observable<List<PassengerModel>> {
        return passengerApi.getFavPassengers(
            MainPreferences.keyClient,
            MainPreferences.keyUser
        )
    }

    fun deleteFavPassenger(id :String): Observable<BaseResponseTypeApiModel>{
        return passengerApi.deleteFavPassenger(
            MainPreferences.keyClient,
            MainPreferences.keyUser,
            id
        )
    }
}
