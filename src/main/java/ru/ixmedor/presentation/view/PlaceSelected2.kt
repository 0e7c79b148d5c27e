/*
 * Gives a place's placeType as a comparable key; fails on null.
 */
package ru.ixmedor.presentation.view

import ru.ixmedor.data.model.PlaceModel

internal object PlaceSelected2 : (PlaceModel?)->Comparable<*>? {

  override operator fun invoke(it:PlaceModel?):Comparable<*>? = it!!.placeType
}
