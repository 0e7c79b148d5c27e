/*
 * Shows public-transport routes between an order's start and end stations on a Yandex map, and
 * lets the user pick one route variant to continue the order. showRoutes centres the camera,
 * places the A and B markers and asks the MasstransitRouter for routes. onMasstransitRoutes turns
 * each returned route into a list of transport legs and hands them to the presenter.
 * onSuccessLoadCityRoutes then fills the list adapter and calls drawRoutes, which looks up each
 * variant's Route by its index in massTransitRoutes. Both the mapObjects collection and
 * massTransitRoutes must therefore already be filled, by showRoutes and onMasstransitRoutes,
 * before drawRoutes runs.
 */
package ru.ixmedor.presentation.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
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
import com.yandex.mapkit.transport.masstransit.Section
import com.yandex.mapkit.transport.masstransit.SectionMetadata
import com.yandex.mapkit.transport.masstransit.Session
import com.yandex.mapkit.transport.masstransit.TimeOptions
import com.yandex.mapkit.transport.masstransit.TransitOptions
import com.yandex.mapkit.transport.masstransit.Transport
import com.yandex.runtime.Error
import com.yandex.runtime.ui_view.ViewProvider

import java.util.ArrayList
import java.util.HashSet

import kotlinx.android.synthetic.main.activity_im_route_constructor.*
import kotlinx.android.synthetic.main.map_marker_item.view.*

import ru.ixmedor.R
import ru.ixmedor.data.model.OrderInternalModel
import ru.ixmedor.data.repository.api.model.LatLonApiModel
import ru.ixmedor.data.repository.api.model.CityYandexRouteApiModel
import ru.ixmedor.data.repository.api.model.RouteMultiModalVariantApiModel
import ru.ixmedor.data.repository.api.model.TRANSPORT_TYPE
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.IMRouteConstructorPresenter
import ru.ixmedor.presentation.view.Extension.CityRouteAdapter
import ru.ixmedor.presentation.view.Extension.OnCityRouteClickListener

import unnamed.toArrayList

/**
 * Serves as the presenter's view, the router's result listener and the route list's click
 * listener, so every callback lands in this one activity.
 */
