// Stands in for the app's backend: orders, payment pages, history, tickets, returns and exchanges.
package backend

import backend.Backend.on
import backend.Store.data
import backend.Store.money
import backend.Store.next
import backend.Store.now
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.concurrent.ConcurrentHashMap
import ru.ixmedor.data.repository.api.model.AncillaryMessageApiModel
import ru.ixmedor.data.repository.api.model.AirOrderParamsApiModel
import ru.ixmedor.data.repository.api.model.AutoExchangeVariantApiModel
import ru.ixmedor.data.repository.api.model.AutoExchangeVariantRouteApiModel
import ru.ixmedor.data.repository.api.model.AviaAutoExchangeRequestApiModel
import ru.ixmedor.data.repository.api.model.AviaReturnTicketsRequestApiModel
import ru.ixmedor.data.repository.api.model.BaseResponseApiModel
import ru.ixmedor.data.repository.api.model.CityOrderApiModel
import ru.ixmedor.data.repository.api.model.CityOrderTicketApiModel
import ru.ixmedor.data.repository.api.model.CityPayRequestApiModel
import ru.ixmedor.data.repository.api.model.CityRouteVariantApiModel
import ru.ixmedor.data.repository.api.model.CreateOrderApiModel
import ru.ixmedor.data.repository.api.model.DescriptionUrlApiModel
import ru.ixmedor.data.repository.api.model.ExtraOrderApiModel
import ru.ixmedor.data.repository.api.model.ExtraOrderItemApiModel
import ru.ixmedor.data.repository.api.model.HistoryApiModel
import ru.ixmedor.data.repository.api.model.NotificationApiModel
import ru.ixmedor.data.repository.api.model.InsuranceApiModel
import ru.ixmedor.data.repository.api.model.ListTripTicketApiModel
import ru.ixmedor.data.repository.api.model.OrderApiModel
import ru.ixmedor.data.repository.api.model.OrderPassengerApiModel
import ru.ixmedor.data.repository.api.model.PeopleApiModel
import ru.ixmedor.data.repository.api.model.ProductDescriptionApiModel
import ru.ixmedor.data.repository.api.model.ReturnOrderApiModel
import ru.ixmedor.data.repository.api.model.SendAncillaryMessageApiModel
import ru.ixmedor.data.repository.api.model.ServiceAviaApiModel
import ru.ixmedor.data.repository.api.model.ServiceAviaReturnRequestApiModel
import ru.ixmedor.data.repository.api.model.TripApiModel
import ru.ixmedor.data.repository.api.model.TripAviaApiModel
import ru.ixmedor.data.repository.api.model.TripPassengerServiceAviaApiModel
import ru.ixmedor.data.repository.api.model.TripTicketApiModel
import ru.ixmedor.data.repository.api.model.TripTicketAviaApiModel

/** An order as kept here: the app's model plus whose it is, its kind ("order", "im") and whether its page was paid. */
class Ord(val owner: String, val kind: String, var api: OrderApiModel) {
    var paid = false
    var cancelled = false
    var total = 0.0
    val legs = HashMap<Long, Leg>()
    /** Which passenger on which flight each offered service is for. */
    val serviceFor = HashMap<Long, TripPassengerServiceAviaApiModel>()
    /** The brand tariff each air ticket was sold at. */
    val fares = HashMap<Long, Brand>()
}

class CityOrd(val owner: String, var api: CityOrderApiModel) { var paid = false }

object OrderApi {
    val orders = ConcurrentHashMap<Long, Ord>()
    val cityOrders = ConcurrentHashMap<Long, CityOrd>()
    private val extraPaid = ConcurrentHashMap.newKeySet<Long>()
    private val messages = ConcurrentHashMap<String, MutableList<AncillaryMessageApiModel>>()
    private val offers = ConcurrentHashMap<String, AutoExchangeVariantApiModel>()
    private val birth = DateTimeFormatter.ofPattern("dd.MM.yyyy")

