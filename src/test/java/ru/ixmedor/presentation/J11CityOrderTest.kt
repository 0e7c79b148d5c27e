/*
 * Buys city transport tickets under Robolectric as a signed-in user. signedIn() registers a user
 * on the backend, reads the confirmation code from standard output and writes the keys and saved
 * card into shared preferences. Each test then opens CheckCityOrderActivity, either from the town
 * tab's route search or straight from transfer(), counts passengers and pays. pay() plays the part
 * of the payment page, and until() polls while the app and the backend work on other threads. The
 * stored order is checked in Realm and the saved card in shared preferences.
 */
package ru.ixmedor.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.wallet.WalletTestSwitch
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import io.realm.Realm
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import ru.ixmedor.AppHost
import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.AddressApiModel
import ru.ixmedor.data.repository.api.model.CityRouteStopApiModel
import ru.ixmedor.data.repository.api.model.CityRouteVariantApiModel
import ru.ixmedor.data.repository.db.model.CityOrderDbModel
import ru.ixmedor.presentation.view.CheckCityOrderActivity
import ru.ixmedor.presentation.view.CityFragment
import ru.ixmedor.presentation.view.MainActivity
import ru.ixmedor.presentation.view.PlaceDialogFragment
import ru.ixmedor.presentation.view.WebPaymentActivity

