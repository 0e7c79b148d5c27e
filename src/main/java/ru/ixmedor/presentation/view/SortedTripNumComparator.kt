/*
 * Orders TripModel items by num ascending, with null nums first. Items of any other type throw
 * ClassCastException.
 */
package ru.ixmedor.presentation.view

import ru.ixmedor.data.model.TripModel

class SortedTripNumComparator<T> : Comparator<T> {
  override fun compare(p0: T, p1: T): Int {
    return compareValues((p0 as TripModel).num, (p1 as TripModel).num)
  }
}