    fun register() {
        on("POST", "order/check_complete") { r -> create(r, "order") }
        on("POST", "im_city_order/check_complete") { r -> create(r, "im") }
        on("POST", "order/avia_param/{id}") { r -> aviaParams(r) }
        on("POST", "order/pay/{id}") { r -> pay(r) }
        on("POST", "im_city_order/pay/{id}") { r -> pay(r) }
        on("POST", "order/success/{id}") { r -> success(r) }
        on("POST", "im_city_order/success/{id}") { r -> success(r) }
        on("POST", "order/token/google_pay/{id}") { r -> googlePay(r) }
        on("POST", "im_city_order/token/google_pay/{id}") { r -> googlePay(r) }
        on("POST", "order/cancel/{id}") { r -> cancel(r) }
        on("GET", "history") { r -> history(r) }
        on("GET", "history/city/{id}") { r -> cityOrder(r, r.args[0].toLong()).api }
        on("GET", "history/im_city/{id}") { r -> order(r, r.args[0].toLong()).api }
        on("GET", "history/{id}") { r -> order(r, r.args[0].toLong()).api }
        on("GET", "order/pdf_blank/{id}") { r -> Files.pdf(ticket(r, r.args[0].toLong())) }
        on("GET", "order/avia_pdf_blank/{id}") { r -> Files.pdf(aviaTicket(r, r.args[0].toLong())) }
        on("GET", "order/insurance_pdf_blank/{id}") { r -> Files.pdf(insurance(r, r.args[0].toLong())) }
        on("GET", "order/maas_barcode/{id}") { r -> Files.barcode(ticket(r, r.args[0].toLong())) }
        on("GET", "order/avia_maas_barcode/{id}") { r -> Files.barcode(aviaTicket(r, r.args[0].toLong())) }
        on("POST", "trip_ticket/el_reg/{id}/{set}") { r -> elReg(r) }
        on("GET", "trip_ticket/transit/{id}") { r -> transit(r) }
        on("POST", "insurance/return_direct/{id}") { r -> returnInsurance(r) }
        on("GET", "order/return_amount/{id}") { r -> returns(r, order(r, r.args[0].toLong()), null, false) }
        on("GET", "trip_ticket/return_amount/{id}") { r -> val (o, t) = ticket(r, r.args[0].toLong()); returns(r, o, t.id, false) }
        on("POST", "order/return/{id}") { r -> returns(r, order(r, r.args[0].toLong()), null, true) }
        on("POST", "trip_ticket/return/{id}") { r -> val (o, t) = ticket(r, r.args[0].toLong()); returns(r, o, t.id, true) }
        on("POST", "order/return_request/{id}") { r -> aviaRequest(r, "process_return", "Заявка на возврат") }
        on("POST", "order/exchange_initiate/{id}") { r -> aviaRequest(r, "process_exchange", "Заявка на обмен") }
        on("POST", "service_avia/return/{id}") { r -> serviceRequest(r) }
        on("POST", "trip_ticket_avia/return_amount") { r -> aviaReturn(r, false) }
        on("POST", "trip_ticket_avia/return") { r -> aviaReturn(r, true) }
        on("POST", "trip_ticket_avia/exchange/calculate") { r -> exchangeVariants(r) }
        on("POST", "trip_ticket_avia/exchange/checkout") { r -> exchangeCheckout(r) }
        on("POST", "service_avia/auto_return") { r -> serviceReturn(r, null) }
        on("POST", "service_avia/auto_return/complete") { r -> serviceReturn(r, true) }
        on("POST", "service_avia/auto_return/cancel") { r -> serviceReturn(r, false) }
        on("POST", "extra_order/pay/{id}") { r -> extraPay(r) }
        on("POST", "extra_order/success/{id}") { r -> extraOrder(r, r.args[0].toLong()).second }
        on("POST", "city/order/pay") { r -> cityPay(r, false) }
        on("POST", "city/order/token/google_pay") { r -> cityPay(r, true) }
        on("POST", "city/order/success/{id}") { r -> citySuccess(r) }
        on("GET", "pay/{kind}/{id}") { r -> payPage(r) }
        on("POST", "pay/{kind}/{id}/confirm") { r -> Backend.redirect(Backend.base + "pay/${r.args[0]}/${r.args[1]}/pay_ok.html") }
        on("GET", "pay/{kind}/{id}/pay_ok.html") { r -> markPaid(r.args[0], r.args[1].toLong()); Backend.html("<h2>Оплата прошла</h2>") }
        on("GET", "pay/{kind}/{id}/pay_error.html") { Backend.html("<h2>Оплата не прошла</h2>") }
        on("GET", "{type}/messages/{id}") { r -> ArrayList(thread(r)) }
        on("POST", "{type}/messages/{id}") { r ->
            val text = r.body(SendAncillaryMessageApiModel::class.java).text.ifBlank { throw ApiError(400, "Пустое сообщение") }
            thread(r).add(AncillaryMessageApiModel(next(), LocalDateTime.now().format(Store.iso), text, true, false))
            ArrayList(thread(r))
        }
    }

    // --- lookups, each limited to the caller's orders ---

    fun order(r: Req, id: Long): Ord {
        val o = orders[id] ?: throw ApiError(404, "Заказ $id не найден")
        if (o.owner != r.owner) throw ApiError(403, "Чужой заказ")
        return o
    }

    private fun cityOrder(r: Req, id: Long): CityOrd {
        val o = cityOrders[id] ?: throw ApiError(404, "Заказ $id не найден")
        if (o.owner != r.owner) throw ApiError(403, "Чужой заказ")
        return o
    }

    fun ticket(r: Req, id: Long): Pair<Ord, TripTicketApiModel> {
        val o = orders.values.firstOrNull { o -> o.owner == r.owner && o.api.tripTickets.orEmpty().any { it.id == id } }
            ?: throw ApiError(404, "Билет $id не найден")
        return o to o.api.tripTickets!!.first { it.id == id }
    }

    fun aviaTicket(r: Req, id: Long): Pair<Ord, TripTicketAviaApiModel> {
        val o = orders.values.firstOrNull { o -> o.owner == r.owner && o.api.tripTicketsAvia.orEmpty().any { it.id == id } }
            ?: throw ApiError(404, "Билет $id не найден")
        return o to o.api.tripTicketsAvia!!.first { it.id == id }
    }

    private fun insurance(r: Req, id: Long): Pair<Ord, InsuranceApiModel> {
        val o = orders.values.firstOrNull { o -> o.owner == r.owner && o.api.insurance.orEmpty().any { it.id == id } }
            ?: throw ApiError(404, "Полис $id не найден")
        return o to o.api.insurance!!.first { it.id == id }
    }

    private fun ok() = BaseResponseApiModel("ok", null, null, null, null, true, null)

    // --- making an order ---

    /** The app sends days as dd.MM.yyyy; the order gives them back as yyyy-MM-dd. */
    private fun day(s: String?) = s?.let { runCatching { LocalDate.parse(it, birth).toString() }.getOrDefault(it) }

    private fun age(p: PeopleApiModel, on: LocalDate) =
        runCatching { ChronoUnit.YEARS.between(LocalDate.parse(p.birthday, birth), on).toInt() }.getOrDefault(30)

