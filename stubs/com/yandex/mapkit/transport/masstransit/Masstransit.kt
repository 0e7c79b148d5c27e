// Stand-in for Yandex MapKit's mass-transit router and its routes (Yandex's routing server can't be reached): routes are built from the request points, one per vehicle type not avoided.
package com.yandex.mapkit.transport.masstransit

import android.os.Handler
import android.os.Looper
import com.yandex.mapkit.RequestPoint
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.geometry.PolylinePosition
import com.yandex.mapkit.geometry.Subpolyline
import com.yandex.runtime.network.RemoteError
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot

/** Vehicle types as bit flags, combined into the set a route is to avoid. */
enum class FilterVehicleTypes(val value: Int, val vehicleType: String) {
    BUS(1, "bus"),
    TROLLEYBUS(2, "trolleybus"),
    TRAMWAY(4, "tramway"),
    MINIBUS(8, "minibus"),
    UNDERGROUND(16, "underground"),
    SUBURBAN(32, "suburban")
}

class TimeOptions

class TransitOptions(val avoid: Int, val timeOptions: TimeOptions)

class Line(val id: String, val name: String, val vehicleTypes: List<String>, val style: Style?) {
    class Style(val color: Int?)
}

class Thread(val id: String)

class Transport(val line: Line, val transports: List<TransportThread>) {
    class TransportThread(val thread: Thread)
}

class Walk(val viaPoints: List<Point>)

class SectionMetadata(val data: SectionData) {
    class SectionData(val transports: List<Transport>?, val walk: Walk?)
}

class RouteStop(val position: Point)

class Section(val metadata: SectionMetadata, val geometry: Subpolyline, val stops: List<RouteStop>)

class Route(val sections: List<Section>, val geometry: Polyline)

class Session internal constructor() {
    var isCancelled = false
        private set

    fun cancel() {
        isCancelled = true
    }

    interface RouteListener {
        fun onMasstransitRoutes(routes: MutableList<Route>)
        fun onMasstransitRoutesError(error: com.yandex.runtime.Error)
    }
}

class MasstransitRouter internal constructor() {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Answers on the main looper, as a server's answer would arrive: for each vehicle type not
     * in [TransitOptions.avoid] (three at most), a route from the first to the last point that
     * walks to a stop, rides through evenly spaced stops and walks on to the end.
     */
    fun requestRoutes(points: List<RequestPoint>, transitOptions: TransitOptions, routeListener: Session.RouteListener): Session {
        val session = Session()
        handler.post {
            if (session.isCancelled) return@post
            if (points.size < 2) {
                routeListener.onMasstransitRoutesError(object : RemoteError {})
            } else {
                val start = points.first().point
                val end = points.last().point
                val routes = FilterVehicleTypes.values()
                    .filter { transitOptions.avoid and it.value == 0 }
                    .take(MAX_ROUTES)
                    .map { buildRoute(start, end, it) }
                routeListener.onMasstransitRoutes(routes.toMutableList())
            }
        }
        return session
    }

    private fun buildRoute(start: Point, end: Point, type: FilterVehicleTypes): Route {
        // One stop for every 600 m of the ride, at least two and at most twelve.
        val rideMetres = distanceMetres(start, end) * 0.8
        val stopCount = (rideMetres / 600).toInt().coerceIn(2, 12)
        val stops = (0 until stopCount).map { between(start, end, 0.1 + 0.8 * it / (stopCount - 1)) }
        val points = listOf(start) + stops + listOf(end)
        val last = points.size - 1
        val name = ((abs((start.latitude + end.longitude) * 1000).toLong() + type.ordinal * 7) % 90 + 1).toString()
        val line = Line("${type.vehicleType}_$name", name, listOf(type.vehicleType), null)
        val transport = Transport(line, listOf(Transport.TransportThread(Thread("${line.id}_thread"))))
        val sections = listOf(
            walk(0, 1, points),
            Section(
                SectionMetadata(SectionMetadata.SectionData(listOf(transport), null)),
                Subpolyline(PolylinePosition(1, 0.0), PolylinePosition(last - 1, 0.0)),
                stops.map { RouteStop(it) }
            ),
            walk(last - 1, last, points)
        )
        return Route(sections, Polyline(points))
    }

    private fun walk(from: Int, to: Int, points: List<Point>) = Section(
        SectionMetadata(SectionMetadata.SectionData(null, Walk(points.subList(from, to + 1)))),
        Subpolyline(PolylinePosition(from, 0.0), PolylinePosition(to, 0.0)),
        emptyList()
    )

    private fun between(start: Point, end: Point, fraction: Double) = Point(
        start.latitude + (end.latitude - start.latitude) * fraction,
        start.longitude + (end.longitude - start.longitude) * fraction
    )

    private fun distanceMetres(start: Point, end: Point): Double {
        val metresPerDegree = 111_320.0
        val dLat = (end.latitude - start.latitude) * metresPerDegree
        val dLon = (end.longitude - start.longitude) * metresPerDegree * cos(Math.toRadians(start.latitude))
        return hypot(dLat, dLon)
    }

    private companion object {
        const val MAX_ROUTES = 3
    }
}
