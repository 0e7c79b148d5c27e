/*
 * Exercises the routes tab of the main screen end to end under Robolectric, and holds the GroupA
 * helpers both test classes share. Network calls go to the backend at the ru.ixmedor.api_url
 * system property. Each test begins with newProcess and routesTab, which build a fresh host and
 * main screen and return the active RouteFragment. pick, date and hour then drive its widgets like
 * a user. waitUntil keeps the main looper running until a condition holds, or fails after a
 * timeout. Screen starts are read from Robolectric's record through started, and logIn registers
 * and confirms a user over HTTP before storing its key where the app reads it.
 */
package ru.ixmedor.presentation

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PointF
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zhpan.bannerview.BannerViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.ixmedor.AppHost
import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.data.model.OrderInternalModel
import ru.ixmedor.data.repository.api.model.BannerApiModel
import ru.ixmedor.data.repository.api.model.RouteApiModel
import ru.ixmedor.data.repository.api.model.StationInterface
import ru.ixmedor.presentation.view.AddFavRouteFragment
import ru.ixmedor.presentation.view.FavRoutesFragment
import ru.ixmedor.presentation.view.MainActivity
import ru.ixmedor.presentation.view.RouteFragment
import ru.ixmedor.presentation.view.ScanQRCodeActivity
import ru.ixmedor.presentation.view.SortRoutesDialogFragment
import ru.ixmedor.presentation.view.Extension.RouteAdapter
import java.time.Duration

/** Routes tab: stations, QR, passengers, one-way / round / Samara searches, sorting, banners. */
@RunWith(RobolectricTestRunner::class)
class GroupARoutesTest {

    @Before
    fun newProcess() = GroupA.newProcess()

    @Test
    fun pickStationsSearchTomorrowAndRestoreThePoints() {
        val (main, routes) = GroupA.routesTab()
        GroupA.pick(routes.field(R.id.startPointMultiText), "Сама", "Самара")
        GroupA.pick(routes.field(R.id.endPointMultiText), "Моск", "Москва")
        routes.requireView().findViewById<View>(R.id.tomorrowTextSelect).performClick()
        // results waits for the loading layer to hide and at least one route to arrive.
        val found = GroupA.results(routes)
        assertTrue(found.isNotEmpty())
        val row = GroupA.row(routes, 0)
        // The first row's visible texts, gathered by the texts walk, must name the start city.
        assertTrue(row.texts().any { it.contains("Самара") })

        // The chosen points are stored and come back on the next start
        val prefs = main.getSharedPreferences("MaasPreferences", Context.MODE_PRIVATE)
        // The start point is kept in MaasPreferences under start_point as text ending in |city.
        assertTrue(prefs.getString("start_point", "")!!.endsWith("|city"))
        // Dropping the cached preferences and building a new main screen acts as a restart; the
        // fields must refill from the stored points.
        GroupA.newProcess()
        val (_, again) = GroupA.routesTab()
        assertEquals("Самара", again.field(R.id.startPointMultiText).text.toString())
        assertEquals("Москва", again.field(R.id.endPointMultiText).text.toString())
    }

