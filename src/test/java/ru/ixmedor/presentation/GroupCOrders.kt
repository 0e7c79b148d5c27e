package ru.ixmedor.presentation

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.robolectric.RuntimeEnvironment
import ru.ixmedor.R

/** Orders bought at the backend stand-in as the purchase screens buy them, under this install's client key. */
object GroupCOrders {
    /** Places are held for the process, so each order takes the next free ones. */
    private var seat = 1
    private val app get() = RuntimeEnvironment.getApplication()
    private val base get() = System.getProperty("ru.ixmedor.api_url")!!
    private val client get() = app.getSharedPreferences("MaasPreferences", Context.MODE_PRIVATE)
        .getString(app.getString(R.string.API_CLIENT_KEY), "")!!

    /** This install's client key from the backend, stored as the start screen stores it; the public offer accepted. */
    fun installed() {
        // A new process: the file provider's roots are found again under this run's storage
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        val key = JsonParser.parseString(page("POST", "mobile_client", "{\"brand\":\"maas\"}")).asJsonObject["key_client"].asString
        app.getSharedPreferences("MaasPreferences", Context.MODE_PRIVATE).edit()
            .putString(app.getString(R.string.API_CLIENT_KEY), key).putBoolean("licence_agree", true).commit()
    }

    fun http(method: String, path: String, body: String? = null): JsonElement =
        JsonParser.parseString(page(method, path, body).ifEmpty { "{}" })

    fun page(method: String, path: String, body: String? = null): String {
        val c = URL(base + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("key-client", client)
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return c.inputStream.reader().readText()
    }

    /** The first day from [days] ahead on which [weekday] (if given) falls. */
    private fun day(days: Long, weekday: Set<DayOfWeek>?): LocalDate {
        var d = LocalDate.now().plusDays(days)
        while (weekday != null && d.dayOfWeek !in weekday) d = d.plusDays(1)
        return d
    }

    /**
     * Finds [num] from [from] to [to] ([days] ahead), orders it for the passengers ([docs] their documents),
     * seats them in free places of [car], takes the insurance offers when [insured] and the air [services] when asked, air tickets at the [fare] brand, pays the page and
     * confirms: the id of the paid order.
     */
    fun buy(
        transports: String, from: String, to: String, num: String, days: Long = 10, weekday: Set<DayOfWeek>? = null,
        docs: List<String> = listOf("RussianPassport"), car: String? = null, insured: Boolean = false,
        elReg: Boolean = false, im: Boolean = false, services: Boolean = false, fare: String? = null
    ): Long {
        val date = day(days, weekday).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))
        val found = http("GET", "route/$transports/${docs.size}-0-0-0/station-station/$from-$to/$date").asJsonArray
        val route = found.map { it.asJsonArray }.first { v -> v.size() == 1 && v[0].asJsonObject["transportNum"].asString == num }
        var made = JsonObject()
        for (attempt in 0 until 30) {
            route.forEach { leg ->
                val tickets = JsonArray()
                docs.indices.forEach { i ->
                    tickets.add(JsonObject().apply {
                        addProperty("peopleIndex", i)
                        if (car != null && leg.asJsonObject["transportType"].asInt == 4) {
                            addProperty("carNumber", car); addProperty("placeNumber", "%03d".format((seat + i - 1) % 36 + 1)); addProperty("electronicRegistration", elReg)
                        }
                    })
                }
                leg.asJsonObject.add("routeTickets", tickets)
                fare?.let { leg.asJsonObject.addProperty("fareCode", it) }
            }
            val people = JsonArray()
            docs.forEachIndexed { i, doc ->
                people.add(JsonParser.parseString("""{"firstName":"Иван","middleName":"Петрович","lastName":"Сидоров$i","birthday":"12.03.1985",
                    "country":"RU","docTypeText":"$doc","docNumber":"36060${i}1234","sex":1,"transitDocument":0,"email":"ivan@example.ru",
                    "phone":"+79270000000","firstNameTranslit":"Ivan","middleNameTranslit":"Petrovich","lastNameTranslit":"Sidorov"}"""))
            }
            val order = JsonObject().apply {
                add("list_route", route); add("list_people", people); addProperty("email", "ivan@example.ru")
            }
            made = http("POST", if (im) "im_city_order/check_complete" else "order/check_complete", order.toString()).asJsonObject
            seat += docs.size
            if (made["id"] != null || !made.toString().contains("занято")) break
        }
        val id = made["id"]?.asLong ?: throw AssertionError(made.toString())
        val insurance = made["insurance"]?.takeIf { insured && it.isJsonArray }?.asJsonArray.orEmpty().map { it.asJsonObject }
        val tickets = JsonArray()
        made["trip_ticket"]?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { t ->
            val tid = t.asJsonObject["id"].asLong
            tickets.add(JsonObject().apply {
                addProperty("id", tid)
                add("insurance", JsonArray().apply { insurance.filter { it["id_trip_ticket"]?.asLong == tid }.take(1).forEach { add(it["id"]) } })
            })
        }
        if (services) {
            val list = made["service_avia"].asJsonArray.onEach { it.asJsonObject.addProperty("status", "checkout") }
            http("POST", "order/avia_param/$id", JsonObject().apply { add("remark_list", JsonArray()); add("service_avia", list) }.toString())
        }
        http("POST", "order/pay/$id", JsonObject().apply { add("trip_ticket", tickets); add("trip_ticket_avia", JsonArray()) }.toString())
        page("GET", "pay/order/$id/pay_ok.html") // the payment page's end: paid
        http("POST", "order/success/$id")
        return id
    }

    /** City tickets for bus 41 from its first stop to its last, paid on the payment page: the order's id. */
    fun buyCity(passengers: Int): Long {
        val variant = """{"routeList":["41"],"transportType":1,"krIds":[41],"cost":35,"stops":[
            {"id":1,"title":"Первая","lat":53.19,"lon":50.10},{"id":6,"title":"Последняя","lat":53.21,"lon":50.20}]}"""
        val id = http("POST", "city/order/pay", """{"list_route_variants":[$variant],"email":"ivan@example.ru","pass_count":$passengers,"card":""}""")
            .asJsonObject["id"].asLong
        page("GET", "pay/city/$id/pay_ok.html")
        http("POST", "city/order/success/$id")
        return id
    }

    private fun JsonArray?.orEmpty(): List<JsonElement> = this?.toList() ?: emptyList()

    /** Every text shown on the screen, one a line. */
    fun texts(a: Activity): String = buildString {
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) appendLine(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(a.window.decorView)
    }
}