    /** Makes the order from the routes, their chosen places and tariffs and the passengers; places are held until it is cancelled. */
    private fun create(r: Req, kind: String): OrderApiModel {
        val req = r.body(CreateOrderApiModel::class.java)
        val id = next()
        val created = now()
        val people = req.listPeople
        if (people.isEmpty()) throw ApiError(400, "Нет пассажиров")
        val passengers = people.map { p ->
            OrderPassengerApiModel(
                id = next(), orderId = id, firstname = p.firstName, middlename = p.middleName, lastname = p.lastName,
                birthday = day(p.birthday)!!, sex = p.sex, documentTypeText = p.docTypeText, documentNum = p.docNumber,
                documentValidTill = day(p.docValidTill), email = p.email.ifEmpty { req.email }, phone = p.phone.ifEmpty { req.phone }
            )
        }
        val o = Ord(r.owner, kind, OrderApiModel(
            id = id, tripDate = null, cityPassCount = if (kind == "im") people.size else null, cardHash = null, cardPan = null, isRound = if (req.isRound) 1 else 0,
            isNeedVisa = 0, isNeedLocationAddress = 0, email = req.email, createdAt = created, trips = null, passengers = passengers,
            tripTickets = null, insurance = null, cityTickets = null, tripsAvia = null, tripTicketsAvia = null,
            tripPassengerServiceAvia = null, serviceAvia = null, extraOrders = arrayListOf(), extraOrderItems = arrayListOf()
        ))
        val trips = arrayListOf<TripApiModel>()
        val tickets = arrayListOf<TripTicketApiModel>()
        val aviaTickets = arrayListOf<TripTicketAviaApiModel>()
        val tripsAvia = arrayListOf<TripAviaApiModel>()
        val held = arrayListOf<Sold>()
        val aviaGroups = HashMap<Int, List<TripTicketAviaApiModel>>()
        try {
            req.listRoute.forEachIndexed { n, route ->
                val leg = Leg.of(route.transportId, route.st1Code, route.st2Code)
                val trip = trip(id, n, leg, route.isBack == true, created)
                trips.add(trip)
                o.legs[trip.id] = leg
                if (leg.run.t == 7) {
                    val group = route.mixedIndex ?: n
                    val groupTickets = aviaGroups.getOrPut(group) { aviaIssue(o, route.fareCode, n, people, req) }
                    if (groupTickets.isEmpty()) throw ApiError(409, "На рейс ${leg.run.num} нет мест")
                    groupTickets.forEachIndexed { i, t -> tripsAvia.add(TripAviaApiModel(next(), trip.id, passengers[i % passengers.size].id, t.id)) }
                    groupTickets.forEach { t -> Sold(leg.id, "", "", leg.from, leg.to, t.id).also { held.add(it); Store.sold.add(it) } }
                    if (aviaTickets.none { it.id == groupTickets.first().id }) aviaTickets.addAll(groupTickets)
                    return@forEachIndexed
                }
                val chosen = route.routeTickets.orEmpty()
                people.forEachIndexed { i, p ->
                    val rt = chosen.firstOrNull { (it.peopleIndex ?: -1) == i } ?: chosen.getOrNull(i)
                    val a = age(p, leg.day)
                    val noPlace = a < 5 && rt?.placeNumber == null && leg.run.cars != null
                    val worker = !p.ett.isNullOrBlank() && (leg.run.t == 2 || leg.run.t == 5)
                    var cost = when {
                        worker -> 0.0
                        noPlace -> 0.0
                        a < 10 -> money(leg.price(rt?.carNumber) * 0.5)
                        else -> leg.price(rt?.carNumber)
                    }
                    if (rt?.discount != null && !worker) cost = money(cost * 0.9)
                    var placeType: String? = null
                    var carType: String? = null
                    var cls: String? = null
                    if (leg.run.cars != null && !noPlace) {
                        val car = leg.run.cars!!.firstOrNull { it[0] == rt?.carNumber } ?: throw ApiError(400, "Не выбран вагон на ${leg.run.num}")
                        val ct = data.carTypes[car[1]]!!
                        val place = rt?.placeNumber?.filter { it.isDigit() }?.toIntOrNull() ?: throw ApiError(400, "Не выбрано место")
                        if (place !in Store.freePlaces(leg, car[0], ct)) throw ApiError(409, "Место $place в вагоне ${car[0]} уже занято")
                        placeType = Store.placeType(ct, place)
                        carType = car[1]
                        cls = ct.cls
                    }
                    val ticketId = next()
                    if (!noPlace && leg.run.t != 2) {
                        val s = Sold(leg.id, rt?.carNumber ?: "", rt?.placeNumber?.filter { it.isDigit() }?.trimStart('0') ?: "", leg.from, leg.to, ticketId)
                        held.add(s)
                        Store.sold.add(s)
                    }
                    tickets.add(TripTicketApiModel(
                        id = ticketId, tripId = trip.id, passengerId = passengers[i].id, carriageNum = rt?.carNumber,
                        carriageType = carType?.let { data.carTypes[it]!!.name }, placeNum = rt?.placeNumber, placeType = placeType,
                        serviceClass = cls, carrier = leg.run.carrier, cabinGenderKind = null, ett = p.ett ?: "",
                        ticketCode = "", ticketTypeText = when {
                            worker -> ""
                            noPlace -> "BabyWithoutPlace"
                            a < 10 -> "Child"
                            else -> "Adult"
                        },
                        tariffName = rt?.discount?.description, cost = cost, commission = RouteApi.commission(cost),
                        rejectBedding = if (rt?.rejectBedding == true) 1 else 0, insurance = arrayListOf<Long>(),
                        discountType = rt?.discount?.discountType, discountDesc = rt?.discount?.description,
                        transitDocument = p.transitDocument, transitPermission = if (leg.run.transit == true) "no_value" else "",
                        hasElectronicRegistration = if (leg.run.elreg == true || leg.run.t == 5) 1 else 0,
                        electronicRegistration = if (rt?.electronicRegistration == true) 1 else 0,
                        electronicRegistrationStatus = if (leg.run.elreg == true || leg.run.t == 5) "basic" else "hide",
                        returned = 0, returnedOrderItemId = null, canReturn = 0, returnInProcess = 0, blankIds = null
                    ))
                }
            }
        } catch (e: ApiError) {
            Store.sold.removeAll(held)
            return failed(e.message ?: "Ошибка")
        }
        val insurance = (tickets.map { it.id to o.legs[it.tripId]!! } + aviaTickets.map { t -> t.id to o.legs[tripsAvia.first { it.idTripTicketAvia == t.id }.idTrip]!! })
            .flatMap { (ticketId, leg) ->
                data.insurance.filter { leg.run.t in it.types }.map { offer ->
                    InsuranceApiModel(
                        next(), ticketId, null, offer.`package`, offer.name, offer.company, offer.amount, offer.compensation,
                        ProductDescriptionApiModel(offer.company, listOf(DescriptionUrlApiModel("Правила страхования", Backend.base + "settings/documents/1"))),
                        created, created
                    )
                }
            }
        val services = if (aviaTickets.isEmpty()) null else tripsAvia.distinctBy { it.idPassenger }.flatMap { link ->
            val who = passengers.first { it.id == link.idPassenger }
            data.aviaServices.map { s ->
                ServiceAviaApiModel(next(), "pricing", 0, null, 0, 0, null, s.type, s.code, "${s.name} — ${who.lastname}", s.cost, RouteApi.commission(s.cost))
                    .also { o.serviceFor[it.id] = TripPassengerServiceAviaApiModel(next(), link.idTrip, link.idPassenger, it.id) }
            }
        }
        o.api.trips = trips
        o.api.isNeedVisa = if (o.legs.values.any { it.abroad }) 1 else 0
        o.api.tripDate = trips.firstOrNull()?.timeFrom
        o.api.tripTickets = tickets
        o.api.tripTicketsAvia = aviaTickets
        o.api.tripsAvia = tripsAvia
        o.api.insurance = insurance
        o.api.serviceAvia = services
        o.api.tripPassengerServiceAvia = ArrayList(o.serviceFor.values)
        if (kind == "im") o.api.cityTickets = cityTickets(req.listRouteVariants.orEmpty(), people.size)
        o.total = total(o)
        orders[id] = o
        Backend.log("order $id made for ${r.owner}: ${tickets.size + aviaTickets.size} tickets, ${o.total} RUB")
        return o.api
    }

