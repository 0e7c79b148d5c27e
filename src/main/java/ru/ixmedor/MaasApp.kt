/*
 * At process start, sets the MapKit key and loads preferences. It then activates AppMetrica with
 * location tracking, statistics, activity auto-tracking and push. Last, it initializes Realm with
 * the app's default configuration.
 */
package ru.ixmedor

import android.app.Application
import com.yandex.mapkit.MapKitFactory
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import com.yandex.metrica.push.YandexMetricaPush
import io.realm.Realm
import ru.ixmedor.data.repository.db.provider.RealmModule

class MaasApp : Application() {

    override fun onCreate() {
        super.onCreate()
        MapKitFactory.setApiKey("YOUR_MAPKIT_API_KEY")
        // Stored values, firstLaunch among them, are loaded before AppMetrica reads firstLaunch.
        MainPreferences.getInstance(this)
        activateAppMetrica()
        Realm.init(this)
        Realm.setDefaultConfiguration(RealmModule.AppModule.appRealmConfig)
    }

    private fun activateAppMetrica() {
        // handleFirstActivationAsUpdate receives the negation of firstLaunch. When firstLaunch is
        // true it receives false, so the first activation counts as a new install rather than an
        // update.
        val config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY")
            .handleFirstActivationAsUpdate(!isFirstActivationAsUpdate)
            .withLocationTracking(true)
            .withStatisticsSending(true)
            .build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)
        YandexMetricaPush.init(applicationContext)
    }

    private val isFirstActivationAsUpdate: Boolean
        get() = MainPreferences.firstLaunch

}
