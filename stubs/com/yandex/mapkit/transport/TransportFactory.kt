// Stand-in for Yandex MapKit's transport entry point (MapKit is not served): hands out the stand-in mass-transit router.
package com.yandex.mapkit.transport

import android.content.Context
import com.yandex.mapkit.transport.masstransit.MasstransitRouter

class TransportFactory private constructor() {

    fun createMasstransitRouter() = MasstransitRouter()

    companion object {
        private var instance: TransportFactory? = null

        @JvmStatic
        fun initialize(context: Context?) {
            if (instance == null) instance = TransportFactory()
        }

        @JvmStatic
        fun getInstance(): TransportFactory =
            instance ?: throw IllegalStateException("TransportFactory.initialize() has not been called")
    }
}
