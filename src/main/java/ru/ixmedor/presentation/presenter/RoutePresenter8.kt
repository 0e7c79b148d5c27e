/*
 * Orders route-option lists by leg count, shorter first, the presenter's second sort key.
 */
package ru.ixmedor.presentation.presenter

import kotlin.comparisons.compareValues
import ru.ixmedor.data.repository.api.model.RouteApiModel

class RoutePresenter8<T> : Comparator<ArrayList<RouteApiModel>> {

    override fun compare(p0: ArrayList<RouteApiModel>, p1: ArrayList<RouteApiModel>): Int {
        return compareValues(
            p0.size,
            p1.size
        )
    }
}
