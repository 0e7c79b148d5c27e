/*
 * Compares items as TripModel by num via compareValues, so nulls sort before values and other
 * types fail the cast.
 */
package ru.ixmedor.presentation.view

import ru.ixmedor.data.model.TripModel

class TripNumComparator<T>: Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        return compareValues((p0 as TripModel).num, (p1 as TripModel).num)
    }
}
