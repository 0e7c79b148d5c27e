package ru.ixmedor.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import ru.ixmedor.data.model.OrderInternalModel
import ru.ixmedor.data.repository.PassengerRepository
import ru.ixmedor.data.repository.RouteRepository
import ru.ixmedor.data.repository.api.model.UserApiModel
import ru.ixmedor.data.repository.api.model.UserClientApiModel
import ru.ixmedor.presentation.view.CheckOrderActivity
import ru.ixmedor.presentation.view.InputPassengerActivity
import ru.ixmedor.presentation.view.InputVisaActivity
import ru.ixmedor.presentation.view.TariffActivity
import ru.ixmedor.presentation.view.TrainChoiceActivity
import ru.ixmedor.presentation.view.WebPaymentActivity

/** Job 26, the visa part: a flight abroad asks for the visa and the address there before it is paid. */
@RunWith(RobolectricTestRunner::class)
class GroupBVisaTest {
    private val app = RuntimeEnvironment.getApplication()
    private val base = backend.Backend.start()

    private fun post(path: String, json: String): String {
        val c = URL(base + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(json.toByteArray()) }
        return c.inputStream.reader().readText()
    }

    /** A user signed up and confirmed, kept in the preferences as after signing in. */
    private fun signIn() {
        System.setProperty("ru.ixmedor.api_url", base)
        val client = Gson().fromJson(post("mobile_client", """{"brand":"maas"}"""), UserClientApiModel::class.java).keyClient
        val email = "visa${System.nanoTime()}@example.ru"
        post("mobile_user", """{"email":"$email","password":"secret","passenger":{"firstname":"Иван","middlename":"Петрович","lastname":"Сидоров",
            "birthday":"12.04.1985","sex":1,"country":"RU","document_type_text":"RussianPassport","document_num":"3604123456","phone":"79271234567"}}""")
        val code = backend.Backend.journal.last { it.contains(" for $email: ") }.substringAfterLast(": ")
        val user = Gson().fromJson(post("mobile_user/confirm", """{"email":"$email","confirm_code":"$code"}"""), UserApiModel::class.java)
        app.getSharedPreferences("MaasPreferences", Context.MODE_PRIVATE).edit()
            .putString(app.getString(R.string.API_CLIENT_KEY), client)
            .putString(app.getString(R.string.API_USER_KEY), user.keyUser)
            .putString(app.getString(R.string.API_USER_EMAIL), email)
            .putBoolean("licence_agree", true).commit()
        MainPreferences::class.java.getDeclaredField("mainPreferences").apply { isAccessible = true }.set(null, null)
        MainPreferences.getInstance(app)
        PassengerRepository().storePassengers(user.passengers!!)
    }

    private fun idle(ms: Long = 1500) {
        for (t in 0 until ms step 100) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
    }

    private fun texts(a: Activity): String = buildString {
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) appendLine(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(a.window.decorView)
    }

    private val started = HashMap<Activity, Intent>()
    private val controllers = HashMap<Activity, ActivityController<out Activity>>()

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).also { controllers[it.get()] = it }.setup().visible().get().also { idle() }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: error("nothing started from ${from.javaClass.simpleName}:\n" + texts(from))
        assertEquals(cls.name, intent.component!!.className)
        controllers[from]!!.pause()
        return open(cls, intent).also { started[it] = intent }
    }

    private fun back(parent: Activity, child: Activity) {
        assertTrue(child.isFinishing)
        shadowOf(parent).receiveResult(started[child], shadowOf(child).resultCode, shadowOf(child).resultIntent)
        controllers[parent]!!.resume()
        idle()
    }

    private fun type(v: View, id: Int, text: String) { v.findViewById<EditText>(id).apply { requestFocus(); setText(text) } }

    /** Types the start of a city's name, lets the reference lookup answer and picks its first city from the drop-down. */
    private fun pickCity(v: AutoCompleteTextView, query: String) {
        v.requestFocus()
        v.setText(query)
        Thread.sleep(700) // the lookup waits for typing to pause
        idle()
        v.showDropDown()
        idle(300)
        val list = shadowOf(app).latestPopupWindow.contentView as ListView
        list.performItemClick(list.getChildAt(0), 0, 0)
        idle()
    }

    /** The Moscow - Istanbul flight as the route list finds it, on the first day it flies after ten days. */
    private fun flightAbroad(): OrderInternalModel {
        var day = LocalDate.now().plusDays(10)
        while (day.dayOfWeek.value % 2 != 0) day = day.plusDays(1)
        val routes = RouteRepository().getRoutes("7", 1, 0, 0, 0, "city", "city", "2000000", "IST",
            day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))).blockingFirst()
        return OrderInternalModel().apply { adultCount = 1; trip = routes.first() }
    }

    @Test
    fun visaAddressAskedThenSent() {
        signIn()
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
        assertEquals("Заполнить", fill.text.toString())
        check.findViewById<View>(R.id.btnBuy).performClick()
        idle()
        assertEquals("Заполните данные о визе и месте проживания", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(check).nextStartedActivity)

        fill.performClick()
        val visa = next(check, InputVisaActivity::class.java)
        pickCity(visa.findViewById(R.id.editVisaIssuePlace), "Моск")
        pickCity(visa.findViewById(R.id.editVisaCity), "Ста")
        assertEquals("Istanbul", visa.findViewById<TextView>(R.id.editVisaCity).text.toString())
        type(visa.window.decorView, R.id.editVisaDocumentNumber, "781234567")
        type(visa.window.decorView, R.id.editVisaIssueDate, "15032024")
        type(visa.window.decorView, R.id.editVisaStreet, "Istiklal 12")
        visa.findViewById<View>(R.id.saveVisa).performClick()
        back(check, visa)

        assertEquals("Изменить", check.findViewById<TextView>(R.id.editVisaInfo).text.toString())
        check.findViewById<View>(R.id.btnBuy).performClick()
        idle()
        assertTrue(backend.Backend.journal.any { it.matches(Regex("visa for ticket \\d+: 781234567, Istanbul, Istiklal 12")) })
        next(check, WebPaymentActivity::class.java)
    }
}
