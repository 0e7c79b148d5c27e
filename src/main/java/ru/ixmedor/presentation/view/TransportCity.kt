/*
 * Lists city transport kinds, each with an English key, a Russian label, a numeric type code, a
 * route icon and a map marker colour. Kinds can be looked up by key or by code.
 */
package ru.ixmedor.presentation.view

import ru.ixmedor.R

enum class TransportCity (val nameEng : String, val nameRu : String, val type : Int,
                          val icon : Int, val strokeColor : Int) {
    BUS("bus","Автобус",1,
        R.drawable.ic_route_detail_bus, R.color.bus_map_marker),
    TRAMWAY("tramway","Трамвай",3,
        R.drawable.ic_route_detail_train, R.color.tramway_map_marker),
    SUBURBAN("suburban","Пригородный поезд",5,
        R.drawable.ic_route_detail_train, R.color.suburban_map_marker),
    UNDERGROUND("underground","Метро",2,
        R.drawable.ic_route_detail_train, R.color.underground_map_marker),
    MINIBUS("minibus","Маршрутное такси",1,
        R.drawable.ic_route_detail_bus, R.color.minibus_map_marker),
    TROLLEYBUS("trolleybus","Троллейбус",4,
        R.drawable.ic_route_detail_bus, R.color.trolleybus_map_marker),
    FERRY("ferry","Паром",6,
        R.drawable.ic_route_detail_boat, R.color.ferry_map_marker),
    WATER("water","Водный транспорт",6,
        R.drawable.ic_route_detail_boat, R.color.water_map_marker)
    ;

    companion object {
        fun from(name : String) : TransportCity {
            // Throws NoSuchElementException when no key matches.
            return TransportCity.values().first { it.nameEng == name }
        }
        fun from(type : Int) : TransportCity {
            // Some codes are shared, so the first declared entry wins: 1 gives BUS, not MINIBUS,
            // and 6 gives FERRY, not WATER. An unlisted code throws.
            return TransportCity.values().first { it.type == type}
        }
    }
}
