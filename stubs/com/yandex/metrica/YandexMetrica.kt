// Stand-in for AppMetrica (the served SDK needs a real key and its servers): keeps what is reported in memory.
package com.yandex.metrica

import android.app.Application
import android.content.Context

object YandexMetrica {
    var config: YandexMetricaConfig? = null
        private set
    var activityAutoTracking = false
        private set
    /** The events reported since activation, oldest first. */
    val reportedEvents: MutableList<String> = mutableListOf()

    @JvmStatic
    fun activate(context: Context, config: YandexMetricaConfig) {
        this.config = config
    }

    @JvmStatic
    fun enableActivityAutoTracking(application: Application) {
        activityAutoTracking = true
    }

    @JvmStatic
    fun reportEvent(eventName: String) {
        synchronized(reportedEvents) { reportedEvents.add(eventName) }
    }
}