    private fun failed(message: String) = OrderApiModel(
        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, errorMess = message, processCode = null
    )

    private fun trip(orderId: Long, n: Int, leg: Leg, back: Boolean, created: String): TripApiModel {
        val s1 = leg.st1
        val s2 = leg.st2
        return TripApiModel(
            id = next(), orderId = orderId, num = n, isBack = if (back) 1 else 0, transportType = leg.run.t,
            carrier = if (leg.run.t == 7) RouteApi.airline(leg.run.carrier).alt else leg.run.carrier,
            transportId = leg.id, transportNum = leg.run.num, transportName = leg.run.name, transportModel = leg.run.plane,
            st1Type = 0, st2Type = 0, st1 = s1.c, st2 = s2.c, st1Name = s1.n, st2Name = s2.n,
            st1City = Store.cityOf(s1).n, st2City = Store.cityOf(s2).n,
            timeFrom = leg.dep.format(Store.plain), timeTo = leg.arr.format(Store.plain), localDeparture = null, localArrival = null,
            transit = if (leg.run.transit == true || leg.abroad) 1 else 0, cancelled = 0, exchanged = 0, createdAt = created, updatedAt = created
        )
    }

    /** Air tickets for a group of flights, one per passenger, priced by the chosen brand tariff. */
    private fun aviaIssue(o: Ord, fareCode: String?, n: Int, people: List<PeopleApiModel>, req: CreateOrderApiModel): List<TripTicketAviaApiModel> {
        val group = req.listRoute.filter { it.transportType == 7 && (it.mixedIndex ?: n) == (req.listRoute[n].mixedIndex ?: n) }
        val legs = group.map { Leg.of(it.transportId, it.st1Code, it.st2Code) }
        if (legs.any { Store.freeCount(it) < people.size }) return emptyList()
        val brand = RouteApi.brandOf(fareCode ?: group.firstNotNullOfOrNull { it.fareCode })
        return people.mapIndexed { i, p ->
            val a = age(p, legs.first().day)
            val type = when {
                a >= 12 -> "Adult"
                a >= 2 -> "Child"
                req.listRoute[n].routeTickets.orEmpty().getOrNull(i)?.aviaPassengerType == "BabyWithPlace" -> "BabyWithPlace"
                else -> "BabyWithoutPlace"
            }
            val t = RouteApi.tariff(legs, if (type == "Adult") 1 else 0, if (type == "Child") 1 else 0,
                if (type == "BabyWithPlace") 1 else 0, if (type == "BabyWithoutPlace") 1 else 0, brand)
            TripTicketAviaApiModel(
                next(), 0, "", o.api.id!!, legs.joinToString(",") { it.id }, type, type, null, t.cost, t.commission,
                "basic", 0, 0, arrayListOf<Long>(), if (brand.refund[0] == "NotPossible") 0 else 1, if (brand.exchange[0] == "NotPossible") 0 else 1,
                if (brand.refund[0] == "NotPossible") "none" else "auto", if (brand.exchange[0] == "NotPossible") "none" else "auto"
            ).also { o.fares[it.id] = brand }
        }
    }

    fun cityTickets(variants: List<CityRouteVariantApiModel>, passCount: Int) = variants.mapIndexed { i, v ->
        CityOrderTicketApiModel(next(), (i + 1).toLong(), v, money(UserApi.variantCost(v) * passCount))
    }

    private fun total(o: Ord): Double {
        val chosen = o.api.tripTickets.orEmpty().flatMap { ids(it.insurance) } + o.api.tripTicketsAvia.orEmpty().flatMap { ids(it.insurance) }
        return money(
            o.api.tripTickets.orEmpty().sumOf { it.cost + it.commission } +
                o.api.tripTicketsAvia.orEmpty().sumOf { it.cost + it.commission } +
                o.api.insurance.orEmpty().filter { it.id in chosen }.sumOf { it.amount } +
                o.api.serviceAvia.orEmpty().filter { it.status == "checkout" }.sumOf { it.cost + it.commission } +
                o.api.cityTickets.orEmpty().sumOf { it.cost }
        )
    }

    private fun ids(v: Any?): List<Long> = (v as? List<*>).orEmpty().mapNotNull { (it as? Number)?.toLong() }

