package ru.ixmedor.presentation.presenter

import kotlin.comparisons.compareValues
import ru.ixmedor.data.repository.api.model.RouteApiModel
import unnamed.parseDate

/**
 * Orders route options by their first element's departure, earliest first. An empty option throws.
 */
class RoutePresenter7<T> : Comparator<ArrayList<RouteApiModel>> {

    override fun compare(p0: ArrayList<RouteApiModel>, p1: ArrayList<RouteApiModel>): Int {
        return compareValues(
            parseDate(p0.first().dateFrom, "yyyy-MM-dd'T'HH:mm:ss"),
            parseDate(p1.first().dateFrom, "yyyy-MM-dd'T'HH:mm:ss")
        )
    }
}
