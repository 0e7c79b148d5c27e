// Stands in for the app's backend: clients, users and favourites, settings and references, city transport, pages.
package backend

import backend.Backend.on
import backend.Store.data
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import ru.ixmedor.data.model.PassengerModel
import ru.ixmedor.data.repository.api.model.AddressApiModel
import ru.ixmedor.data.repository.api.model.AirLineRefApiModel
import ru.ixmedor.data.repository.api.model.BannerApiModel
import ru.ixmedor.data.repository.api.model.BaseResponseApiModel
import ru.ixmedor.data.repository.api.model.BaseResponseTypeApiModel
import ru.ixmedor.data.repository.api.model.CityRefApiModel
import ru.ixmedor.data.repository.api.model.CityRouteStopApiModel
import ru.ixmedor.data.repository.api.model.CityRouteVariantApiModel
import ru.ixmedor.data.repository.api.model.CountryApiModel
import ru.ixmedor.data.repository.api.model.CountryRefApiModel
import ru.ixmedor.data.repository.api.model.FavRouteApiModel
import ru.ixmedor.data.repository.api.model.ListKrIdsApiModel
import ru.ixmedor.data.repository.api.model.MapTransportApiModel
import ru.ixmedor.data.repository.api.model.NotificationApiModel
import ru.ixmedor.data.repository.api.model.PlacesListApiModel
import ru.ixmedor.data.repository.api.model.ReferenceInfoApiModel
import ru.ixmedor.data.repository.api.model.RouteMultiModalVariantApiModel
import ru.ixmedor.data.repository.api.model.StopApiModel
import ru.ixmedor.data.repository.api.model.UserApiModel
import ru.ixmedor.data.repository.api.model.UserClientApiModel
import ru.ixmedor.data.repository.api.model.YandexMultiModalRouteApiModel

class User(val id: Long, val email: String, var password: String, val key: String) {
    var confirmed = false
    var code: String? = null
    val passengers = java.util.concurrent.CopyOnWriteArrayList<PassengerModel>()
    val routes = java.util.concurrent.CopyOnWriteArrayList<FavRouteApiModel>()
}

object UserApi {
    private val users = ConcurrentHashMap<String, User>()
    private val created = LocalDateTime.now().format(Store.plain)

    fun register() {
        on("POST", "mobile_client") { r ->
            val c = r.body(UserClientApiModel::class.java)
            val key = UUID.randomUUID().toString().replace("-", "")
            val now = Store.now()
            UserClientApiModel(key, c.brand, c.device, c.osType, c.osVersion, c.appVersion, c.pushToken, now, now).also { Store.clients[key] = it }
        }
        on("POST", "app_info") { r ->
            val old = Store.clients[r.keyClient] ?: throw ApiError(401, "Неизвестный клиент")
            val c = r.body(UserClientApiModel::class.java)
            UserClientApiModel(old.keyClient, c.brand ?: old.brand, c.device, c.osType, c.osVersion, c.appVersion,
                c.pushToken ?: old.pushToken, old.createdAt, Store.now()).also { Store.clients[r.keyClient] = it }
        }
        on("POST", "mobile_user") { r -> signUp(r.body(UserApiModel::class.java)) }
        on("POST", "mobile_user/confirm") { r -> confirm(r.body(UserApiModel::class.java)) }
        on("POST", "mobile_user/auth") { r ->
            val u = r.body(UserApiModel::class.java)
            val user = users[u.email?.trim()?.lowercase() ?: ""]
            if (user == null || !user.confirmed || user.password != u.password) UserApiModel(null, null, null, null) else answer(user)
        }
        on("POST", "mobile_user/forget/request") { r ->
            val user = users[r.body(UserApiModel::class.java).email?.trim()?.lowercase() ?: ""]
                ?: return@on BaseResponseTypeApiModel("Пользователь не найден", null)
            user.code = code(user.email, "восстановления пароля")
            BaseResponseTypeApiModel(null, "Код отправлен на ${user.email}")
        }
        on("POST", "mobile_user/forget/confirm") { r ->
            val u = r.body(UserApiModel::class.java)
            val user = users[u.email?.trim()?.lowercase() ?: ""]
            if (user == null || user.code == null || user.code != u.confirmCode?.trim() || u.password.isNullOrEmpty()) UserApiModel(null, null, null, null)
            else {
                user.password = u.password!!
                user.code = null
                user.confirmed = true
                answer(user)
            }
        }
        on("POST", "mobile_user/delete") { r ->
            val user = user(r)
            users.remove(user.email)
            BaseResponseTypeApiModel(null, "Пользователь удалён")
        }
        on("GET", "fav_route") { r -> ArrayList(user(r).routes) }
        on("POST", "fav_route/create") { r ->
            val user = user(r)
            val f = r.body(FavRouteApiModel::class.java)
            FavRouteApiModel(Store.next(), user.id, f.type1, f.code1, f.name1, f.region1, f.railwayCode1, f.type2, f.code2, f.name2,
                f.region2, f.railwayCode2).also { user.routes.add(it) }
        }
        on("POST", "fav_route/delete/{id}") { r ->
            if (!user(r).routes.removeIf { it.id == r.args[0].toLong() }) throw ApiError(404, "Маршрут не найден")
            BaseResponseApiModel("ok", null, null, null, null, true, null)
        }
        on("GET", "fav_pass") { r -> ArrayList(user(r).passengers) }
        on("POST", "fav_pass/create") { r ->
            val p = r.body(PassengerModel::class.java)
            p.id = Store.next()
            p.main = p.main ?: 0
            p.also { user(r).passengers.add(it) }
        }
        on("POST", "fav_pass/update/{id}") { r ->
            val user = user(r)
            val id = r.args[0].toLong()
            val i = user.passengers.indexOfFirst { it.id == id }
            if (i < 0) throw ApiError(404, "Пассажир не найден")
            val p = r.body(PassengerModel::class.java)
            p.id = id
            p.main = user.passengers[i].main
            p.also { user.passengers[i] = it }
        }
        on("POST", "fav_pass/delete/{id}") { r ->
            val user = user(r)
            if (user.passengers.any { it.id == r.args[0].toLong() && it.main == 1 }) return@on BaseResponseTypeApiModel("Основного пассажира удалить нельзя", null)
            if (!user.passengers.removeIf { it.id == r.args[0].toLong() }) throw ApiError(404, "Пассажир не найден")
            BaseResponseTypeApiModel(null, "ok")
        }
        settings()
        city()
    }

