/*
 * Shows a mass transit route between two stations on a Yandex map. The stations arrive as
 * Parcelable intent extras built by newIntent. Each resume schedules setUpViews after a delay,
 * which centers the camera between the stations, places A and B markers in a fresh map object
 * collection and asks the masstransit router for routes. The router calls back into
 * onMasstransitRoutes, which passes sections served by a suburban line to drawSection to be drawn
 * as colored polylines, or into onMasstransitRoutesError, which shows a toast. MapView and MapKit
 * are started and stopped together with the activity.
 */
package ru.ixmedor.presentation.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.yandex.mapkit.Animation
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.RequestPoint
import com.yandex.mapkit.RequestPointType
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.geometry.SubpolylineHelper
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.MapObjectCollection
import com.yandex.mapkit.transport.TransportFactory
import com.yandex.mapkit.transport.masstransit.FilterVehicleTypes
import com.yandex.mapkit.transport.masstransit.MasstransitRouter
import com.yandex.mapkit.transport.masstransit.Route
import com.yandex.mapkit.transport.masstransit.SectionMetadata
import com.yandex.mapkit.transport.masstransit.Session
import com.yandex.mapkit.transport.masstransit.TimeOptions
import com.yandex.mapkit.transport.masstransit.TransitOptions
import com.yandex.mapkit.transport.masstransit.Transport
import com.yandex.runtime.Error
import com.yandex.runtime.network.NetworkError
import com.yandex.runtime.network.RemoteError
import com.yandex.runtime.ui_view.ViewProvider

import kotlinx.android.synthetic.main.activity_route_map.*
import kotlinx.android.synthetic.main.map_marker_item.view.*

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.StationApiModel

/**
 * Acts as its own route listener, so router results are delivered to the two callbacks below.
 */
class RouteMapActivity : AppCompatActivity(), Session.RouteListener  {

    /**
     * Created anew in each setUpViews call, so it is only set once the first delayed setup has
     * run.
     */
    lateinit var mtRouter: MasstransitRouter
    /**
     * Holds the markers and route polylines of the latest setup; drawSection adds to it, and
     * setUpViews creates it before requesting routes so it exists when a response arrives.
     */
    lateinit var mapObjects: MapObjectCollection
    /**
     * Both stations are read from the intent in onCreate and feed the markers, the camera and the
     * route points.
     */
    lateinit var st1: StationApiModel
    lateinit var st2: StationApiModel
    /**
     * Kept so that a new request can cancel the previous one.
     */
    private var routeSession: Session? = null
    /**
     * Stored in a field so that onPause removes exactly the callback that onResume posted.
     */
    private val setUpRunnable = Runnable { setUpViews() }

