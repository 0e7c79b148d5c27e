/*
 * Gives a place's rejectBedding value as a comparable key; fails on null.
 */
package ru.ixmedor.presentation.view

import ru.ixmedor.data.model.PlaceModel

internal object PlaceSelected4 : (PlaceModel?)->Comparable<*>? {

  override operator fun invoke(it:PlaceModel?):Comparable<*>? = it!!.rejectBedding
}
