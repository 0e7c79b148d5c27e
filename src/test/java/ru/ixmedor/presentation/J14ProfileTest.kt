/*
 * Robolectric tests that walk a user through the profile flows: favourite passengers, logging in,
 * signing up, password recovery, editing own data, logging out and deleting the account. Each test
 * gets a fresh host and an empty passenger store, and prepares any account it needs by talking to
 * the backend over HTTP (signedUp, signedIn). It then opens the profile tab with profile() and
 * drives the real views. Results are checked in three places: the screen, the "MaasPreferences"
 * shared preferences, and the app's passenger store (stored()). Where it matters they are also
 * checked against the backend itself (passengers(), http), and confirmation codes are read from
 * Backend.journal.
 */
package ru.ixmedor.presentation

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.Backend
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.ixmedor.AppHost
import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.data.repository.PassengerRepository
import ru.ixmedor.data.repository.db.datasource.PassengerDbDataSource
import ru.ixmedor.presentation.GroupCOrders.http
import ru.ixmedor.presentation.GroupCOrders.texts
import ru.ixmedor.presentation.view.AddFavPassengerActivity
import ru.ixmedor.presentation.view.MainActivity
import ru.ixmedor.presentation.view.ProfileExtensionActivity

/** Jobs 55-61: favourite passengers, log in, sign up, password recovery, own data, log out, account deletion. */
@RunWith(RobolectricTestRunner::class)
class J14ProfileTest {
    /**
     * Replaced in installed() before every test, so each test launches its activities on a host of
     * its own.
     */
    private lateinit var host: AppHost.Host
    /**
     * A getter rather than a stored value, so it always reads the preferences of the current
     * host's application; the user key and e-mail asserted below live here.
     */
    private val prefs get() = host.app.getSharedPreferences("MaasPreferences", Context.MODE_PRIVATE)
    /**
     * JUnit builds a new instance for each test, so each test registers an address of its own and
     * never one that an earlier test has already signed up with the backend.
     */
    private val email = "user${System.nanoTime()}@example.ru"

    /** An install that has its client key and accepted the public offer; nothing stored from an earlier user. */
    @Before
    fun installed() {
        // Clears the static mainPreferences field by reflection, so the app does not reuse the
        // instance left by the previous test's application.
        MainPreferences::class.java.getDeclaredField("mainPreferences").apply { isAccessible = true }.set(null, null)
        host = AppHost.Host()
        GroupCOrders.installed()
        // Empties the local passenger store, so stored() counts only what this test's flow writes
        // there.
        PassengerRepository().cleanPassengers()
    }

    @Test
    fun signUpWithTheMailedCode() {
        // openFromProfile returns the activity started by the tap; the cast fails if the sign-up
        // button opens anything else.
        val ext = openFromProfile(profile(), R.id.signUpButton) as ProfileExtensionActivity
        type(ext, R.id.emailSignUpEditText, email)
        type(ext, R.id.passSignUpEditText, "secret123")
        fillForm(ext.findViewById(R.id.passengerLayout), "Сидоров", "Иван")
        ext.findViewById<View>(R.id.newSignUpButton).performClick()
        host.idle(1500)
        // The latest toast is the failure message, so a refused sign-up shows the app's own error
        // text.
        assertTrue(ShadowToast.getTextOfLatestToast(), ext.findViewById<View>(R.id.layConfirm).isShown)
        // Reads the newest code mailed to this address from the backend journal, so the sign-up
        // request above must have reached the backend first.
        type(ext, R.id.confirmEditText, mailedCode(email))
        ext.findViewById<View>(R.id.confirmButton).performClick()
        // Confirming starts MainActivity again; host.next() hands over that newly started
        // activity.
        val main = host.next() as MainActivity
        host.idle(1500)
        assertEquals(R.id.bottom_navigation_item_profile, main.findViewById<BottomNavigationView>(R.id.bottom_bar).selectedItemId)
        assertTrue(main.findViewById<View>(R.id.layPersonalArea).isShown)
        assertEquals("Сидоров", main.findViewById<EditText>(R.id.surnameEditText).text.toString())
        assertEquals(email, prefs.getString(host.app.getString(R.string.API_USER_EMAIL), ""))
        // Only the presence of a key is checked, because its value comes from the backend.
        assertTrue(prefs.getString(host.app.getString(R.string.API_USER_KEY), "")!!.isNotBlank())
        assertEquals(listOf("Сидоров"), stored().map { it.lastName })
    }

