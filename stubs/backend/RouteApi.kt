// Stands in for the app's backend: stations, route searches, carriages and places, air fares.
package backend

import backend.Backend.on
import backend.Store.data
import backend.Store.iso
import backend.Store.money
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import ru.ixmedor.data.repository.api.model.AddressApiModel
import ru.ixmedor.data.repository.api.model.AirBrandFareApiModel
import ru.ixmedor.data.repository.api.model.AirLineApiModel
import ru.ixmedor.data.repository.api.model.AirServiceInfoApiModel
import ru.ixmedor.data.repository.api.model.AirTariffApiModel
import ru.ixmedor.data.repository.api.model.AirTariffPriceApiModel
import ru.ixmedor.data.repository.api.model.AviaStationApiModel
import ru.ixmedor.data.repository.api.model.CarGroupApiModel
import ru.ixmedor.data.repository.api.model.CarriageApiModel
import ru.ixmedor.data.repository.api.model.CityApiModel
import ru.ixmedor.data.repository.api.model.CompartmentApiModel
import ru.ixmedor.data.repository.api.model.FareInfoApiModel
import ru.ixmedor.data.repository.api.model.FlightDetailApiModel
import ru.ixmedor.data.repository.api.model.ListRouteApiModel
import ru.ixmedor.data.repository.api.model.RouteApiModel
import ru.ixmedor.data.repository.api.model.RouteDetailModel
import ru.ixmedor.data.repository.api.model.RouteParamsApiModel
import ru.ixmedor.data.repository.api.model.RoutePointApiModel
import ru.ixmedor.data.repository.api.model.RouteSchemeInfoApiModel
import ru.ixmedor.data.repository.api.model.StationApiModel
import ru.ixmedor.data.repository.api.model.StationCityApiModel

object RouteApi {
    private val dmy = DateTimeFormatter.ofPattern("dd-MM-yyyy")
    private val dotted = DateTimeFormatter.ofPattern("dd.MM.yyyy")

    fun register() {
        on("GET", "station/{st1}-{st2}") { r -> arrayListOf(stationModel(Store.station(r.args[0])), stationModel(Store.station(r.args[1]))) }
        on("GET", "station") { r -> stations(r.query["str"] ?: "", r.query["route_type"]?.toIntOrNull() ?: 0, false) }
        on("GET", "im_city/station") { r -> stations(r.query["str"] ?: "", 0, true) }
        on("GET", "avia_station") { r -> aviaStations(r.query["str"] ?: "") }
        on("GET", "route/{t}/{a}-{c}-{bw}-{bwo}/{st}-{et}/{s}-{e}/{date}") { r -> search(r, true) }
        on("GET", "train_route/{t}/{a}-{c}-{bw}-{bwo}/{st}-{et}/{s}-{e}/{date}") { r -> search(r, false) }
        on("GET", "route_round/{t}/{a}-{c}-{bw}-{bwo}/{st}-{et}/{s}-{e}/{sd}/{sf}/{st}/{ed}/{ef}/{et}") { r -> round(r) }
        on("GET", "im_city/route/{t}/{a}-{c}-{bw}-{bwo}/{type}/{station}/{date}/{fromCity}") { r -> imSearch(r) }
        on("POST", "route/detail") { r ->
            routesOf(r).map { (route, leg) ->
                model(leg, route.isBack == true, route.mixedIndex, detail = true, fareCode = route.fareCode, im = route.st1Lat == null || route.st2Lat == null)
            }
        }
        on("POST", "route/order_info") { r ->
            routesOf(r).map { (route, leg) -> model(leg, route.isBack == true, route.mixedIndex, fareCode = route.fareCode, docs = true) }
        }
        on("POST", "route/carriages_params") { r ->
            val route = r.body(RouteParamsApiModel::class.java).route
            carriages(Leg.of(route.transportId, route.st1Code, route.st2Code))
        }
        on("POST", "route/carriage_scheme") { r -> scheme(r.body(RouteSchemeInfoApiModel::class.java)) }
        on("POST", "route/avia/pricing/{a}-{c}-{bw}-{bwo}") { r -> pricing(r) }
        on("POST", "route/avia/fare_info_by_route/{index}") { r ->
            val routes = routesOf(r)
            val (route, leg) = routes[r.int(0).coerceIn(0, routes.size - 1)]
            val brand = brandOf(route.flightDetail?.brandFare?.id ?: route.fareCode)
            FareInfoApiModel(
                "<h3>${leg.run.num} ${leg.st1.n} — ${leg.st2.n}</h3><p>Тариф «${brand.brand}» (${brand.code}).</p>" +
                    "<ul><li>Багаж: ${brand.bag[1]}</li><li>Ручная кладь: ${brand.carry[1]}</li>" +
                    "<li>Возврат: ${brand.refund[1]}</li><li>Обмен: ${brand.exchange[1]}</li><li>Питание: ${brand.meal[1]}</li></ul>"
            )
        }
    }

