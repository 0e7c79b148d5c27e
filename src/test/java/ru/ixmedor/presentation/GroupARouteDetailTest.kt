/*
 * Drives the app from a found route to the screens that follow it. Each test starts from
 * GroupA.newProcess and GroupA.routesTab, so the main screen and its routes fragment are fresh.
 * The local search types both stations, asks for tomorrow and waits for results. index finds the
 * first result holding a leg of a wanted transport type, and open builds the next screen from the
 * intent the app asked for. Robolectric only records screen starts, so each test takes the
 * recorded intent, builds the activity itself and hands results back by hand.
 */
package ru.ixmedor.presentation

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.yandex.mapkit.map.MapObjectCollection
import com.yandex.mapkit.map.PolylineMapObject
import com.yandex.mapkit.mapview.MapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.data.model.OrderInternalModel
import ru.ixmedor.data.repository.api.model.TRANSPORT_TYPE
import ru.ixmedor.presentation.view.IMRouteConstructorActivity
import ru.ixmedor.presentation.view.InputPassengerActivity
import ru.ixmedor.presentation.view.RouteDetailActivity
import ru.ixmedor.presentation.view.RouteFragment
import ru.ixmedor.presentation.view.RouteMapActivity
import ru.ixmedor.presentation.view.TariffActivity
import ru.ixmedor.presentation.view.ViewHtmlActivity

/** From a found route on: its details and map, buying, air fares and their rules, the Samara constructor. */
@RunWith(RobolectricTestRunner::class)
class GroupARouteDetailTest {

    /**
     * Drops the cached MainPreferences before each test, so they are read afresh.
     */
    @Before
    fun newProcess() = GroupA.newProcess()

    /**
     * Fills both station fields through their drop-down lists, asks for tomorrow, and returns only
     * once the list shows results.
     */
    private fun search(routes: RouteFragment, from: Pair<String, String>, to: Pair<String, String>) {
        GroupA.pick(routes.field(R.id.startPointMultiText), from.first, from.second)
        GroupA.pick(routes.field(R.id.endPointMultiText), to.first, to.second)
        routes.requireView().findViewById<View>(R.id.tomorrowTextSelect).performClick()
        GroupA.results(routes)
    }

    /**
     * Position of the first route with at least one leg of that type, or -1 when none has; row
     * then finds no view holder for -1 and the !! there throws.
     */
    private fun index(routes: RouteFragment, type: TRANSPORT_TYPE) =
        GroupA.adapter(routes).items.indexOfFirst { r -> r.any { it.transportType == type.type } }