    @Test
    fun logInShowsOwnDataAndPassengers() {
        // signedUp and not signedIn: the account exists on the backend but nothing is stored in
        // the preferences, so the profile opens on the login form.
        signedUp(extra = listOf("Петрова", "Козлов"))
        val main = profile()
        assertTrue(main.findViewById<View>(R.id.layLogin).isShown)
        type(main, R.id.emailLoginEditText, email)
        type(main, R.id.passLoginEditText, "secret123")
        main.findViewById<View>(R.id.loginButton).performClick()
        host.idle(1500)
        assertTrue(main.findViewById<View>(R.id.layPersonalArea).isShown)
        assertEquals("Сидоров", main.findViewById<EditText>(R.id.surnameEditText).text.toString())
        val rows = texts(main)
        assertTrue(rows, rows.contains("Петрова") && rows.contains("Козлов"))
        assertEquals(email, prefs.getString(host.app.getString(R.string.API_USER_EMAIL), ""))
        assertTrue(prefs.getString(host.app.getString(R.string.API_USER_KEY), "")!!.isNotBlank())
        // Logging in fills the local store with the main passenger and every favourite: Сидоров
        // plus the two extras.
        assertEquals(setOf("Сидоров", "Петрова", "Козлов"), stored().map { it.lastName }.toSet())
    }

    @Test
    fun recoverPasswordWithTheMailedCode() {
        signedUp()
        val ext = openFromProfile(profile(), R.id.forgetPassButton) as ProfileExtensionActivity
        assertTrue(ext.findViewById<View>(R.id.layRecoveryPass).isShown)
        type(ext, R.id.confirmEmailEditText, email)
        ext.findViewById<View>(R.id.confirmEmailButton).performClick()
        host.idle(1500)
        assertTrue(ext.findViewById<View>(R.id.layConfirmRecoveryPass).isShown)
        type(ext, R.id.confirmCodeEmailEditText, mailedCode(email))
        type(ext, R.id.newPassEditText, "another456")
        type(ext, R.id.repeatNewPassEditText, "another456")
        ext.findViewById<View>(R.id.setNewPassButton).performClick()
        val main = host.next() as MainActivity
        host.idle(1500)
        assertTrue(main.findViewById<View>(R.id.layPersonalArea).isShown)
        assertTrue(prefs.getString(host.app.getString(R.string.API_USER_KEY), "")!!.isNotBlank())
        // The new password is proven by logging in with it directly; the auth answer carries the
        // e-mail only on success.
        assertEquals(email, http("POST", "mobile_user/auth", """{"email":"$email","password":"another456"}""").asJsonObject["email"].asString)
    }

    @Test
    fun editOwnData() {
        signedIn(extra = listOf("Петрова"))
        val main = profile()
        assertEquals("Иван", main.findViewById<EditText>(R.id.nameEditText).text.toString())
        type(main, R.id.nameEditText, "Павел")
        type(main, R.id.phoneEditText, "9277654321")
        main.findViewById<View>(R.id.saveChangesButton).performClick()
        host.idle(1500)
        assertEquals("Успешно обновлены данные!", ShadowToast.getTextOfLatestToast())
        // The backend marks the account's own passenger with main == 1; favourites carry a
        // different value.
        assertEquals("Павел", passengers().first { it["main"].asInt == 1 }["firstname"].asString)
        // Мария is the favourite Петрова that signedUp creates, since her surname ends in "а".
        assertEquals(setOf("Павел", "Мария"), stored().map { it.firstName }.toSet())
        assertEquals("Павел", main.findViewById<EditText>(R.id.nameEditText).text.toString())
    }

