/*
 * Callback that receives the route picked from a list.
 */
package ru.ixmedor.presentation.view.Extension

import ru.ixmedor.data.repository.api.model.RouteApiModel

interface OnRouteChoiceClickListener {
    fun onItemClicked(route: RouteApiModel)
}