    /**
     * Waits until the app has asked for a screen of that class, then creates, starts and shows it
     * from that very intent, extras included.
     */
    private fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls, GroupA.started(cls)).setup().visible().get()

    @Test
    fun routeDetailsThenLogInToBuy() {
        val (main, routes) = GroupA.routesTab()
        search(routes, "Сама" to "Самара", "Кине" to "Кинель")
        GroupA.row(routes, index(routes, TRANSPORT_TYPE.PRIG)).performClick()
        // A tap on the suburban row asks the main screen for the detail screen with request code
        // 100.
        val asked = shadowOf(main).nextStartedActivityForResult
        assertEquals(100, asked.requestCode)
        val detail = Robolectric.buildActivity(RouteDetailActivity::class.java, asked.intent).setup().visible().get()
        // The details layout gets its children only later, so the check waits for the first child.
        GroupA.waitUntil("route details") { detail.findViewById<ViewGroup>(R.id.routeDetailLayout).childCount > 0 }
        val texts = detail.findViewById<View>(R.id.routeDetailLayout).texts()
        assertTrue(texts.any { it.contains("Электропоезд") })
        assertTrue(texts.any { it.contains("Кинель") })
        assertTrue(detail.findViewById<TextView>(R.id.btnNext).text.startsWith("Далее"))

        // Not logged in: back to the main screen, which opens the profile
        detail.findViewById<View>(R.id.btnNext).performClick()
        // Finishing leaves the result on the detail screen; receiveResult passes it to the main
        // screen as its result callback would.
        assertTrue(detail.isFinishing)
        shadowOf(main).receiveResult(asked.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        // Only after pause and resume does the main screen act on that result and select the
        // profile tab.
        GroupA.backToMain()
        assertEquals(R.id.bottom_navigation_item_profile, main.findViewById<BottomNavigationView>(R.id.bottom_bar).selectedItemId)
    }

    @Test
    fun suburbanLegOnTheMap() {
        val (main, routes) = GroupA.routesTab()
        search(routes, "Сама" to "Самара", "Кине" to "Кинель")
        GroupA.row(routes, index(routes, TRANSPORT_TYPE.PRIG)).performClick()
        // Here the detail screen is taken through open, which waits for its start request instead
        // of reading the request code.
        val detail = open(RouteDetailActivity::class.java)
        GroupA.waitUntil("route details") { detail.findViewById<ViewGroup>(R.id.routeDetailLayout).childCount > 0 }
        // The map button lives inside the generated details layout, not in the screen's own
        // layout.
        val btnMap = detail.findViewById<View>(R.id.routeDetailLayout).findViewById<View>(R.id.btnMap)
        assertEquals(View.VISIBLE, btnMap.visibility)
        btnMap.performClick()
        val map = open(RouteMapActivity::class.java)
        // The map screen takes its first station from the suburban leg of the chosen route.
        assertEquals("2024010", map.st1.stationCode)
        GroupA.host.idle(4000)
        // Map objects sit one level down in collections; flattening that level gives the
        // placemarks and lines together.
        val objects = map.findViewById<MapView>(R.id.mapView).map.mapObjects.objects
            .filterIsInstance<MapObjectCollection>().flatMap { it.objects }
        // Exactly two objects besides the lines, and at least one line among them.
        assertEquals(2, objects.count { it !is PolylineMapObject })
        assertTrue(objects.any { it is PolylineMapObject })
    }

    @Test
    fun buyingGoesToPassengersOrFaresOrRegistration() {
        val (main, routes) = GroupA.routesTab()
        GroupA.logIn(main)
        search(routes, "Сама" to "Самара", "Моск" to "Москва")
        val train = index(routes, TRANSPORT_TYPE.RZD)
        // On a train row, buy goes straight to passenger input; the order handed on has one adult
        // and a single train trip.
        GroupA.row(routes, train).findViewById<View>(R.id.btnBuy).performClick()
        val order = GroupA.order(GroupA.started(InputPassengerActivity::class.java))
        assertEquals(1, order.adultCount)
        assertEquals(TRANSPORT_TYPE.RZD.type, order.trip.single().transportType)

        // A flight goes to the fare screen instead, with a flight leg in the order.
        GroupA.row(routes, index(routes, TRANSPORT_TYPE.AVIA)).findViewById<View>(R.id.btnBuy).performClick()
        assertTrue(GroupA.order(GroupA.started(TariffActivity::class.java)).trip.any { it.transportType == TRANSPORT_TYPE.AVIA.type })

        // Logged out: the profile tab opens instead
        MainPreferences.keyUser = ""
        // With keyUser cleared, the same button switches the bottom bar to profile instead of
        // asking for a screen.
        GroupA.row(routes, train).findViewById<View>(R.id.btnBuy).performClick()
        assertEquals(R.id.bottom_navigation_item_profile, main.findViewById<BottomNavigationView>(R.id.bottom_bar).selectedItemId)
    }

    @Test
    fun chooseAFareReadItsRulesAndGoOn() {
        val (main, routes) = GroupA.routesTab()
        GroupA.logIn(main)
        search(routes, "Сама" to "Самара", "Моск" to "Москва")
        GroupA.row(routes, index(routes, TRANSPORT_TYPE.AVIA)).findViewById<View>(R.id.btnBuy).performClick()
        val tariff = open(TariffActivity::class.java)
        val tabs = tariff.findViewById<RecyclerView>(R.id.tariffTabs)
        // Elvis binds tighter than >, so a missing adapter counts as zero fares and the wait goes
        // on.
        GroupA.waitUntil("fares") { tabs.adapter?.itemCount ?: 0 > 0 }
        assertEquals(3, tabs.adapter!!.itemCount)
        // The tab list is measured and laid out by hand so that view holders exist to be clicked.
        tabs.measure(0, 0); tabs.layout(0, 0, 1080, 200)
        // Position 1 must pick the same object as airTariffs[1], and the next button must then
        // show a digit.
        tabs.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val chosen = tariff.presenter.airTariffs[1]
        assertTrue(tariff.findViewById<TextView>(R.id.btnNext).text.contains(Regex("\\d")))
        assertEquals(chosen, tariff.currentTariff)

        // A flight that came without a mixed index asks for no fares and leaves no progress over the screen
        val unmixed = OrderInternalModel().apply { trip = ArrayList(tariff.presenter.order!!.trip.map { it.copy(mixedIndex = null) }) }
        // newInstance asks for a fresh fare screen with the unmixed order; open builds it, and its
        // loading layer must be gone.
        TariffActivity.newInstance(tariff, unmixed)
        assertEquals(View.GONE, open(TariffActivity::class.java).findViewById<View>(R.id.loadLay).visibility)

        // The fare rules
        tariff.findViewById<ViewGroup>(R.id.layFlights).getChildAt(0).findViewById<View>(R.id.btnFareInfo).performClick()
        // The rules open in a separate HTML screen; the WebView shadow keeps the data last loaded
        // into it.
        val html = open(ViewHtmlActivity::class.java)
        val shown = shadowOf(html.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        // The page names the brand of the first flight of the fare chosen above.
        assertTrue(shown.contains("Тариф «${chosen.brandFareFlights.first().brandName}»"))

        // On to the passengers with the fare code on the flight
        tariff.findViewById<View>(R.id.btnNext).performClick()
        // The fare code of the chosen fare must be on the flight leg of the order passed on.
        val order = GroupA.order(GroupA.started(InputPassengerActivity::class.java))
        assertNotNull(order.trip.first { it.transportType == TRANSPORT_TYPE.AVIA.type }.fareCode)
    }

    /**
     * From a Samara street address out to another city.
     */
    @Test
    fun samaraConstructorPricesCityRoutes() = samaraConstructor("Ленинград" to "ул. Ленинградская, 60", "Сызр" to "Сызрань")

    /**
     * The opposite direction: from a city to a Samara street address.
     */
    @Test
    fun samaraConstructorPricesCityRoutesIntoSamara() = samaraConstructor("Моск" to "Москва", "Побед" to "ул. Победы, 86")

    /** A route joined to a Samara address, found and opened: the constructor prices the city routes, the first one is taken. */
    private fun samaraConstructor(from: Pair<String, String>, to: Pair<String, String>) {
        val (main, routes) = GroupA.routesTab()
        GroupA.logIn(main)
        routes.requireView().findViewById<android.widget.CheckBox>(R.id.hasSamaraCheckBox).isChecked = true
        search(routes, from, to)
        // From the route's details: the constructor opens once
        GroupA.row(routes, 0).performClick()
        val detail = open(RouteDetailActivity::class.java)
        GroupA.waitUntil("route details") { detail.findViewById<ViewGroup>(R.id.routeDetailLayout).childCount > 0 }
        detail.findViewById<View>(R.id.btnNext).performClick()
        // Drains every start request recorded so far; exactly one, for the constructor, may be
        // among them.
        val asked = generateSequence { shadowOf(GroupA.host.app).nextStartedActivity }.toList()
        assertEquals(listOf(IMRouteConstructorActivity::class.java.name), asked.map { it.component!!.className })
        val constructor = Robolectric.buildActivity(IMRouteConstructorActivity::class.java, asked.single()).setup().visible().get()
        val list = constructor.findViewById<RecyclerView>(R.id.recyclerRoutes)
        GroupA.waitUntil("city route variants") { list.adapter!!.itemCount > 0 }
        assertEquals(View.VISIBLE, constructor.findViewById<View>(R.id.routeListButton).visibility)
        // Laid out by hand so the first variant has a view holder to click.
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val order = GroupA.order(GroupA.started(InputPassengerActivity::class.java))
        // The taken city route reaches the passenger screen as the order's routeVariants.
        assertTrue(order.routeVariants!!.isNotEmpty())
    }
}
