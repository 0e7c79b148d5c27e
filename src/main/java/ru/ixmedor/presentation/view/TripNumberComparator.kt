/*
 * Orders TripModel objects by num; each argument is cast, so non-TripModel values throw
 * ClassCastException.
 */
package ru.ixmedor.presentation.view

import java.util.Comparator

import kotlin.comparisons.compareValues

import ru.ixmedor.data.model.TripModel

class TripNumberComparator<T> : Comparator<Any> {
    override fun compare(`object1`: Any, `object2`: Any): Int = compareValues((`object1` as TripModel).num, (`object2` as TripModel).num)
}
