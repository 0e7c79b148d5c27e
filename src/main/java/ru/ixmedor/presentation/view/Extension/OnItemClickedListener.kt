/*
 * Route row callbacks that pass the legs and a round-trip flag, for row taps and button taps.
 */
package ru.ixmedor.presentation.view.Extension

import java.util.ArrayList
import ru.ixmedor.data.repository.api.model.RouteApiModel

interface OnItemClickedListener {
    fun onItemClicked(isRound: Boolean, route: ArrayList<RouteApiModel>)
    fun onButtonClicked(isRound: Boolean, route: ArrayList<RouteApiModel>)
}
