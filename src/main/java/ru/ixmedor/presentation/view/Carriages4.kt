/*
 * Yields a carriage's service class as a nullable comparable key for comparisons.
 */
package ru.ixmedor.presentation.view

import ru.ixmedor.data.repository.api.model.CarriageApiModel

internal object Carriages4 : (CarriageApiModel)->Comparable<*>? {

    override operator fun invoke(it:CarriageApiModel):Comparable<*>? {
        return it.serviceClass
    }
}