    fun user(r: Req): User = users.values.firstOrNull { it.key == r.keyUser && it.confirmed } ?: throw ApiError(401, "Нужно войти")

    /** Stands in for the mail: the code is printed to the log. */
    private fun code(email: String, what: String): String {
        val code = (100000 + java.security.SecureRandom().nextInt(900000)).toString()
        Backend.log("code of $what for $email: $code")
        return code
    }

    private fun signUp(u: UserApiModel): BaseResponseTypeApiModel {
        val email = u.email?.trim()?.lowercase() ?: ""
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) return BaseResponseTypeApiModel("Неверный адрес почты", null)
        if (u.password.isNullOrEmpty()) return BaseResponseTypeApiModel("Пустой пароль", null)
        if (users[email]?.confirmed == true) return BaseResponseTypeApiModel("Пользователь с такой почтой уже есть", null)
        val user = User(Store.next(), email, u.password!!, UUID.randomUUID().toString().replace("-", ""))
        u.passenger?.let { p ->
            p.id = Store.next()
            p.main = 1
            if (p.email.isNullOrEmpty()) p.email = email
            user.passengers.add(p)
        }
        user.code = code(email, "регистрации")
        users[email] = user
        return BaseResponseTypeApiModel(null, "Код отправлен на $email")
    }

    private fun confirm(u: UserApiModel): UserApiModel {
        val user = users[u.email?.trim()?.lowercase() ?: ""]
        if (user == null || user.code == null || user.code != u.confirmCode?.trim()) return UserApiModel(null, null, null, null)
        user.confirmed = true
        user.code = null
        return answer(user)
    }

    private fun answer(user: User) = UserApiModel(user.email, null, user.key, null, user.passengers.firstOrNull { it.main == 1 }, ArrayList(user.passengers))

    // --- settings and references ---

    private fun has(q: String, vararg names: String?) = names.any { it != null && it.lowercase().contains(q.trim().lowercase()) }

    private fun settings() {
        on("GET", "settings/banners") {
            ArrayList(data.banners.map { BannerApiModel(it.id, Backend.base + "settings/banners/image/${it.id}", it.redirect, it.utm) })
        }
        on("GET", "settings/banners/image/{id}") { r ->
            Files.block(data.banners.firstOrNull { it.id == r.args[0].toLong() }?.color ?: throw ApiError(404, "Нет баннера"), 720, 240)
        }
        on("GET", "settings/documents") { ArrayList(data.refs.map { ReferenceInfoApiModel(it.id, it.title, created, created) }) }
        on("GET", "settings/documents/license") { Backend.html(data.license, "Оферта") }
        on("GET", "settings/documents/{id}") { r ->
            val ref = data.refs.firstOrNull { it.id.toString() == r.args[0] } ?: throw ApiError(404, "Документ не найден")
            Backend.html("<h1>${ref.title}</h1>${ref.html}", ref.title)
        }
        on("GET", "static_docs/kaliningrad_rules.html") { Backend.html(data.kaliningrad, "Транзит") }
        on("GET", "settings/push/list") { r ->
            val client = Store.clients[r.keyClient] ?: throw ApiError(401, "Неизвестный клиент")
            ArrayList(data.push.map {
                NotificationApiModel(it.id, Store.clients.keys.indexOf(r.keyClient).toLong() + 1, it.type, it.title, it.text, it.param, 1,
                    client.createdAt ?: created)
            } + Store.notes[r.keyClient].orEmpty().reversed())
        }
        on("GET", "settings/country_iata/{q}") { r ->
            ArrayList(data.countries.filter { has(r.args[0], it.name, it.ru, it.code) }.map { CountryApiModel(it.id, it.iata, it.name, it.ru) })
        }
        on("GET", "settings/refs/country/{q}") { r ->
            ArrayList(data.countries.filter { has(r.args[0], it.name, it.ru, it.code) }.map { CountryRefApiModel(it.id, it.id, it.code, it.ru, it.name) })
        }
        on("GET", "settings/refs/city/{q}") { r ->
            ArrayList(data.refCities.filter { has(r.args[0], it.name, it.en, it.code) }.sortedByDescending { it.pop }.map {
                CityRefApiModel(it.id, it.city, it.country, it.region, it.code, it.code, it.code, it.name, it.en, it.pop)
            })
        }
        on("GET", "settings/refs/airlines") {
            ArrayList(data.airlines.map { AirLineRefApiModel(it.id, it.code, it.name, it.alt, it.alliance, true) })
        }
        on("GET", "settings/refs/airline_icon/{code}") { r ->
            Files.block(data.airlines.firstOrNull { it.code == r.args[0] || it.name == r.args[0] }?.color ?: throw ApiError(404, "Нет авиакомпании"), 96, 96)
        }
        on("POST", "settings/complaint") { r ->
            if (Store.clients[r.keyClient] == null) throw ApiError(401, "Неизвестный клиент")
            val c = JsonObject()
            listOf("name", "comment", "email", "phone", "os_ver", "app_ver", "device", "token", "os_type").forEach { c.addProperty(it, r.query[it] ?: "") }
            if ((r.query["comment"] ?: "").isBlank()) return@on BaseResponseApiModel(null, null, "Пустое обращение", 1, null, false, null)
            val photos = Regex("filename=\"[^\"]+\"").findAll(r.text).count()
            c.addProperty("photos", photos)
            c.addProperty("client", r.keyClient)
            Store.complaints.add(c)
            Backend.log("complaint ${Store.complaints.size} from ${r.query["email"]} with $photos photos")
            BaseResponseApiModel("ok", "ok", null, null, null, true, "Обращение № ${Store.complaints.size} принято")
        }
    }

    // --- city transport of Samara ---

    private fun stopModel(s: Stop) = StopApiModel("stop", s.id, s.ks, s.t, s.lat, s.lon)
    private fun address(a: Address) = AddressApiModel("address", a.a, "Самара", a.lat, a.lon)

    /** A variant's price: the fare of each line it takes, or the fare of its transport type. */
    fun variantCost(v: CityRouteVariantApiModel): Double {
        val lines = v.krIds.orEmpty().mapNotNull { id -> data.samara.lines.firstOrNull { it.kr == id } }
        return if (lines.isNotEmpty()) lines.sumOf { it.cost }
        else v.routeList.size.coerceAtLeast(1) * (data.samara.fares[v.transportType.toString()] ?: 35.0)
    }

    private fun city() {
        val samara = data.samara
        on("GET", "city/find_places/{q}") { r ->
            PlacesListApiModel(ArrayList(samara.stops.filter { has(r.args[0], it.t) }.map { stopModel(it) }),
                // the app lists only "address": the stops found are offered there too, as places of type "stop"
                ArrayList(samara.addresses.filter { has(r.args[0], it.a) }.map { address(it) } +
                    samara.stops.filter { has(r.args[0], it.t) }.map { AddressApiModel("stop", it.t, "Остановка", it.lat, it.lon) }))
        }
        on("GET", "city/stops") { ArrayList(samara.stops.map { stopModel(it) }) }
        on("GET", "city/address_location/{address}") { r ->
            val q = r.args[0].trim().lowercase()
            samara.addresses.firstOrNull { it.a.lowercase() == q }?.let { address(it) }
                ?: samara.stops.firstOrNull { it.t.lowercase() == q }?.let { AddressApiModel("stop", it.t, "Остановка", it.lat, it.lon) }
                ?: samara.addresses.firstOrNull { has(q, it.a) }?.let { address(it) }
                ?: throw ApiError(404, "Адрес не найден")
        }
        on("GET", "city/location_address/{lat}/{lon}") { r ->
            val lat = r.args[0].toDouble()
            val lon = r.args[1].toDouble()
            val near = samara.addresses.minByOrNull { Store.distance(lat, lon, it.lat, it.lon) }!!
            if (Store.distance(lat, lon, near.lat, near.lon) > 3.0) AddressApiModel("point", "%.5f, %.5f".format(java.util.Locale.US, lat, lon), "Самара", lat, lon)
            else AddressApiModel("address", near.a, "Самара", lat, lon)
        }
        on("POST", "city/ya_route") { r -> variants(r) }
        on("POST", "city/transport/map") { r ->
            val ids = r.body(ListKrIdsApiModel::class.java).krIds
            ArrayList(ids.flatMap { id -> samara.lines.filter { it.kr == id }.flatMap { vehicles(it) } })
        }
    }

    private fun nearest(line: Line, lat: Double, lon: Double) =
        line.stops.indices.minByOrNull { i -> data.samara.stops.first { it.id == line.stops[i] }.let { Store.distance(lat, lon, it.lat, it.lon) } }!!

    private fun gap(line: Line, lat: Double, lon: Double) =
        data.samara.stops.first { it.id == line.stops[nearest(line, lat, lon)] }.let { Store.distance(lat, lon, it.lat, it.lon) }

    /**
     * Prices the routes worked out on the device: each part on a line becomes a variant with that line's fare. A part is
     * matched to the city's line by its number and type, else to the line of that type serving both its ends (within 2 km).
     */
    private fun variants(r: Req): ArrayList<RouteMultiModalVariantApiModel> =
        ArrayList(r.body(Array<YandexMultiModalRouteApiModel>::class.java).map { mm ->
            val vs = mm.mmRoutes.filter { it.routeList.isNotEmpty() }.map { p ->
                val a = p.st1
                val b = p.st2
                var lines = data.samara.lines.filter { it.num in p.routeList && it.tt == p.transportType }
                if (lines.isEmpty() && a != null && b != null) {
                    lines = listOfNotNull(data.samara.lines.filter { it.tt == p.transportType }
                        .filter { gap(it, a.lat, a.lon) < 2.0 && gap(it, b.lat, b.lon) < 2.0 }
                        .minByOrNull { gap(it, a.lat, a.lon) + gap(it, b.lat, b.lon) })
                }
                val stops = if (!p.stops.isNullOrEmpty() || lines.isEmpty() || a == null || b == null) p.stops.orEmpty() else {
                    val line = lines.first()
                    val i = nearest(line, a.lat, a.lon)
                    val j = nearest(line, b.lat, b.lon)
                    (if (i <= j) line.stops.subList(i, j + 1) else line.stops.subList(j, i + 1).reversed()).map { id ->
                        data.samara.stops.first { it.id == id }.let { CityRouteStopApiModel(it.id, it.ks, it.t, it.lat, it.lon) }
                    }
                }
                val v = CityRouteVariantApiModel(p.routeList, p.transportType, ArrayList(lines.map { it.kr }), ArrayList(stops), 0.0)
                CityRouteVariantApiModel(p.routeList, p.transportType, v.krIds, v.stops, variantCost(v))
            }
            RouteMultiModalVariantApiModel(ArrayList(vs), mm.index)
        }.filter { mm -> mm.routeVariants.isNotEmpty() && mm.routeVariants.all { !it.krIds.isNullOrEmpty() } }) // a route no city line serves is not sold

    /** Three vehicles per line, each at the point of its round trip that the clock gives, heading to its next stop. */
    private fun vehicles(line: Line): List<MapTransportApiModel> {
        val stops = line.stops.map { id -> data.samara.stops.first { it.id == id } }
        val path = stops + stops.reversed().drop(1)
        val period = line.min * 2 * 60.0
        val t = System.currentTimeMillis() / 1000.0
        return (0 until 3).map { k ->
            val phase = ((t / period + k / 3.0) % 1.0) * (path.size - 1)
            val i = phase.toInt().coerceAtMost(path.size - 2)
            val f = phase - i
            val a = path[i]
            val b = path[i + 1]
            val lat = a.lat + (b.lat - a.lat) * f
            val lon = a.lon + (b.lon - a.lon) * f
            val dir = Math.toDegrees(Math.atan2(b.lon - a.lon, b.lat - a.lat)).let { if (it < 0) it + 360 else it }
            MapTransportApiModel(line.type, line.num, line.kr, "${line.hull}-${k + 1}", "А${100 + k}МС163", "ЛиАЗ-5292",
                if (k == 0) "1" else "0", b.id, lat, lon, dir)
        }
    }
}
