/*
 * Maps each transport kind to a numeric code from 1 to 7, a Russian label, a color resource and
 * three drawables for route details, history and routes. PRIG, RZD and PRIG_COMF share all train
 * resources. BUS and BUS_RZD match in everything except the numeric code, so only type tells those
 * pairs apart.
 */
package ru.ixmedor.data.repository.api.model

import ru.ixmedor.R

enum class TRANSPORT_TYPE(val type: Int, val strName: String, val color: Int, val icon: Int, val historyIcon: Int, val routeIcon: Int) {
    BUS(1, "Автобус", R.color.green_bus, R.drawable.ic_route_detail_bus, R.drawable.ic_history_bus, R.drawable.ic_route_bus),
    PRIG(2, "Электропоезд", R.color.red_train, R.drawable.ic_route_detail_train, R.drawable.ic_history_train, R.drawable.ic_route_train),
    BOAT(3, "Водный транспорт", R.color.blue_boat, R.drawable.ic_route_detail_boat, R.drawable.ic_history_boat, R.drawable.ic_route_boat),
    RZD(4, "Дальний поезд", R.color.red_train, R.drawable.ic_route_detail_train, R.drawable.ic_history_train, R.drawable.ic_route_train),
    PRIG_COMF(5, "Пригородный поезд", R.color.red_train, R.drawable.ic_route_detail_train, R.drawable.ic_history_train, R.drawable.ic_route_train),
    BUS_RZD(6, "Автобус", R.color.green_bus, R.drawable.ic_route_detail_bus, R.drawable.ic_history_bus, R.drawable.ic_route_bus),
    AVIA(7, "Воздушный транспорт", R.color.orange_plane, R.drawable.ic_route_detail_avia, R.drawable.ic_history_airplane, R.drawable.ic_route_avia)
}
