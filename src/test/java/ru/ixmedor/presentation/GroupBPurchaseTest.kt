/*
 * Drives the train and flight purchase flows end to end under Robolectric, against a local backend
 * whose base URL is published in a system property before any repository is used. The @Before step
 * registers and confirms a fresh user over HTTP, then writes the keys to preferences and stores
 * the passenger. Screens are chained by hand: open builds and shows an activity, next pauses the
 * caller and opens whatever it started, and back returns a finished child's result to its parent.
 * The controllers and started maps are shared by these three helpers, so every activity passed to
 * next or back must first have come from open or next. Assertions read the visible text tree,
 * toasts, started intents and the backend's journal.
 */
package ru.ixmedor.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.wallet.WalletTestSwitch
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.data.model.HistoryModel
import ru.ixmedor.data.model.OrderInternalModel
import ru.ixmedor.data.repository.HistoryRepository
import ru.ixmedor.data.repository.PassengerRepository
import ru.ixmedor.data.repository.RouteRepository
import ru.ixmedor.data.repository.api.model.UserApiModel
import ru.ixmedor.data.repository.api.model.UserClientApiModel
import ru.ixmedor.presentation.view.CheckOrderActivity
import ru.ixmedor.presentation.view.CountryActivity
import ru.ixmedor.presentation.view.InputPassengerActivity
import ru.ixmedor.presentation.view.InputVisaActivity
import ru.ixmedor.presentation.view.InsuranceActivity
import ru.ixmedor.presentation.view.ListAirParamActivity
import ru.ixmedor.presentation.view.PlaceChoiceActivity
import ru.ixmedor.presentation.view.TariffActivity
import ru.ixmedor.presentation.view.TrainChoiceActivity
import ru.ixmedor.presentation.view.WebPaymentActivity

/**
 * Each test gets a new instance, so the maps and the place field below start empty for every test,
 * while the backend journal, the app's services queue and WalletTestSwitch statics live outside
 * the instance.
 */
@RunWith(RobolectricTestRunner::class)
class GroupBPurchaseTest {
    /**
     * The Robolectric application, used both as the Context for intents and preferences and as the
     * source of started services.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Root URL of the backend, filled by signedIn; post appends paths to it without a separator,
     * so it is used as returned by start().
     */
    private lateinit var base: String

    /** A signed-in user whose main passenger the profile has stored, as after signing in. */
    @Before
    fun signedIn() {
        // The backend is started before the system property is set, so the property always carries
        // this run's URL.
        base = backend.Backend.start()
        System.setProperty("ru.ixmedor.api_url", base)
        // Registers a mobile client and keeps only its keyClient, which later goes into
        // preferences as the API client key.
        val client = Gson().fromJson(post("mobile_client", """{"brand":"maas"}"""), UserClientApiModel::class.java).keyClient
        // System.nanoTime makes the address unique per run, so repeated registrations do not
        // collide on the same email.
        val email = "buyer${System.nanoTime()}@example.ru"
        post("mobile_user", """{"email":"$email","password":"secret","passenger":{"firstname":"Иван","middlename":"Петрович",
            "lastname":"Сидоров","birthday":"12.04.1985","sex":1,"country":"RU","document_type_text":"RussianPassport",
            "document_num":"3604123456","phone":"79271234567"}}""")
        // the stand-in mails the code to its log
        val code = backend.Backend.journal.last { it.contains(" for $email: ") }.substringAfterLast(": ")
        // Confirming with the code read from the journal returns the user model whose keyUser and
        // passengers are stored next.
        val user = Gson().fromJson(post("mobile_user/confirm", """{"email":"$email","confirm_code":"$code"}"""), UserApiModel::class.java)
        // commit() writes synchronously, so the values are on disk before MainPreferences is
        // rebuilt below.
        app.getSharedPreferences("MaasPreferences", Context.MODE_PRIVATE).edit()
            .putString(app.getString(R.string.API_CLIENT_KEY), client)
            .putString(app.getString(R.string.API_USER_KEY), user.keyUser)
            .putString(app.getString(R.string.API_USER_EMAIL), email)
            .putBoolean("licence_agree", true).commit()
        // Clears the static mainPreferences field by reflection before getInstance, so the
        // instance is built against the preferences committed above rather than one left from an
        // earlier test.
        MainPreferences::class.java.getDeclaredField("mainPreferences").apply { isAccessible = true }.set(null, null)
        MainPreferences.getInstance(app)
        // The passengers come straight from the confirm response; the !! fails setup if the
        // backend returned none.
        PassengerRepository().storePassengers(user.passengers!!)
    }

