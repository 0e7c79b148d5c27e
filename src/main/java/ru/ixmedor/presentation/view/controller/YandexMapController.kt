/*
 * Drives a Yandex MapKit map for a city transit screen. It tracks the user's location after a
 * permission request, shows place markers, requests mass-transit routes between two addresses, and
 * draws the chosen variants as colored lines with stop markers. Routes arrive in
 * onMasstransitRoutes, which reduces them to per-variant lists for mapListener; drawRoutes later
 * reads massTransitRoutes by the index of each entry the caller put in routeVariants. Vehicle
 * positions are polled every 15 seconds through mapListener.getMapTransport and come back into
 * drawMapTransport, which animates the markers. onMapReady must run before any drawing, because it
 * creates the collections and the location layer.
 */
package ru.ixmedor.presentation.view.controller

import android.Manifest
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PointF
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.firebase.analytics.FirebaseAnalytics
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yandex.mapkit.Animation
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.RequestPoint
import com.yandex.mapkit.RequestPointType
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.geometry.SubpolylineHelper
import com.yandex.mapkit.layers.GeoObjectTapEvent
import com.yandex.mapkit.layers.GeoObjectTapListener
import com.yandex.mapkit.layers.ObjectEvent
import com.yandex.mapkit.location.LocationManager
import com.yandex.mapkit.logo.Alignment
import com.yandex.mapkit.logo.HorizontalAlignment
import com.yandex.mapkit.logo.VerticalAlignment
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapObjectCollection
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.mapview.MapView
import com.yandex.mapkit.transport.TransportFactory
import com.yandex.mapkit.transport.masstransit.FilterVehicleTypes
import com.yandex.mapkit.transport.masstransit.MasstransitRouter
import com.yandex.mapkit.transport.masstransit.Route
import com.yandex.mapkit.transport.masstransit.SectionMetadata
import com.yandex.mapkit.transport.masstransit.Session
import com.yandex.mapkit.transport.masstransit.TimeOptions
import com.yandex.mapkit.transport.masstransit.TransitOptions
import com.yandex.mapkit.transport.masstransit.Transport
import com.yandex.mapkit.user_location.UserLocationLayer
import com.yandex.mapkit.user_location.UserLocationObjectListener
import com.yandex.mapkit.user_location.UserLocationView
import com.yandex.metrica.YandexMetrica
import com.yandex.runtime.image.ImageProvider
import com.yandex.runtime.network.NetworkError
import com.yandex.runtime.network.RemoteError
import com.yandex.runtime.ui_view.ViewProvider

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.AddressApiModel
import ru.ixmedor.data.repository.api.model.CityYandexRouteApiModel
import ru.ixmedor.data.repository.api.model.LatLonApiModel
import ru.ixmedor.data.repository.api.model.MapTransportApiModel
import ru.ixmedor.data.repository.api.model.RouteMultiModalVariantApiModel
import ru.ixmedor.presentation.view.CityFragment
import ru.ixmedor.presentation.view.TransportCity

import unnamed.toArrayList

/**
 * Serves as the map's tap, route, location, user-location-object and camera listener at once. The
 * fragment is held weakly, so each use goes through fragment.get() and is skipped when the
 * fragment is gone.
 */