    // --- stations ---

    fun stationModel(s: Station) = StationApiModel(s.c, s.n, Store.cityOf(s).r, s.rw, s.lat, s.lon)
    fun cityModel(c: City) = CityApiModel(c.c, c.n, c.r, c.rw)

    private fun matches(name: String, q: String) = q.isBlank() || name.lowercase().contains(q.trim().lowercase())

    /** Cities and stations whose name holds the text; train searches (route type 1, 2) keep those with an express code. */
    private fun stations(q: String, routeType: Int, samara: Boolean): StationCityApiModel {
        val trains = routeType == 1 || routeType == 2
        val cities = data.cities.filter { matches(it.n, q) && (!trains || it.rw != null) }.map { cityModel(it) }
        val stations = data.stations.filter {
            (matches(it.n, q) || matches(Store.cityOf(it).n, q)) && (!trains || it.rw != null) && it.air != true
        }.map { stationModel(it) }
        val places = if (samara) data.samara.addresses.filter { matches(it.a, q) }
            .map { AddressApiModel("samara", it.a, "Самара", it.lat, it.lon) } else null
        return StationCityApiModel(ArrayList(cities), ArrayList(stations), places?.let { ArrayList(it) })
    }

    private fun aviaStations(q: String): ArrayList<AviaStationApiModel> {
        val out = arrayListOf<AviaStationApiModel>()
        data.cities.filter { it.iata != null && matches(it.n, q) }.forEach { out.add(AviaStationApiModel(it.iata!!, it.n, it.r, true)) }
        data.stations.filter { it.air == true && (matches(it.n, q) || matches(Store.cityOf(it).n, q) || it.c.equals(q.trim(), true)) }
            .forEach { out.add(AviaStationApiModel(it.c, it.n, Store.cityOf(it).r, false)) }
        return out
    }

    // --- searches ---

    private fun types(s: String) = s.split(",").mapNotNull { it.trim().toIntOrNull() }.toSet()
    private fun seats(r: Req) = r.int(1) + r.int(2) + r.int(3)

    /** The route list the app sends, each route read back as a leg of the timetable. */
    fun routesOf(r: Req): List<Pair<RouteApiModel, Leg>> =
        r.body(ListRouteApiModel::class.java).list_route.map { it to Leg.of(it.transportId, it.st1Code, it.st2Code) }

    private fun search(r: Req, transfers: Boolean): ArrayList<ArrayList<RouteApiModel>> {
        val date = LocalDate.parse(r.args[9], dmy)
        val variants = Store.variants(
            Store.points(r.args[5], r.args[7]), Store.points(r.args[6], r.args[8]), date, types(r.args[0]), seats(r), transfers
        )
        return ArrayList(variants.map { legs -> variant(legs, false) })
    }

    /** Legs as the app's routes; air legs in a row share one mixedIndex, and the legs of a multi-leg variant are numbered. */
    private fun variant(legs: List<Leg>, back: Boolean, offset: Int = 0, im: Boolean = false): ArrayList<RouteApiModel> {
        var group = -1
        return ArrayList(legs.mapIndexed { i, leg ->
            val mixed = when {
                leg.run.t == 7 -> {
                    if (i == 0 || legs[i - 1].run.t != 7) group = i + offset
                    group
                }
                legs.size > 1 && (leg.run.t == 1 || leg.run.t == 6) -> i + offset
                else -> null
            }
            model(leg, back, mixed, im = im)
        })
    }