/** City tickets for a route variant: passengers counted, paid by a new card, the saved card or Google Pay; the order stored. */
@RunWith(RobolectricTestRunner::class)
class J11CityOrderTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var host: AppHost.Host
    /**
     * Set by signedIn() and used to pick this user's order out of Realm.
     */
    private lateinit var email: String

    /** A signed-in user, as after signing up and confirming the code from the mail; [card] saved by an earlier purchase. */
    private fun signedIn(card: String = "") {
        // Clears the static MainPreferences instance through reflection before anything else is
        // set up.
        MainPreferences::class.java.getDeclaredField("mainPreferences").apply { isAccessible = true }.set(null, null)
        host = AppHost.Host()
        GroupCOrders.installed()
        // nanoTime keeps each sign-up's address distinct across tests in the same process.
        email = "city${System.nanoTime()}@example.ru"
        val out = System.out
        val log = ByteArrayOutputStream()
        // Standard output is captured during sign-up, because the confirmation code is read from
        // what is printed. The finally block restores it even if the request throws.
        System.setOut(PrintStream(log, true))
        try {
            GroupCOrders.http("POST", "mobile_user", """{"email":"$email","password":"secret","passenger":{"firstname":"Иван",
                "lastname":"Сидоров","birthday":"12.04.1985","sex":1,"country":"RU","document_type_text":"RussianPassport","document_num":"3604123456"}}""")
        } finally { System.setOut(out) }
        // The code is the digits printed after "for <email>: "; with no such line, the !! fails
        // the test.
        val code = Regex("for $email: (\\d+)").find(log.toString())!!.groupValues[1]
        val user = GroupCOrders.http("POST", "mobile_user/confirm", """{"email":"$email","confirm_code":"$code"}""").asJsonObject
        // The user key, the address and the saved card (empty by default) are written to the
        // MaasPreferences file.
        app.getSharedPreferences("MaasPreferences", Context.MODE_PRIVATE).edit()
            .putString(app.getString(R.string.API_USER_KEY), user["key_user"].asString)
            .putString(app.getString(R.string.API_USER_EMAIL), email)
            .putString("saved_card", card).commit()
        // Cleared again, so no instance made before these writes is kept.
        MainPreferences::class.java.getDeclaredField("mainPreferences").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun ticketsForTwoBoughtWithNewCard() {
        signedIn()
        val main = host.launch() as MainActivity
        main.findViewById<BottomNavigationView>(R.id.bottom_bar).selectedItemId = R.id.bottom_navigation_item_town
        host.idle(1500)
        val town = (main.activeFragment as CityFragment).requireView()
        // A partial name is typed and the full address is picked; the place dialog's From button
        // then makes it the start.
        find(main, town, R.id.startSearchEditText, "Моск", "Московское шоссе, 4")
        until { main.supportFragmentManager.fragments.any { it is PlaceDialogFragment } }
        main.supportFragmentManager.fragments.filterIsInstance<PlaceDialogFragment>().last()
            .requireView().findViewById<View>(R.id.btnRouteFrom).performClick()
        host.idle()
        find(main, town, R.id.endSearchEditText, "Побед", "ул. Победы, 86")
        // The test waits for the route list button, opens the list and taps the first route.
        until { town.findViewById<View>(R.id.routeListButton).visibility == View.VISIBLE }
        town.findViewById<View>(R.id.routeListButton).performClick()
        // Laid out by hand so the route rows exist.
        val list = town.findViewById<RecyclerView>(R.id.recyclerRoutes).also { it.measure(0, 0); it.layout(0, 0, 1080, 4000) }
        list.getChildAt(0).performClick()
        // open() asserts that the started screen is the order screen.
        val check = open(shadowOf(app).nextStartedActivity)
        val shown = GroupCOrders.texts(check)
        // texts() lists the shown texts in view order, one per line, so this checks the type,
        // number, price and both stops in that order.
        assertTrue(shown, shown.contains("Автобус\n№52\n35.00 ₽\nКлиническая\nПлощадь Кирова"))
        assertEquals("35.00 ₽", total(check))
        check.findViewById<View>(R.id.btnAddPassCount).performClick()
        // A second passenger doubles 35.00 to 70.00.
        assertEquals("70.00 ₽", total(check))
        // no saved card: the card's number is asked for
        assertEquals(View.GONE, check.findViewById<View>(R.id.cardTypeRadioGroup).visibility)
        check.findViewById<View>(R.id.btnBuy).performClick()
        // Buying with no card number is refused with a card data toast.
        assertEquals("Неправильно заполнены данные карты", ShadowToast.getTextOfLatestToast())
        check.findViewById<EditText>(R.id.newCardEditText).setText("4276123456789012")
        check.findViewById<View>(R.id.btnBuy).performClick()
        host.idle()
        // The OK end page lets the order screen finish.
        pay(check, "pay_ok.html")
        until { check.isFinishing }
        assertEquals("Заказ успешно оформлен", ShadowToast.getTextOfLatestToast())
        // the order stored, the history tab opened
        assertEquals(R.id.bottom_navigation_item_history, shadowOf(check).nextStartedActivity.getIntExtra("key_navigate", 0))
        val order = Realm.getDefaultInstance().where(CityOrderDbModel::class.java).findAll().last { it.email == email }
        assertEquals(2, order.passCount)
        // One ticket per route leg, costed for all passengers: 35 × 2 = 70.
        assertEquals(listOf(70.0), order.tickets.map { it.cost })
        assertTrue(order.payDate.isNotEmpty())
        // The typed card becomes the saved one.
        assertEquals("4276123456789012", app.getSharedPreferences("MaasPreferences", Context.MODE_PRIVATE).getString("saved_card", null))
        assertTrue(check.isFinishing)
    }

    @Test
    fun savedCardPaysWithoutTypingAndPricesCountEachPassenger() {
        signedIn("4276123456789012")
        val check = open(CheckCityOrderActivity.newIntent(app, transfer()))
        // bus 41 to the coach station, then bus 78 to the airport: 35 + 120 for each passenger
        assertEquals("155.00 ₽", total(check))
        check.findViewById<View>(R.id.btnDelPassCount).performClick()
        // At one passenger, removing one is refused with a toast.
        assertEquals("Минимум 1 человек", ShadowToast.getTextOfLatestToast())
        repeat(2) { check.findViewById<View>(R.id.btnAddPassCount).performClick() }
        // Three passengers: 155 × 3 = 465.
        assertEquals("465.00 ₽", total(check))
        assertEquals("3", check.findViewById<TextView>(R.id.labelPassCount).text.toString())
        // Google Pay stays hidden while the wallet is not ready
        assertEquals(View.GONE, check.findViewById<View>(R.id.googlePayButton).visibility)
        // a new card must be typed in full
        assertEquals("Использовать карту **** 9012", check.findViewById<RadioButton>(R.id.savedCardButton).text.toString())
        // While the saved card is picked, the new-card input is hidden; picking the new card
        // brings it up.
        assertEquals(View.GONE, check.findViewById<View>(R.id.newCardLayout).visibility)
        check.findViewById<RadioButton>(R.id.newCardButton).performClick()
        check.findViewById<EditText>(R.id.newCardEditText).setText("4276 1234")
        check.findViewById<View>(R.id.btnBuy).performClick()
        // An incomplete number is refused, and no payment page is started.
        assertEquals("Неправильно заполнены данные карты", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(check).nextStartedActivity)
        // the saved card goes straight to the payment page; the bank refuses
        check.findViewById<RadioButton>(R.id.savedCardButton).performClick()
        check.findViewById<View>(R.id.btnBuy).performClick()
        host.idle()
        // The bank's error page leaves the order screen open, with an error toast.
        pay(check, "pay_error.html")
        assertEquals("Ошибка при оплате", ShadowToast.getTextOfLatestToast())
        assertTrue(!check.isFinishing)
    }

    @Test
    fun paidWithGooglePayByTheSavedCard() {
        signedIn("4276123456789012")
        // WalletTestSwitch fields are static, so the finally block puts them back for later tests.
        WalletTestSwitch.readyToPay = true
        WalletTestSwitch.payer = "IVAN SIDOROV"
        try {
            val check = open(CheckCityOrderActivity.newIntent(app, transfer()))
            // Two passengers.
            check.findViewById<View>(R.id.btnAddPassCount).performClick()
            check.findViewById<View>(R.id.googlePayButton).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
            // No payment page is involved here: the order screen finishes after the Google Pay
            // tap.
            until { check.isFinishing }
            assertEquals("Заказ успешно оформлен", ShadowToast.getTextOfLatestToast())
            val order = Realm.getDefaultInstance().where(CityOrderDbModel::class.java).findAll().last { it.email == email }
            // One ticket per leg, each for two passengers: 35 × 2 = 70 and 120 × 2 = 240.
            assertEquals(listOf(70.0, 240.0), order.tickets.map { it.cost })
            assertEquals(R.id.bottom_navigation_item_history, shadowOf(check).nextStartedActivity.getIntExtra("key_navigate", 0))
        } finally {
            WalletTestSwitch.readyToPay = false
            WalletTestSwitch.payer = null
        }
    }

    private fun total(check: Activity) = check.findViewById<TextView>(R.id.labelTotalCost).text.toString()

    /** A trip with a change, as the town tab hands it over: bus 41 to the coach station, bus 78 on to the airport. */
    private fun transfer(): ArrayList<CityRouteVariantApiModel> = arrayListOf(
        CityRouteVariantApiModel(arrayListOf("41"), 1, arrayListOf(41L), arrayListOf(
            CityRouteStopApiModel(5, 505, "Клиническая", 53.2, 50.183), CityRouteStopApiModel(7, 507, "Автовокзал", 53.2003, 50.198)), 35.0),
        CityRouteVariantApiModel(arrayListOf("78"), 1, arrayListOf(78L), arrayListOf(
            CityRouteStopApiModel(7, 507, "Автовокзал", 53.2003, 50.198), CityRouteStopApiModel(8, 508, "Аэропорт Курумоч", 53.504, 50.165)), 120.0)
    )

    private fun open(intent: Intent): CheckCityOrderActivity {
        // The intent must name the order screen, which is then built directly rather than through
        // host, and made visible.
        assertEquals(CheckCityOrderActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(CheckCityOrderActivity::class.java, intent).setup().visible().get().also { host.idle() }
    }

    /** The payment page the app opened: the bank's answer [end] comes to the web view, its result back to [check]. */
    private fun pay(check: Activity, end: String) {
        var found: ShadowActivity.IntentForResult? = null
        // The payment page is polled for, as it is started for a result only once the backend has
        // answered.
        until { shadowOf(check).nextStartedActivityForResult.also { found = it } != null }
        val started = found!!
        assertEquals(WebPaymentActivity::class.java.name, started.intent.component!!.className)
        // Built without visible(), only far enough to load its page.
        val pay = Robolectric.buildActivity(WebPaymentActivity::class.java, started.intent).setup().get()
        val url = shadowOf(pay.webView).lastLoadedUrl + "/" + end
        // Robolectric's web view loads nothing, so the end page at the loaded address plus [end]
        // is requested here and must answer 200.
        assertEquals(200, (URL(url).openConnection() as HttpURLConnection).responseCode)
        // Reporting that the end page started must make the payment screen finish; its result is
        // then handed to the order screen, as Android would.
        shadowOf(pay.webView).webViewClient.onPageStarted(pay.webView, url, null)
        assertTrue(pay.isFinishing)
        shadowOf(check).receiveResult(started.intent, shadowOf(pay).resultCode, shadowOf(pay).resultIntent)
        host.idle()
    }

    /** Types [query] into the search opened from [field] and taps the result [pick]. */
    private fun find(main: Activity, town: View, field: Int, query: String, pick: String) {
        val t = SystemClock.uptimeMillis()
        // A touch-up event at (5, 5), not a click, is dispatched to the field before the search
        // field gets the query.
        town.findViewById<View>(field).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5f, 5f, 0))
        host.idle(200)
        town.findViewById<EditText>(R.id.searchEditText).setText(query)
        // Real time passes before polling, so the search can run on other threads.
        Thread.sleep(800)
        val list = town.findViewById<ListView>(R.id.resultsListView)
        until { list.adapter.count > 0 }
        // Measured with exact specs and laid out so the ListView creates its rows; with the list
        // at its top, the child index equals the adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // The row whose address equals [pick] is tapped; first{} throws when no result matches.
        list.getChildAt((0 until list.adapter.count).first { (list.adapter.getItem(it) as AddressApiModel).address == pick }).performClick()
    }

    /** Lets the app run until [done] holds, the backend stand-in answering on its own threads. */
    private fun until(done: () -> Boolean) {
        // At most 300 rounds of host.idle(100); if [done] still does not hold, the final assert
        // fails with a message.
        for (i in 0 until 300) { if (done()) return; host.idle(100) }
        assertTrue("not reached in time", done())
    }
}