    @Test
    fun scanAStationCodeAsTheStart() {
        val (main, routes) = GroupA.routesTab()
        routes.requireView().findViewById<View>(R.id.qrStartCodeImageButton).performClick()
        // The QR button asks the main screen for the scanner with request code 300.
        val asked = shadowOf(main).nextStartedActivityForResult
        assertEquals(300, asked.requestCode)
        // Before the scanner is built, the device gets a camera feature and the camera permission.
        shadowOf(GroupA.host.app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        shadowOf(GroupA.host.app).grantPermissions(Manifest.permission.CAMERA)
        val scan = Robolectric.buildActivity(ScanQRCodeActivity::class.java, asked.intent).setup().get()
        GroupA.host.idle()
        // The camera's part: the reader hands over the decoded text
        scan.onQRCodeRead("station|2024010|Самара", arrayOf(PointF()))
        assertTrue(scan.isFinishing)
        shadowOf(main).receiveResult(asked.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        // The routes fragment fills the start field only once the main screen resumes after the
        // result.
        GroupA.backToMain()
        assertEquals("Самара", routes.field(R.id.startPointMultiText).text.toString())
        assertEquals("2024010", routes.startPoint!!.stationCode)
    }

    @Test
    fun passengerCountsFollowTheRules() {
        val (_, routes) = GroupA.routesTab()
        val v = routes.requireView()
        // Reads a counter's current value from its text.
        fun count(id: Int) = v.findViewById<TextView>(id).text.toString().toInt()
        // A lap baby needs an adult for each
        v.findViewById<View>(R.id.addBabyWithoutPlace).performClick()
        assertEquals(1, count(R.id.babyWithoutPlaceCount))
        // A second lap baby with one adult is refused.
        v.findViewById<View>(R.id.addBabyWithoutPlace).performClick()
        assertEquals(1, count(R.id.babyWithoutPlaceCount))
        // Five passengers at most
        repeat(5) { v.findViewById<View>(R.id.addChild).performClick() }
        // One adult, one lap baby and three children make the five, so two of the five taps do
        // nothing.
        assertEquals(3, count(R.id.childCount))
        // The last adult gone takes the babies along
        v.findViewById<View>(R.id.removeAdult).performClick()
        // With the adult gone, the baby counter drops to zero too.
        assertEquals(0, count(R.id.adultCount))
        assertEquals(0, count(R.id.babyWithoutPlaceCount))
    }

    @Test
    fun roundTripWithTimeWindows() {
        val (_, routes) = GroupA.routesTab()
        val v = routes.requireView()
        GroupA.pick(routes.field(R.id.startPointMultiText), "Сама", "Самара")
        GroupA.pick(routes.field(R.id.endPointMultiText), "Сызр", "Сызрань")
        // Ticking round trip shows the time picker view.
        v.findViewById<CheckBox>(R.id.isRoundCheckBox).performClick()
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.timePickerView).visibility)
        // Outward window tomorrow from 0 to 23 hours, return window the day after, same hours.
        GroupA.date(routes, R.id.dateStartEditText, 1)
        GroupA.hour(routes, R.id.timeStartFromEditText, "timeStartFrom", 0)
        GroupA.hour(routes, R.id.timeStartToEditText, "timeStartTo", 23)
        GroupA.date(routes, R.id.dateEndEditText, 2)
        GroupA.hour(routes, R.id.timeEndFromEditText, "timeEndFrom", 0)
        GroupA.hour(routes, R.id.timeEndToEditText, "timeEndTo", 23)
        val found = GroupA.results(routes)
        assertTrue(found.isNotEmpty())
        // Every result has an outward leg and a back leg; a null isBack counts as outward.
        assertTrue(found.all { r -> r.any { it.isBack == true } && r.any { it.isBack != true } })
        // The round label appears on round-trip rows.
        assertEquals(View.VISIBLE, GroupA.row(routes, 0).findViewById<View>(R.id.labelRound).visibility)

        // A return before the departure is refused
        GroupA.date(routes, R.id.dateEndEditText, 0)
        // A return date of today, before tomorrow's departure, is refused with a toast as soon as
        // it is picked.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Некорректно выбраны даты"))
    }