    private fun round(r: Req): ArrayList<ArrayList<RouteApiModel>> {
        val from = Store.points(r.args[5], r.args[7])
        val to = Store.points(r.args[6], r.args[8])
        val types = types(r.args[0])
        fun window(d: String, f: String, t: String, a: Set<String>, b: Set<String>): List<List<Leg>> {
            val lo = f.toIntOrNull() ?: 0
            val hi = t.toIntOrNull() ?: 24
            return Store.variants(a, b, LocalDate.parse(d, dotted), types, seats(r), true)
                .filter { it.first().dep.hour in lo..maxOf(lo, hi) }
        }
        val there = window(r.args[9], r.args[10], r.args[11], from, to)
        val back = window(r.args[12], r.args[13], r.args[14], to, from)
        val out = arrayListOf<ArrayList<RouteApiModel>>()
        for (a in there) for (b in back) {
            if (!b.first().dep.isAfter(a.last().arr)) continue
            out.add(ArrayList(variant(a, false) + variant(b, true, a.size)))
        }
        return ArrayList(out.take(20))
    }

    /** Routes joined to Samara city: from the city (fromCity 1) to the point given, or from that point to the city. */
    private fun imSearch(r: Req): ArrayList<ArrayList<RouteApiModel>> {
        val samara = data.cities.first { it.samara == true }
        val city = data.stations.filter { it.city == samara.c }.map { it.c }.toSet()
        val point = Store.points(r.args[5], r.args[6])
        val date = LocalDate.parse(r.args[7], dmy)
        val fromCity = r.int(8) == 1
        val variants = if (fromCity) Store.variants(city, point, date, types(r.args[0]), seats(r), true)
        else Store.variants(point, city, date, types(r.args[0]), seats(r), true)
        return ArrayList(variants.map { variant(it, false, im = true) })
    }

    // --- the app's route model ---

    /** A route of the timetable; in a route joined to Samara city ([im]) only the stations in Samara carry coordinates. */
    fun model(
        leg: Leg, back: Boolean, mixed: Int?, detail: Boolean = false, fareCode: String? = null, docs: Boolean = false, im: Boolean = false
    ): RouteApiModel {
        val run = leg.run
        val s1 = leg.st1
        val s2 = leg.st2
        val price = leg.price()
        fun at(s: Station, v: Double) = if (!im || Store.cityOf(s).samara == true) v.toString() else null
        val airline = if (run.t == 7) airline(run.carrier) else null
        val flight = airline?.let {
            val tariff = tariff(listOf(leg), 1, 0, 0, 0, brandOf(fareCode))
            FlightDetailApiModel(
                serviceClass = "Economy", airline = airlineModel(it), airplane = run.plane ?: "", gds = "stand-in",
                marketingAirlineCode = it.code, operatingAirlineCode = it.code, segmentId = leg.id,
                serviceSubclass = brandOf(fareCode).sub, brandFare = tariff,
                documentInputRequirements = "Passport", allowedDocumentTypes = ArrayList(data.documents["7"]!!),
                fareAdditionalTextInfo = null, routeGroup = 0, flightGroup = 0
            )
        }
        return RouteApiModel(
            transportType = run.t, isBack = back, carrier = airline?.name ?: run.carrier, transportId = leg.id,
            transportNum = run.num, transportName = run.name, dateFrom = leg.dep.format(iso), dateTo = leg.arr.format(iso),
            localDepartureDateTime = null, localArrivalDateTime = null, price = price, commission = commission(price),
            st1Code = s1.c, st2Code = s2.c, st1Name = s1.n, st2Name = s2.n,
            st1Lat = at(s1, s1.lat), st1Lon = at(s1, s1.lon), st2Lat = at(s2, s2.lat), st2Lon = at(s2, s2.lon),
            duration = Store.duration(leg), provider = if (run.t == 7) "avia" else "rail", mixedIndex = mixed,
            fareCode = fareCode, isTransitDocumentRequired = run.transit == true,
            cantSaleChildWithoutPlace = run.t == 1 || run.t == 6, cantUseRzdWorker = run.t == 7 || run.t == 1,
            cantShowMap = run.t != 2 && run.t != 5, routeTickets = arrayListOf(), carGroups = groups(leg),
            flightDetail = flight,
            detail = if (detail) detail(leg) else null,
            documentTypes = if (docs) ArrayList(data.documents[run.t.toString()].orEmpty()) else null,
            st1City = Store.cityOf(s1).n, st2City = Store.cityOf(s2).n
        )
    }

