package ru.ixmedor.presentation

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.Store
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.ixmedor.AppHost
import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.presentation.view.AddFavPassengerActivity
import ru.ixmedor.presentation.view.CheckCityOrderActivity
import ru.ixmedor.presentation.view.CityFragment
import ru.ixmedor.presentation.view.MainActivity
import ru.ixmedor.presentation.view.NotificationsActivity
import ru.ixmedor.presentation.view.ProfileExtensionActivity
import ru.ixmedor.presentation.view.ReportActivity
import ru.ixmedor.presentation.view.WebPaymentActivity

/** The town, profile and preferences tabs, through the screens from the app's start. */
@RunWith(RobolectricTestRunner::class)
class GroupDTest {
    private lateinit var host: AppHost.Host
    private lateinit var main: MainActivity

    /** An install that accepted the public offer before, started anew. */
    @Before
    fun started() {
        MainPreferences::class.java.getDeclaredField("mainPreferences").apply { isAccessible = true }.set(null, null)
        host = AppHost.Host()
        host.app.getSharedPreferences("MaasPreferences", 0).edit().putBoolean("licence_agree", true).commit()
        main = host.launch() as MainActivity
    }

    private fun tab(item: Int) {
        main.findViewById<BottomNavigationView>(R.id.bottom_bar).selectedItemId = item
        host.idle()
    }