    /**
     * Sends json as a POST body and returns the response body as text; HttpURLConnection throws
     * from inputStream on an error status, so a rejected request fails the caller.
     */
    private fun post(path: String, json: String): String {
        val c = URL(base + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(json.toByteArray()) }
        return c.inputStream.reader().readText()
    }

    /**
     * Alternates a short real sleep with advancing the main looper by 100 ms: the default 1500 ms
     * gives 15 rounds, 300 ms of real time and 1500 ms of looper time, letting background work
     * post its results.
     */
    private fun idle(ms: Long = 1500) {
        for (t in 0 until ms step 100) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
    }

    /**
     * Collects one line per visible TextView with non-blank text, depth first from the decor view,
     * so EditTexts and buttons are included and the order follows the layout tree; tests match
     * runs of lines joined by newlines.
     */
    private fun texts(a: Activity): String = buildString {
        fun walk(v: View) {
            // A hidden view's whole subtree is skipped, so text in gone or invisible containers
            // never reaches the assertions.
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) appendLine(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(a.window.decorView)
    }

    /**
     * Maps each activity opened by next to the intent that started it, which back needs to hand
     * the result to the right request.
     */
    private val started = HashMap<Activity, Intent>()
    /**
     * Every built activity's controller, keyed by the activity instance, so next can pause the
     * caller and back can resume it.
     */
    private val controllers = HashMap<Activity, ActivityController<out Activity>>()

    /**
     * The controller is registered before setup, so even an activity that starts another during
     * creation is already in the map when next pauses it.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).also { controllers[it.get()] = it }.setup().visible().get().also { idle() }

    /** Starts the activity [from] asked for, as the system does: [from] pauses behind it. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // Takes the oldest intent not yet read from the caller's started queue; when there is none
        // the error message carries the caller's visible text to show which screen stalled.
        val intent = shadowOf(from).nextStartedActivity ?: error("nothing started from ${from.javaClass.simpleName}:\n" + texts(from))
        // Fails fast if the caller went to a different screen than the test expects.
        assertEquals(cls.name, intent.component!!.className)
        // Pausing the caller first mirrors the system lifecycle, in which the caller is paused
        // before the new activity appears on top.
        controllers[from]!!.pause()
        return open(cls, intent).also { started[it] = intent }
    }

    /** Hands [child]'s result back to [parent] and resumes it, as the system does when the child finishes. */
    private fun back(parent: Activity, child: Activity) {
        // The child must have called finish; a child still open means it rejected its input.
        assertTrue(child.isFinishing)
        // Passing the original starting intent lets Robolectric match the request code the parent
        // used when it started the child for a result.
        shadowOf(parent).receiveResult(started[child], shadowOf(child).resultCode, shadowOf(child).resultIntent)
        controllers[parent]!!.resume()
        idle()
    }

    /** The ticket codes' download the app started, among the services started. */
    private fun ticketsLoad(): Intent? = generateSequence { shadowOf(app).nextStartedService }
        .firstOrNull { it.action == "ru.ixmedor.services.action.load_code" }

    /**
     * Focus is moved to the field before its text is set, as when a user taps and types.
     */
    private fun type(v: View, id: Int, text: String) { v.findViewById<EditText>(id).apply { requestFocus(); setText(text) } }

    /** The Samara - Moscow train found as the route list finds it, a day no other group books. */
    private fun trainOrder(): OrderInternalModel {
        // Twelve days ahead keeps the search in the future; the date is formatted with Locale.US
        // so digits do not depend on the device locale.
        val date = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 12) }.time
        // blockingFirst waits for the first emission of the route search, so the order is built
        // from real backend results.
        val routes = RouteRepository().getTrainRoutes("4", 1, 0, 0, 0, "city", "city", "2024000", "2000000",
            SimpleDateFormat("dd-MM-yyyy", Locale.US).format(date)).blockingFirst()
        return OrderInternalModel().apply {
            adultCount = 1
            // Picks the first route whose every leg has transportType 4; first throws if no such
            // route is returned.
            trip = routes.first { r -> r.all { it.transportType == 4 } }
        }
    }

    /**
     * Opened directly, not through next, so this activity has no entry in started and cannot be
     * the child in back.
     */
    private fun inputPassengers(order: OrderInternalModel) = open(InputPassengerActivity::class.java,
        Intent(app, InputPassengerActivity::class.java).putExtra(InputPassengerActivity.KEY_ORDER, order))

    /** Types one passenger into the form's row [row]. */
    private fun fillPassenger(a: Activity, row: Int, surname: String, name: String, birthday: String, doc: String) {
        // Rows are the children of listPassengerLay in order, so row 0 is the first passenger and
        // rows added later follow it.
        val v = a.findViewById<ViewGroup>(R.id.listPassengerLay).getChildAt(row)
        type(v, R.id.surnameEditText, surname)
        type(v, R.id.nameEditText, name)
        type(v, R.id.patronymicEditText, "Петрович")
        (v.findViewById<ViewGroup>(R.id.sexRadioGroup).getChildAt(0) as RadioButton).performClick()
        // Digits only: the form formats them itself, as passengersEntered shows with 12041985 read
        // back as 12.04.1985.
        type(v, R.id.birthdayEditText, birthday)
        type(v, R.id.numberOfDocumentEditText, doc)
        type(v, R.id.emailEditText, "buyer@example.ru")
        // Ten digits without the country code; the stored phone comes back as +7 (927) 123-45-67.
        type(v, R.id.phoneEditText, "9271234567")
    }

    /** Job 19 and on: the passenger form typed in, then on to the seats. */
    private fun toTrains(order: OrderInternalModel = trainOrder(), insurance: Boolean = false): TrainChoiceActivity {
        val input = inputPassengers(order)
        fillPassenger(input, 0, "Сидоров", "Иван", "12041985", "3604123456")
        // Both insurance boxes are ticked on the first row before confirming, so the order reaches
        // the check with a policy attached.
        if (insurance) input.findViewById<ViewGroup>(R.id.listPassengerLay).getChildAt(0).apply {
            findViewById<CheckBox>(R.id.insuranceCheckBox).isChecked = true
            findViewById<CheckBox>(R.id.insuranceLicenseCheckBox).isChecked = true
        }
        input.findViewById<View>(R.id.confirmPassengerInfoButton).performClick()
        idle()
        // Confirming is expected to start the seat screen; next fails if anything else started.
        return next(input, TrainChoiceActivity::class.java)
    }

    /** Jobs 21-22: the train leg opened, the first free seat of the first carriage taken. */
    private fun choosePlace(trains: TrainChoiceActivity, scheme: ((PlaceChoiceActivity) -> Unit)? = null): String {
        // Clicking the first row of trainRecycler opens the seat screen for the first train leg.
        trains.findViewById<RecyclerView>(R.id.trainRecycler).getChildAt(0).performClick()
        val places = next(trains, PlaceChoiceActivity::class.java)
        assertTrue(texts(places).contains("Вагон №01"))
        // The hook runs before the spinner is read, so a hook that changes the seat changes the
        // value returned.
        scheme?.invoke(places)
        val place = places.findViewById<Spinner>(R.id.placeSpinner).selectedItem as String
        places.findViewById<View>(R.id.nextButton).performClick()
        // Returns the seat screen's result to the trains list and resumes it, so its rows show the
        // chosen seat.
        back(trains, places)
        return place
    }

    /**
     * Seat chosen by the last toCheck call, read by tests that match it against the check screen
     * and history.
     */
    private var place = ""

    /**
     * Runs the whole train path to the check screen: form, first seat of the first carriage, then
     * next on the trains list.
     */
    private fun toCheck(insurance: Boolean = false): CheckOrderActivity {
        val trains = toTrains(insurance = insurance)
        place = choosePlace(trains)
        trains.findViewById<View>(R.id.nextButton).performClick()
        idle()
        return next(trains, CheckOrderActivity::class.java)
    }

    @Test
    fun passengersEntered() {
        val trains = toTrains()
        // The form saved the typed phone to preferences in its formatted form.
        assertEquals("+7 (927) 123-45-67", app.getSharedPreferences("MaasPreferences", 0).getString("phone", ""))
        // The seat screen receives the order built by the form under the order extra, with exactly
        // one passenger; single throws if there are more.
        val passenger = trains.intent.getParcelableExtra<OrderInternalModel>("order")!!.passengers.single()
        assertEquals("Сидоров Иван Петрович 12.04.1985 RussianPassport 3604123456",
            "${passenger.lastName} ${passenger.firstName} ${passenger.middleName} ${passenger.birthday} ${passenger.documentTypeText} ${passenger.documentNum}")
        assertTrue(texts(trains).contains("Нажмите, чтобы выбрать места"))
    }

    @Test
    fun seatChosen() {
        val trains = toTrains()
        // The hook tries a 5-digit card first, then leaves a 13-digit one that lets the screen
        // finish.
        val place = choosePlace(trains) { places ->
            // A railway bonus card number short of 13 digits keeps the screen open on it
            places.findViewById<View>(R.id.btnAddBonusCard).performClick()
            val card = places.findViewById<EditText>(R.id.editCardNum)
            card.setText("12345")
            places.findViewById<View>(R.id.nextButton).performClick()
            assertEquals("Заполните данные бонусной карты", ShadowToast.getTextOfLatestToast())
            assertFalse(places.isFinishing)
            card.setText("1234567890123")
        }
        val shown = texts(trains)
        // The trains list shows the passenger's name, carriage 01 and the returned seat on
        // consecutive lines.
        assertTrue(shown, shown.contains("Сидоров Иван Петрович \n01\n$place\n"))
        assertEquals(View.VISIBLE, trains.findViewById<View>(R.id.nextButtonLayout).visibility)
        // next pressed again, as after coming back from the check, keeps one ticket for the passenger
        repeat(2) { trains.findViewById<View>(R.id.nextButton).performClick() }
        val order = trains.intent.getParcelableExtra<OrderInternalModel>("order")!!
        // One leg carrying one ticket: listOf(1) fails if a leg was added or a ticket duplicated
        // by the second press.
        assertEquals(listOf(1), order.trip.map { it.routeTickets!!.size })
    }

    @Test
    fun seatPickedOnScheme() {
        val trains = toTrains()
        val place = choosePlace(trains) { places ->
            places.findViewById<View>(R.id.showCarriageSchemeButton).performClick()
            idle()
            val web = places.findViewById<WebView>(R.id.webView)
            val seats = places.findViewById<Spinner>(R.id.placeSpinner)
            // The last seat in the spinner is used as the tapped seat; the assertion below makes
            // sure it differs from the current one, so a change is visible.
            val free = seats.adapter.getItem(seats.adapter.count - 1) as String
            assertTrue(free != seats.selectedItem)
            // the page's script calls the bridge with the free seat tapped
            val bridge = shadowOf(web).getJavascriptInterface("test")
            // Invoking onSelectPlace with the seat label stands in for the page's script; the
            // spinner must then select that label.
            bridge.javaClass.getMethod("onSelectPlace", String::class.java).invoke(bridge, free)
            idle()
            assertEquals(free, seats.selectedItem)
        }
        // The trains list shows carriage 01 followed by the seat picked on the scheme.
        assertTrue(texts(trains).contains("\n01\n$place\n"))
    }

    @Test
    fun orderReservedThenPaidByCard() {
        val check = toCheck()
        val shown = texts(check)
        assertTrue(shown, shown.contains("Сидоров Иван Петрович\n12.04.1985\nПаспорт РФ: 3604123456"))
        // The fare and the service fee are shown separately for the seat.
        assertTrue(shown, shown.contains("Место\n$place\nТариф\n6 148.00 ₽\nСервисный сбор\n184.44 ₽"))
        // Total is fare plus fee: 6 148.00 + 184.44 = 6 332.44.
        assertTrue(shown, shown.contains("Итого:\n6 332.44 ₽"))
        check.findViewById<View>(R.id.btnBuy).performClick()
        idle()
        val pay = next(check, WebPaymentActivity::class.java)
        // the bank's page: the card is paid and the bank redirects to the result page, which the web view opens
        val url = shadowOf(pay.webView).lastLoadedUrl
        val confirm = URL("$url/confirm").openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header of the confirm response can be read
        // as the result page.
        confirm.requestMethod = "POST"; confirm.instanceFollowRedirects = false
        val result = confirm.getHeaderField("Location")
        assertEquals(200, (URL(result).openConnection() as HttpURLConnection).responseCode)
        // Robolectric's WebView does not navigate, so the page start is reported to the screen's
        // WebViewClient by hand with the result URL.
        shadowOf(pay.webView).webViewClient.onPageStarted(pay.webView, result, null)
        back(check, pay)
        // A longer idle of 30 rounds gives the issuing and history saving steps time to finish.
        idle(3000)
        // tickets issued: the order is kept for the history, their codes are fetched, the history tab opens
        assertEquals("Заказ успешно оформлен", ShadowToast.getTextOfLatestToast())
        var stored: HistoryModel? = null
        // The subscription may deliver on the main thread, so the idle below runs before stored is
        // read.
        HistoryRepository().ordersList(true).subscribe { history -> stored = history }
        idle()
        assertTrue(stored!!.orders.any { o -> o.tripTickets.orEmpty().any { it.carriageNum == "01" && it.placeNum == place } })
        val load = ticketsLoad()!!
        // The load_code service is asked for the codes of exactly one item.
        assertEquals(1, (load.getSerializableExtra("ru.ixmedor.services.extra.id") as ArrayList<*>).size)
        // The check screen starts another activity with key_navigate set to the history tab, then
        // finishes.
        assertEquals(R.id.bottom_navigation_item_history, shadowOf(check).nextStartedActivity.getIntExtra("key_navigate", 0))
        assertTrue(check.isFinishing)
    }

    @Test
    fun paymentPageRefused() {
        val check = toCheck()
        check.findViewById<View>(R.id.btnBuy).performClick()
        idle()
        val pay = next(check, WebPaymentActivity::class.java)
        // The error page is the loaded URL with /pay_error.html appended; reporting it makes the
        // payment screen finish with a failed result.
        shadowOf(pay.webView).webViewClient.onPageStarted(pay.webView, shadowOf(pay.webView).lastLoadedUrl + "/pay_error.html", null)
        back(check, pay)
        assertEquals("Ошибка при оплате", ShadowToast.getTextOfLatestToast())
        // After a failed payment the check screen stays open so the order can be paid again.
        assertTrue(!check.isFinishing)
    }

    @Test
    fun unpaidOrderCancelled() {
        val check = toCheck()
        // Leaving the check screen with the up button cancels the unpaid order and closes the
        // screen.
        check.onSupportNavigateUp()
        idle()
        assertEquals("Заказ аннулирован", ShadowToast.getTextOfLatestToast())
        assertTrue(check.isFinishing)
    }

    @Test
    fun googlePayHiddenWhileWalletNotReady() {
        val check = toCheck()
        // WalletTestSwitch starts with readyToPay false, so the Google Pay button stays gone.
        assertEquals(View.GONE, check.findViewById<View>(R.id.googlePayButton).visibility)
    }

    @Test
    fun paidWithGooglePay() {
        // Both switches are set before toCheck, so the check screen sees a ready wallet when it is
        // created.
        WalletTestSwitch.readyToPay = true
        WalletTestSwitch.payer = "IVAN SIDOROV"
        try {
            val check = toCheck()
            check.findViewById<View>(R.id.googlePayButton).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
            idle(3000)
            // A started load_code service means the order was paid and its tickets issued.
            assertTrue(ticketsLoad() != null)
            assertTrue(check.isFinishing)
        } finally {
            WalletTestSwitch.readyToPay = false
            WalletTestSwitch.payer = null
        }
    }

    @Test
    fun insuranceChosen() {
        val check = toCheck(insurance = true)
        // the offered policy is counted in the ticket's cost
        assertTrue(texts(check).contains("Страховка\n100.00 ₽"))
        // 6 332.44 from the plain order plus 100.00 of insurance gives 6 432.44.
        assertEquals("6 432.44 ₽", check.findViewById<TextView>(R.id.labelTotalCost).text.toString())
        // The insurance row is the first child of insuranceCardView; clicking it opens the policy
        // list.
        check.findViewById<ViewGroup>(R.id.insuranceCardView).getChildAt(0).performClick()
        val insurance = next(check, InsuranceActivity::class.java)
        val policy = insurance.findViewById<RecyclerView>(R.id.insuranceRecycler).getChildAt(0)
        assertTrue(texts(insurance).contains("Несчастный случай\n\nСтраховая компания «Защита»\nСтоимость: \n100.0"))
        policy.performClick()
        idle()
        // After a click the first policy row shows its info icon.
        assertEquals(View.VISIBLE, insurance.findViewById<RecyclerView>(R.id.insuranceRecycler).getChildAt(0).findViewById<View>(R.id.infoIcon).visibility)
        // Agreeing through the menu item finishes the screen with the chosen policy.
        shadowOf(insurance).clickMenuItem(R.id.agreeItem)
        back(check, insurance)
        assertTrue(texts(check).contains("Страховка\n100.00 ₽"))
        // Choosing the same policy leaves the total at 6 432.44, so it is not counted twice.
        assertEquals("6 432.44 ₽", check.findViewById<TextView>(R.id.labelTotalCost).text.toString())
    }

    @Test
    fun citizenshipChosen() {
        val input = inputPassengers(trainOrder())
        val row = input.findViewById<ViewGroup>(R.id.listPassengerLay).getChildAt(0)
        // The country field opens the country list on click instead of taking typed text.
        row.findViewById<View>(R.id.countryEditText).performClick()
        val countries = next(input, CountryActivity::class.java)
        countries.findViewById<EditText>(R.id.country_search).setText("Казах")
        Thread.sleep(800) // the search waits for typing to pause
        idle()
        val list = countries.findViewById<RecyclerView>(R.id.countryRecyclerView)
        // The first match of the search is taken; the field then holds its code KZ.
        list.getChildAt(0).performClick()
        back(input, countries)
        assertEquals("KZ", row.findViewById<EditText>(R.id.countryEditText).text.toString())
    }

    /** Children under 5 take no seat of their own: one such free ticket per adult ticket on a long-distance train. */
    @Test
    fun twoSeatlessChildrenWithOneAdultRefused() {
        val input = inputPassengers(trainOrder())
        fillPassenger(input, 0, "Сидоров", "Иван", "12041985", "3604123456")
        // A birthday three years back, in the same digit-only format the form takes.
        val born = SimpleDateFormat("ddMMyyyy", Locale.US).format(Calendar.getInstance().apply { add(Calendar.YEAR, -3) }.time)
        for (row in 1..2) {
            input.findViewById<View>(R.id.addPassengerButton).performClick()
            idle()
            // Each new row is switched to the birth certificate document before filling, so the
            // child is entered with that document.
            input.findViewById<ViewGroup>(R.id.listPassengerLay).getChildAt(row).findViewById<Spinner>(R.id.documentSpinner).apply {
                // setSelection with animate false; first throws if the spinner has no item with
                // that label.
                setSelection((0 until adapter.count).first { adapter.getItem(it) == "Свидетельство о рождении" }, false)
            }
            idle()
            fillPassenger(input, row, "Сидорова", if (row == 1) "Анна" else "Мария", born, "IVАБ12345$row")
        }
        input.findViewById<View>(R.id.confirmPassengerInfoButton).performClick()
        idle()
        val trains = next(input, TrainChoiceActivity::class.java)
        choosePlace(trains)
        trains.findViewById<View>(R.id.nextButton).performClick()
        idle()
        assertEquals("Невозможно оформление более одного «безденежного» билета к одному билету по полному тарифу", ShadowToast.getTextOfLatestToast())
        // Nothing is started after the refusal, so the order does not reach the check.
        assertEquals(null, shadowOf(trains).nextStartedActivity)
    }

    /** The Samara - Moscow flight found as the route list finds it, its fare taken on the tariff screen. */
    private fun flightPassengers(): InputPassengerActivity {
        val date = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 12) }.time
        val routes = RouteRepository().getRoutes("7", 1, 0, 0, 0, "city", "city", "2024000", "2000000",
            SimpleDateFormat("dd-MM-yyyy", Locale.US).format(date)).blockingFirst()
        val order = OrderInternalModel().apply {
            adultCount = 1
            // Picks the first route whose every leg has transportType 7.
            trip = routes.first { r -> r.all { it.transportType == 7 } }
        }
        // The tariff screen is opened directly with the order; its next button leads to the
        // passenger form.
        val tariff = open(TariffActivity::class.java, Intent(app, TariffActivity::class.java).putExtra(TariffActivity.KEY_ORDER, order))
        tariff.findViewById<View>(R.id.btnNext).performClick()
        return next(tariff, InputPassengerActivity::class.java)
    }

    /** One passenger typed for the flight; with no train to seat, the seats screen goes straight on to the check. */
    private fun flightCheck(): CheckOrderActivity {
        val input = flightPassengers()
        fillPassenger(input, 0, "Сидоров", "Иван", "12041985", "3604123456")
        input.findViewById<View>(R.id.confirmPassengerInfoButton).performClick()
        idle()
        // The seat screen is expected to start the check right away for this order, so it is
        // passed straight to a second next.
        return next(next(input, TrainChoiceActivity::class.java), CheckOrderActivity::class.java)
    }

    @Test
    fun airlineBonusCardAdded() {
        val check = flightCheck()
        // The check shows flight SU1202 and the airline name on consecutive lines.
        assertTrue(texts(check).contains("№SU1202\nАэрофлот"))
        check.findViewById<View>(R.id.addBonusCard).performClick()
        idle()
        val card = check.findViewById<ViewGroup>(R.id.cardList).getChildAt(0)
        // The flight's airline code
        assertEquals("SU", card.findViewById<EditText>(R.id.cardCode).text.toString())
        card.findViewById<EditText>(R.id.cardNumber).setText("1234567890")
        check.findViewById<View>(R.id.btnBuy).performClick()
        idle()
        // Buying sends the card to order/avia_param before payment opens; the journal records the
        // request.
        assertTrue(backend.Backend.journal.any { it.startsWith("POST order/avia_param/") })
        next(check, WebPaymentActivity::class.java)
    }

    /** Avia services bought with the ticket. */
    @Test
    fun aviaServicesChosen() {
        val check = flightCheck()
        // Starting total for the flight with no services.
        assertEquals("5 998.72 ₽", check.findViewById<TextView>(R.id.labelTotalCost).text.toString())
        (check.findViewById<View>(R.id.layServices).parent as View).performClick()
        val services = next(check, ListAirParamActivity::class.java)
        assertTrue(texts(services).contains("Дополнительное место багажа 23 кг — Сидоров"))
        val list = services.findViewById<ViewGroup>(R.id.serviceList)
        // Ticking the first service's checkbox and confirming returns the chosen baggage place to
        // the check.
        list.getChildAt(0).findViewById<CheckBox>(R.id.checkBox).performClick()
        services.findViewById<View>(R.id.addServiceList).performClick()
        back(check, services)
        // the baggage place is added to the order and its cost to the total
        assertTrue(texts(check).contains("Дополнительное место багажа 23 кг — Сидоров - 2 575.00 ₽"))
        // 5 998.72 plus the 2 575.00 baggage place gives 8 573.72.
        assertEquals("8 573.72 ₽", check.findViewById<TextView>(R.id.labelTotalCost).text.toString())
        check.findViewById<View>(R.id.btnBuy).performClick()
        idle()
        next(check, WebPaymentActivity::class.java)
    }

    /** Types the start of a city's name, lets the reference lookup answer and picks its first city from the drop-down. */
    private fun pickCity(v: AutoCompleteTextView, query: String) {
        v.requestFocus()
        // The text is set after focus so the drop-down can attach to the focused field.
        v.setText(query)
        Thread.sleep(700) // the lookup waits for typing to pause
        idle()
        // The drop-down is shown explicitly, then given three looper rounds to lay out its rows.
        v.showDropDown()
        idle(300)
        // The latest popup is the one just shown; its ListView rows are the lookup's results.
        val list = shadowOf(app).latestPopupWindow.contentView as ListView
        // performItemClick with position 0 runs the field's item listener as a tap on the first
        // suggestion.
        list.performItemClick(list.getChildAt(0), 0, 0)
        idle()
    }

    /** The Moscow - Istanbul flight as the route list finds it, on the first day it flies after ten days. */
    private fun flightAbroad(): OrderInternalModel {
        // Starts ten days ahead and moves forward until the day-of-week value is even, so from a
        // Monday (1) it lands on Tuesday (2), and from a Tuesday on the same day.
        var day = LocalDate.now().plusDays(10)
        while (day.dayOfWeek.value % 2 != 0) day = day.plusDays(1)
        val routes = RouteRepository().getRoutes("7", 1, 0, 0, 0, "city", "city", "2000000", "IST",
            day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))).blockingFirst()
        // Unlike the other flights, the first route found is taken without checking its legs'
        // transport type.
        return OrderInternalModel().apply { adultCount = 1; trip = routes.first() }
    }

    @Test
    fun visaAddressAskedThenSent() {
        val order = flightAbroad()
        val tariff = open(TariffActivity::class.java, Intent(app, TariffActivity::class.java).putExtra(TariffActivity.KEY_ORDER, order))
        tariff.findViewById<View>(R.id.btnNext).performClick()
        val input = next(tariff, InputPassengerActivity::class.java)
        val row = input.findViewById<ViewGroup>(R.id.listPassengerLay).getChildAt(0)
        type(row, R.id.surnameEditText, "Сидоров")
        type(row, R.id.nameEditText, "Иван")
        type(row, R.id.patronymicEditText, "Петрович")
        (row.findViewById<ViewGroup>(R.id.sexRadioGroup).getChildAt(0) as RadioButton).performClick()
        type(row, R.id.birthdayEditText, "12041985")
        type(row, R.id.numberOfDocumentEditText, "3604123456")
        type(row, R.id.emailEditText, "buyer@example.ru")
        type(row, R.id.phoneEditText, "9271234567")
        input.findViewById<View>(R.id.confirmPassengerInfoButton).performClick()
        idle()
        val check = next(next(input, TrainChoiceActivity::class.java), CheckOrderActivity::class.java)
        assertTrue(texts(check).contains("№SU2136\nАэрофлот"))

        // the flight leaves the country: no payment until the visa is given
        val fill = check.findViewById<TextView>(R.id.editVisaInfo)
        // The visa label reads Заполнить until visa data has been saved.
        assertEquals("Заполнить", fill.text.toString())
        check.findViewById<View>(R.id.btnBuy).performClick()
        idle()
        assertEquals("Заполните данные о визе и месте проживания", ShadowToast.getTextOfLatestToast())
        // Nothing is started, so payment is blocked while the visa is missing.
        assertEquals(null, shadowOf(check).nextStartedActivity)

        fill.performClick()
        val visa = next(check, InputVisaActivity::class.java)
        pickCity(visa.findViewById(R.id.editVisaIssuePlace), "Моск")
        pickCity(visa.findViewById(R.id.editVisaCity), "Ста")
        // Typing Ста and taking the first suggestion fills the city with Istanbul.
        assertEquals("Istanbul", visa.findViewById<TextView>(R.id.editVisaCity).text.toString())
        // The visa fields are looked up from the decor view, since they are not inside a passenger
        // row.
        type(visa.window.decorView, R.id.editVisaDocumentNumber, "781234567")
        type(visa.window.decorView, R.id.editVisaIssueDate, "15032024")
        type(visa.window.decorView, R.id.editVisaStreet, "Istiklal 12")
        visa.findViewById<View>(R.id.saveVisa).performClick()
        back(check, visa)

        // After saving, the label changes to Изменить.
        assertEquals("Изменить", check.findViewById<TextView>(R.id.editVisaInfo).text.toString())
        check.findViewById<View>(R.id.btnBuy).performClick()
        idle()
        // Buying now sends the visa number, city and street for a ticket, which the journal
        // records in one line.
        assertTrue(backend.Backend.journal.any { it.matches(Regex("visa for ticket \\d+: 781234567, Istanbul, Istiklal 12")) })
        next(check, WebPaymentActivity::class.java)
    }
}