    fun commission(price: Double) = money(price * 0.03)

    private fun groups(leg: Leg): ArrayList<CarGroupApiModel> {
        val run = leg.run
        if (run.cars == null) {
            if (run.seats == null) return arrayListOf()
            return arrayListOf(CarGroupApiModel(null, null, leg.price(), leg.price(), null, null, commission(leg.price()),
                arrayListOf(run.carrier), Store.freeCount(leg), null))
        }
        return ArrayList(run.cars.groupBy { it[1] }.map { (type, cars) ->
            val ct = data.carTypes[type]!!
            val price = leg.price(cars.first()[0])
            CarGroupApiModel(
                type, ct.name, price, price, arrayListOf(ct.cls), arrayListOf(0.0), commission(price), arrayListOf(run.carrier),
                cars.sumOf { Store.freePlaces(leg, it[0], ct).size }, ArrayList(ct.services)
            )
        })
    }

    private fun detail(leg: Leg): RouteDetailModel {
        val run = leg.run
        val start = leg.day.atTime(java.time.LocalTime.parse(run.dep))
        val points = (leg.from..leg.to).map { i ->
            val s = Store.station(run.code(i))
            val at = start.plusMinutes(run.min(i)).format(iso)
            RoutePointApiModel(
                s.n, Store.cityOf(s).n, if (i == leg.to) null else at, if (i == leg.from) null else at,
                if (i == leg.from || i == leg.to) null else "2", (run.km(i) - run.km(leg.from)).toInt().toString(), null, null
            )
        }
        return RouteDetailModel(
            raceName = "${leg.st1.n} — ${leg.st2.n}", routePoints = ArrayList(points),
            carriages = if (run.cars != null) carriages(leg) else null, trainName = run.name,
            trainDescription = run.cars?.let { cars -> cars.map { data.carTypes[it[1]]!!.name }.distinct().joinToString() },
            carrier = run.carrier
        )
    }

    // --- carriages and places ---

    /** One entry per carriage and place type, with the free places of that type. */
    fun carriages(leg: Leg): ArrayList<CarriageApiModel> {
        val run = leg.run
        val out = arrayListOf<CarriageApiModel>()
        run.cars.orEmpty().forEach { (num, type) ->
            val ct = data.carTypes[type]!!
            val free = Store.freePlaces(leg, num, ct)
            free.groupBy { Store.placeType(ct, it) }.forEach { (placeType, places) ->
                val labels = places.map { it.toString().padStart(3, '0') }
                val compartments = if (ct.places > 36 || type == "Sedentary") null else
                    ArrayList(places.groupBy { (it - 1) / (if (type == "Luxury") 2 else 4) + 1 }
                        .map { (c, p) -> CompartmentApiModel(c.toString(), ArrayList(p.map { it.toString().padStart(3, '0') })) })
                val price = leg.price(num)
                out.add(
                    CarriageApiModel(
                        carType = type, carTypeName = ct.name, localArrivalDateTime = leg.arr.format(iso), carNumber = num,
                        serviceClass = ct.cls, serviceClassNameRu = ct.clsName, serviceClassTranscript = ct.desc,
                        freePlaces = ArrayList(labels), freePlacesByCompartments = compartments, services = ArrayList(ct.services),
                        minPrice = price, hasDynamicPricing = false, placeReservationType = "Usual", carPlaceType = placeType,
                        railwayCarSchemeId = type.hashCode().toLong() and 0xffff, isBeddingSelectionPossible = type != "Sedentary",
                        rzdCardTypes = arrayListOf("RzhdBonus", "UniversalRzhdCard"),
                        discounts = ArrayList(data.discounts[type].orEmpty()), hasNonRefundableTariff = type == "Compartment",
                        hasPlacesNearPets = false, hasElectronicRegistration = run.elreg == true || run.t == 5,
                        dontShowElReg = false, carrier = run.carrier, carDesc = ct.desc, passengerSpecifyingRules = null
                    )
                )
            }
        }
        return out
    }

