package ru.ixmedor.data.repository.api.model

import com.yandex.mapkit.geometry.Point

/**
 * Shared view of a map place. getPlaceType tells stops from addresses.
 */
interface PlaceInterface {
    fun getPlacePoint () : Point
    fun getPlaceTitle () : String
    fun getPlaceDesc () : String
    fun getPlaceType () : PLACE_TYPE
}