    private fun aviaParams(r: Req): AirOrderParamsApiModel {
        val o = order(r, r.args[0].toLong())
        val req = r.body(AirOrderParamsApiModel::class.java)
        val chosen = req.service.orEmpty().filter { it.status == "checkout" }.map { it.id }.toSet()
        o.api.serviceAvia = o.api.serviceAvia.orEmpty().map { s ->
            ServiceAviaApiModel(s.id, if (s.id in chosen) "checkout" else "pricing", s.idRelationService, s.returnOrderItemId,
                s.returned, s.exchanged, s.orderItemId, s.serviceType, s.code, s.name, s.cost, s.commission)
        }
        req.remarkList.orEmpty().forEach { it.visaAddress?.let { v -> Backend.log("visa for ticket ${it.idTripTicket}: ${v.documentNumber}, ${v.city.nameEn}, ${v.street}") } }
        o.api.isNeedVisa = if (req.remarkList.orEmpty().any { it.visaAddress != null }) 0 else o.api.isNeedVisa
        o.total = total(o)
        return AirOrderParamsApiModel(req.remarkList, ArrayList(o.api.serviceAvia!!))
    }

    // --- paying ---

    /** Takes the insurance chosen per ticket, prices the order and gives the address of its payment page. */
    private fun pay(r: Req): OrderApiModel {
        val o = order(r, r.args[0].toLong())
        if (o.cancelled) throw ApiError(409, "Заказ отменён")
        val req = r.body(ListTripTicketApiModel::class.java)
        o.api.tripTickets = o.api.tripTickets.orEmpty().map { t ->
            val sent = req.tripTickets.orEmpty().firstOrNull { it.id == t.id }
            t.copy(insurance = ArrayList(ids(sent?.insurance ?: t.insurance)))
        }
        o.api.tripTicketsAvia.orEmpty().forEach { t ->
            req.tripTicketsAvia.orEmpty().firstOrNull { it.id == t.id }?.let { t.insurance = ArrayList(ids(it.insurance)) }
        }
        req.card?.let { o.api.cardPan = mask(it) }
        o.total = total(o)
        o.api.urlPay = Backend.base + "pay/order/${o.api.id}"
        return o.api
    }

    private fun mask(card: String) = card.filter { it.isDigit() }.let { if (it.length > 4) "**** " + it.takeLast(4) else it }

    private fun googlePay(r: Req): OrderApiModel {
        val api = pay(r)
        val req = r.body(ListTripTicketApiModel::class.java)
        if (!req.payLoad.isNullOrBlank()) markPaid("order", api.id!!)
        return api
    }

    fun markPaid(kind: String, id: Long) {
        when (kind) {
            "order" -> orders[id]?.let { if (!it.cancelled) it.paid = true }
            "city" -> cityOrders[id]?.paid = true
            "extra" -> extraPaid.add(id)
        }
        Backend.log("$kind $id paid")
    }

    private fun payPage(r: Req): Resp {
        val id = r.args[1].toLong()
        val sum = when (r.args[0]) {
            "order" -> orders[id]?.total
            "city" -> cityOrders[id]?.api?.tickets?.sumOf { it.cost }
            else -> orders.values.flatMap { it.api.extraOrderItems.orEmpty() }.filter { it.extraOrderId == id }.sumOf { it.amount }
        } ?: throw ApiError(404, "Заказ $id не найден")
        val base = Backend.base + "pay/${r.args[0]}/$id"
        return Backend.html(
            "<h2>Оплата заказа № $id</h2><p>К оплате: $sum руб.</p>" +
                "<form method=\"post\" action=\"$base/confirm\"><button id=\"pay\" type=\"submit\">Оплатить</button></form>" +
                "<p><a id=\"cancel\" href=\"$base/pay_error.html\">Отказаться от оплаты</a></p>", "Оплата"
        )
    }

    /** Once the page was paid (or nothing is due): issues the tickets (codes, blanks), keeps the chosen insurance; else says it is not paid. */
    private fun success(r: Req): OrderApiModel {
        val o = order(r, r.args[0].toLong())
        if (!o.paid && o.total == 0.0 && !o.cancelled) o.paid = true
        if (!o.paid) return failed("Заказ ${o.api.id} не оплачен").also { it.id = null }
        if (issue(o)) notify(r, o.api.id!!, "Заказ № ${o.api.id} оплачен", mapOf("order_id" to o.api.id!!, "im_city" to (o.kind == "im")))
        o.api.processCode = 0
        o.api.errorMess = null
        return o.api
    }

    /** A push about the order to the client that paid it; it shows in the client's notification list. */
    private fun notify(r: Req, id: Long, title: String, param: Map<String, Any>) {
        Store.notes.getOrPut(r.keyClient) { java.util.concurrent.CopyOnWriteArrayList() }.add(
            NotificationApiModel(next(), Store.clients.keys.indexOf(r.keyClient).toLong() + 1, 3, title, "Билеты — в разделе «История»", param, 1, now())
        )
    }

    /** Issues the order's tickets once; false when they were issued before. */
    private fun issue(o: Ord): Boolean {
        if (o.api.tripTickets.orEmpty().any { it.ticketCode.isNotEmpty() } || o.api.tripTicketsAvia.orEmpty().any { it.ticketCode != 0L }) return false
        val chosen = o.api.tripTickets.orEmpty().flatMap { ids(it.insurance) } + o.api.tripTicketsAvia.orEmpty().flatMap { ids(it.insurance) }
        o.api.tripTickets = o.api.tripTickets.orEmpty().map {
            it.copy(ticketCode = "7${it.id.toString().padStart(12, '0')}", blankIds = it.id.toString(), canReturn = 1)
        }
        o.api.tripTicketsAvia = o.api.tripTicketsAvia.orEmpty().map { t ->
            TripTicketAviaApiModel(t.id, 555_0000_000_000L + t.id, t.id.toString(), t.orderCustomerId, t.routePartId, t.category,
                t.ticketTypeText, "R${t.id}", t.cost, t.commission, t.status, t.returned, t.exchanged, t.insurance, t.canReturn,
                t.canExchange, t.autoRefund, t.autoExchange)
        }
        o.api.insurance = o.api.insurance.orEmpty().filter { it.id in chosen }.map { it.copy(status = "paid") }
        o.api.serviceAvia = o.api.serviceAvia.orEmpty().filter { it.status == "checkout" }.map { s ->
            ServiceAviaApiModel(s.id, "purchase", s.idRelationService, null, 0, 0, "S${s.id}", s.serviceType, s.code, s.name, s.cost, s.commission)
        }
        o.api.tripPassengerServiceAvia = o.api.serviceAvia.orEmpty().mapNotNull { o.serviceFor[it.id] }
        o.api.cardHash = o.api.cardPan?.hashCode()?.toString()
        val tickets = o.api.tripTickets.orEmpty().map { it.id } + o.api.tripTicketsAvia.orEmpty().map { it.id }
        Store.sold.filter { it.ticketId in tickets }.forEach { it.until = Long.MAX_VALUE }
        Backend.log("order ${o.api.id} issued")
        return true
    }