    /** An HTML scheme of the carriage: free places call the app's bridge test.onSelectPlace(number). */
    private fun scheme(info: RouteSchemeInfoApiModel): Resp {
        val leg = Leg.of(info.route.transportId, info.route.st1Code, info.route.st2Code)
        val car = leg.run.cars.orEmpty().firstOrNull { it[0] == info.carriageNum } ?: throw ApiError(404, "Нет вагона ${info.carriageNum}")
        val ct = data.carTypes[car[1]]!!
        val free = Store.freePlaces(leg, car[0], ct).toSet()
        val cells = (1..ct.places).joinToString("") { n ->
            val label = n.toString().padStart(3, '0')
            if (n in free) "<button class=\"p free\" id=\"p$n\" onclick=\"pick('$label',$n)\">$n</button>"
            else "<button class=\"p\" disabled>$n</button>"
        }
        return Backend.html(
            "<style>.p{width:44px;height:44px;margin:2px;background:#ccc}.free{background:#8bc34a}.sel{background:#ff9800}</style>" +
                "<h3>Вагон ${car[0]} — ${ct.name}</h3><div>$cells</div><script>" +
                "function selectPlaceByNum(n){var a=document.getElementsByClassName('sel');for(var i=a.length-1;i>=0;i--)a[i].className='p free';" +
                "var e=document.getElementById('p'+n);if(e)e.className='p sel';}" +
                "function pick(label,n){selectPlaceByNum(n);if(window.test)test.onSelectPlace(label);}</script>",
            "Вагон ${car[0]}"
        )
    }

    // --- air fares ---

    fun airline(code: String) = data.airlines.first { it.code == code }
    fun airlineModel(a: Airline) =
        AirLineApiModel(a.id, Backend.base + "settings/refs/airline_icon/${a.code}", a.name, a.alt, a.code)

    fun brandOf(code: String?) = data.brands.firstOrNull { it.code == code } ?: data.brands.first()

    private fun info(v: List<String>) = AirServiceInfoApiModel(v[0], v[1], null)

    /** A brand tariff for the flights and the passengers: fare per passenger type, taxes 12%. */
    fun tariff(legs: List<Leg>, adults: Int, children: Int, babies: Int, babiesNoPlace: Int, brand: Brand): AirTariffApiModel {
        val fare = legs.sumOf { it.price() } * brand.k
        fun price(type: String, q: Int, k: Double): AirTariffPriceApiModel? {
            if (q == 0) return null
            val f = money(fare * k)
            val tax = money(f * 0.12)
            return AirTariffPriceApiModel(type, q, money((f + tax) * q), f, tax, 0.0)
        }
        val prices = listOfNotNull(
            price("Adult", adults, 1.0), price("Child", children, 0.75),
            price("BabyWithPlace", babies, 0.75), price("BabyWithoutPlace", babiesNoPlace, 0.1)
        )
        val cost = money(prices.sumOf { it.amount })
        val flights = legs.map { leg ->
            AirBrandFareApiModel(
                leg.id, leg.run.carrier, leg.run.num.removePrefix(leg.run.carrier), brand.sub, brand.code, brand.brand, brand.code, brand.code, null,
                info(brand.bag), info(brand.refund), info(brand.exchange), info(brand.carry), info(brand.meal), null
            )
        }
        return AirTariffApiModel(
            if (brand.refund[0] == "NotPossible") "NonRefundable" else "Refundable", brand.code, cost, "stand-in",
            ArrayList(prices), ArrayList(flights), commission(cost)
        )
    }

    private fun pricing(r: Req): ArrayList<AirTariffApiModel> {
        val legs = routesOf(r).map { it.second }
        if (legs.any { it.run.t != 7 }) throw ApiError(400, "Тарифы есть только у авиарейсов")
        return ArrayList(data.brands.map { tariff(legs, r.int(0), r.int(1), r.int(2), r.int(3), it) })
    }
}
