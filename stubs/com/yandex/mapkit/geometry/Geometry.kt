// Stand-in for Yandex MapKit's geometry types (MapKit is not served): polylines, positions on them, and the cut of a stretch.
package com.yandex.mapkit.geometry

class Polyline(val points: List<Point>)

class PolylinePosition(val segmentIndex: Int, val segmentPosition: Double)

class Subpolyline(val begin: PolylinePosition, val end: PolylinePosition)

class Geometry private constructor(val point: Point?) {
    companion object {
        @JvmStatic
        fun fromPoint(point: Point) = Geometry(point)
    }
}

object SubpolylineHelper {
    /** The stretch of [polyline] between the two positions of [subpolyline], ends included. */
    @JvmStatic
    fun subpolyline(polyline: Polyline, subpolyline: Subpolyline): Polyline {
        val points = polyline.points
        val result = arrayListOf(at(points, subpolyline.begin))
        for (i in subpolyline.begin.segmentIndex + 1..subpolyline.end.segmentIndex) result.add(points[i])
        if (subpolyline.end.segmentPosition > 0.0) result.add(at(points, subpolyline.end))
        return Polyline(result)
    }

    private fun at(points: List<Point>, position: PolylinePosition): Point {
        val start = points[position.segmentIndex]
        if (position.segmentPosition == 0.0 || position.segmentIndex + 1 >= points.size) return start
        val end = points[position.segmentIndex + 1]
        return Point(
            start.latitude + (end.latitude - start.latitude) * position.segmentPosition,
            start.longitude + (end.longitude - start.longitude) * position.segmentPosition
        )
    }
}