class IMRouteConstructorActivity : BaseActivity(), IMRouteConstructorPresenter.IMRouteConstructorPresenterView,
    Session.RouteListener, OnCityRouteClickListener {
    /**
     * Assigned only in showRoutes; the A and B markers, the polylines and the mid-route markers
     * all go into this one collection.
     */
    lateinit var mapObjects: MapObjectCollection
    lateinit var mtRouter: MasstransitRouter
    /**
     * Holds the pending request returned by requestRoutes for as long as the activity lives.
     */
    private var routeSession: Session? = null
    lateinit var presenter: IMRouteConstructorPresenter
    private lateinit var routesAdapter: CityRouteAdapter
    /**
     * Kept in the router's order, because drawRoutes reads it by
     * RouteMultiModalVariantApiModel.index.
     */
    var massTransitRoutes: List<Route> = ArrayList()
    var routeVariants: ArrayList<RouteMultiModalVariantApiModel> = arrayListOf()

    companion object{
        const val KEY_ORDER = "order"
        // Starts the activity itself and also returns the intent, so callers must not start it a
        // second time.
        fun newInstance(context: Context, order: OrderInternalModel): Intent {
            val intent = Intent(context, IMRouteConstructorActivity::class.java)
            intent.putExtra(KEY_ORDER, order)
            context.startActivity(intent)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MapKit and the transport module are set up before setContentView inflates the layout
        // that contains mapView.
        MapKitFactory.initialize(this)
        TransportFactory.initialize(this)
        setContentView(R.layout.activity_im_route_constructor)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        title = "Маршрут"

        presenter = IMRouteConstructorPresenter(this)
        // Throws if the activity was started without KEY_ORDER; newInstance always puts it.
        val order = intent.extras!!.getParcelable<Parcelable>(KEY_ORDER)

        presenter.order = order!! as OrderInternalModel

        // The zoom buttons keep the current target and change the zoom by one step, for example
        // from 12 to 13, through navigateCamera.
        findViewById<AppCompatButton>(R.id.zoomInButton).setOnClickListener {
            val prevPosition = mapView.map.cameraPosition.target
            navigateCamera(prevPosition.latitude, prevPosition.longitude, mapView.map.cameraPosition.zoom + 1F)
        }

        findViewById<AppCompatButton>(R.id.zoomOutButton).setOnClickListener {
            val prevPosition = mapView.map.cameraPosition.target
            navigateCamera(prevPosition.latitude, prevPosition.longitude, mapView.map.cameraPosition.zoom - 1F)
        }

        findViewById<ImageButton>(R.id.routeListButton).setOnClickListener {
            layRoutes.visibility = View.VISIBLE
        }

        findViewById<FloatingActionButton>(R.id.hideRouteListButton).setOnClickListener {
            layRoutes.visibility = View.GONE
        }

        LinearLayoutManager(this).apply {
            orientation = RecyclerView.VERTICAL
            recyclerRoutes.layoutManager = this
        }

        // The adapter starts with the presenter's list; onSuccessLoadCityRoutes later assigns the
        // loaded list to it again.
        routesAdapter = CityRouteAdapter(this, presenter.routeVariants, this)
        recyclerRoutes.adapter = routesAdapter

        presenter.getStationInfo()
    }

    /**
     * Handles the toolbar's up arrow as a back press before deferring to the default handling.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Moves over half a second and resets azimuth and tilt to 0. The zoom defaults to the current
     * zoom, so only the target changes.
     */
    fun navigateCamera(lat: Double, lon: Double, zoom: Float = mapView.map.cameraPosition.zoom) {
        mapView.map.move(
            CameraPosition(Point(lat, lon),
                zoom, 0f, 0f),
            Animation(Animation.Type.SMOOTH, 0.5f),null)
    }

    /**
     * All station coordinates are force-unwrapped, so the order must carry both stations with a
     * latitude and a longitude.
     */
    override fun showRoutes() {
        val order = presenter.order
        val startMetro = order.startSamaraStation!!
        val finishMetro = order.endSamaraStation!!
        // Zoom 12 is fixed, whatever the distance between the two stations.
        mapView.map.move(
            CameraPosition(getCenter(Point(startMetro.lat!!, startMetro.lon!!),
                Point(finishMetro.lat!!, finishMetro.lon!!)),
                12F, 0f, 0f),
            Animation(Animation.Type.SMOOTH, 0.5f),null)
        // Every call adds a new collection to the map and points mapObjects at it.
        mapObjects = mapView.map.mapObjects.addCollection()
        val points = arrayListOf(
            RequestPoint(
                Point(startMetro.lat!!, startMetro.lon!!),
                RequestPointType.WAYPOINT, null
            ),
            RequestPoint(
                Point(finishMetro.lat!!, finishMetro.lon!!),
                RequestPointType.WAYPOINT, null)
        )
        // A marks the start station and B the finish station, in the same order as the request
        // points.
        mapObjects.addPlacemark(points.first().point, getStartPrivoder("A"))

        mapObjects.addPlacemark(points.last().point, getFinishPrivoder("B"))
        // The bit flags for the underground, tram, bus, minibus and trolleybus types are combined
        // with OR.
        val vehicleOptions = FilterVehicleTypes.UNDERGROUND.value or
                FilterVehicleTypes.TRAMWAY.value or
                FilterVehicleTypes.BUS.value or
                FilterVehicleTypes.MINIBUS.value or
                FilterVehicleTypes.TROLLEYBUS.value

        val timeOptions = TimeOptions()
        // The router takes the types to avoid: every type but those above.
        val transitOptions = TransitOptions(FilterVehicleTypes.values().sumOf { it.value } xor vehicleOptions, timeOptions)

        mtRouter = TransportFactory.getInstance().createMasstransitRouter()
        // Passing this makes the reply arrive in onMasstransitRoutes, or in
        // onMasstransitRoutesError on failure.
        routeSession = mtRouter.requestRoutes(points, transitOptions, this)
    }

    /**
     * Shows the list button only once variants exist, and redraws the map from the freshly loaded
     * variants.
     */
    override fun onSuccessLoadCityRoutes() {
        findViewById<ImageButton>(R.id.routeListButton).visibility = View.VISIBLE

        // The field shares the presenter's list, so drawRoutes sees the same variants as the
        // adapter.
        routeVariants = presenter.routeVariants
        routesAdapter.items = presenter.routeVariants
        routesAdapter.notifyDataSetChanged()

        drawRoutes()
    }

    override fun onFailLoadCityRoutes() {
        showMessage("Ошибка загрузки маршрутов")
    }

    override fun showProgress() {
        layLoading.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        layLoading.visibility = View.GONE
    }

    /**
     * The cast is unchecked; it holds only as long as IMRouteConstructorPresenter extends
     * BasicPresenter for a BasicView type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BasicPresenter<BasicView> {
        return presenter as BasicPresenter<BasicView>
    }

    /**
     * Takes the plain mean of the coordinates; for example, (53.2, 50.1) and (53.4, 50.3) give
     * (53.3, 50.2).
     */
    private fun getCenter(start: Point, end: Point): Point {
        val lat = (start.latitude + end.latitude)/2
        val lon = (start.longitude + end.longitude)/2
        return Point(lat, lon)
    }

    /**
     * Inflates a fresh marker view for each call and shows only the text label, such as "A".
     */
    fun getStartPrivoder(text: String) :ViewProvider{
        val view = layoutInflater.inflate(R.layout.map_marker_item, null)
        view.labelPoint.visibility = View.VISIBLE
        view.labelPoint.text = text
        return ViewProvider(view)
    }

    /**
     * Hides the pin and shows the layout that matches type. An unknown type leaves every layout in
     * its default state, and "walk" ignores text.
     */
    private fun getMidProvider(text: String, type: String): ViewProvider {
        val view = layoutInflater.inflate(R.layout.map_marker_item, null)
        view.marker.visibility = View.GONE
        when(type){
            "walk" ->{ view.walkLayout.visibility = View.VISIBLE }

            "bus" ->{
                view.busLayout.visibility = View.VISIBLE
                // A non-blank text gets the number sign, so "12" becomes "№12", and blank text
                // gives an empty label.
                view.busLayout.busLabel.text = if (text.isBlank()) "" else "№$text"
            }
            "suburban" ->{
                view.suburbanLayout.visibility = View.VISIBLE
                view.suburbanLayout.suburbanLabel.text = if (text.isBlank()) "" else "№$text"
            }
            "tramway" ->{
                view.tramwayLayout.visibility = View.VISIBLE
                view.tramwayLayout.tramwayLabel.text = if (text.isBlank()) "" else "№$text"
            }
            "minibus" ->{
                view.minibusLayout.visibility = View.VISIBLE
                view.minibusLayout.minibusLabel.text = if (text.isBlank()) "" else "№$text"
            }
            "water" ->{
                view.waterLayout.visibility = View.VISIBLE
                view.waterLayout.waterLabel.text = if (text.isBlank()) "" else "№$text"
            }
            "trolleybus" ->{
                view.trolleybusLayout.visibility = View.VISIBLE
                view.trolleybusLayout.trolleybusLabel.text = if (text.isBlank()) "" else "№$text"
            }
            "ferry" ->{
                view.ferryLayout.visibility = View.VISIBLE
                view.ferryLayout.ferryLabel.text = if (text.isBlank()) "" else "№$text"
            }
            "underground" ->{
                view.undergroundLayout.visibility = View.VISIBLE
                view.undergroundLayout.undergroudLabel.text = if (text.isBlank()) "" else "№$text"
            }
        }
        return ViewProvider(view)
    }

    /**
     * Has the same body as getStartPrivoder; only the label passed in differs.
     */
    fun getFinishPrivoder(text: String) :ViewProvider{
        val view = layoutInflater.inflate(R.layout.map_marker_item, null)
        view.labelPoint.visibility = View.VISIBLE
        view.labelPoint.text = text
        return ViewProvider(view)
    }

    /**
     * Builds one list of legs per route, keeping the routes' order, so the outer index matches
     * massTransitRoutes.
     */
    override fun onMasstransitRoutes(routes: MutableList<Route>) {
        massTransitRoutes = routes
        val routeObjects = arrayListOf<ArrayList<CityYandexRouteApiModel>>()
        for (route in routes) {
            val yandexRoutes = arrayListOf<CityYandexRouteApiModel>()
            val sections = route.sections
            for (section in sections) {
                // Walking sections carry no transports and are left out of the legs sent to the
                // presenter.
                if (section.metadata.data.transports==null)continue
                // A section with transports needs at least one stop and at least one transport, or
                // first() throws.
                val firstStop = section.stops.first()
                val lastStop = section.stops.last()
                val transports = section.metadata.data.transports!!
                // Only the first vehicle type of the first transport decides the leg's type, even
                // when several lines serve the section.
                val vehicleType = transports.map { it.line.vehicleTypes }.first().first()
                val city = TransportCity.from(vehicleType)
                // Collects the names of every line that can serve this leg, for example two bus
                // numbers for one stretch.
                val names = transports.map { it.line.name }.toArrayList()
                yandexRoutes.add(CityYandexRouteApiModel(names, city.type,
                    LatLonApiModel(firstStop.position.latitude, firstStop.position.longitude),
                    LatLonApiModel(lastStop.position.latitude, lastStop.position.longitude)))
            }
            routeObjects.add(yandexRoutes)
        }
        // The presenter gets one list of legs for each route; a route made only of walking
        // sections gives an empty list.
        presenter.getRouteVariants(routeObjects)
    }

    fun drawRoutes(){
        // clearMap needs mapObjects, which showRoutes assigns. Calling this before showRoutes
        // throws. Clearing also removes the A and B markers, because they share this collection,
        // so they are placed again here.
        clearMap()
        val order = presenter.order
        mapObjects.addPlacemark(Point(order.startSamaraStation!!.lat!!, order.startSamaraStation!!.lon!!), getStartPrivoder("A"))
        mapObjects.addPlacemark(Point(order.endSamaraStation!!.lat!!, order.endSamaraStation!!.lon!!), getFinishPrivoder("B"))
        // Each variant draws the sections of the route it points to, so the polylines of several
        // variants pile up on one map.
        for (cityRoute in routeVariants){
            val route = massTransitRoutes[cityRoute.index]
            val sections = route.sections
            val masstransitSections = ArrayList<Section>()

            // Transport sections are the ones with at least one transport and no walking via
            // points. Sections that have both, or neither, are not drawn.
            for (section in sections) {
                if (section.metadata.data.transports?.isNotEmpty() == true && section.metadata.data.walk?.viaPoints==null) {
                    masstransitSections.add(section)
                }
            }

            for (section in sections) {
                if (section.metadata.data.transports?.isNotEmpty() != true && section.metadata.data.walk?.viaPoints!=null) {
                    // The marker sits at the route point where the section's first segment begins.
                    val point = route.geometry.points[section.geometry.begin.segmentIndex]
                    val sectionData = section.metadata.data
                    val subpolyline = SubpolylineHelper.subpolyline(route.geometry, section.geometry)
                    drawSection(sectionData, subpolyline)
                    mapObjects.addPlacemark(point, getMidProvider("", "walk"))
                }
            }

            // count is the position among transport sections only, so it pairs the n-th ride with
            // the variant's n-th entry in routeVariants.
            for ((count, section) in masstransitSections.withIndex()) {
                val point = route.geometry.points[section.geometry.begin.segmentIndex]
                // The RequestPoint only wraps the point, which is read back at once for the
                // placemark.
                val requestPoint = RequestPoint(point, RequestPointType.WAYPOINT, null)
                val sectionData = section.metadata.data
                val subpolyline = SubpolylineHelper.subpolyline(route.geometry, section.geometry)
                drawSection(sectionData, subpolyline)
                // Lines are joined with ", ", so ["12", "45"] gives "12, 45", shown as "№12, 45".
                // Once the variant runs out of entries, the text is empty.
                val text = if (count<cityRoute.routeVariants.size) cityRoute.routeVariants[count].routeList.joinToString(", ") else ""
                // The marker type is the first vehicle type of the first transport; a non-null
                // result is required here.
                mapObjects.addPlacemark(requestPoint.point,
                   getMidProvider(text, section.metadata.data.transports?.first()?.line?.vehicleTypes?.first()!!))
            }

        }

    }

    /**
     * Removes every object in the current collection, including the A and B markers.
     */
    private fun clearMap() {
        mapObjects.clear()
    }

    /**
     * Draws one section as a 3-pixel polyline, placed above other objects by its z-index, and
     * colours it by the section's transport.
     */
    private fun drawSection(
        sectionData: SectionMetadata.SectionData,
        geometry: Polyline
    ) {
        val mapPolyline = mapObjects.addPolyline(geometry)
        mapPolyline.zIndex = 255F
        mapPolyline.dashOffset = 0.02F
        mapPolyline.strokeWidth = 3f
        // Sections without transports are walking sections and are drawn in gray.
        if (sectionData.transports != null){
            // One styled line is enough for the fixed colour here, which wins over the per-type
            // colours below.
            for (t in sectionData.transports!!) {
                if (t.line.style != null) {
                    mapPolyline.strokeColor = -0x1000000
                    return
                }

            }
            // Цвет линии берётся по первому транспорту секции
            for (t in sectionData.transports!!) {
                // Only bus, tramway, suburban, minibus and water have their own colour.
                // Underground, trolleybus, ferry and unrecognised types fall back to the bus
                // colour.
                getVehicleType(t, knownVehicleTypes())?.let {
                  when(it){
                      "bus" -> { mapPolyline.strokeColor = resources.getColor(R.color.bus_map_marker); return }
                      "tramway" -> { mapPolyline.strokeColor = resources.getColor(R.color.tramway_map_marker); return }
                      "suburban" -> { mapPolyline.strokeColor = resources.getColor(R.color.suburban_map_marker); return }
                      "minibus" -> { mapPolyline.strokeColor = resources.getColor(R.color.minibus_map_marker); return }
                      "water" -> { mapPolyline.strokeColor = resources.getColor(R.color.water_map_marker); return }
                      else -> {}
                  }
                }
                // This statement is reached when the type is null or has no colour of its own.
                // With an empty transports list, no colour is set at all.
                mapPolyline.strokeColor = resources.getColor(R.color.bus_map_marker)
                return
            }
        }else {
            mapPolyline.strokeColor = Color.GRAY
        }
        }

    /**
     * Returns the first of the line's vehicle types that appears in the set, in the line's own
     * order, or null when none appears.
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
     * Builds a new set of eight type names on each call; "walk" is not among them.
     */
    private fun knownVehicleTypes(): HashSet<String> {
        val result = HashSet<String>()
        result.add("bus")
        result.add("tramway")
        result.add("suburban")
        result.add("underground")
        result.add("minibus")
        result.add("trolleybus")
        result.add("ferry")
        result.add("water")

        return result
    }

    /**
     * A failed route request shows a short toast and leaves the map as it is.
     */
    override fun onMasstransitRoutesError(error: Error) {
        Toast.makeText(this, "network error", Toast.LENGTH_SHORT).show()
    }

    /**
     * The map view and MapKit receive the stop and start events that the map needs, right after
     * the activity's own handling.
     */
    override fun onStop() {
        super.onStop()
        mapView.onStop()
        MapKitFactory.getInstance().onStop()
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
        MapKitFactory.getInstance().onStart()
    }

    /**
     * Saves the chosen variant's legs into the order and passes the order to the next screen.
     * TariffActivity opens when any trip leg has TRANSPORT_TYPE.AVIA; otherwise
     * InputPassengerActivity opens.
     */
    override fun onItemClicked(mmRoute: RouteMultiModalVariantApiModel) {
        presenter.order.routeVariants = mmRoute.routeVariants
        // A single matching leg is enough to switch to TariffActivity.
        if (presenter.order.trip.any { it.transportType == TRANSPORT_TYPE.AVIA.type })
            TariffActivity.newInstance(this, presenter.order)
        else
            InputPassengerActivity.newInstance(this, presenter.order)
    }

    /**
     * Behaves exactly like onItemClicked, so a tap on the item and a tap on its button lead to the
     * same screen.
     */
    override fun onButtonClicked(mmRoute: RouteMultiModalVariantApiModel) {
        presenter.order.routeVariants = mmRoute.routeVariants
        if (presenter.order.trip.any { it.transportType == TRANSPORT_TYPE.AVIA.type })
            TariffActivity.newInstance(this, presenter.order)
        else
            InputPassengerActivity.newInstance(this, presenter.order)
    }
}
