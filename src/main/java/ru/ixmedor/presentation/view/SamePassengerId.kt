/*
 * Predicate that is true for any passenger whose id equals the id of the passenger passed to the
 * constructor.
 */
package ru.ixmedor.presentation.view

import ru.ixmedor.data.model.PassengerModel

internal class SamePassengerId(private val passenger: PassengerModel) : Function1<PassengerModel,Boolean>{
    override fun invoke(it: PassengerModel): Boolean {
        return it.id == passenger.id
    }
}