    @Test
    fun favouritePassengersAddEditDelete() {
        signedIn(extra = listOf("Петрова"))
        val main = profile()
        val add = openFromProfile(main, R.id.addFavPassengerButton) as AddFavPassengerActivity
        fillForm(add.findViewById(R.id.inputFormProfileLayout), "Орлова", "Анна", male = false)
        add.findViewById<View>(R.id.addNewFavPassengerButton).performClick()
        host.idle(1500)
        // The toast text is the failure message, so a refused save names its reason instead of
        // just failing.
        assertTrue(ShadowToast.getTextOfLatestToast(), add.isFinishing)
        assertTrue(host.current!!.get() is MainActivity)
        assertEquals("Пассажир успешно добавлен", ShadowToast.getTextOfLatestToast())
        // Backend and local store must hold the same surnames after each change; remote() gives
        // sets, so order is ignored.
        assertEquals(setOf("Сидоров", "Петрова", "Орлова"), remote())
        assertEquals(remote(), stored().map { it.lastName }.toSet())

        // Back on the profile, the new row opens the passenger for editing
        host.idle(500)
        // The idle before this lets the profile list refresh after returning from the add screen,
        // so the new row exists.
        row(main, "Орлова").performClick()
        val edit = host.next() as AddFavPassengerActivity
        assertEquals("Анна", edit.findViewById<EditText>(R.id.nameEditText).text.toString())
        type(edit, R.id.surnameEditText, "Соколова")
        edit.findViewById<View>(R.id.editFavPassengerButton).performClick()
        host.idle(1500)
        assertEquals("Данные пассажира успешно обновлены", ShadowToast.getTextOfLatestToast())
        assertEquals(setOf("Сидоров", "Петрова", "Соколова"), remote())
        assertEquals(remote(), stored().map { it.lastName }.toSet())

        host.idle(500)
        row(main, "Петрова").performClick()
        val delete = host.next() as AddFavPassengerActivity
        delete.findViewById<View>(R.id.deleteFavPassengerButton).performClick()
        host.idle(1500)
        assertTrue(delete.isFinishing)
        assertEquals(setOf("Сидоров", "Соколова"), remote())
        assertEquals(remote(), stored().map { it.lastName }.toSet())
    }

    @Test
    fun logOutClearsTheStore() {
        signedIn(extra = listOf("Петрова"))
        val main = profile()
        // Two rows: the main passenger and Петрова, both written to the store when the profile
        // loaded.
        assertEquals(2, stored().size)
        // No idle after the click: the asserts that follow expect logout to finish within the
        // click itself.
        main.findViewById<View>(R.id.logOutButton).performClick()
        assertTrue(main.findViewById<View>(R.id.layLogin).isShown)
        assertFalse(main.findViewById<View>(R.id.layPersonalArea).isShown)
        // The default is null, so this checks that an empty string was stored rather than the key
        // being removed.
        assertEquals("", prefs.getString(host.app.getString(R.string.API_USER_KEY), null))
        assertEquals("", prefs.getString(host.app.getString(R.string.API_USER_EMAIL), null))
        assertEquals(0, stored().size)
    }

    @Test
    fun deleteAccount() {
        signedIn()
        val main = profile()
        main.findViewById<View>(R.id.btnDeleteUser).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        host.idle(1500)
        assertTrue(main.findViewById<View>(R.id.layLogin).isShown)
        assertEquals("", prefs.getString(host.app.getString(R.string.API_USER_KEY), null))
        assertEquals(0, stored().size)
        val auth = http("POST", "mobile_user/auth", """{"email":"$email","password":"secret123"}""").asJsonObject
        // The deleted account no longer authenticates, so the answer holds no e-mail, or holds it
        // as JSON null.
        assertTrue(auth["email"] == null || auth["email"].isJsonNull)
    }

    // --- rules and error paths ---

    @Test
    fun logInRefusedKeepsTheLoginForm() {
        signedUp()
        val main = profile()
        type(main, R.id.emailLoginEditText, email)
        // "short" is rejected before any request, so the toast is checked without letting the app
        // idle.
        type(main, R.id.passLoginEditText, "short")
        main.findViewById<View>(R.id.loginButton).performClick()
        assertEquals("Введите пароль!", ShadowToast.getTextOfLatestToast())
        // Long enough to pass the local check, so this one goes to the backend and is refused
        // there.
        type(main, R.id.passLoginEditText, "wrongpass1")
        main.findViewById<View>(R.id.loginButton).performClick()
        host.idle(1500)
        assertEquals("Ошибка авторизации!", ShadowToast.getTextOfLatestToast())
        assertTrue(main.findViewById<View>(R.id.layLogin).isShown)
        assertEquals("", prefs.getString(host.app.getString(R.string.API_USER_KEY), ""))
        // A refused login stores no passengers.
        assertEquals(0, stored().size)
    }