    companion object {
        /**
         * Builds the launch intent; the keys "st1" and "st2" must match the ones onCreate reads.
         */
        fun newIntent(context: Context, st1: StationApiModel, st2: StationApiModel): Intent {
            val intent = Intent(context, RouteMapActivity::class.java)
            // The cast selects the Parcelable overload of putExtra and throws ClassCastException
            // if the model is not Parcelable.
            intent.putExtra("st1", st1 as Parcelable)
            intent.putExtra("st2", st2 as Parcelable)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MapKit and the transport module are initialized here, before the layout holding the map
        // view is inflated.
        MapKitFactory.initialize(this)
        TransportFactory.initialize(this)
        setTitle("Маршрут")
        setContentView(R.layout.activity_route_map)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The double !! makes a launch without these extras fail at once with a
        // NullPointerException rather than later in setUpViews.
        st1 = intent.extras!!.getParcelable("st1")!!
        st2 = intent.extras!!.getParcelable("st2")!!
    }

    override fun onResume() {
        super.onResume()
        // Every resume posts another call 3000 ms later, and each call replaces the collection and
        // the route request.
        mapView.postDelayed(setUpRunnable, 3000)
    }

    override fun onPause() {
        // Drops a setup still waiting in the queue; a setup that has already run is unaffected.
        mapView.removeCallbacks(setUpRunnable)
        super.onPause()
    }

    /**
     * Plain average of the latitudes and of the longitudes, not a geodesic midpoint; for example,
     * (55.0, 37.0) and (56.0, 38.0) give (55.5, 37.5).
     */
    private fun getCenter(point1: Point, point2: Point): Point {
        val lat: Double = (point1.latitude + point2.latitude) / 2
        val lon: Double = (point1.longitude + point2.longitude) / 2
        return Point(lat, lon)
    }

    /**
     * Inflates a marker view showing the given label and wraps it for use as a placemark image; it
     * is built the same way as the finish marker.
     */
    fun getStartPrivoder(text: String): ViewProvider {
        // Inflated without a parent because the view is handed to the map rather than to a layout.
        val marker: View = layoutInflater.inflate(R.layout.map_marker_item, null)
        marker.labelPoint.visibility = View.VISIBLE
        marker.labelPoint.text = text
        return ViewProvider(marker)
    }

    fun getFinishPrivoder(text: String): ViewProvider {
        val marker: View = layoutInflater.inflate(R.layout.map_marker_item, null)
        marker.labelPoint.visibility = View.VISIBLE
        marker.labelPoint.text = text
        return ViewProvider(marker)
    }

    /**
     * Redraws everything for the two stations (camera, markers and a new route request), replacing
     * whatever a previous call added.
     */
    fun setUpViews() {
        val mapKit = mapView.map

        // Station coordinates are nullable, and a missing one throws here.
        val s1Point = Point(st1.lat!!, st1.lon!!)
        val s2Point = Point(st2.lat!!, st2.lon!!)
        val ctP = getCenter(s1Point, s2Point)

        // Zoom 8 with no azimuth or tilt, animated smoothly over one second.
        val cameraPosition = CameraPosition(ctP, 8.0F, 0.0f, 0.0f)
        mapKit.move(cameraPosition, Animation(Animation.Type.SMOOTH, 1F), null)

        // Removing the old collection keeps repeated setups from stacking markers and polylines;
        // the check skips removal on the first run.
        if (::mapObjects.isInitialized) mapView.map.mapObjects.remove(mapObjects)
        mapObjects = mapView.map.mapObjects.addCollection()

        // The start waypoint goes first, and the markers below take the first and last points as A
        // and B.
        val points = ArrayList<RequestPoint>()
        points.add(RequestPoint(Point(st1.lat!!, st1.lon!!), RequestPointType.WAYPOINT, null))
        points.add(RequestPoint(Point(st2.lat!!, st2.lon!!), RequestPointType.WAYPOINT, null))

        mapObjects.addPlacemark(points.first().point, getStartPrivoder("A"))
        mapObjects.addPlacemark(points.last().point, getFinishPrivoder("B"))

        // Assuming each vehicle type value is a distinct bit, this sum is the mask of the two
        // types to keep.
        val resolver: Int = FilterVehicleTypes.UNDERGROUND.value + FilterVehicleTypes.SUBURBAN.value

        val o = TimeOptions()
        // The router takes the types to avoid: every type but those above.
        val t: TransitOptions = TransitOptions(FilterVehicleTypes.values().sumOf { it.value } xor resolver, o)

        mtRouter = TransportFactory.getInstance().createMasstransitRouter()
        // Cancelling the previous session stops a stale response from drawing into the collection
        // that was just replaced.
        routeSession?.cancel()
        // Results come back asynchronously to this activity's listener methods.
        routeSession = mtRouter.requestRoutes(points, t, this)
    }

    /**
     * Draws only sections in which some transport's line lists suburban as its first vehicle type;
     * an empty route list draws nothing and shows no message.
     */
    override fun onMasstransitRoutes(routes: MutableList<Route>) {
        if (routes.size > 0) {
            for (route in routes) {
                for (section in route.sections) {
                    section.metadata.data.transports?.let {
                        for (transport in it)
                            // Only the first entry of the line's vehicle types is compared.
                            if (transport.line.vehicleTypes[0] == "suburban" && section.metadata.data.transports != null)
                            {
                                val sectionData = section.metadata.data
                                // Cuts the section's stretch out of the whole route's polyline so
                                // that it can be drawn on its own.
                                val polyline = SubpolylineHelper.subpolyline(route.geometry, section.geometry)
                                drawSection(sectionData, polyline)
                            }
                    }
                }
                println("types |")
            }
        }

    }

    /**
     * Adds the section polyline to the current collection and picks its color from the section's
     * first transport, because every branch inside the transport loops returns and later
     * transports are never checked.
     */
    private fun drawSection(data: SectionMetadata.SectionData, geometry: Polyline) {
        val polylineMapObject = mapObjects.addPolyline(geometry)
        // A high z-index keeps the route line above the other objects in the collection.
        polylineMapObject.zIndex = 255.0f
        polylineMapObject.strokeWidth = 3.0f

        if (data.transports != null) {
            for (transport in data.transports!!) {
                // A line that carries its own style makes the polyline opaque black.
                if (transport.line.style != null) {
                    // Colors are ARGB ints: the 0xff prefix makes them opaque, and toInt is needed
                    // because these literals are Long values beyond the Int range.
                    polylineMapObject.strokeColor = 0xff000000.toInt()
                    return
                }
            }

            // Only these types can come back from getVehicleType; any other type counts as
            // unknown.
            val knownVehicleTypes = HashSet<String>()
            knownVehicleTypes.add("bus")
            knownVehicleTypes.add("tramway")
            knownVehicleTypes.add("suburban")
            knownVehicleTypes.add("underground")
            knownVehicleTypes.add("minibus")
            knownVehicleTypes.add("trolleybus")
            knownVehicleTypes.add("ferry")
            knownVehicleTypes.add("water")

            for (transport in data.transports!!) {

                println("transport")
                print(transport.transports.first())
                println(transport.transports.first().thread.id)

                // Gets the first of the line's vehicle types that is in the set, or null.
                var vehicleType: String? = getVehicleType(transport, knownVehicleTypes);
                if (vehicleType != null) {
                    // Types that are in the set but have no case here, such as underground or
                    // trolleybus, fall through to the yellow default below.
                    when (vehicleType) {
                        "bus" -> {
                            println("BUS GREEN COLOR")
                            polylineMapObject.strokeColor = 0xff00ff00.toInt()
                            return
                        }
                        "tramway" -> {
                            polylineMapObject.strokeColor = 0xffff0000.toInt()
                            return
                        }
                        "suburban" -> {
                            println("PRIG CYAN COLOR")
                            polylineMapObject.strokeColor = 0xff0000ff.toInt()
                            return
                        }
                        "minibus" -> {
                            polylineMapObject.strokeColor = 0xffff00ff.toInt()
                            return
                        }
                        "water" -> {
                            polylineMapObject.strokeColor = 0xff444444.toInt()
                            return
                        }
                    }
                }
                // Reached for a null type or for a type without a case.
                polylineMapObject.strokeColor = 0xffffff00.toInt()
                return
            }
            polylineMapObject.strokeColor = 0xff0000ff.toInt()
        } else {
            polylineMapObject.strokeColor = 0xff000000.toInt()
        }
        polylineMapObject.strokeColor = 0xff000000.toInt()
    }

    /**
     * Scans the line's types in order, so for types [trolleybus, bus] it returns trolleybus.
     */
    private fun getVehicleType(transport: Transport, knownVehicleTypes: HashSet<String>): String? {
        for (type in transport.line.vehicleTypes) {
            if (knownVehicleTypes.contains(type)) {
                return type
            }
        }
        return null
    }

    /**
     * Shows the same short toast whatever kind of error the router reports.
     */
    override fun onMasstransitRoutesError(error: Error) {
        var errorMessage = "network error"

        if (error is RemoteError) {
        } else if (error is NetworkError) {
        }

        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
    }

    override fun onStop() {
        super.onStop()
        // Вызов onStop нужно передавать инстансам MapView и MapKit.
        mapView.onStop()
        MapKitFactory.getInstance().onStop()
    }

    override fun onStart() {
        super.onStart()
        // Вызов onStart нужно передавать инстансам MapView и MapKit.
        mapView.onStart()
        MapKitFactory.getInstance().onStart()
    }

    /**
     * Inflates options_menu, and the super call supplies the return value.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.options_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Any selected item, including the home arrow, goes back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

}
