/*
 * Drives the app's start path on Robolectric through AppHost.Host against the test backend.
 * firstRunThenNextStart covers first launch and licence acceptance, then a later start, checking
 * stored keys and push tokens against backend.Store. eachTabOpens selects every bottom tab of
 * MainActivity. The MainPreferences singleton is cleared before each test, and again in the middle
 * of firstRunThenNextStart to act as a second process.
 */
package ru.ixmedor

import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.Fragment
import backend.Store
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.ixmedor.presentation.view.CityFragment
import ru.ixmedor.presentation.view.HistoryFragment
import ru.ixmedor.presentation.view.LicenceActivity
import ru.ixmedor.presentation.view.MainActivity
import ru.ixmedor.presentation.view.PreferencesFragment
import ru.ixmedor.presentation.view.ProfileFragment
import ru.ixmedor.presentation.view.RouteFragment

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /** A new process: the preferences are read again from storage on first use. */
    @Before
    fun newProcess() {
        // Sets the private static field to null, so the next getInstance reads storage again.
        MainPreferences::class.java.getDeclaredField("mainPreferences").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun firstRunThenNextStart() {
        // Host starts the backend and sets the API URL property, so it must exist before any
        // launch.
        val host = AppHost.Host()
        val prefs = host.app.getSharedPreferences("MaasPreferences", Context.MODE_PRIVATE)

        // First run: a client key from the backend is stored, then the public offer is shown
        val licence = host.launch() as LicenceActivity
        // Empty when no key was stored, which the Store check below then rejects.
        val key = prefs.getString(host.app.getString(R.string.API_CLIENT_KEY), "")!!
        assertTrue(Store.clients.containsKey(key))
        val confirm = licence.findViewById<View>(R.id.btnConfirm)
        // The confirm button stays disabled until the offer page has loaded.
        assertFalse(confirm.isEnabled)
        // loadPage fetches the page and fires the client's start and finish callbacks, after which
        // the button is expected to be enabled.
        assertTrue(host.loadPage(licence.findViewById<WebView>(R.id.webView)))
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        // Accepting makes the licence screen start MainActivity, and next() waits until it does.
        val main = host.next() as MainActivity
        assertTrue(prefs.getBoolean("licence_agree", false))
        // The first main screen opens on the history tab.
        assertEquals(R.id.bottom_navigation_item_history, main.findViewById<BottomNavigationView>(R.id.bottom_bar).selectedItemId)
        // The first push token is stored and sent with app_info
        host.idle()
        // host.idle() above gave background work 500 ms of app time to obtain the token and send
        // it.
        val token = prefs.getString("push_token", "")!!
        assertTrue(token.isNotBlank())
        // The backend's record for this client holds the same token, which shows app_info carried
        // it.
        assertEquals(token, Store.clients[key]!!.pushToken)

        // Next start: the stored push token goes out with app_info and the main screen opens directly
        prefs.edit().putString("push_token", "token-next-start").commit()
        // Clearing the singleton again makes the launch read the overwritten token from storage.
        newProcess()
        // With the licence already accepted, the launch goes straight to MainActivity without the
        // offer screen.
        assertTrue(host.launch() is MainActivity)
        host.idle()
        assertEquals("token-next-start", Store.clients[key]!!.pushToken)
    }

    @Test
    fun eachTabOpens() {
        val host = AppHost.Host()
        // MainActivity is built directly rather than through launch, starting on the history tab.
        val intent = Intent(host.app, MainActivity::class.java).putExtra(MainActivity.KEY_NAVIGATE, R.id.bottom_navigation_item_history)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().visible().get()
        val bar = main.findViewById<BottomNavigationView>(R.id.bottom_bar)
        // Each check selects a tab, lets pending work run, then expects the given fragment type to
        // be active and visible and the title to match.
        fun open(item: Int, fragment: Class<out Fragment>, title: String) {
            bar.selectedItemId = item
            host.idle()
            assertTrue(fragment.isInstance(main.activeFragment) && main.activeFragment.isVisible)
            assertEquals(title, main.title)
        }
        open(R.id.bottom_navigation_item_town, CityFragment::class.java, "Город")
        open(R.id.bottom_navigation_item_profile, ProfileFragment::class.java, "Профиль")
        open(R.id.bottom_navigation_item_preferences, PreferencesFragment::class.java, "Настройки")
        open(R.id.bottom_navigation_item_history, HistoryFragment::class.java, "История заказов")

        // The routes tab first asks for the route type
        bar.selectedItemId = R.id.bottom_navigation_item_routes
        // The route type chooser is checked right after selection, without idling.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.selectRouteLayout).visibility)
        // Choosing the rail option is expected to open RouteFragment with its own title.
        main.findViewById<View>(R.id.rzdLayout).performClick()
        host.idle()
        assertTrue(main.activeFragment is RouteFragment && main.activeFragment.isVisible)
        assertEquals("Ж/Д Дальнее", main.title)
    }
}
