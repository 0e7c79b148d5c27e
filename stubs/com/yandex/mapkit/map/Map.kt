// Stand-in for Yandex MapKit's map (MapKit and its renderer are not served): keeps the camera position, the map objects and the listeners; draws nothing.
package com.yandex.mapkit.map

import android.graphics.PointF
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import com.yandex.mapkit.Animation
import com.yandex.mapkit.GeoObject
import com.yandex.mapkit.geometry.Geometry
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.layers.GeoObjectTapEvent
import com.yandex.mapkit.layers.GeoObjectTapListener
import com.yandex.mapkit.logo.Logo
import com.yandex.mapkit.mapview.MapView
import com.yandex.runtime.image.ImageProvider
import com.yandex.runtime.ui_view.ViewProvider

class CameraPosition(val target: Point, val zoom: Float, val azimuth: Float, val tilt: Float)

enum class CameraUpdateReason { GESTURES, APPLICATION }

interface CameraListener {
    fun onCameraPositionChanged(map: Map, cameraPosition: CameraPosition, cameraUpdateReason: CameraUpdateReason, finished: Boolean)
}

class Map internal constructor() {
    var cameraPosition = CameraPosition(Point(0.0, 0.0), 2f, 0f, 0f)
        private set
    val mapObjects = MapObjectCollection()
    val logo = Logo()
    private val tapListeners = mutableListOf<GeoObjectTapListener>()
    private val cameraListeners = mutableListOf<CameraListener>()
    private val handler = Handler(Looper.getMainLooper())

    fun interface CameraCallback {
        fun onMoveFinished(completed: Boolean)
    }

    /** Moves the camera at once; listeners hear of the move now and of its end once the animation's time has passed. */
    fun move(position: CameraPosition, animation: Animation, cameraCallback: CameraCallback?) {
        cameraPosition = position
        cameraListeners.toList().forEach { it.onCameraPositionChanged(this, position, CameraUpdateReason.APPLICATION, false) }
        handler.postDelayed({
            cameraListeners.toList().forEach { it.onCameraPositionChanged(this, position, CameraUpdateReason.APPLICATION, true) }
            cameraCallback?.onMoveFinished(true)
        }, (animation.duration * 1000).toLong())
    }

    /**
     * Listeners are held strongly here, whereas MapKit does not retain camera listeners.
     */
    fun addCameraListener(cameraListener: CameraListener) {
        cameraListeners.add(cameraListener)
    }

    fun addTapListener(tapListener: GeoObjectTapListener) {
        tapListeners.add(tapListener)
    }

    /** A tap on [point]: the tap listeners are asked in the order they were added until one handles it. */
    internal fun tap(point: Point) {
        val event = GeoObjectTapEvent(GeoObject(null, listOf(Geometry.fromPoint(point))))
        tapListeners.toList().firstOrNull { it.onObjectTap(event) }
    }
}

class MapWindow internal constructor(val mapView: MapView) {
    val map: Map get() = mapView.map
}

open class MapObject internal constructor(val parent: MapObjectCollection?) {
    var userData: Any? = null
    var zIndex = 0f
    var isVisible = true
}

class MapObjectCollection internal constructor(parent: MapObjectCollection? = null) : MapObject(parent) {
    private val children = mutableListOf<MapObject>()

    /** The objects in this collection, in the order they were added. */
    val objects: List<MapObject> get() = children.toList()

    fun addCollection() = MapObjectCollection(this).also { children.add(it) }

    fun addPlacemark(point: Point) = PlacemarkMapObject(this, point).also { children.add(it) }

    fun addPlacemark(point: Point, view: ViewProvider) = addPlacemark(point).also { it.setView(view) }

    fun addPolyline(polyline: Polyline) = PolylineMapObject(this, polyline).also { children.add(it) }

    fun remove(mapObject: MapObject) {
        children.remove(mapObject)
    }

    fun clear() {
        children.clear()
    }
}

enum class RotationType { NO_ROTATION, ROTATE }

class IconStyle(
    val anchor: PointF?,
    val rotationType: RotationType?,
    val zIndex: Float?,
    val flat: Boolean?,
    val visible: Boolean?,
    val scale: Float?,
    val tappableArea: RectF?
)

class PlacemarkMapObject internal constructor(parent: MapObjectCollection?, var geometry: Point) : MapObject(parent) {
    var view: ViewProvider? = null
        private set
    var icon: ImageProvider? = null
        private set
    var iconStyle: IconStyle? = null
        private set

    fun setView(view: ViewProvider) {
        this.view = view
    }

    fun setIcon(image: ImageProvider) {
        icon = image
    }

    fun setIconStyle(style: IconStyle) {
        iconStyle = style
    }
}

class PolylineMapObject internal constructor(parent: MapObjectCollection?, var geometry: Polyline) : MapObject(parent) {
    var strokeColor = 0
    var strokeWidth = 5f
    var dashOffset = 0f
}

class CircleMapObject internal constructor(parent: MapObjectCollection?) : MapObject(parent) {
    var fillColor = 0
}