    @Test
    fun samaraAddressToACity() {
        val (_, routes) = GroupA.routesTab()
        val v = routes.requireView()
        // Set directly, with no click, before the fields are typed into.
        v.findViewById<CheckBox>(R.id.hasSamaraCheckBox).isChecked = true
        GroupA.pick(routes.field(R.id.startPointMultiText), "Ленинград", "ул. Ленинградская, 60")
        GroupA.pick(routes.field(R.id.endPointMultiText), "Сызр", "Сызрань")
        v.findViewById<View>(R.id.tomorrowTextSelect).performClick()
        // A street address on one end and a city on the other is a valid Samara search.
        val found = GroupA.results(routes)
        assertTrue(found.isNotEmpty())

        // Both ends outside Samara are refused
        GroupA.pick(routes.field(R.id.startPointMultiText), "Моск", "Москва")
        v.findViewById<View>(R.id.tomorrowTextSelect).performClick()
        GroupA.host.idle()
        // The refusal is a toast, read after the main looper has idled.
        assertEquals("Одна из станций должна быть в Самаре", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sortByCostDescending() {
        val (main, routes) = GroupA.routesTab()
        GroupA.pick(routes.field(R.id.startPointMultiText), "Сама", "Самара")
        GroupA.pick(routes.field(R.id.endPointMultiText), "Моск", "Москва")
        routes.requireView().findViewById<View>(R.id.tomorrowTextSelect).performClick()
        assertTrue(GroupA.results(routes).size > 1)
        shadowOf(main).clickMenuItem(R.id.sortRoutes)
        GroupA.host.idle()
        // Exactly one sort dialog must be attached to the main screen.
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<SortRoutesDialogFragment>().single()
        dialog.fragment.findViewById<RadioButton>(R.id.radioSortCost).isChecked = true
        dialog.fragment.findViewById<RadioButton>(R.id.radioSortDescend).isChecked = true
        dialog.fragment.findViewById<View>(R.id.btnConfirm).performClick()
        GroupA.host.idle()
        // A route costs the sum of price plus commission over its legs; e.g. legs 1000+50 and
        // 200+10 give 1260.
        val costs = GroupA.adapter(routes).items.map { r -> r.sumOf { it.price + it.commission } }
        assertEquals(costs.sortedDescending(), costs)

        // The dialog open while the screen is recreated, on a turn, is dropped with its old route tab
        shadowOf(main).clickMenuItem(R.id.sortRoutes)
        GroupA.host.idle()
        // recreate destroys and rebuilds the activity through the same controller, then returns
        // the new instance.
        val turned = GroupA.mainScreen.recreate().get()
        assertTrue(turned.supportFragmentManager.fragments.none { it is SortRoutesDialogFragment })
    }

    @Test
    fun longDistanceTrainsWithNothingFound() {
        // routesTab takes the layout to click as the transport type, here long-distance trains.
        val (main, routes) = GroupA.routesTab(R.id.rzdLayout)
        assertEquals("Ж/Д Дальнее", main.title)
        val v = routes.requireView()
        // The passenger counters are hidden for this type.
        assertEquals(View.GONE, v.findViewById<View>(R.id.layPassCount).visibility)
        GroupA.pick(routes.field(R.id.startPointMultiText), "Каза", "Казань")
        GroupA.pick(routes.field(R.id.endPointMultiText), "Санкт", "Санкт-Петербург")
        v.findViewById<View>(R.id.tomorrowTextSelect).performClick()
        // This search ends with no results, so results would time out; the wait polls for the
        // toast instead.
        GroupA.waitUntil("the search") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("На указанную дату маршрутов не найдено, попробуйте другую", ShadowToast.getTextOfLatestToast())
        assertEquals(0, GroupA.adapter(routes).itemCount)
        assertEquals("Маршруты на выбранную дату не найдены", v.findViewById<View>(R.id.emptyView).findViewById<TextView>(R.id.descTextView).text.toString())
        // With nothing found, the banner area shows under the empty view.
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.layBanner).visibility)
    }

    @Test
    fun bannersShowOnTheEmptyList() {
        val (_, routes) = GroupA.routesTab()
        val pager = routes.requireView().findViewById<BannerViewPager<BannerApiModel>>(R.id.viewBanner)
        // Banners arrive from the backend after the tab opens.
        GroupA.waitUntil("banners") { routes.banners.isNotEmpty() }
        assertEquals(2, routes.banners.size)
        assertTrue(routes.banners.all { it.redirect.startsWith("https://") })
        assertEquals(View.VISIBLE, routes.requireView().findViewById<View>(R.id.layBanner).visibility)
        assertEquals(2, pager.adapter.itemCount)

        // A tap on a banner opens its page
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1080, 400)
        GroupA.host.idle()
        pager.findViewById<View>(R.id.imageBanner).performClick()
        val page = shadowOf(GroupA.host.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // The opened page may match a banner either by its string or by its parsed Uri.
        assertTrue(routes.banners.any { it.redirect == page.dataString || Uri.parse(it.redirect) == page.data })
    }

    /**
     * Opens the favourites dialog from the menu and waits until its loading layer hides; last()
     * takes the newest dialog, even if an older one is still attached.
     */
    private fun favourites(main: MainActivity): FavRoutesFragment {
        shadowOf(main).clickMenuItem(R.id.addFavRoute)
        GroupA.host.idle()
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<FavRoutesFragment>().last()
        GroupA.waitUntil("favourite routes") { dialog.fragment.findViewById<View>(R.id.loadLayout).visibility == View.GONE }
        return dialog
    }

