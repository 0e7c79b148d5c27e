// Stand-in for Yandex MapKit's user location layer (MapKit is not served): the user's place is the device's last known location, read through the platform LocationManager once location permission is granted.
package com.yandex.mapkit.user_location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.PointF
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.layers.ObjectEvent
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CircleMapObject
import com.yandex.mapkit.map.MapObjectCollection
import com.yandex.mapkit.map.MapWindow
import com.yandex.mapkit.map.PlacemarkMapObject

interface UserLocationObjectListener {
    fun onObjectAdded(userLocationView: UserLocationView)
    fun onObjectRemoved(userLocationView: UserLocationView)
    fun onObjectUpdated(userLocationView: UserLocationView, objectEvent: ObjectEvent)
}

class UserLocationView internal constructor(
    val pin: PlacemarkMapObject,
    val arrow: PlacemarkMapObject,
    val accuracyCircle: CircleMapObject
)

class UserLocationLayer internal constructor(private val mapWindow: MapWindow) {
    var isVisible = false
    var isHeadingEnabled = false
    /** The normal and the course anchor, in view pixels; null when the layer follows no anchor. */
    var anchor: Pair<PointF, PointF>? = null
        private set
    private var objectListener: UserLocationObjectListener? = null
    private var userLocationView: UserLocationView? = null

    fun setObjectListener(objectListener: UserLocationObjectListener?) {
        this.objectListener = objectListener
        lastLocation()
    }

    fun setAnchor(anchorNormal: PointF, anchorCourse: PointF) {
        anchor = anchorNormal to anchorCourse
    }

    fun resetAnchor() {
        anchor = null
    }

    /** A camera on the user's place, or null while that place is unknown. */
    fun cameraPosition(): CameraPosition? = lastLocation()?.let {
        CameraPosition(Point(it.latitude, it.longitude), mapWindow.map.cameraPosition.zoom, 0f, 0f)
    }

    private fun lastLocation(): Location? {
        val context = mapWindow.mapView.context
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return null
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            ?: return null
        val listener = objectListener
        if (userLocationView == null && listener != null) {
            val layer = MapObjectCollection()
            val place = Point(location.latitude, location.longitude)
            val view = UserLocationView(layer.addPlacemark(place), layer.addPlacemark(place), CircleMapObject(layer))
            userLocationView = view
            Handler(Looper.getMainLooper()).post { listener.onObjectAdded(view) }
        }
        return location
    }
}
