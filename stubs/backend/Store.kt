// Stands in for the app's backend: its data (data.json, the timetable over 120 days) and what it keeps in memory.
package backend

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.roundToLong

/** A city; country is given for a city outside Russia. */
class City(val c: String, val n: String, val r: String, val rw: String?, val iata: String?, val samara: Boolean?, val country: String?)
class Station(val c: String, val n: String, val city: String, val rw: String?, val lat: Double, val lon: Double, val air: Boolean?)
class CarTypeData(
    val name: String, val cls: String, val clsName: String, val desc: String, val places: Int,
    val perKm: Double, val types: Map<String, String>, val services: List<String>
)
class Run(
    val t: Int, val num: String, val name: String?, val carrier: String, val days: String, val dep: String,
    val cars: List<List<String>>?, val stops: List<List<Any>>, val elreg: Boolean?, val transit: Boolean?,
    val perKm: Double?, val seats: Int?, val plane: String?, val fare: Double?
) {
    fun code(i: Int) = stops[i][0] as String
    fun min(i: Int) = (stops[i][1] as Number).toLong()
    fun km(i: Int) = (stops[i][2] as Number).toDouble()
    fun stopIndex(code: String) = stops.indexOfFirst { it[0] == code }
}
class Airline(val id: Long, val code: String, val name: String, val alt: String, val alliance: String, val color: String)
class Brand(
    val brand: String, val code: String, val sub: String, val k: Double, val bag: List<String>,
    val refund: List<String>, val exchange: List<String>, val carry: List<String>, val meal: List<String>
)
class AviaService(val type: String, val code: String, val name: String, val cost: Double)
class InsuranceOffer(
    val `package`: String, val name: String, val company: String, val amount: Double,
    val compensation: Double, val types: List<Int>
)
class Country(val id: Long, val code: String, val iata: String, val name: String, val ru: String)
class RefCity(val id: Long, val city: Long, val country: Long, val region: Long, val code: String, val name: String, val en: String, val pop: Long)
class Address(val a: String, val lat: Double, val lon: Double)
class Stop(val id: Long, val ks: Long, val t: String, val lat: Double, val lon: Double)
class Line(val kr: Long, val num: String, val type: String, val tt: Int, val cost: Double, val hull: String, val stops: List<Long>, val min: Int)
class Samara(val addresses: List<Address>, val stops: List<Stop>, val lines: List<Line>, val fares: Map<String, Double>)
class Ref(val id: Long, val title: String, val html: String)
class Banner(val id: Long, val color: String, val redirect: String, val utm: String)
class Push(val id: Long, val type: Int, val title: String, val text: String, val param: Map<String, Any>)

class Data(
    val cities: List<City>, val stations: List<Station>, val carTypes: Map<String, CarTypeData>,
    val discounts: Map<String, List<ru.ixmedor.data.repository.api.model.DiscountApiModel>>,
    val documents: Map<String, List<String>>, val runs: List<Run>, val airlines: List<Airline>,
    val brands: List<Brand>, val aviaServices: List<AviaService>, val insurance: List<InsuranceOffer>,
    val countries: List<Country>, val refCities: List<RefCity>, val samara: Samara, val refs: List<Ref>,
    val license: String, val kaliningrad: String, val banners: List<Banner>, val push: List<Push>
)

/** One run of a timetable line on one day, between two of its stops. */
class Leg(val runIndex: Int, val day: LocalDate, val from: Int, val to: Int) {
    val run get() = Store.data.runs[runIndex]
    val id get() = "${runIndex}_$day"
    val dep: LocalDateTime get() = day.atTime(LocalTime.parse(run.dep)).plusMinutes(run.min(from))
    val arr: LocalDateTime get() = day.atTime(LocalTime.parse(run.dep)).plusMinutes(run.min(to))
    val km get() = run.km(to) - run.km(from)
    val st1 get() = Store.station(run.code(from))
    val st2 get() = Store.station(run.code(to))
    /** Whether the leg leaves or reaches a city outside Russia. */
    val abroad get() = listOf(st1, st2).any { (Store.cityOf(it).country ?: "RU") != "RU" }
    /** The trip's cost for one adult place: per km for the line or the carriage, or the air fare. */
    fun price(car: String? = null): Double {
        val r = run
        val perKm = car?.let { c -> Store.data.carTypes[r.cars?.firstOrNull { it[0] == c }?.get(1)]?.perKm }
        return when {
            r.fare != null -> r.fare
            perKm != null -> Store.money(maxOf(perKm * km, 250.0))
            r.cars != null -> r.cars.minOf { Store.money(maxOf(Store.data.carTypes[it[1]]!!.perKm * km, 250.0)) }
            else -> Store.money(maxOf((r.perKm ?: 2.0) * km, 30.0))
        }
    }
    fun overlaps(o: Int, p: Int) = from < p && o < to

