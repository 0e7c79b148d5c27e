// Stand-in for Yandex MapKit's layer events (MapKit is not served): a tap on a map object, and an update of the user location object.
package com.yandex.mapkit.layers

import com.yandex.mapkit.GeoObject

class GeoObjectTapEvent(val geoObject: GeoObject)

fun interface GeoObjectTapListener {
    fun onObjectTap(geoObjectTapEvent: GeoObjectTapEvent): Boolean
}

class ObjectEvent
