package ru.ixmedor.presentation.view.controller

import com.yandex.mapkit.geometry.Point
import ru.ixmedor.data.repository.api.model.CityYandexRouteApiModel

/**
 * What YandexMapController asks of the screen that holds the map.
 */
interface MapListener {
    fun onTap(point: Point)
    fun getRouteVariants(routes: ArrayList<ArrayList<CityYandexRouteApiModel>>)
    fun getMapTransport(krIds: ArrayList<Long>)
    fun changeButtonState(fixed: Boolean)
    fun showMessage(mess: String)
}