    private fun type(root: View, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    /** The code the stand-in mails to [email] (it prints it to its log) once [action] has run. */
    private fun mailed(email: String, action: () -> Unit): String {
        val log = ByteArrayOutputStream()
        val out = System.out
        System.setOut(PrintStream(log, true))
        try {
            action()
            host.idle(1500)
        } finally { System.setOut(out) }
        return Regex("for $email: (\\d+)").find(log.toString())!!.groupValues[1]
    }

    /** Signs up on the profile tab with the code the stand-in mailed, back on the profile tab signed in. */
    private fun signUp(email: String) {
        tab(R.id.bottom_navigation_item_profile)
        main.findViewById<View>(R.id.signUpButton).performClick()
        val form = host.next() as ProfileExtensionActivity
        val root = form.window.decorView
        type(root, R.id.emailSignUpEditText, email)
        type(root, R.id.passSignUpEditText, "secret123")
        val p = form.findViewById<View>(R.id.passengerLayout)
        listOf(R.id.nameEditText to "Иван", R.id.surnameEditText to "Петров", R.id.patronymicEditText to "Сергеевич",
            R.id.birthdayEditText to "01.02.1990", R.id.numberOfDocumentEditText to "3601123456", R.id.countryEditText to "RU",
            R.id.emailEditText to email, R.id.phoneEditText to "9001234567").forEach { (id, text) -> type(p, id, text) }
        (p.findViewById<RadioGroup>(R.id.sexRadioGroup).getChildAt(0) as RadioButton).isChecked = true
        type(root, R.id.confirmEditText, mailed(email) { form.findViewById<View>(R.id.newSignUpButton).performClick() })
        form.findViewById<View>(R.id.confirmButton).performClick()
        main = host.next() as MainActivity
        host.idle(1500)
    }

    @Test
    fun profileSignUpEditFavouritesPasswordLogInOutAndDelete() {
        signUp("ivan@example.org")
        assertTrue(MainPreferences.keyUser.isNotBlank())
        assertTrue(main.findViewById<View>(R.id.layPersonalArea).isShown)
        val form = main.findViewById<View>(R.id.layPersonalArea)
        assertEquals("Сергеевич", form.findViewById<EditText>(R.id.patronymicEditText).text.toString())

        // The main passenger's data is changed
        type(form, R.id.patronymicEditText, "Сергеевна")
        main.findViewById<View>(R.id.saveChangesButton).performClick()
        host.idle(1500)
        assertEquals("Успешно обновлены данные!", ShadowToast.getTextOfLatestToast())

        // A favourite passenger is added and listed
        main.findViewById<View>(R.id.addFavPassengerButton).performClick()
        val fav = host.next() as AddFavPassengerActivity
        val f = fav.findViewById<View>(R.id.inputFormProfileLayout)
        listOf(R.id.nameEditText to "Мария", R.id.surnameEditText to "Петрова", R.id.patronymicEditText to "Ивановна",
            R.id.birthdayEditText to "03.04.1992", R.id.numberOfDocumentEditText to "3601654321", R.id.countryEditText to "RU",
            R.id.emailEditText to "maria@example.org", R.id.phoneEditText to "9007654321").forEach { (id, text) -> type(f, id, text) }
        (f.findViewById<RadioGroup>(R.id.sexRadioGroup).getChildAt(1) as RadioButton).isChecked = true
        fav.findViewById<View>(R.id.addNewFavPassengerButton).performClick()
        host.idle(1500)
        assertTrue(AppHost.describe(main).contains("Петрова М.И."))

        // Out, a new password by the mailed code, out again and in with it; the data kept by the backend
        main.findViewById<View>(R.id.logOutButton).performClick()
        assertEquals("", MainPreferences.keyUser)
        assertTrue(main.findViewById<View>(R.id.layLogin).isShown)
        main.findViewById<View>(R.id.forgetPassButton).performClick()
        val recovery = host.next() as ProfileExtensionActivity
        val r = recovery.window.decorView
        type(r, R.id.confirmEmailEditText, "ivan@example.org")
        type(r, R.id.confirmCodeEmailEditText, mailed("ivan@example.org") { recovery.findViewById<View>(R.id.confirmEmailButton).performClick() })
        type(r, R.id.newPassEditText, "newsecret1")
        type(r, R.id.repeatNewPassEditText, "newsecret1")
        recovery.findViewById<View>(R.id.setNewPassButton).performClick()
        main = host.next() as MainActivity
        host.idle(1500)
        assertTrue(MainPreferences.keyUser.isNotBlank())
        main.findViewById<View>(R.id.logOutButton).performClick()
        type(main.window.decorView, R.id.emailLoginEditText, "ivan@example.org")
        type(main.window.decorView, R.id.passLoginEditText, "newsecret1")
        main.findViewById<View>(R.id.loginButton).performClick()
        host.idle(1500)
        assertTrue(MainPreferences.keyUser.isNotBlank())
        assertEquals("Сергеевна", main.findViewById<View>(R.id.layPersonalArea).findViewById<EditText>(R.id.patronymicEditText).text.toString())
        main.findViewById<View>(R.id.btnDeleteUser).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        host.idle(1500)
        assertEquals("", MainPreferences.keyUser)
        assertTrue(main.findViewById<View>(R.id.layLogin).isShown)
    }

    /** Finds the town's routes from one address to another: the list of variants with prices. */
    private fun townRoutes(): RecyclerView {
        tab(R.id.bottom_navigation_item_town)
        val v = (main.activeFragment as CityFragment).requireView()
        fun find(field: Int, text: String) {
            val edit = v.findViewById<EditText>(field)
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f, 5f, 0))
            v.findViewById<EditText>(R.id.searchEditText).setText(text)
            host.idle(6000)
            val list = v.findViewById<ListView>(R.id.resultsListView)
            list.adapter.getView(0, null, list).performClick()
            host.idle(1500)
        }
        find(R.id.startSearchEditText, "Ленинград")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnRouteFrom).performClick()
        host.idle(1500)
        find(R.id.endSearchEditText, "Победы")
        host.idle(3000)
        assertEquals("ул. Ленинградская, 60", v.findViewById<EditText>(R.id.startSearchEditText).text.toString())
        assertEquals("ул. Победы, 86", v.findViewById<EditText>(R.id.endSearchEditText).text.toString())
        v.findViewById<View>(R.id.routeListButton).performClick()
        host.idle()
        return v.findViewById<RecyclerView>(R.id.recyclerRoutes).also { assertTrue(it.adapter!!.itemCount > 0) }
    }

    @Test
    fun townRouteFoundAndTicketsBought() {
        // Not signed in: a variant sends the user to the profile tab
        townRoutes().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        host.idle()
        assertEquals(R.id.bottom_navigation_item_profile, main.findViewById<BottomNavigationView>(R.id.bottom_bar).selectedItemId)

        signUp("anna@example.org")
        townRoutes().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val check = host.next() as CheckCityOrderActivity
        check.findViewById<EditText>(R.id.newCardEditText).setText("4111111111111111")
        check.findViewById<View>(R.id.btnAddPassCount).performClick()
        check.findViewById<View>(R.id.btnBuy).performClick()
        val pay = host.next() as WebPaymentActivity
        // The payment page's button: the stand-in confirms and sends the browser to its success page
        val c = URL(shadowOf(pay.webView).lastLoadedUrl + "/confirm").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.instanceFollowRedirects = false
        val success = c.getHeaderField("Location").also { URL(it).readText() }
        shadowOf(pay.webView).webViewClient.onPageStarted(pay.webView, success, null)
        main = host.next() as MainActivity
        host.idle(1500)
        assertEquals("Заказ успешно оформлен", ShadowToast.getTextOfLatestToast())
        assertEquals("4111111111111111", MainPreferences.savedCard)
        assertTrue(AppHost.describe(main), AppHost.describe(main).contains("2 пассажира"))
    }

    @Test
    fun preferencesNotificationsReferencesReportAndAbout() {
        tab(R.id.bottom_navigation_item_preferences)
        fun open(id: Int): Activity {
            main.findViewById<View>(id).performClick()
            return host.next()!!.also { host.idle(1500) }
        }
        fun outside(): Intent = shadowOf(host.app).nextStartedActivity

        val notes = open(R.id.notificationsBtn) as NotificationsActivity
        assertTrue(AppHost.describe(notes).contains("Новые рейсы"))
        notes.findViewById<RecyclerView>(R.id.notificationsRecycler).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(host.app).peekNextStartedActivity().component!!.className)
        main = host.next() as MainActivity
        tab(R.id.bottom_navigation_item_preferences)

        val refs = open(R.id.refInfoBtn)
        refs.findViewById<RecyclerView>(R.id.refInfoRecycler).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(outside().data.toString().endsWith("settings/documents/1"))
        refs.finish()
        host.idle()

        val report = open(R.id.reportBtn) as ReportActivity
        type(report.window.decorView, R.id.nameEditText, "Петров Иван")
        type(report.window.decorView, R.id.emailLabel, "ivan@example.org")
        type(report.window.decorView, R.id.contactLabel, "9001234567")
        type(report.window.decorView, R.id.commentLabel, "Не пришёл билет")
        report.findViewById<View>(R.id.sendReport).performClick()
        host.idle(1500)
        assertTrue(report.isFinishing)
        assertEquals("Не пришёл билет", Store.complaints.last()["comment"].asString)

        open(R.id.aboutBtn).findViewById<View>(R.id.reviewBtn).performClick()
        assertEquals("market://details?id=ru.ixmedor", outside().data.toString())
    }
}