class YandexMapController(private val mapView: MapView,
                          private val mapListener: MapListener,
                          private val layoutInflater: LayoutInflater,
                          private val resources: Resources,
                          private val fragment: WeakReference<CityFragment>
) : GeoObjectTapListener, Session.RouteListener, LocationListener,
 UserLocationObjectListener, CameraListener {

    /**
     * Set only by cameraUserPosition, and only when the location layer has a camera position;
     * otherwise it keeps its previous value, starting at null.
     */
    var userLocationPoint: Point? = null

    /**
     * Turned on by getUserLocation once permission is granted. A finished camera move while it is
     * on anchors the location layer, and setAnchor and onObjectAdded turn it off again.
     */
    private var followUserLocation: Boolean = false

    /**
     * All three are created by setUp; any drawing call before onMapReady throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var routeCollection: MapObjectCollection
    private lateinit var transportCollection: MapObjectCollection
    private lateinit var markerCollection: MapObjectCollection

    /**
     * Holds the router's last answer. routeVariants is filled from outside, and each entry's index
     * must point into this list because drawRoutes reads massTransitRoutes[r.index].
     */
    var massTransitRoutes = arrayListOf<Route>()
    var routeVariants = arrayListOf<RouteMultiModalVariantApiModel>()
    /**
     * A new router is created for each search; routeSession keeps a reference to the running
     * request.
     */
    private lateinit var mtRouter: MasstransitRouter
    private var routeSession: Session? = null
    /**
     * Each vehicle placemark in transportCollection, with its MapTransportApiModel stored in
     * userData; drawMapTransport matches updates against this list.
     */
    var transportPlaceMarks = arrayListOf<PlacemarkMapObject>()
    /**
     * disposeBag holds the permission request and the marker animations, while pollingBag holds
     * only the polling timers. This split lets drawRoutes and clearMap stop polling without
     * cutting animations short.
     */
    var disposeBag = CompositeDisposable()
    private val pollingBag = CompositeDisposable()
    /**
     * Milliseconds between animation frames, also a factor in the step count in generateRoute.
     */
    val durationDraw = 10L
    /**
     * Distance in metres that scales the step count in generateRoute.
     */
    val maxRange = 2000.0
    private lateinit var locationManager: LocationManager
    /**
     * Becomes true only after checkPermission sees a grant.
     */
    private var permissionLocation = false
    private lateinit var userLocationLayer: UserLocationLayer


    /**
     * clear() cancels the subscriptions but keeps both bags usable, so onResume can add new timers
     * to pollingBag afterwards.
     */
    fun onPause() {
        disposeBag.clear()
        pollingBag.clear()
    }

    /**
     * Restarts polling only when vehicles were drawn and variants exist, with one 15-second timer
     * per variant.
     */
    fun onResume() {
        if (transportPlaceMarks.isNotEmpty() && routeVariants.isNotEmpty()) {
            routeVariants.forEach {
                // Flattens the krIds of all sub-variants into one list, treating null as empty;
                // for example, [1, 2] and null give [1, 2].
                val vars = ArrayList(it.routeVariants.map { it.krIds ?: arrayListOf() }).flatten()
                subscribeOnUpdateMapTransport(vars.toArrayList())
            }
        }
    }

    /**
     * Creates the three collections shared by the drawing methods and starts the map view. It is
     * called from onMapReady.
     */
    private fun setUp() {
        routeCollection = mapView.map.mapObjects.addCollection()
        transportCollection = mapView.map.mapObjects.addCollection()
        markerCollection = mapView.map.mapObjects.addCollection()
        mapView.onStart()

    }

    /**
     * The zoom defaults to the current one, so only the target changes; tilt and azimuth are reset
     * to 0.
     */
    fun navigateCamera(lat: Double, lon: Double, zoom: Float = mapView.map.cameraPosition.zoom) {
        mapView.map.move(
                CameraPosition(Point(lat, lon), zoom, 0.0f, 0.0f),
                Animation(Animation.Type.SMOOTH, 0.5f),
                null)
    }

    /**
     * Sets up the location layer and listeners first, then setUp. getUserLocation then either
     * centers the camera or asks for permission.
     */
    fun onMapReady() {
        val alignment = Alignment(HorizontalAlignment.RIGHT, VerticalAlignment.BOTTOM)
        locationManager = MapKitFactory.getInstance().createLocationManager()
        userLocationLayer = MapKitFactory.getInstance().createUserLocationLayer(mapView.mapWindow)
        userLocationLayer.isVisible = true
        userLocationLayer.isHeadingEnabled = true
        userLocationLayer.setObjectListener(this)
        mapView.map.addCameraListener(this)
        mapView.map.logo.setAlignment(alignment)
        mapView.map.addTapListener(this)
        mapView.map.addTapListener(GeoObjectTapListener { true })
        setUp()
        getUserLocation()
    }

    override fun onObjectTap(geoObjectTapEvent: GeoObjectTapEvent): Boolean {
        // Takes the point of the tapped object's first geometry. A geometry that is not a point
        // is consumed without notifying the listener.
        val geometry = geoObjectTapEvent.geoObject.geometry.first().point ?: return true
        mapListener.onTap(geometry)
        return true
    }

    /**
     * Plain average of the coordinates, not a geodesic midpoint: (53, 50) and (55, 52) give (54,
     * 51).
     */
    private fun getCenter(point1: Point, point2: Point): Point {
        val latitude = (point1.latitude + point2.latitude) / 2
        val longitude = (point1.longitude + point2.longitude) / 2
        return Point(latitude, longitude)
    }

    /**
     * Shares the marker layout with the start and finish providers, but hides the label that those
     * two fill with "A" and "B".
     */
    private fun getPlaceProvider(): ViewProvider {
        val view = layoutInflater.inflate(R.layout.map_marker_item, null)
        view.findViewById<TextView>(R.id.labelPoint).visibility = View.GONE
        return ViewProvider(view)
    }


    private fun getStartProvider(): ViewProvider {
        val view = layoutInflater.inflate(R.layout.map_marker_item, null)
        view.findViewById<TextView>(R.id.labelPoint).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.labelPoint).text = "A"
        return ViewProvider(view)
    }

    /**
     * Without permission it asks for it. A grant calls back into this method, which then takes the
     * first branch.
     */
    fun getUserLocation() {
        if (permissionLocation) {
            followUserLocation = true
            cameraUserPosition()
        } else {
            checkPermission()
        }
    }


    /**
     * requestEach emits one result per requested permission. A grant logs an event and retries. A
     * refusal that may still show a rationale resets the anchor and shows a message. Any other
     * refusal shows a different message. The subscription lives in disposeBag, so onPause cancels
     * it.
     */
    private fun checkPermission() {
        fragment.get()?.let { fr ->
            val disposable = RxPermissions(fr)
                    .requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe({ permission ->
                        when {
                            permission.granted -> {
                                logEvent("accept_location")
                                permissionLocation = true
                                getUserLocation()
                            }
                            permission.shouldShowRequestPermissionRationale -> {
                                noAnchor()
                                fragment.get()?.showMessage("Недостаточно прав")
                            }
                            else -> {
                                showNoStoragePermissionSnackbar()
                            }
                        }
                    }, {
                        it.printStackTrace()
                    })

            disposeBag.add(disposable)
        }
    }

    /**
     * Sends the same event name to Firebase Analytics and AppMetrica; params reach only Firebase.
     */
    fun logEvent(name: String, params: Bundle? = null) {
        try {
            FirebaseAnalytics.getInstance(fragment.get()!!.context!!).logEvent(name, params)
            YandexMetrica.reportEvent(name)
        } catch (error: Error) {
            error.printStackTrace()
        }

    }

    private fun showNoStoragePermissionSnackbar() {
        fragment.get()?.let { fr ->
            fr.showMessage("Вы запретили приложению использовать ваше местоположение")
        }
    }

    private fun cameraUserPosition() {
        // The zoom is raised to at least 14: a current zoom of 11 becomes 14, while 16 stays 16.
        val zoom = if (mapView.map.cameraPosition.zoom < 14f) 14f else mapView.map.cameraPosition.zoom
        // Uses the location layer's camera target when one exists and records it in
        // userLocationPoint. Otherwise it moves to a fixed point and leaves userLocationPoint
        // unchanged.
        if (userLocationLayer.cameraPosition() != null) {
            mapView.map.move(
                CameraPosition(userLocationLayer.cameraPosition()!!.target, zoom, 0.0f, 0.0f),
                Animation(Animation.Type.SMOOTH, 0.5f),
                null
            )
            userLocationPoint = userLocationLayer.cameraPosition()!!.target

        } else {
            mapView.map.move(
                    CameraPosition(Point(53.20105882812966, 50.16586019325505), zoom, 0.0f, 0.0f),
                    Animation(Animation.Type.SMOOTH, 0.5f),
                    null)
        }
    }

    /**
     * Icon and number color come from the TransportCity type. The background is rotated by 90
     * minus the direction: 90 gives 0 and 0 gives 90.
     */
    private fun getTransportProvider(number: String, direction: Float, type: TransportCity): ViewProvider {
        val view = layoutInflater.inflate(R.layout.transport_marker_provider, null)
        view.findViewById<ImageView>(R.id.transportIcon).setImageResource(type.icon)
        view.findViewById<TextView>(R.id.numberTextView).setTextColor(resources.getColor(type.strokeColor))
        view.findViewById<ImageView>(R.id.markerBg).rotation = 90f - direction
        // A blank number gives an empty label; otherwise a "№" prefix is added, so "12" becomes
        // "№12".
        view.findViewById<TextView>(R.id.numberTextView).text = if (number.isBlank()) "" else "№$number"
        return ViewProvider(view)
    }


    /**
     * Hides the pin and shows the layout matching the type; "walk" has no label. A type outside
     * these branches only hides the pin.
     */
    private fun getMidProvider(number: String = "", type: String): ViewProvider {
        val view = layoutInflater.inflate(R.layout.map_marker_item, null)
        view.findViewById<ImageView>(R.id.marker).visibility = View.GONE
        when (type) {
            "walk" -> {
                view.findViewById<LinearLayout>(R.id.walkLayout).visibility = View.VISIBLE
            }
            "trolleybus" -> {
                view.findViewById<LinearLayout>(R.id.trolleybusLayout).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.trolleybusLayout).findViewById<TextView>(R.id.trolleybusLabel)
                        .text = if (number.isBlank()) "" else "№$number"
            }
            "water" -> {
                view.findViewById<LinearLayout>(R.id.waterLayout).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.waterLayout).findViewById<TextView>(R.id.waterLabel)
                        .text = if (number.isBlank()) "" else "№$number"
            }
            "tramway" -> {
                view.findViewById<LinearLayout>(R.id.tramwayLayout).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.tramwayLayout).findViewById<TextView>(R.id.tramwayLabel)
                        .text = if (number.isBlank()) "" else "№$number"
            }
            "minibus" -> {
                view.findViewById<LinearLayout>(R.id.minibusLayout).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.minibusLayout).findViewById<TextView>(R.id.minibusLabel)
                        .text = if (number.isBlank()) "" else "№$number"
            }
            "bus" -> {
                view.findViewById<LinearLayout>(R.id.busLayout).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.busLayout).findViewById<TextView>(R.id.busLabel)
                        .text = if (number.isBlank()) "" else "№$number"
            }
            "suburban" -> {
                view.findViewById<LinearLayout>(R.id.suburbanLayout).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.suburbanLayout).findViewById<TextView>(R.id.suburbanLabel)
                        .text = if (number.isBlank()) "" else "№$number"
            }
            "underground" -> {
                view.findViewById<LinearLayout>(R.id.undergroundLayout).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.undergroundLayout).findViewById<TextView>(R.id.undergroudLabel)
                        .text = if (number.isBlank()) "" else "№$number"
            }
            "ferry" -> {
                view.findViewById<LinearLayout>(R.id.ferryLayout).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.ferryLayout).findViewById<TextView>(R.id.ferryLabel)
                        .text = if (number.isBlank()) "" else "№$number"
            }
        }
        return ViewProvider(view)
    }

    private fun getFinishProvider(): ViewProvider {
        val view = layoutInflater.inflate(R.layout.map_marker_item, null)
        view.findViewById<TextView>(R.id.labelPoint).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.labelPoint).text = "B"
        return ViewProvider(view)
    }


    //points
    fun showPlace(point: Point) {
        // Keeps at most one place marker: it clears the previous one, flies to zoom 15.5 over one
        // second, then adds the new marker.
        markerCollection.clear()
        mapView.map.move(CameraPosition(point, 15.5f, 0.0f, 0.0f), Animation(Animation.Type.SMOOTH, 1F), null)
        markerCollection.addPlacemark(point, getPlaceProvider())
    }

    fun hidePlaces() {
        markerCollection.clear()
    }

    /**
     * Both addresses must have a placePoint, or the !! throws. The answer arrives asynchronously
     * in onMasstransitRoutes or onMasstransitRoutesError on this object.
     */
    fun searchYandexRoute(st1: AddressApiModel, st2: AddressApiModel) {
        routeCollection.clear()
        mapView.map.move(CameraPosition(getCenter(st1.placePoint!!, st2.placePoint!!), 12f, 0.0f, 0.0f),
                Animation(Animation.Type.SMOOTH, 0.5f), null)
        val requestPoints = ArrayList<RequestPoint>()
        requestPoints.add(RequestPoint(st1.placePoint!!, RequestPointType.WAYPOINT, null))
        requestPoints.add(RequestPoint(st2.placePoint!!, RequestPointType.WAYPOINT, null))
        // Adds the two FilterVehicleTypes values into one bitmask, passed with default
        // TimeOptions.
        val transitOptions = TransitOptions(FilterVehicleTypes.UNDERGROUND.value + FilterVehicleTypes.SUBURBAN.value, TimeOptions())
        mtRouter = TransportFactory.getInstance().createMasstransitRouter()
        routeSession = mtRouter.requestRoutes(requestPoints, transitOptions, this)
    }

    /**
     * Keeps only the sections that have transports and turns each into one entry built from its
     * first and last stop and every transport's line name. Walk, bus, walk, tram gives two
     * entries. A route with no transit gives an empty list, which is still added so result indices
     * line up with massTransitRoutes.
     */
    override fun onMasstransitRoutes(routes: MutableList<Route>) {
        massTransitRoutes = routes.toArrayList()
        val result = ArrayList<ArrayList<CityYandexRouteApiModel>>()
        routes.forEach { route ->
            val variantRoute = ArrayList<CityYandexRouteApiModel>()
            route.sections.forEach { routeSection ->
                if (routeSection.metadata.data.transports != null) {
                    val startStop = routeSection.stops.first()
                    val endStop = routeSection.stops.last()
                    // The type comes from the first vehicle type of the first transport in the
                    // section.
                    val type = TransportCity.from(routeSection.metadata.data.transports!!.map { transport -> transport.line.vehicleTypes }.first().first())
                    val name = routeSection.metadata.data.transports!!.map { transport -> transport.line.name }.toArrayList()
                    variantRoute.add(
                            CityYandexRouteApiModel(name,
                                    type.type,
                                    LatLonApiModel(startStop.position.latitude, startStop.position.longitude),
                                    LatLonApiModel(endStop.position.latitude, endStop.position.longitude)
                            ))
                }
            }
            result.add(variantRoute)
        }
        mapListener.getRouteVariants(result)

    }

    /**
     * Finds the first variant group containing krId in any sub-variant, then the first such
     * sub-variant in it, and returns its transportType; it falls back to 1.
     */
    private fun getTransportType(krId: Long): Int {
        return routeVariants.firstOrNull { m -> m.routeVariants?.any { it.krIds?.contains(krId) == true } == true }
                ?.routeVariants?.firstOrNull { it.krIds?.contains(krId) == true }?.transportType ?: 1
    }

    /**
     * Vehicles are matched on both hullNo and KR_ID. A known vehicle gets a rebuilt view and moves
     * smoothly; a new one is placed directly with its data in userData. Vehicles missing from an
     * update stay on the map.
     */
    fun drawMapTransport(mapTransport: ArrayList<MapTransportApiModel>) {
        mapTransport.forEach { newTransport ->
            val transportType = TransportCity.from(getTransportType(newTransport.KR_ID))
            val placeMark = transportPlaceMarks.firstOrNull {
                val oldTransport = it.userData as MapTransportApiModel
                oldTransport.hullNo == newTransport.hullNo && oldTransport.KR_ID == newTransport.KR_ID
            }
            if (placeMark != null) {
                placeMark.setView(getTransportProvider(newTransport.number, newTransport.direction.toFloat(), transportType))
                // Only the scale is set, at 0.3 of the view size.
                placeMark.setIconStyle(IconStyle(null, null, null, null, null, 0.3f, null))
                // userData is not replaced here, so it keeps the first model seen; matching still
                // works because hullNo and KR_ID do not change.
                showLinearRoute(placeMark, newTransport)
            } else {
                val mapObject = transportCollection.addPlacemark(Point(newTransport.latitude, newTransport.longitude),
                        getTransportProvider(newTransport.number, newTransport.direction.toFloat(), transportType))
                mapObject.setIconStyle(IconStyle(null, null, null, null, null, 0.3f, null))
                mapObject.userData = newTransport
                transportPlaceMarks.add(mapObject)
            }
        }

    }

    /**
     * zipWith pairs each point with one 10 ms tick, so the marker advances one point per tick on
     * the main thread. The move lasts steps × 10 ms. Because it sits in disposeBag, onPause can
     * stop the marker part-way.
     */
    private fun showLinearRoute(placeMark: PlacemarkMapObject, newTransport: MapTransportApiModel) {
        val oldPosition = placeMark.geometry
        val coordinates = generateRoute(oldPosition, Point(newTransport.latitude, newTransport.longitude))
        val routeObservable = Observable.interval(durationDraw, TimeUnit.MILLISECONDS)
        val itemsObservable = Observable.fromIterable(coordinates)
        val routeDisposable = itemsObservable
                .zipWith(routeObservable, BiFunction<Point, Long, Point> { item, _ -> item })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    placeMark.geometry = it
                }, {
                    it.printStackTrace()
                })
        disposeBag.add(routeDisposable)
    }

    private fun generateRoute(start: Point, end: Point): ArrayList<Point> {
        val result = FloatArray(1)
        Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, result)
        // distance / 2000 × 10 × 100 reduces to distance / 2. A 500 m move gives 250 steps, or 2.5
        // s of animation.
        var steps = ((result.first().div(maxRange)).times(durationDraw)).times(100).toInt()
        // Any move under 20 m uses the minimum of 10 steps.
        steps = if (steps < 10) 10 else steps
        val latStep = (end.latitude - start.latitude) / steps
        val lonStep = (end.longitude - start.longitude) / steps
        val coordinates = ArrayList<Point>()
        // Interpolates linearly in degrees from i = 1, so the start point is left out and the last
        // point lands on the end.
        for (i in 1..steps) {
            coordinates.add(Point(start.latitude + (latStep * i), start.longitude + (lonStep * i)))
        }
        return coordinates
    }

    private fun subscribeOnUpdateMapTransport(krIds: ArrayList<Long>) {
        // interval first fires after 15 seconds, then every 15 seconds. Each tick runs
        // getMapTransport on an RxJava scheduler thread, not the main thread.
        val disposable = Observable.interval(15, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .repeat()
            .subscribe({
                mapListener.getMapTransport(krIds)
            }, {
                it.printStackTrace()
            })
        pollingBag.add(disposable)
    }

    /**
     * Clears route lines and stops polling before redrawing every selected variant. Polling
     * restarts only for variants that have transit sections, after one immediate fetch.
     */
    fun drawRoutes() {
        routeCollection.clear()
        pollingBag.clear()
        routeVariants.forEach { r ->
            val massTransitRoute = massTransitRoutes[r.index]
            // Transit sections with no walk via points; the loop below draws walking sections that
            // have via points. Sections matching neither, such as walks without via points, are
            // not drawn.
            val filtered = massTransitRoute.sections.filter { r -> !r.metadata.data.transports.isNullOrEmpty() && r.metadata.data.walk?.viaPoints == null }
            massTransitRoute.sections.forEach { controlSection ->
                if ((controlSection.metadata.data.transports.isNullOrEmpty() && controlSection.metadata.data.walk?.viaPoints != null)) {
                    // segmentIndex of the section's start indexes the route's point list, so the
                    // walk marker sits where the section begins.
                    val midPoint = massTransitRoute.geometry.points[controlSection.geometry.begin.segmentIndex]
                    val midSectionData = controlSection.metadata.data
                    val midRouteGeometry = SubpolylineHelper.subpolyline(massTransitRoute.geometry, controlSection.geometry)
                    drawSection(midSectionData, midRouteGeometry)
                    val midMark = routeCollection.addPlacemark(midPoint, getMidProvider(type = "walk"))
                    midMark.setIconStyle(IconStyle(null, null, null, null, null, 0.5f, null))
                }
            }
            if (filtered.isNotEmpty()) {
                val vars = ArrayList(r.routeVariants.map { it.krIds ?: arrayListOf() }.flatten()).toArrayList()
                mapListener.getMapTransport(vars)
                subscribeOnUpdateMapTransport(vars)

                filtered.forEachIndexed { index, section ->
                    val startPoint = RequestPoint(massTransitRoute.geometry.points[section.geometry.begin.segmentIndex], RequestPointType.WAYPOINT, null)
                    val sectionData = section.metadata.data
                    val routeGeometry = SubpolylineHelper.subpolyline(massTransitRoute.geometry, section.geometry)
                    drawSection(sectionData, routeGeometry)
                    // Pairs the index-th transit section with the index-th sub-variant and joins
                    // its routeList, so ["5", "12"] becomes "5, 12". Sections beyond the
                    // sub-variant count get an empty label.
                    val number = if (index < r.routeVariants.size) r.routeVariants[index].routeList.joinToString(", ") else ""
                    // Uses the first vehicle type of the first transport, or "" when missing; an
                    // empty type gets no layout in getMidProvider.
                    val type = section.metadata.data.transports?.first()?.line?.vehicleTypes?.first() ?: ""
                    val placeMark = routeCollection.addPlacemark(startPoint.point, getMidProvider(number, type))
                    placeMark.setIconStyle(IconStyle(null, null, null, null, null, 0.8f, null))
                }
            }
        }

    }

    /**
     * Removes markers, routes and vehicles and stops polling; animations held in disposeBag keep
     * running.
     */
    fun clearMap() {
        markerCollection.clear()
        routeCollection.clear()
        transportCollection.clear()
        pollingBag.clear()
    }

    //lines
    private fun drawSection(sectionData: SectionMetadata.SectionData,
                            geometry: Polyline) {
        // Draws the line above other objects at width 3. It is gray when the section has no
        // transports, and black if any line carries its own style. Otherwise the color follows the
        // vehicle type, with the bus color as the default.
        val polylineMapObject = routeCollection.addPolyline(geometry)
        polylineMapObject.zIndex = 255F
        polylineMapObject.dashOffset = 0.02F
        polylineMapObject.strokeWidth = 3F
        if (sectionData.transports != null) {
            val knownVehicleTypes = knownVehicleTypes()
            sectionData.transports!!.forEach {
                if (it.line.style != null) {
                    polylineMapObject.strokeColor = Color.BLACK
                    return
                }
            }

            // Only the first transport of the section decides the line color
            for (curTransport in sectionData.transports!!) {
                // A type outside the listed cases, such as underground, trolleybus, ferry or null,
                // falls through to the bus color.
                val vehicleType = getVehicleType(curTransport, knownVehicleTypes)
                when (vehicleType) {
                    "suburban" -> {
                        polylineMapObject.strokeColor = resources.getColor(R.color.suburban_map_marker)
                        return
                    }
                    "tramway" -> {
                        polylineMapObject.strokeColor = resources.getColor(R.color.tramway_map_marker)
                        return
                    }
                    "bus" -> {
                        polylineMapObject.strokeColor = resources.getColor(R.color.bus_map_marker)
                        return
                    }
                    "water" -> {
                        polylineMapObject.strokeColor = resources.getColor(R.color.water_map_marker)
                        return
                    }
                    "minibus" -> {
                        polylineMapObject.strokeColor = resources.getColor(R.color.minibus_map_marker)
                        return
                    }
                }
                polylineMapObject.strokeColor = resources.getColor(R.color.bus_map_marker)
                return
            }

        } else {
            polylineMapObject.strokeColor = Color.GRAY
        }
    }

    //marker color
    private fun getVehicleType(transport: Transport, knownVehicleTypes: HashSet<String>): String? {
        // Returns the first of the line's vehicle types that is in the known set, in the line's
        // own order, or null if none is.
        for (curType in transport.line.vehicleTypes) {
            if (knownVehicleTypes.contains(curType)) {
                return curType
            }
        }
        return null
    }

    override fun onMasstransitRoutesError(error: com.yandex.runtime.Error) {
        // Every error branch yields the same text, which goes to mapListener and to standard
        // output.
        val errorText = if (error is RemoteError) {
            "network error"
        } else if (error is NetworkError) {
            "network error"
        } else {
            "network error"
        }

        mapListener.showMessage(errorText)
        println("ERROR MASSTRANSIT: $errorText")
    }

    private fun knownVehicleTypes(): HashSet<String> {
        // A new set is built on each call to drawSection.
        val res = HashSet<String>()
        res.add("bus")
        res.add("tramway")
        res.add("suburban")
        res.add("underground")
        res.add("minibus")
        res.add("trolleybus")
        res.add("ferry") //паром
        res.add("water")
        return res
    }

    override fun onObjectAdded(userLocationView: UserLocationView) {
        // Anchors the user position at the view's horizontal center, at 50% height normally and
        // 83% when showing course. A 1080×1920 view gives (540, 960) and (540, 1593.6).
        userLocationLayer.setAnchor(
            PointF((mapView.width * 0.5).toFloat(), (mapView.height * 0.5).toFloat()),
            PointF((mapView.width * 0.5).toFloat(), (mapView.height * 0.83).toFloat()))

        followUserLocation = false

        // Pin and arrow get the same icon, so the marker looks the same whether or not heading is
        // shown.
        userLocationView.pin.setIcon(ImageProvider.fromResource(fragment.get()?.context, R.drawable.circle_add))
        userLocationView.arrow.setIcon(ImageProvider.fromResource(fragment.get()?.context, R.drawable.circle_add))

        // The alpha byte 0x33 makes the blue accuracy circle mostly transparent.
        userLocationView.accuracyCircle.fillColor = Color.parseColor("#330000FF")
    }

    override fun onObjectRemoved(userLocationView: UserLocationView) {
    }

    override fun onObjectUpdated(userLocationView: UserLocationView, objectEvent: ObjectEvent) {
    }

    /**
     * Uses the same anchor points as onObjectAdded, reports the button as active and ends
     * following. Only the first finished move after getUserLocation anchors the layer.
     */
    private fun setAnchor() {
        userLocationLayer.setAnchor(
            PointF((mapView.width * 0.5).toFloat(), (mapView.height * 0.5).toFloat()),
            PointF((mapView.width * 0.5).toFloat(), (mapView.height * 0.83).toFloat())
        )
        mapListener.changeButtonState(true)
        followUserLocation = false
    }

    private fun noAnchor() {
        // Releases the layer so the user position is no longer pinned to the screen, and reports
        // the button as inactive.
        userLocationLayer.resetAnchor()
        mapListener.changeButtonState(false)
    }

    override fun onLocationChanged(p0: Location) {
        // Each location update recenters the camera when permission is granted, or asks for
        // permission again.
        getUserLocation()
    }

    /**
     * Any move still in progress while not following removes the anchor. A move that finishes
     * while following calls setAnchor, which ends following.
     */
    override fun onCameraPositionChanged(map: Map, cameraPosition: CameraPosition, reason: CameraUpdateReason, finished: Boolean) {

        if (finished) {
            if (followUserLocation) {
                setAnchor()
            }
        } else {
            if (!followUserLocation) {
                noAnchor()
            }
        }
    }
}
