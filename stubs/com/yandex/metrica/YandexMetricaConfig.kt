// Stand-in for AppMetrica's activation config (the served SDK needs a real key): keeps the values it is given.
package com.yandex.metrica

/**
 * Options that are never set read as false here, whereas AppMetrica leaves statistics sending on
 * when unset.
 */
class YandexMetricaConfig private constructor(
    val apiKey: String,
    val firstActivationAsUpdate: Boolean,
    val locationTracking: Boolean,
    val statisticsSending: Boolean
) {
    class Builder internal constructor(private val apiKey: String) {
        private var firstActivationAsUpdate = false
        private var locationTracking = false
        private var statisticsSending = false

        fun handleFirstActivationAsUpdate(value: Boolean) = apply { firstActivationAsUpdate = value }
        fun withLocationTracking(value: Boolean) = apply { locationTracking = value }
        fun withStatisticsSending(value: Boolean) = apply { statisticsSending = value }
        fun build() = YandexMetricaConfig(apiKey, firstActivationAsUpdate, locationTracking, statisticsSending)
    }

    companion object {
        @JvmStatic
        fun newConfigBuilder(apiKey: String) = Builder(apiKey)
    }
}