    private fun cancel(r: Req): BaseResponseApiModel {
        val o = order(r, r.args[0].toLong())
        if (o.paid) throw ApiError(409, "Оплаченный заказ отменить нельзя")
        o.cancelled = true
        release(o, o.api.tripTickets.orEmpty().map { it.id } + o.api.tripTicketsAvia.orEmpty().map { it.id })
        return ok()
    }

    private fun release(o: Ord, ticketIds: List<Long>) {
        Store.sold.removeAll { it.ticketId in ticketIds }
    }

    // --- history ---

    private fun history(r: Req) = HistoryApiModel(
        ArrayList(orders.values.filter { it.owner == r.owner && it.kind == "order" && it.paid }.sortedByDescending { it.api.id }.map { it.api }),
        ArrayList(cityOrders.values.filter { it.owner == r.owner && it.paid }.sortedByDescending { it.api.id }.map { it.api }),
        ArrayList(orders.values.filter { it.owner == r.owner && it.kind == "im" && it.paid }.sortedByDescending { it.api.id }.map { it.api })
    )

    // --- after the purchase ---

    private fun replace(o: Ord, t: TripTicketApiModel) {
        o.api.tripTickets = o.api.tripTickets.orEmpty().map { if (it.id == t.id) t else it }
    }

    private fun elReg(r: Req): BaseResponseApiModel {
        val (o, t) = ticket(r, r.args[0].toLong())
        if (t.hasElectronicRegistration != 1) throw ApiError(409, "Электронная регистрация недоступна")
        if (o.legs[t.tripId]!!.dep.isBefore(LocalDateTime.now().plusHours(1))) {
            replace(o, t.copy(electronicRegistrationStatus = "time_expire"))
            throw ApiError(409, "Время изменения регистрации истекло")
        }
        replace(o, t.copy(electronicRegistration = if (r.args[1] == "1") 1 else 0))
        return ok()
    }

    /** Transit through Lithuania needs a document the passenger has or is given with the ticket. */
    private fun transit(r: Req): TripTicketApiModel {
        val (o, t) = ticket(r, r.args[0].toLong())
        if (o.legs[t.tripId]!!.run.transit != true) throw ApiError(409, "Поезд не идёт транзитом")
        val passenger = o.api.passengers.orEmpty().first { it.id == t.passengerId }
        val allowed = t.transitDocument == 1 || passenger.documentTypeText == "RussianForeignPassport"
        val checked = t.copy(transitPermission = if (allowed) "accepted" else "rejected")
        replace(o, checked)
        return checked
    }

    private fun returnInsurance(r: Req): BaseResponseApiModel {
        val (o, i) = insurance(r, r.args[0].toLong())
        if (i.status == "return") throw ApiError(409, "Полис уже возвращён")
        o.api.insurance = o.api.insurance.orEmpty().map { if (it.id == i.id) it.copy(status = "return") else it }
        return ok()
    }

    /** Refund of a ticket: its cost less 10% before departure; nothing once it left. With [apply] the tickets are marked returned. */
    private fun returns(r: Req, o: Ord, ticketId: Long?, apply: Boolean): List<ReturnOrderApiModel> {
        if (!o.paid) throw ApiError(409, "Заказ не оплачен")
        val tickets = o.api.tripTickets.orEmpty().filter { (ticketId == null || it.id == ticketId) && it.returned == 0 }
        if (tickets.isEmpty()) throw ApiError(409, "Нет билетов для возврата")
        val out = tickets.map { t ->
            val left = o.legs[t.tripId]!!.dep.isBefore(LocalDateTime.now())
            val amount = if (left) 0.0 else money(t.cost * 0.9)
            ReturnOrderApiModel(t.ticketCode, t.blankIds ?: t.id.toString(), amount, money(t.cost - amount), if (apply) !left else null)
        }
        if (apply) {
            if (out.any { it.success == false }) throw ApiError(409, "Поезд уже отправился")
            o.api.tripTickets = o.api.tripTickets.orEmpty().map { t ->
                if (t in tickets) t.copy(returned = 1, canReturn = 0, returnedOrderItemId = "RET${t.id}") else t
            }
            release(o, tickets.map { it.id })
        }
        return out
    }

    // --- air after-sales ---

    private fun replaceAvia(o: Ord, id: Long, change: (TripTicketAviaApiModel) -> Unit) {
        o.api.tripTicketsAvia.orEmpty().filter { it.id == id }.forEach(change)
    }

    private fun say(type: String, id: Long, text: String) {
        messages.getOrPut("$type/$id") { java.util.concurrent.CopyOnWriteArrayList() }
            .add(AncillaryMessageApiModel(next(), LocalDateTime.now().format(Store.iso), text, false, true))
    }

    private fun thread(r: Req): MutableList<AncillaryMessageApiModel> {
        val id = r.args[1].toLong()
        when (r.args[0]) {
            "trip_ticket" -> runCatching { aviaTicket(r, id) }.getOrElse { ticket(r, id) }
            "service_avia" -> orders.values.firstOrNull { o -> o.owner == r.owner && o.api.serviceAvia.orEmpty().any { it.id == id } }
                ?: throw ApiError(404, "Услуга $id не найдена")
        }
        return messages.getOrPut("${r.args[0]}/$id") { java.util.concurrent.CopyOnWriteArrayList() }
    }

