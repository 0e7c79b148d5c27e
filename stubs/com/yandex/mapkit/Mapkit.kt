// Stand-in for Yandex MapKit's common types (MapKit is not served): camera animations, routing request points, map objects found by a tap.
package com.yandex.mapkit

import com.yandex.mapkit.geometry.Geometry
import com.yandex.mapkit.geometry.Point

class Animation(val type: Type, val duration: Float) {
    enum class Type { SMOOTH, LINEAR }
}

enum class RequestPointType { WAYPOINT, VIAPOINT }

class RequestPoint(val point: Point, val type: RequestPointType, val pointContext: String?)

class GeoObject(val name: String?, val geometry: List<Geometry>)