    @Test
    fun signUpChecksTheFormAndTheCode() {
        val ext = openFromProfile(profile(), R.id.signUpButton) as ProfileExtensionActivity
        type(ext, R.id.emailSignUpEditText, email)
        // Eight characters only when its two spaces are counted, and the app still answers with
        // the eight-character rule.
        type(ext, R.id.passSignUpEditText, " secret ")
        fillForm(ext.findViewById(R.id.passengerLayout), "Сидоров", "Иван")
        ext.findViewById<View>(R.id.newSignUpButton).performClick()
        host.idle(500)
        assertEquals("Пароль должен содержать не менее 8 символов!", ShadowToast.getTextOfLatestToast())
        // No code was mailed for this address, which shows the rejected form never reached the
        // backend.
        assertFalse(Backend.journal.any { it.contains(" for $email: ") })

        type(ext, R.id.passSignUpEditText, "secret123")
        ext.findViewById<View>(R.id.newSignUpButton).performClick()
        host.idle(1500)
        val code = mailedCode(email)
        // Always a six-digit code other than the one mailed: 222222 if the real code is 111111,
        // otherwise 111111.
        type(ext, R.id.confirmEditText, if (code == "111111") "222222" else "111111")
        ext.findViewById<View>(R.id.confirmButton).performClick()
        host.idle(1500)
        assertEquals("Ошибка подтверждения!", ShadowToast.getTextOfLatestToast())
        // A wrong code keeps the user on the confirmation screen.
        assertTrue(ext.findViewById<View>(R.id.layConfirm).isShown)
        assertEquals("", prefs.getString(host.app.getString(R.string.API_USER_KEY), ""))
    }

    @Test
    fun ownDataChecksTheFormBeforeSaving() {
        signedIn()
        val main = profile()
        // A digit in the name has to be refused by the form check.
        type(main, R.id.nameEditText, "Иван2")
        main.findViewById<View>(R.id.saveChangesButton).performClick()
        host.idle(500)
        assertEquals("Поле <Имя> должно содержать только буквы", ShadowToast.getTextOfLatestToast())
        // The refused save changed nothing, neither on the backend nor in the local store.
        assertEquals("Иван", passengers().first { it["main"].asInt == 1 }["firstname"].asString)
        assertEquals(listOf("Иван"), stored().map { it.firstName })
    }

    @Test
    fun refusedDeleteKeepsTheStoredPassenger() {
        signedIn(extra = listOf("Петрова"))
        val main = profile()
        row(main, "Петрова").performClick()
        val edit = host.next() as AddFavPassengerActivity
        // Removed meanwhile elsewhere: the backend no longer knows it
        val id = passengers().first { it["lastname"].asString == "Петрова" }["id"].asLong
        userHttp(userKey, "fav_pass/delete/$id", "")
        edit.findViewById<View>(R.id.deleteFavPassengerButton).performClick()
        host.idle(1500)
        assertEquals("Ошибка удаления пассажира", ShadowToast.getTextOfLatestToast())
        // A refused delete leaves the edit screen open, and the store keeps the passenger.
        assertFalse(edit.isFinishing)
        assertEquals(setOf("Сидоров", "Петрова"), stored().map { it.lastName }.toSet())
    }

    // --- the steps the tests share ---