    private fun aviaRequest(r: Req, status: String, what: String): OrderApiModel {
        val o = order(r, r.args[0].toLong())
        val req = r.body(AviaReturnTicketsRequestApiModel::class.java)
        val ids = req.segments.flatMap { it.tripTicketAviaIds }.toSet()
        if (ids.isEmpty()) throw ApiError(400, "Не выбраны билеты")
        ids.forEach { id ->
            replaceAvia(o, id) { it.status = status }
            say("trip_ticket", id, "$what по билету $id принята (${req.reason}). ${req.comment}".trim())
        }
        return o.api
    }

    private fun serviceRequest(r: Req): OrderApiModel {
        val o = order(r, r.args[0].toLong())
        val req = r.body(ServiceAviaReturnRequestApiModel::class.java)
        setServices(o, req.serviceAviaIds.toSet()) { s -> copyService(s, "process_return", s.returned) }
        req.serviceAviaIds.forEach { say("service_avia", it, "Заявка на возврат услуги $it принята. ${req.comment}".trim()) }
        return o.api
    }

    private fun copyService(s: ServiceAviaApiModel, status: String, returned: Int) =
        ServiceAviaApiModel(s.id, status, s.idRelationService, if (returned == 1) "RET${s.id}" else s.returnOrderItemId, returned,
            s.exchanged, s.orderItemId, s.serviceType, s.code, s.name, s.cost, s.commission)

    private fun setServices(o: Ord, ids: Set<Long>, change: (ServiceAviaApiModel) -> ServiceAviaApiModel) {
        o.api.serviceAvia = o.api.serviceAvia.orEmpty().map { if (it.id in ids) change(it) else it }
    }

    private fun serviceOrder(r: Req, ids: List<Long>): Ord =
        orders.values.firstOrNull { o -> o.owner == r.owner && o.api.serviceAvia.orEmpty().any { it.id in ids } }
            ?: throw ApiError(404, "Услуги не найдены")

    /** Amounts for the services (null), or returns them (true) or leaves them as they were (false). */
    private fun serviceReturn(r: Req, complete: Boolean?): Any {
        val req = r.body(ServiceAviaReturnRequestApiModel::class.java)
        val o = serviceOrder(r, req.serviceAviaIds)
        val services = o.api.serviceAvia.orEmpty().filter { it.id in req.serviceAviaIds && it.returned == 0 }
        return when (complete) {
            null -> ArrayList(services.map { ReturnOrderApiModel(it.orderItemId ?: it.id.toString(), it.orderItemId ?: it.id.toString(), it.cost, it.commission, null) })
            true -> { setServices(o, services.map { it.id }.toSet()) { copyService(it, "purchase", 1) }; o.api }
            false -> o.api
        }
    }

    /** Refund of air tickets by their tariff: in full, less 2500 when charged, only the taxes when not refundable. */
    private fun aviaReturn(r: Req, apply: Boolean): Any {
        val req = r.body(AviaReturnTicketsRequestApiModel::class.java)
        val ids = req.segments.flatMap { it.tripTicketAviaIds }.toSet()
        val found = ids.map { aviaTicket(r, it) }
        val out = found.map { (o, t) ->
            val amount = when {
                t.autoRefund == "none" -> money(t.cost * 0.12 / 1.12)
                t.canReturn != 1 -> 0.0
                o.fares[t.id]?.refund?.get(0) == "Included" -> t.cost
                else -> money(maxOf(0.0, t.cost - 2500))
            }
            ReturnOrderApiModel(t.ticketCode.toString(), t.blankIds, amount, money(t.cost - amount), t.returned == 0)
        }
        if (!apply) return ArrayList(out)
        found.forEach { (o, t) -> replaceAvia(o, t.id) { it.returned = 1; it.canReturn = 0; it.status = "basic" } }
        Store.sold.removeAll { it.ticketId in ids }
        return found.first().first.api
    }

    /** Flights on the new dates between the airports asked for; the cost is the new fare less the old one, plus 1000 for the exchange. */
    private fun exchangeVariants(r: Req): ArrayList<AutoExchangeVariantApiModel> {
        val req = r.body(AviaAutoExchangeRequestApiModel::class.java)
        val old = req.tripTicketAviaIds.map { aviaTicket(r, it).second }
        val oldCost = old.sumOf { it.cost }
        val options = req.segments.map { seg ->
            val from = airports(seg.st1.code)
            val to = airports(seg.st2.code)
            Store.direct(from, to, LocalDate.parse(seg.dateFrom.take(10), DateTimeFormatter.ofPattern("dd.MM.yyyy")), setOf(7)).filter { Store.freeCount(it) >= old.size }
        }
        if (options.any { it.isEmpty() }) return arrayListOf()
        val combos = options.fold(listOf(listOf<Leg>())) { acc, legs -> acc.flatMap { c -> legs.map { c + it } } }.take(10)
        val out = ArrayList(combos.map { legs ->
            val t = RouteApi.tariff(legs, old.count { it.category == "Adult" }, old.count { it.category == "Child" },
                old.count { it.category == "BabyWithPlace" }, old.count { it.category == "BabyWithoutPlace" }, data.brands[1])
            val cost = money(maxOf(0.0, t.cost - oldCost) + 1000)
            AutoExchangeVariantApiModel(
                "ex" + legs.joinToString("x") { it.id } + "for" + old.joinToString("x") { it.id.toString() },
                cost, RouteApi.commission(cost), t.prices,
                ArrayList(legs.map { leg ->
                    AutoExchangeVariantRouteApiModel(
                        leg.id, leg.run.num, RouteApi.airline(leg.run.carrier).name, leg.run.plane, leg.dep.format(Store.iso),
                        leg.arr.format(Store.iso), leg.st1.c, leg.st2.c, leg.st1.n, leg.st2.n, Store.cityOf(leg.st1).n,
                        Store.cityOf(leg.st2).n, Store.duration(leg), RouteApi.airlineModel(RouteApi.airline(leg.run.carrier))
                    )
                })
            )
        })
        out.forEach { offers[it.id] = it }
        return out
    }

