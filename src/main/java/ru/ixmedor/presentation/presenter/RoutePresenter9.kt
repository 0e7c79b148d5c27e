/*
 * Orders route-option lists by the first leg's dateFrom, parsed with the presenter's pattern; an
 * empty list throws on first().
 */
package ru.ixmedor.presentation.presenter

import kotlin.comparisons.compareValues
import ru.ixmedor.data.repository.api.model.RouteApiModel
import unnamed.parseDate

class RoutePresenter9<T> : Comparator<ArrayList<RouteApiModel>> {

    override fun compare(p0: ArrayList<RouteApiModel>, p1: ArrayList<RouteApiModel>): Int {
        return compareValues(
            p0.first().dateFrom.parseDate("yyyy-MM-dd'T'HH:mm:ss"),
            p1.first().dateFrom.parseDate("yyyy-MM-dd'T'HH:mm:ss")
        )
    }
}