    companion object {
        /** Reads back a leg from the app's route: transportId is "line_day", the codes pick the stops. */
        fun of(transportId: String, st1: String, st2: String): Leg {
            val (i, d) = transportId.split("_", limit = 2)
            val run = Store.data.runs[i.toInt()]
            val a = run.stopIndex(Store.station(st1).c)
            val b = run.stopIndex(Store.station(st2).c)
            if (a < 0 || b <= a) throw ApiError(400, "Маршрут $transportId не проходит $st1 — $st2")
            return Leg(i.toInt(), LocalDate.parse(d), a, b)
        }
    }
}

/** A place taken on a leg: the same line, day and carriage over overlapping stops; an unpaid order holds it for 15 minutes. */
class Sold(val legId: String, val car: String, val place: String, val from: Int, val to: Int, val ticketId: Long) {
    @Volatile var until = System.currentTimeMillis() + 15 * 60_000L
    val held get() = until > System.currentTimeMillis()
}

object Store {
    lateinit var data: Data
    val ids = AtomicLong(1000)
    val iso: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
    val plain: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    val clients = ConcurrentHashMap<String, ru.ixmedor.data.repository.api.model.UserClientApiModel>()
    val sold = java.util.concurrent.CopyOnWriteArrayList<Sold>()
    /** Notifications sent to a client (by its key) about its orders, besides the common ones. */
    val notes = ConcurrentHashMap<String, java.util.concurrent.CopyOnWriteArrayList<ru.ixmedor.data.repository.api.model.NotificationApiModel>>()
    val complaints = java.util.concurrent.CopyOnWriteArrayList<JsonObject>()

    fun load() {
        val text = Store::class.java.getResourceAsStream("/backend/data.json")!!.reader(Charsets.UTF_8).readText()
        data = Backend.gson.fromJson(text, Data::class.java)
    }

    fun next() = ids.incrementAndGet()
    fun money(v: Double) = (v * 100).roundToLong() / 100.0
    fun today(): LocalDate = LocalDate.now()
    fun now(): String = LocalDateTime.now().format(plain)

    fun city(code: String) = data.cities.firstOrNull { it.c == code || it.rw == code || it.iata == code }
    fun station(code: String) = data.stations.firstOrNull { it.c == code || it.rw == code }
        ?: throw ApiError(404, "Станция $code не найдена")
    fun cityOf(s: Station) = data.cities.first { it.c == s.city }

    /** The stations a search point stands for: all of a city's, or one station. */
    fun points(type: String, code: String): Set<String> {
        val c = city(code)
        return if (type == "city" || (type != "station" && c != null)) {
            data.stations.filter { it.city == c?.c }.map { it.c }.toSet()
        } else setOf(station(code).c)
    }

    /** Whether the line runs on this day: days holds the ISO weekdays 1..7, and only the next 120 days are sold. */
    fun runsOn(run: Run, day: LocalDate) =
        !day.isBefore(today().minusDays(3)) && day.isBefore(today().plusDays(120)) &&
            run.days.contains(day.dayOfWeek.value.toString())

    /** Every leg from one of [from] to one of [to] that leaves on [date], of the given transport types (all when empty). */
    fun direct(from: Set<String>, to: Set<String>, date: LocalDate, types: Set<Int>): List<Leg> {
        val out = arrayListOf<Leg>()
        data.runs.forEachIndexed { i, run ->
            if (types.isNotEmpty() && run.t !in types) return@forEachIndexed
            for (a in run.stops.indices) for (b in a + 1 until run.stops.size) {
                if (run.code(a) !in from || run.code(b) !in to) continue
                for (back in 0L..2L) {
                    val day = date.minusDays(back)
                    if (!runsOn(run, day)) continue
                    val leg = Leg(i, day, a, b)
                    if (leg.dep.toLocalDate() == date) out.add(leg)
                }
            }
        }
        // A line passing several stations of a city is offered once: boarding at the first, leaving at the first.
        return out.distinctBy { "${it.id} ${it.st1.city} ${it.st2.city}" }.sortedBy { it.dep }
    }

