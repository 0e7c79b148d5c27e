// Stand-in for Yandex MapKit's map view (MapKit and its renderer are not served): a plain FrameLayout holding the in-memory map; a tap on it taps the map at that place.
package com.yandex.mapkit.mapview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapWindow
import kotlin.math.cos
import kotlin.math.pow

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    val map = Map()
    val mapWindow = MapWindow(this)
    var isStarted = false
        private set

    init {
        setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xDE))
    }

    fun onStart() {
        isStarted = true
    }

    fun onStop() {
        isStarted = false
    }

    /** The place on the map under the view's pixel (x, y), for the camera as it stands (Web Mercator scale). */
    fun screenToWorld(x: Float, y: Float): Point {
        val camera = map.cameraPosition
        val degreesPerPixel = 360.0 / (256.0 * 2.0.pow(camera.zoom.toDouble()))
        val latitude = camera.target.latitude - (y - height / 2f) * degreesPerPixel * cos(Math.toRadians(camera.target.latitude))
        val longitude = camera.target.longitude + (x - width / 2f) * degreesPerPixel
        return Point(latitude, longitude)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) map.tap(screenToWorld(event.x, event.y))
        return true
    }
}
