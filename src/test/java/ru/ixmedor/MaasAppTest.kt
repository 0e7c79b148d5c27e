/*
 * Checks that the application object is MaasApp and that its database opens empty in a fresh
 * Robolectric install. It then checks that MainPreferences rebuilds its state from stored shared
 * preferences. The test writes values under the keys MainPreferences reads, clears its private
 * singleton by reflection to act as a new process, then calls getInstance and compares each
 * property.
 */
package ru.ixmedor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import android.content.Context
import ru.ixmedor.data.repository.api.model.CityApiModel
import ru.ixmedor.data.repository.api.model.StationApiModel
import ru.ixmedor.data.repository.db.datasource.HistoryDbDatasource

@RunWith(RobolectricTestRunner::class)
class MaasAppTest {

    @Test
    fun appStartsWithItsDatabaseAndLoadsWhatWasSaved() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MaasApp)
        // The database MaasApp configured opens, empty in a new install.
        assertTrue(HistoryDbDatasource().getOrders().blockingGet().orders.isEmpty())

        // What an earlier run saved: keys, licence, the last searched points.
        val from = CityApiModel("2000000", "Москва", "Москва", "2000000")
        val to = StationApiModel("2004000", "Санкт-Петербург", "Санкт-Петербург", "2004000")
        // API keys use the string resource names and the other keys are literals, as
        // MainPreferences reads them. commit writes synchronously, so the reload below sees the
        // values.
        app.getSharedPreferences("MaasPreferences", Context.MODE_PRIVATE).edit()
            .putString(app.getString(R.string.API_CLIENT_KEY), "client-1")
            .putString(app.getString(R.string.API_USER_KEY), "user-1")
            .putString(app.getString(R.string.API_USER_EMAIL), "a@b.ru")
            .putBoolean("licence_agree", true)
            .putString("start_point", from.toString())
            .putString("end_point", to.toString())
            .commit()
        // A new process: the singleton loads again.
        MainPreferences::class.java.getDeclaredField("mainPreferences").apply { isAccessible = true }.set(null, null)
        // Without clearing the field first, getInstance would return any instance already made,
        // which may hold earlier values.
        MainPreferences.getInstance(app)

        assertEquals("client-1", MainPreferences.keyClient)
        assertEquals("user-1", MainPreferences.keyUser)
        assertEquals("a@b.ru", MainPreferences.email)
        assertTrue(MainPreferences.licenceAgree)
        assertFalse(MainPreferences.firstLaunch)
        // The points were stored through toString, so these equality checks hold only if
        // MainPreferences parses that text back into equal objects.
        assertEquals(from, MainPreferences.startPoint)
        assertEquals(to, MainPreferences.endPoint)
    }
}