    /**
     * Variants of one or two legs; a change is made within one city, at least 40 minutes and at most a day later,
     * on a way at most 1.6 times the straight distance.
     */
    fun variants(from: Set<String>, to: Set<String>, date: LocalDate, types: Set<Int>, seats: Int, transfers: Boolean): List<List<Leg>> {
        val result = arrayListOf<List<Leg>>()
        val now = LocalDateTime.now()
        direct(from, to, date, types).filter { it.dep.isAfter(now) && free(it, seats) }.forEach { result.add(listOf(it)) }
        if (transfers) {
            val all = data.stations.map { it.c }.toSet()
            for (first in direct(from, all - to, date, types)) {
                if (!first.dep.isAfter(now) || !free(first, seats)) continue
                val city = first.st2.city
                if (from.any { station(it).city == city }) continue
                val end = station(to.first())
                val straight = distance(first.st1.lat, first.st1.lon, end.lat, end.lon)
                val hub = data.stations.filter { it.city == city }.map { it.c }.toSet()
                val earliest = first.arr.plusMinutes(if (first.run.t == 7) 90 else 40)
                for (day in listOf(first.arr.toLocalDate(), first.arr.toLocalDate().plusDays(1))) {
                    direct(hub, to, day, types)
                        .filter { !it.dep.isBefore(earliest) && it.dep.isBefore(first.arr.plusHours(24)) && free(it, seats) }
                        .filter { first.km + it.km <= straight * 1.6 }
                        .forEach { result.add(listOf(first, it)) }
                }
            }
        }
        return result.distinctBy { v -> v.joinToString { it.id + it.from + it.to } }
            .sortedWith(compareBy({ it.first().dep }, { it.size })).take(30)
    }

    // --- places ---

    /** The carriage's places that are free on the leg: a share is taken by other sales (fixed per day), the rest by orders made here. */
    fun freePlaces(leg: Leg, car: String, type: CarTypeData): List<Int> {
        val taken = sold.filter { it.legId == leg.id && it.car == car && it.held && it.overlapsLeg(leg) }.map { it.place.toInt() }.toSet()
        val seed = (leg.id + car).hashCode()
        return (1..type.places).filter { n -> ((seed xor (n * 7919)) and 0x7fffffff) % 10 >= 4 && n !in taken }
    }

    private fun Sold.overlapsLeg(leg: Leg) = leg.overlaps(from, to)

    fun placeType(type: CarTypeData, n: Int): String = type.types.entries.firstOrNull { (_, rule) ->
        val odd = n % 2 == 1
        when {
            rule == "all" -> true
            rule.startsWith("odd") -> odd && bound(rule, n)
            rule.startsWith("even") -> !odd && bound(rule, n)
            else -> false
        }
    }?.key ?: "NoValue"

    private fun bound(rule: String, n: Int): Boolean {
        val lt = rule.substringAfter("<", "").toIntOrNull()
        val gt = rule.substringAfter(">", "").toIntOrNull()
        return (lt == null || n < lt) && (gt == null || n > gt)
    }

    /** Free seats of a leg: places in its carriages, the bus's seats, nine per flight. */
    fun freeCount(leg: Leg): Int {
        val r = leg.run
        return when {
            r.cars != null -> r.cars.sumOf { freePlaces(leg, it[0], data.carTypes[it[1]]!!).size }
            r.seats != null -> r.seats - sold.count { it.legId == leg.id && it.held && it.overlapsLeg(leg) }
            r.t == 7 -> 9 - sold.count { it.legId == leg.id && it.held }
            else -> Int.MAX_VALUE
        }
    }

    fun free(leg: Leg, seats: Int) = leg.run.t == 2 || freeCount(leg) >= seats

    fun duration(leg: Leg): String {
        val m = java.time.Duration.between(leg.dep, leg.arr).toMinutes()
        return "${m / 60}:${m % 60}"
    }

    /** Distance in km between two points, flat-earth, good for a city. */
    fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dy = (lat1 - lat2) * 111.0
        val dx = (lon1 - lon2) * 111.0 * Math.cos(Math.toRadians((lat1 + lat2) / 2))
        return Math.sqrt(dx * dx + dy * dy)
    }

}