    /**
     * Rows of the favourites dialog, in the order they are laid out.
     */
    private fun FavRoutesFragment.rows() = fragment.findViewById<LinearLayout>(R.id.favRoutesLayout).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }

    /**
     * A row still offering to be added is the current route; saved routes hide that layout.
     */
    private fun View.offersAdd() = findViewById<View>(R.id.layAddFavRoute).visibility == View.VISIBLE

    @Test
    fun favouriteRoutesAddApplyDelete() {
        val (main, routes) = GroupA.routesTab()
        // Favourites are kept for a logged-in user, so the test logs in first.
        GroupA.logIn(main)
        GroupA.pick(routes.field(R.id.startPointMultiText), "Сама", "Самара")
        GroupA.pick(routes.field(R.id.endPointMultiText), "Моск", "Москва")

        // The current route is offered; adding it keeps it at the backend
        var dialog = favourites(main)
        // Before saving, the only row is the current route, showing its add button.
        assertTrue(dialog.rows().single().offersAdd())
        dialog.rows().single().findViewById<View>(R.id.addFavRouteButton).performClick()
        // After saving, the single row turns into a saved one without the add offer.
        GroupA.waitUntil("the route saved") { dialog.rows().size == 1 && !dialog.rows().single().offersAdd() }
        assertEquals("Самара", dialog.rows().single().findViewById<TextView>(R.id.startStationTextView).text.toString())
        dialog.fragment.findViewById<View>(R.id.cancelButton).performClick()

        // Another route on screen; a tap on the saved one puts it back
        GroupA.pick(routes.field(R.id.startPointMultiText), "Каза", "Казань")
        dialog = favourites(main)
        // Two rows now: the saved Samara–Moscow route and the current Kazan–Moscow route on offer.
        assertEquals(2, dialog.rows().size)
        dialog.rows().first { !it.offersAdd() }.performClick()
        GroupA.host.idle()
        assertEquals("Самара", routes.field(R.id.startPointMultiText).text.toString())
        assertEquals("Москва", routes.field(R.id.endPointMultiText).text.toString())
        // Applying a favourite restores the start station's code as well as its name.
        assertEquals("2024000", routes.startPoint!!.stationCode)

        // A long press deletes it
        GroupA.pick(routes.field(R.id.startPointMultiText), "Каза", "Казань")
        dialog = favourites(main)
        // A long press asks for confirmation in an AlertDialog.
        dialog.rows().first { !it.offersAdd() }.performLongClick()
        GroupA.host.idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        GroupA.waitUntil("the route deleted") { dialog.rows().none { !it.offersAdd() } }
        // A freshly opened dialog reloads the list, so the route stays gone beyond the open
        // dialog.
        dialog = favourites(main)
        assertTrue(dialog.rows().none { !it.offersAdd() })
    }

    @Test
    fun addAFavouriteRouteBySearchingStations() {
        val (main, _) = GroupA.routesTab()
        GroupA.logIn(main)
        // The add button in the favourites dialog opens AddFavRouteFragment.
        favourites(main).fragment.findViewById<View>(R.id.addNewFavRoute).performClick()
        GroupA.host.idle()
        val add = main.supportFragmentManager.fragments.filterIsInstance<AddFavRouteFragment>().single()
        val v = add.fragment

        // Nothing chosen: refused
        v.findViewById<View>(R.id.saveNewFavRoute).performClick()
        assertEquals("Некорректный маршрут", ShadowToast.getTextOfLatestToast())

        // This screen lists found stations as rows in stationsLayout instead of a drop-down; the
        // row whose title matches is tapped once the search shows it.
        fun choose(field: Int, typed: String, name: String) {
            v.findViewById<TextView>(field).requestFocus()
            v.findViewById<TextView>(field).text = typed
            val list = v.findViewById<LinearLayout>(R.id.stationsLayout)
            fun row() = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.labelTitle).text.toString() == name }
            GroupA.waitUntil("$name found") { row() != null }
            row()!!.performClick()
            assertEquals(name, v.findViewById<TextView>(field).text.toString())
        }
        choose(R.id.startPointMultiText, "Кине", "Кинель")
        choose(R.id.endPointMultiText, "Сызр", "Сызрань")
        // Both stations chosen, saving is accepted.
        v.findViewById<View>(R.id.saveNewFavRoute).performClick()

        // Saved, and the list of favourites opens again with it
        GroupA.waitUntil("the list again") { main.supportFragmentManager.fragments.any { it is FavRoutesFragment } }
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<FavRoutesFragment>().last()
        GroupA.waitUntil("favourite routes") { dialog.rows().isNotEmpty() }
        val row = dialog.rows().single()
        assertEquals("Кинель", row.findViewById<TextView>(R.id.startStationTextView).text.toString())
        assertEquals("Сызрань", row.findViewById<TextView>(R.id.endStationTextView).text.toString())
    }
}

