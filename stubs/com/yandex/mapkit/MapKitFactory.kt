// Stand-in for Yandex MapKit's entry point (MapKit is not served): keeps the key and its started state; creates the in-memory layers.
package com.yandex.mapkit

import android.content.Context
import com.yandex.mapkit.location.LocationManager
import com.yandex.mapkit.map.MapWindow
import com.yandex.mapkit.user_location.UserLocationLayer

class MapKitFactory private constructor() {
    var isStarted = false
        private set

    fun onStart() {
        isStarted = true
    }

    fun onStop() {
        isStarted = false
    }

    fun createLocationManager() = LocationManager()

    fun createUserLocationLayer(mapWindow: MapWindow) = UserLocationLayer(mapWindow)

    companion object {
        var apiKey: String? = null
            private set
        private var instance: MapKitFactory? = null

        @JvmStatic
        fun setApiKey(key: String) {
            apiKey = key
        }

        // Only creates the instance: the context is ignored and, unlike MapKit, no native library
        // is loaded.
        @JvmStatic
        fun initialize(context: Context?) {
            if (instance == null) instance = MapKitFactory()
        }

        @JvmStatic
        fun getInstance(): MapKitFactory =
            instance ?: throw IllegalStateException("MapKitFactory.initialize() has not been called")
    }
}
