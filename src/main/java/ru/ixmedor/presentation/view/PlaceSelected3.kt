/*
 * Gives a place's placeNumber as a comparable key; fails on null.
 */
package ru.ixmedor.presentation.view

import ru.ixmedor.data.model.PlaceModel

internal object PlaceSelected3 : (PlaceModel?)->Comparable<*>? {

  override operator fun invoke(it:PlaceModel?):Comparable<*>? = it!!.placeNumber
}
