package ru.ixmedor.data.repository.api.model

import com.yandex.mapkit.geometry.Point

/**
 * Shared view of a map place. placeType tells stops from addresses.
 */
interface PlaceInterface {
    val placePoint: Point?
    val placeTitle: String
    val placeDesc: String?
    val placeType: PLACE_TYPE
}