    /**
     * The app started as a user starts it, then its profile tab. As on a device, the tab is drawn
     * once before the backend's answer comes (the stand-in here answers within the same frame).
     */
    private fun profile(): MainActivity {
        // Each call launches a new MainActivity on the shared host.
        val main = host.launch() as MainActivity
        val network = TestScheduler()
        // While the tab is being selected, RxJava's io scheduler is swapped for a TestScheduler.
        // Network work queues there instead of running, so the tab is first drawn with no data.
        RxJavaPlugins.setIoSchedulerHandler { network }
        try {
            main.findViewById<BottomNavigationView>(R.id.bottom_bar).selectedItemId = R.id.bottom_navigation_item_profile
            host.idle(100)
        } finally {
            // Restored in finally, so work scheduled after this point, and any failure while
            // selecting, runs on the real io scheduler.
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
        // Runs the queued network work only now, after the first drawing, and the idle lets its
        // results reach the views.
        network.triggerActions()
        host.idle(1500)
        return main
    }

    private fun openFromProfile(main: Activity, button: Int): Activity {
        main.findViewById<View>(button).performClick()
        // The activity the tap started; the !! fails at once if the button started none.
        return host.next()!!
    }

    private fun type(a: Activity, id: Int, text: String) = type(a.window.decorView, id, text)
    /**
     * Focuses the field before setting its text, as a user's typing would.
     */
    private fun type(v: View, id: Int, text: String) { v.findViewById<EditText>(id).apply { requestFocus(); setText(text) } }

    /** Types a passenger into the profile form [form] as the user does; the country as the country list gives it. */
    private fun fillForm(form: View, surname: String, name: String, male: Boolean = true) {
        type(form, R.id.surnameEditText, surname)
        type(form, R.id.nameEditText, name)
        type(form, R.id.patronymicEditText, if (male) "Петрович" else "Сергеевна")
        (form.findViewById<ViewGroup>(R.id.sexRadioGroup).getChildAt(if (male) 0 else 1) as RadioButton).performClick()
        // Digits only, with no dots, as typed on the keypad; the backend form below uses
        // 12.04.1985.
        type(form, R.id.birthdayEditText, "12041985")
        // Set without focusing the field, unlike the other fields.
        form.findViewById<EditText>(R.id.countryEditText).setText("RU")
        type(form, R.id.numberOfDocumentEditText, "3604123456")
        type(form, R.id.emailEditText, "passenger@example.ru")
        type(form, R.id.phoneEditText, "9271234567")
    }

    /** The code the backend stand-in mailed to [to] last, read from its log. */
    private fun mailedCode(to: String): String =
        Backend.journal.last { it.startsWith("code of ") && it.contains(" for $to: ") }.substringAfterLast(": ")

    /** A confirmed account with its main passenger and the favourite passengers [extra] (surnames). */
    private fun signedUp(extra: List<String> = emptyList()): String {
        val main = passengerJson("Сидоров", "Иван", "Петрович", 1)
        http("POST", "mobile_user", """{"email":"$email","password":"secret123","passenger":$main}""")
        // The confirm answer carries key_user, the key later sent in the key-user header.
        val key = http("POST", "mobile_user/confirm", """{"email":"$email","password":"secret123","confirm_code":"${mailedCode(email)}"}""")
            .asJsonObject["key_user"].asString
        // Surnames ending in "а" become Мария with sex 0, the rest Олег with sex 1: Петрова gives
        // Мария/0 and Козлов gives Олег/1.
        extra.forEach { surname ->
            userHttp(key, "fav_pass/create", passengerJson(surname, if (surname.endsWith("а")) "Мария" else "Олег", "-", if (surname.endsWith("а")) 0 else 1))
        }
        return key
    }

    /** Signed up and signed in before: the user key and e-mail stored as the app stores them. */
    private fun signedIn(extra: List<String> = emptyList()) {
        val key = signedUp(extra)
        // commit() writes at once, so the app finds the key and e-mail when profile() launches it.
        prefs.edit().putString(host.app.getString(R.string.API_USER_KEY), key)
            .putString(host.app.getString(R.string.API_USER_EMAIL), email).commit()
        // Kept for passengers() and for the direct delete in refusedDeleteKeepsTheStoredPassenger.
        userKey = key
    }

    /**
     * Empty until signedIn runs, so passengers() and remote() are meant to be called only after
     * it.
     */
    private var userKey = ""

    private fun passengerJson(surname: String, name: String, middle: String, sex: Int) =
        """{"firstname":"$name","middlename":"$middle","lastname":"$surname","birthday":"12.04.1985","sex":$sex,"country":"RU",""" +
            """"document_type_text":"RussianPassport","document_num":"3604123456","insurance":0,"email":"p@example.ru","phone":"+79271234567"}"""

    /**
     * Sends a POST with the user key in the key-user header and reads the whole answer;
     * HttpURLConnection throws on an error status, and the body is discarded.
     */
    private fun userHttp(key: String, path: String, body: String) {
        // The path is appended as it stands to the base URL taken from the ru.ixmedor.api_url
        // system property.
        val c = java.net.URL(System.getProperty("ru.ixmedor.api_url") + path).openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"
        c.setRequestProperty("key-user", key)
        c.setRequestProperty("Content-Type", "application/json")
        c.doOutput = true
        c.outputStream.use { it.write(body.toByteArray()) }
        c.inputStream.readBytes()
    }

    /** The passengers the backend keeps for this user. */
    private fun passengers(): List<com.google.gson.JsonObject> {
        // A GET, the connection's default method, with the key of the last signedIn call.
        val c = java.net.URL(System.getProperty("ru.ixmedor.api_url") + "fav_pass").openConnection() as java.net.HttpURLConnection
        c.setRequestProperty("key-user", userKey)
        return com.google.gson.JsonParser.parseString(c.inputStream.reader().readText()).asJsonArray.map { it.asJsonObject }
    }

    /**
     * Surnames as a set, so two passengers with one surname count once.
     */
    private fun remote() = passengers().map { it["lastname"].asString }.toSet()

    /** The passengers the app keeps in its store. */
    private fun stored() = PassengerDbDataSource().getPassengersFromRealm().blockingFirst()

    /**
     * Looks only at the list's current children, which are the rows on screen.
     */
    private fun row(main: Activity, surname: String): View {
        val list = main.findViewById<ViewGroup>(R.id.favPassengersListView)
        // Each child is cast to TextView; first throws if no row contains the surname.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { (it as TextView).text.contains(surname) }
    }
}
