/*
 * Maps a carriage to its car number, returned as a comparable key.
 */
package ru.ixmedor.presentation.view

import ru.ixmedor.data.repository.api.model.CarriageApiModel

internal object Carriages1 : (CarriageApiModel)->Comparable<*>? {
  override operator fun invoke(it:CarriageApiModel):Comparable<*>? = it.carNumber
}
