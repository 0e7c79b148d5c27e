/*
 * Contract for reading stored passengers as a stream and for saving one passenger.
 */
package ru.ixmedor.data.repository.datasourceInterface

import io.reactivex.Observable

import ru.ixmedor.data.model.PassengerModel

interface PassengerInterface {
    fun getPassengersFromRealm(): Observable<List<PassengerModel>>

    fun storePassenger(passenger: PassengerModel)
}
