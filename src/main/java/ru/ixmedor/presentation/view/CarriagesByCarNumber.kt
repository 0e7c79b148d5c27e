/*
 * Returns a carriage's carNumber as a sort key; its type fits the selectors that compareBy takes.
 */
package ru.ixmedor.presentation.view

import ru.ixmedor.data.repository.api.model.CarriageApiModel

internal object CarriagesByCarNumber : Function1<CarriageApiModel,Comparable<*>?>{
    override fun invoke(car: CarriageApiModel): Comparable<*>? {
        return car.carNumber
    }

};
