// Stand-in for AppMetrica's push module (not served): remembers that it was initialised.
package com.yandex.metrica.push

import android.content.Context

object YandexMetricaPush {
    var isInitialized = false
        private set

    @JvmStatic
    fun init(context: Context) {
        isInitialized = true
    }
}
