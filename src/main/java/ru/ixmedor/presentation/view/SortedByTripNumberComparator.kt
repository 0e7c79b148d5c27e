/*
 * Orders TripModel objects by num via compareValues; both arguments are cast, so anything that is
 * not a TripModel throws ClassCastException.
 */
package ru.ixmedor.presentation.view

import java.util.Comparator

import kotlin.comparisons.compareValues

import ru.ixmedor.data.model.TripModel

class SortedByTripNumberComparator<T> : Comparator<Any> {
    override fun compare(`object1`: Any, `object2`: Any): Int = compareValues((`object1` as TripModel).num, (`object2` as TripModel).num)
}
