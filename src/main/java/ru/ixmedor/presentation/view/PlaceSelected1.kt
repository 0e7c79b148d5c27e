/*
 * Gives a place's car number as a comparable key; fails on null.
 */
package ru.ixmedor.presentation.view

import ru.ixmedor.data.model.PlaceModel

internal object PlaceSelected1 : (PlaceModel?)->Comparable<*>? {
  override operator fun invoke(it:PlaceModel?):Comparable<*>? = it!!.carNumber
}
