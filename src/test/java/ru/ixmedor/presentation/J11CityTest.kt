package ru.ixmedor.presentation

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.MapObjectCollection
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.map.PolylineMapObject
import com.yandex.mapkit.mapview.MapView
import com.yandex.metrica.YandexMetrica
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.ixmedor.AppHost
import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.AddressApiModel
import ru.ixmedor.data.repository.api.model.MapTransportApiModel
import ru.ixmedor.presentation.GroupCOrders.texts
import ru.ixmedor.presentation.view.CityFragment
import ru.ixmedor.presentation.view.MainActivity
import ru.ixmedor.presentation.view.PlaceDialogFragment

/** The town tab: places found by name, by a tap on the map and by the user's location; route variants priced and drawn; vehicles on the map. */
@RunWith(RobolectricTestRunner::class)
class J11CityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var host: AppHost.Host
    private lateinit var main: MainActivity

    @Before
    fun installed() {
        MainPreferences::class.java.getDeclaredField("mainPreferences").apply { isAccessible = true }.set(null, null)
        host = AppHost.Host()
        GroupCOrders.installed()
        YandexMetrica.reportedEvents.clear()
    }

    @After
    fun realClock() = RxJavaPlugins.reset()

    @Test
    fun placeFoundByNameThenRoutesPricedAndDrawn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val root = town()
        // two letters are not searched yet
        search(root, R.id.startSearchEditText, "Мо")
        assertEquals(0, results(root).size)
        search(root, R.id.startSearchEditText, "Моск")
        assertEquals(listOf("Московское шоссе, 4", "Московская"), results(root).map { it.address })
        pick(root, "Московское шоссе, 4")
        until { dialogs().isNotEmpty() }
        assertEquals("Московское шоссе, 4", dialog().requireView().findViewById<TextView>(R.id.titleTextView).text.toString())
        assertTrue(placemarks(root).any { it.geometry.latitude == 53.211 && it.geometry.longitude == 50.168 })
        dialog().requireView().findViewById<View>(R.id.btnRouteFrom).performClick()
        host.idle()
        assertEquals("Московское шоссе, 4", root.findViewById<EditText>(R.id.startSearchEditText).text.toString())
        // with the start set, the place found for the end is taken at once and the routes are asked for
        search(root, R.id.endSearchEditText, "Побед")
        pick(root, "ул. Победы, 86")
        until { root.findViewById<View>(R.id.routeListButton).visibility == View.VISIBLE }
        assertEquals("ул. Победы, 86", root.findViewById<EditText>(R.id.endSearchEditText).text.toString())
        val list = routes(root)
        // bus, trolleybus and tram (underground and suburban avoided), each priced by the city's fare
        assertEquals(3, list.adapter!!.itemCount)
        val shown = texts(main)
        assertTrue(shown, shown.contains("Клиническая - Площадь Кирова\nбез пересадок\n3 остановки\n35.00 ₽"))
        assertTrue(shown, shown.contains("Московская - Безымянка\nбез пересадок\n3 остановки\n35.00 ₽"))
        // each variant drawn: its walks to and from the stop and its ride
        assertEquals(9, objects(map(root).mapObjects).filterIsInstance<PolylineMapObject>().size)
        // buying needs a signed-in user: the profile tab opens
        list.getChildAt(0).performClick()
        host.idle()
        assertEquals(R.id.bottom_navigation_item_profile, main.findViewById<BottomNavigationView>(R.id.bottom_bar).selectedItemId)
    }

    @Test
    fun locationRefusedThenAllowedAndTappedPlaceOffered() {
        val root = town()
        // the map asks for the location once it is ready: refused
        answer(false)
        assertEquals("Вы запретили приложению использовать ваше местоположение", ShadowToast.getTextOfLatestToast())
        // asked again from the location button: allowed; no place known yet, the map shows the city's centre
        root.findViewById<View>(R.id.userLocation).performClick()
        answer(true)
        assertTrue(YandexMetrica.reportedEvents.contains("accept_location"))
        val map = root.findViewById<MapView>(R.id.mapView)
        assertEquals(53.201, map.map.cameraPosition.target.latitude, 0.001)
        // a tap in the middle of the map: the nearest address is offered as the end
        val t = SystemClock.uptimeMillis()
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.width / 2f, map.height / 2f, 0))
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, map.width / 2f, map.height / 2f, 0))
        until { dialogs().isNotEmpty() }
        assertEquals("Московское шоссе, 4", dialog().requireView().findViewById<TextView>(R.id.titleTextView).text.toString())
        dialog().requireView().findViewById<View>(R.id.btnRouteTo).performClick()
        host.idle()
        assertEquals("Московское шоссе, 4", root.findViewById<EditText>(R.id.endSearchEditText).text.toString())
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.endSearchBar).visibility)
    }

    @Test
    fun myLocationStartsTheRouteAndVehiclesMove() {
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 53.1907; longitude = 50.0999; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).apply {
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        }
        val root = town()
        answer(true)
        until { map(root).cameraPosition.target.latitude != 0.0 }
        assertEquals(53.1907, map(root).cameraPosition.target.latitude, 1e-9)
        // only the end is chosen: the start is the address where the user stands
        search(root, R.id.startSearchEditText, "Побед")
        pick(root, "ул. Победы, 86")
        until { dialogs().isNotEmpty() }
        dialog().requireView().findViewById<View>(R.id.btnRouteTo).performClick()
        // vehicles are asked for again every 15 s: that clock is driven from here on
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        until { vehicles(root).size == 9 }
        assertEquals("ул. Ленинградская, 60", root.findViewById<EditText>(R.id.startSearchEditText).text.toString())
        assertEquals(3, routes(root).adapter!!.itemCount)
        // three vehicles of each variant's line, where the backend has them now
        val before = vehicles(root).associate { (it.userData as MapTransportApiModel).hullNo to it.geometry }
        assertEquals(9, before.size)
        Thread.sleep(300)
        clock.advanceTimeBy(15, TimeUnit.SECONDS)
        // each marker glides to where the backend has its vehicle now
        val moved = { vehicles(root).count { v -> before[(v.userData as MapTransportApiModel).hullNo].let { it != null && (it.latitude != v.geometry.latitude || it.longitude != v.geometry.longitude) } } }
        until { clock.advanceTimeBy(1, TimeUnit.SECONDS); moved() == 9 }
        assertEquals(9, vehicles(root).size)
    }

    /** The app started as a user starts it, then its town tab, the map made ready. */
    private fun town(): View {
        main = host.launch() as MainActivity
        main.findViewById<BottomNavigationView>(R.id.bottom_bar).selectedItemId = R.id.bottom_navigation_item_town
        host.idle(1500)
        return (main.activeFragment as CityFragment).requireView()
    }

    /** The user's answer to the location permission the app asked for last, handed back as the system hands it. */
    private fun answer(granted: Boolean) {
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        val data = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result))
        Activity::class.java.getDeclaredMethod("dispatchRequestPermissionsResult", Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(main, asked.requestCode, data)
        host.idle()
    }

    /** Opens the search from [field] and types [query], as fast as the search waits for. */
    private fun search(root: View, field: Int, query: String) {
        val t = SystemClock.uptimeMillis()
        root.findViewById<View>(field).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5f, 5f, 0))
        host.idle(200)
        root.findViewById<EditText>(R.id.searchEditText).setText(query)
        Thread.sleep(800)
        host.idle(200)
        if (query.length > 2) until { results(root).isNotEmpty() }
    }

    private fun results(root: View): List<AddressApiModel> {
        val list = root.findViewById<ListView>(R.id.resultsListView)
        return (0 until list.adapter.count).map { list.adapter.getItem(it) as AddressApiModel }
    }

    /** Taps the search result that reads [address]. */
    private fun pick(root: View, address: String) {
        val list = root.findViewById<ListView>(R.id.resultsListView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        list.getChildAt(results(root).indexOfFirst { it.address == address }).performClick()
        host.idle(200)
    }

    private fun dialogs() = main.supportFragmentManager.fragments.filterIsInstance<PlaceDialogFragment>()

    private fun dialog(): PlaceDialogFragment = dialogs().last()

    /** Lets the app run until [done] holds, the backend stand-in answering on its own threads. */
    private fun until(done: () -> Boolean) {
        for (i in 0 until 300) { if (done()) return; host.idle(100) }
        assertTrue("not reached in time", done())
    }

    /** The route variants' list, opened from its button. */
    private fun routes(root: View): RecyclerView {
        root.findViewById<View>(R.id.routeListButton).performClick()
        return root.findViewById<RecyclerView>(R.id.recyclerRoutes).also { it.measure(0, 0); it.layout(0, 0, 1080, 4000) }
    }

    private fun map(root: View) = root.findViewById<MapView>(R.id.mapView).map

    private fun objects(c: MapObjectCollection): List<Any> = c.objects.flatMap { if (it is MapObjectCollection) objects(it) else listOf(it) }

    private fun placemarks(root: View) = objects(map(root).mapObjects).filterIsInstance<PlacemarkMapObject>()

    private fun vehicles(root: View) = placemarks(root).filter { it.userData is MapTransportApiModel }
}