/** What the group's tests share: the app with its backend, the routes tab, typing, waiting. */
object GroupA {
    /**
     * Set anew by each routesTab call; the helpers that idle or read started screens use the
     * latest host, so routesTab must run before them.
     */
    lateinit var host: AppHost.Host
    /**
     * Controller of the main screen routesTab built; backToMain and the turn in the sort test
     * drive its lifecycle through it.
     */
    lateinit var mainScreen: org.robolectric.android.controller.ActivityController<MainActivity>

    /** The main screen comes back to the front: the results it was sent are handed over. */
    fun backToMain() {
        // Pause then resume lets the main screen take the results handed to it with receiveResult;
        // the idle runs what the resume posted before the caller asserts.
        mainScreen.pause().resume()
        host.idle()
    }

    fun newProcess() {
        // Sets the private static mainPreferences field to null by reflection, so the next access
        // builds preferences anew as a fresh process would; the stored SharedPreferences stay as
        // they are.
        MainPreferences::class.java.getDeclaredField("mainPreferences").apply { isAccessible = true }.set(null, null)
    }

    /** The main screen on the routes tab with the multimodal type chosen. */
    fun routesTab(type: Int = R.id.mmLayout): Pair<MainActivity, RouteFragment> {
        host = AppHost.Host()
        // The screen starts on the history tab through KEY_NAVIGATE and only then switches to
        // routes, so the routes tab opens by selection.
        val intent = Intent(host.app, MainActivity::class.java).putExtra(MainActivity.KEY_NAVIGATE, R.id.bottom_navigation_item_history)
        mainScreen = Robolectric.buildActivity(MainActivity::class.java, intent).setup().visible()
        val main = mainScreen.get()
        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_bar).selectedItemId =
            R.id.bottom_navigation_item_routes
        // Clicks the transport type layout: the multimodal one by default, rzdLayout in the
        // long-distance test.
        main.findViewById<View>(type).performClick()
        host.idle()
        // The cast fails the test if the active fragment is not the routes fragment.
        return main to main.activeFragment as RouteFragment
    }

    /**
     * Each round sleeps 20 ms of real time and advances the main looper by 50 ms, so background
     * threads and posted work both move. After ms of real time, 15 s by default, the test fails
     * and names what it waited for.
     */
    fun waitUntil(what: String, ms: Long = 15_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!cond()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /** Types into the station field and picks the named station from the list it drops down. */
    fun pick(field: AutoCompleteTextView, typed: String, name: String) {
        field.requestFocus()
        // Typing starts the station lookup that fills the field's adapter.
        field.setText(typed)
        // Position of the station with exactly that name in the current adapter, or null while the
        // lookup has not returned it.
        fun index() = (0 until field.adapter.count).firstOrNull { (field.adapter.getItem(it) as StationInterface).stationName == name }
        waitUntil("$name in the list") { index() != null }
        field.showDropDown()
        assertTrue("the list drops down", field.isPopupShowing)
        // AutoCompleteTextView keeps its popup in a private field; reflection gets it as a
        // ListPopupWindow so its list can be laid out and clicked.
        val popup = AutoCompleteTextView::class.java.getDeclaredField("mPopup").apply { isAccessible = true }.get(field) as android.widget.ListPopupWindow
        // The popup list is laid out 4000 pixels tall by hand so that the row at the found
        // position has a view for the click.
        popup.listView!!.apply { measure(0, 0); layout(0, 0, 1080, 4000) }
        popup.performItemClick(index()!!)
        host.idle()
        // Choosing the row must write the exact name into the field.
        assertEquals(name, field.text.toString())
    }

    /** Picks today + [days] in the date picker the field opens. */
    fun date(routes: RouteFragment, id: Int, days: Int) {
        routes.requireView().findViewById<View>(id).performClick()
        host.idle()
        val dialog = ShadowDialog.getLatestDialog() as android.app.DatePickerDialog
        // Today plus days via Calendar.add, which rolls over months; e.g. 2 days from the 30th of
        // a 31-day month gives the 1st of the next. Both Calendar and updateDate count months from
        // zero.
        val c = java.util.Calendar.getInstance().apply { add(java.util.Calendar.DATE, days) }
        dialog.updateDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH))
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        host.idle()
    }

    /** Sets an hour the way the hour picker of the field does. */
    fun hour(routes: RouteFragment, id: Int, tag: String, hour: Int) {
        routes.requireView().findViewById<View>(id).performClick()
        host.idle()
        // The fragment shows its picker under the given tag; the tag finds it again.
        val picker = routes.parentFragmentManager.findFragmentByTag(tag) as com.wdullaer.materialdatetimepicker.time.TimePickerDialog
        // The picker's own buttons are bypassed: onTimeSet gets that picker with the hour, minute
        // 0 and second 0.
        routes.onTimeSet(picker, hour, 0, 0)
        picker.dismiss()
        host.idle()
    }

    fun adapter(routes: RouteFragment) = routes.requireView().findViewById<RecyclerView>(R.id.recyclerRoutes).adapter as RouteAdapter

    /** The routes the list shows once the search has answered. */
    fun results(routes: RouteFragment): List<List<RouteApiModel>> {
        // Needs both the loading layer gone and at least one item, so a search that finds nothing
        // times out here.
        waitUntil("the search") { routes.requireView().findViewById<View>(R.id.layLoading).visibility != View.VISIBLE && adapter(routes).itemCount > 0 }
        return adapter(routes).items
    }

    fun row(routes: RouteFragment, i: Int): View {
        val list = routes.requireView().findViewById<RecyclerView>(R.id.recyclerRoutes)
        // The list is laid out 4000 pixels tall by hand; a position without a view holder makes
        // the !! throw.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** A user signed up and confirmed at the backend, logged in on the device. */
    fun logIn(context: Context): String {
        // nanoTime makes the address unique, so each call signs up a new user.
        val email = "user${System.nanoTime()}@example.org"
        fun post(path: String, body: String): String {
            // Posts JSON to the backend at the ru.ixmedor.api_url system property and returns the
            // answer body as text.
            val c = java.net.URL(System.getProperty("ru.ixmedor.api_url") + path).openConnection() as java.net.HttpURLConnection
            c.requestMethod = "POST"; c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
            return c.inputStream.use { String(it.readBytes()) }
        }
        post("mobile_user", """{"email":"$email","password":"secret1"}""")
        // The confirmation code is read from the backend's private users map by reflection.
        val users = backend.UserApi::class.java.getDeclaredField("users").apply { isAccessible = true }.get(backend.UserApi) as Map<*, *>
        val code = (users[email] as backend.User).code
        val answer = post("mobile_user/confirm", """{"email":"$email","confirm_code":"$code"}""")
        // The key is the first string value of exactly 32 characters in the confirmation answer,
        // whatever its field name.
        val key = com.google.gson.JsonParser.parseString(answer).asJsonObject.entrySet().first { it.value.isJsonPrimitive && it.value.asString.length == 32 }.value.asString
        // commit writes the key and email synchronously before the next test step reads them.
        context.getSharedPreferences("MaasPreferences", Context.MODE_PRIVATE).edit()
            .putString(context.getString(R.string.API_USER_KEY), key).putString(context.getString(R.string.API_USER_EMAIL), email).commit()
        // Also set in memory, where the app reads it; the buying test clears this same value to
        // log out.
        MainPreferences.keyUser = key
        return key
    }

    /** The next screen the app asks for, once it has asked for one of class [cls]. */
    fun started(cls: Class<out Activity>): Intent {
        var found: Intent? = null
        waitUntil("${cls.simpleName} to start") {
            // Each poll takes recorded start requests until one of class cls turns up; earlier
            // requests are dropped, and later ones stay for the next call.
            generateSequence { shadowOf(host.app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }?.also { found = it } != null
        }
        return found!!
    }

    /**
     * The order travels as the parcelable extra "order"; the !! fails the test when it is missing.
     */
    fun order(intent: Intent): OrderInternalModel = intent.getParcelableExtra("order")!!
}

fun RouteFragment.field(id: Int): AutoCompleteTextView = requireView().findViewById(id)

/**
 * Walks depth-first and collects the text of every visible TextView, buttons included. A parent's
 * own visibility is not checked, so visible children of a hidden group are collected too.
 */
fun View.texts(): List<String> {
    val out = arrayListOf<String>()
    fun walk(v: View) {
        if (v is TextView && v.visibility == View.VISIBLE) out.add(v.text.toString())
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(this)
    return out
}