    private fun airports(code: String): Set<String> {
        val c = Store.city(code)
        return if (c != null) data.stations.filter { it.city == c.c && it.air == true }.map { it.c }.toSet() else setOf(Store.station(code).c)
    }

    /** Takes the chosen variant: old tickets become exchanged, new trips and tickets are added and an extra order asks for the difference. */
    private fun exchangeCheckout(r: Req): OrderApiModel {
        val req = r.body(AviaAutoExchangeRequestApiModel::class.java)
        val offer = offers[req.exchangeOfferId ?: ""] ?: throw ApiError(404, "Вариант обмена не найден")
        val (o, _) = aviaTicket(r, req.tripTicketAviaIds.first())
        val old = o.api.tripTicketsAvia.orEmpty().filter { it.id in req.tripTicketAviaIds }
        val oldTrips = o.api.tripsAvia.orEmpty().filter { it.idTripTicketAvia in req.tripTicketAviaIds }.map { it.idTrip }.toSet()
        old.forEach { it.exchanged = 1; it.status = "basic" }
        o.api.trips = o.api.trips.orEmpty().map { if (it.id in oldTrips) it.copy(exchanged = 1) else it }
        val created = now()
        val legs = offer.flights.map { f -> Leg.of(f.transportId, f.st1Code, f.st2Code) }
        val newTrips = legs.mapIndexed { i, leg -> trip(o.api.id!!, o.api.trips!!.size + i, leg, false, created).also { o.legs[it.id] = leg } }
        val extraId = next()
        val share = money(offer.cost / old.size)
        val newTickets = old.map { t ->
            TripTicketAviaApiModel(next(), 0, "", t.orderCustomerId, legs.joinToString(",") { it.id }, t.category, t.ticketTypeText, null,
                money(t.cost + share), t.commission, "need_payment", 0, 0, arrayListOf<Long>(), 1, 1, "auto", "auto")
        }
        val passengersOf = o.api.tripsAvia.orEmpty().filter { it.idTripTicketAvia in req.tripTicketAviaIds }
        o.api.trips = o.api.trips!! + newTrips
        o.api.tripTicketsAvia = o.api.tripTicketsAvia!! + newTickets
        o.api.tripsAvia = o.api.tripsAvia.orEmpty() + newTickets.flatMapIndexed { i, t ->
            newTrips.map { trip -> TripAviaApiModel(next(), trip.id, passengersOf.getOrNull(i)?.idPassenger ?: 0, t.id) }
        }
        o.api.extraOrders = o.api.extraOrders.orEmpty() + ExtraOrderApiModel(
            extraId, o.api.id!!, null, LocalDateTime.now().plusMinutes(20).format(Store.plain), "new", "not_paid", created, created
        )
        o.api.extraOrderItems = o.api.extraOrderItems.orEmpty() + newTickets.map {
            ExtraOrderItemApiModel(next(), extraId, "trip_ticket_avia", it.id, share)
        }
        legs.forEach { leg -> newTickets.forEach { t -> Store.sold.add(Sold(leg.id, "", "", leg.from, leg.to, t.id)) } }
        return o.api
    }

    // --- extra orders ---

    private fun extraOrder(r: Req, id: Long): Pair<Ord, ExtraOrderApiModel> {
        val o = orders.values.firstOrNull { o -> o.owner == r.owner && o.api.extraOrders.orEmpty().any { it.id == id } }
            ?: throw ApiError(404, "Доплата $id не найдена")
        val e = o.api.extraOrders!!.first { it.id == id }
        if (id in extraPaid && e.status != "success") {
            e.status = "success"
            e.paymentStatus = "paid"
            val items = o.api.extraOrderItems.orEmpty().filter { it.extraOrderId == id }.map { it.entityId }.toSet()
            o.api.tripTicketsAvia = o.api.tripTicketsAvia.orEmpty().map { t ->
                if (t.id in items) TripTicketAviaApiModel(t.id, 555_0000_000_000L + t.id, t.id.toString(), t.orderCustomerId, t.routePartId,
                    t.category, t.ticketTypeText, "R${t.id}", t.cost, t.commission, "basic", 0, 0, t.insurance, 1, 1, t.autoRefund, t.autoExchange)
                else t
            }
            Store.sold.filter { it.ticketId in items }.forEach { it.until = Long.MAX_VALUE }
        }
        return o to e
    }

    private fun extraPay(r: Req): ExtraOrderApiModel {
        val (_, e) = extraOrder(r, r.args[0].toLong())
        if (e.status == "success") throw ApiError(409, "Доплата уже внесена")
        e.urlPay = Backend.base + "pay/extra/${e.id}"
        return e
    }

    // --- city tickets ---

    private fun cityPay(r: Req, googlePay: Boolean): CityOrderApiModel {
        val req = r.body(CityPayRequestApiModel::class.java)
        if (req.listRouteVariants.isEmpty() || req.passCount < 1) throw ApiError(400, "Нет маршрута или пассажиров")
        val id = next()
        val created = now()
        val o = CityOrd(r.owner, CityOrderApiModel(
            id, req.passCount, req.email, null, created, created, Backend.base + "pay/city/$id", null,
            ArrayList(cityTickets(req.listRouteVariants, req.passCount))
        ))
        cityOrders[id] = o
        if (googlePay && !req.payLoad.isNullOrBlank()) {
            markPaid("city", id)
            return citySuccess(r, id)
        }
        return o.api
    }

    private fun citySuccess(r: Req, id: Long = r.args[0].toLong()): CityOrderApiModel {
        val o = cityOrder(r, id)
        if (!o.paid) throw ApiError(402, "Заказ $id не оплачен")
        if (o.api.payDate == null) {
            o.api = o.api.copy(payDate = now(), urlPay = null)
            notify(r, id, "Заказ № $id оплачен", mapOf("city_order_id" to id))
        }
        return o.api
    }
}
