/*
 * Shows one order in a single scrolling list: pending extra orders, each trip with its stations
 * and times, city transport tickets, passengers, rail, bus and avia tickets with insurance, avia
 * services, and the controls for PDFs, QR codes, returns, transit permission and electronic
 * registration. The order id and kind come from intent extras. onResume asks OrderDetailPresenter
 * to load the order, and the presenter answers through the OrderDetailPresenterView callbacks,
 * where onLoadOrder rebuilds the whole list from presenter.order. Ticket buttons store the chosen
 * id in the id field and call presenter methods, whose callbacks open a local PDF through
 * viewExternalPdf or fall back to a web URL. Results from launched screens reload the order with
 * fromLocal set to false, so the following onResume skips its own local load.
 */
package ru.ixmedor.presentation.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.util.Date

import ru.ixmedor.API_URL
import ru.ixmedor.Documents
import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.data.model.CityOrderTicketModel
import ru.ixmedor.data.model.InsuranceModel
import ru.ixmedor.data.model.OrderPassengerModel
import ru.ixmedor.data.model.ServiceAviaModel
import ru.ixmedor.data.model.ServiceAviaStatus
import ru.ixmedor.data.model.TripModel
import ru.ixmedor.data.model.TripTicketAviaModel
import ru.ixmedor.data.model.TripTicketAviaStatus
import ru.ixmedor.data.model.TripTicketModel
import ru.ixmedor.data.repository.api.model.CarType
import ru.ixmedor.data.repository.api.model.ElReg
import ru.ixmedor.data.repository.api.model.ExtraOrderApiModel
import ru.ixmedor.data.repository.api.model.GenderType
import ru.ixmedor.data.repository.api.model.PlaceType
import ru.ixmedor.data.repository.api.model.ReturnOrderApiModel
import ru.ixmedor.data.repository.api.model.TRANSPORT_TYPE
import ru.ixmedor.data.repository.api.model.TicketType
import ru.ixmedor.data.repository.db.model.BarcodeType
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.OrderDetailPresenter
import ru.ixmedor.presentation.presenter.PDF_TYPE
import ru.ixmedor.services.TicketsLoadService

import unnamed.format
import unnamed.formatCost
import unnamed.parseDate
import unnamed.toArrayList
import unnamed.URLEncode

/**
 * Every builder method below reads presenter.order, so the order must be loaded before setupView
 * or the menu check runs. Each builder appends its views to the R.id.layScroll container in call
 * order.
 */
class OrderDetailActivity : BaseActivity(), OrderDetailPresenter.OrderDetailPresenterView {
    /**
     * Created in onCreate before checkPerm and before any onResume, so every later method can rely
     * on it being initialised.
     */
    lateinit var presenter: OrderDetailPresenter
    /**
     * Holds the ticket id from the last PDF, web or QR button pressed. onFailLoadTicketPdf and
     * onFailLoadTicketAviaPdf build their fallback URLs from it, so a button must have set it
     * before the presenter reports such a failure. It stays null until one of those buttons is
     * pressed.
     */
    var id: Long? = null
    /**
     * Holds the ids of the non-returned trip tickets collected by updateTickets. It is reassigned
     * on every call.
     */
    var ids: ArrayList<Long> = ArrayList()
    /**
     * Passed to presenter.getPdf and presenter.loadBarcode from updateTickets. It is set to true
     * by the update menu item and by result code 300, and nothing here resets it to false.
     */
    var update = false
    /**
     * When true, onResume loads the order from local data. onActivityResult sets it to false
     * before a server reload, so the next onResume skips the local load once and flips the flag
     * back to true.
     */
    var fromLocal = true
    /**
     * Assigned in onCreate and used by addStationDivider, addSpace, addIMCityRoute and the ticket
     * builders. setupView passes its own inflater to the other helpers.
     */
    lateinit var inflater: LayoutInflater
    /**
     * Assigned in onCreateOptionsMenu. It must not be read before the menu exists, and
     * checkOptionItemButtons is the only reader.
     */
    lateinit var menuItemReturnOrder: MenuItem

    companion object {
        const val KEY_ORDER_ID = "order_id"
        const val KEY_ORDER_TYPE = "order_type"

        /**
         * Starts the screen directly and returns nothing. Both extras are required, because
         * onResume and onActivityResult read them with a non-null assertion.
         */
        fun newInstance(context: Context, isIMCityOrder: Boolean, orderId: Long) {
            context.startActivity(
                    Intent(context, OrderDetailActivity::class.java)
                            .apply {
                                putExtra(KEY_ORDER_ID, orderId)
                                putExtra(KEY_ORDER_TYPE, isIMCityOrder)
                            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies when the layout is inflated by
        // setContentView.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        inflater = LayoutInflater.from(this)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Детали заказа"
        presenter = OrderDetailPresenter(this)
        // Starts the storage permission request as soon as the screen opens. The returned Boolean
        // is ignored here.
        checkPerm()
    }

    override fun onResume() {
        super.onResume()
        // On a normal resume, the order kind and id are read from the extras and the order is
        // loaded locally. After onActivityResult has already started a server reload, this branch
        // only restores fromLocal, which avoids a second load.
        if (fromLocal) {
            // getLong and getBoolean on extras throw only if the screen was started without
            // extras. newInstance always supplies both.
            presenter.isImCityOrder = intent.extras!!.getBoolean(KEY_ORDER_TYPE)
            presenter.loadOrder(fromLocal, intent.extras!!.getLong(KEY_ORDER_ID))
        } else {
            fromLocal = true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.options_menu, menu)
        menuItemReturnOrder = menu!!.findItem(R.id.return_item)
        // The check runs 500 ms after the menu is built and reads whatever order the presenter
        // holds at that moment. If trips is still null then, the non-null assertion in
        // checkOptionItemButtons throws.
        Handler().postDelayed({
            checkOptionItemButtons()
        }, 500)
        return super.onCreateOptionsMenu(menu)
    }

    private fun checkOptionItemButtons() {
        // Hides the order-return item when every trip is avia. Example: two trips, both avia,
        // gives a count of 2 against a size of 2, so the item is hidden. One bus trip and one avia
        // trip gives 1 against 2, so the item stays. An empty trip list gives 0 against 0 and also
        // hides it.
        if (presenter.order.trips!!.count { it.transportType == TRANSPORT_TYPE.AVIA.type } == presenter.order.trips!!.size) {
            menuItemReturnOrder.isVisible = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Sets the update flag before updateTickets, so the PDF and barcode requests it sends
            // carry update = true.
            R.id.update_item -> {
                update = true
                showMessage("Электронные билеты будут обновлены в фоновом режиме")
                updateTickets()
                return true
            }
            R.id.return_item -> {
                when {
                    // An order return is requested from the presenter only when at least one trip
                    // is a bus, bus-rail, rail or suburban comfort trip. Orders with only other
                    // transport types, or with null trips, get a message instead.
                    presenter.order.trips != null && presenter.order.trips!!.any { it.transportType == TRANSPORT_TYPE.BUS.type
                            || it.transportType == TRANSPORT_TYPE.BUS_RZD.type
                            || it.transportType == TRANSPORT_TYPE.RZD.type
                            || it.transportType == TRANSPORT_TYPE.PRIG_COMF.type
                                                                                } -> {
                        presenter.getOrderReturnAmount()
                    }
                    else -> {
                        showMessage("Возврат заказа невозможен")
                    }
                }
                return true
            }
            R.id.return_avia_item -> {
                // Avia returns go to their own screen with the order id. order.id must be non-null
                // here.
                ReturnAviaActivity.newInstance(this, presenter.isImCityOrder, presenter.order.id!!, true)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun updateTickets() {
        try {
            // Returned tickets (returned == 1) are skipped. A null tripTickets list throws inside
            // the try and ends as a toast with the exception message.
            ids = presenter.order.tripTickets!!.filter { it.returned != 1 }.map { it.id }.toArrayList()
            // PDF downloads are requested only if checkPerm reports the permission as granted when
            // it returns. Barcodes below are requested for every collected id regardless.
            if (checkPerm()) {
                ids.forEach {
                    presenter.getPdf(it, update)
                }
            }
            ids.forEach { id ->
                presenter.loadBarcode(false, applicationContext, id, BarcodeType.BASIC, update)
            }
        } catch (e: Exception) {
            // Any failure in collecting ids or sending requests is reported to the user as a short
            // toast instead of propagating.
            Toast.makeText(applicationContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation behaves like the back button, and the superclass result is still returned.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * The presenter calls this once the order is in presenter.order. The whole list is rebuilt
     * each time.
     */
    override fun onLoadOrder() {
        setupView()
    }

    override fun onLoadPdf() {
        Toast.makeText(applicationContext, "Загрузка началась, пожалуйста подождите", Toast.LENGTH_LONG).show()
    }

    /**
     * Passes the barcode the presenter has just loaded to the barcode screen under the "barcode"
     * extra.
     */
    override fun onSuccessLoadBarcode() {
        val intent = BarcodeActivity.newIntent(applicationContext)
        intent.putExtra("barcode", presenter.barcode)
        startActivity(intent)
    }

    override fun onFailLoadBarcode() {
        Toast.makeText(applicationContext, "Проездной документ был оформлен с другого устройства, для использования Штрих-кода (в виде QR-кода) необходимо зайти в аккаунт на устройстве, с которого было произведено оформление текущего ПД", Toast.LENGTH_LONG).show()
    }

    /**
     * Called after the presenter has downloaded a ticket PDF. viewExternalPdf now finds the file
     * and opens it.
     */
    override fun onSuccessLoadTicketPdf(tripTicketId: Long) {
        viewExternalPdf(PDF_TYPE.TICKET.value, tripTicketId)
    }

    override fun onSuccessLoadTicketAviaPdf(tripTicketAviaId: Long) {
        viewExternalPdf(PDF_TYPE.AVIA_TICKET.value, tripTicketAviaId)
    }

    /**
     * The fallback URL uses the id field rather than a parameter, so it points at the ticket whose
     * button was pressed last. Both keys are URL-encoded for the query string.
     */
    override fun onFailLoadTicketPdf() {
        webPageOpen("${API_URL}order/pdf_blank/$id?key-client=${MainPreferences.keyClient.URLEncode()}&key-user=${MainPreferences.keyUser.URLEncode()}")
    }

    /**
     * Uses the same id field as the rail and bus fallback, with the avia blank path.
     */
    override fun onFailLoadTicketAviaPdf() {
        webPageOpen("${API_URL}order/avia_pdf_blank/$id?key-client=${MainPreferences.keyClient.URLEncode()}&key-user=${MainPreferences.keyUser.URLEncode()}")
    }

    override fun onSuccessLoadInsurancePdf(insuranceId: Long) {
        viewExternalPdf(PDF_TYPE.INSURANCE.value, insuranceId)
    }

    /**
     * Unlike the ticket fallbacks, this one takes the insurance id from the callback parameter.
     */
    override fun onFailLoadInsurancePdf(insuranceId: Long) {
        webPageOpen("${API_URL}order/insurance_pdf_blank/$insuranceId?key-client=${MainPreferences.keyClient.URLEncode()}&key-user=${MainPreferences.keyUser.URLEncode()}")
    }

    /**
     * An empty list of return options means the return is not possible, so only a message is
     * shown. Otherwise the return screen receives the options, the order id and the ticket id,
     * which may be null.
     */
    override fun onSuccessGetOrderReturnAmount(returnOrder: List<ReturnOrderApiModel>, tripTicketId: Long?) {
        if (returnOrder.isNotEmpty()) {
            ReturnTicketActivity.newInstance(this, returnOrder.toArrayList(), presenter.order.id!!, tripTicketId)
        } else {
            showMessage("Возврат заказа невозможен")
        }
    }

    /**
     * The container is emptied first, so repeated loads replace the list instead of appending to
     * it. The drawing order is extra orders first, then each trip followed by its passengers,
     * tickets and a spacer.
     */
    private fun setupView() {
        // This local inflater shadows the field and is passed to addExtraOrder, addTrip and
        // addPassenger.
        val inflater = LayoutInflater.from(applicationContext)
        findViewById<LinearLayout>(R.id.layScroll).removeAllViews()
        // Only extra orders whose status is neither "success" nor "error" are drawn.
        presenter.order.extraOrders?.forEach { extraOrder ->
            if (extraOrder.status != "success" && extraOrder.status != "error") {
                addExtraOrder(inflater, extraOrder)
            }
        }
        // The position of the city block is taken from the first city ticket's num. routeNum is
        // null when there are no city tickets, and then every trip takes the plain addTrip path.
        val routeNum = presenter.order.cityTickets?.let {
            if (it.isNotEmpty()) it.first().num.toInt() else null
        }
        // Collects the ids of avia services already drawn in this build, so a service linked to
        // several tickets or trips is drawn only once.
        val addedCityRouteIds = mutableListOf<Long>()
        var cityRoutesAdded = false
        presenter.order.trips?.forEach { trip ->
            if (routeNum != null && !cityRoutesAdded) {
                // City routes are placed by their num relative to each trip. Example with routeNum
                // 2: trip 1 is drawn before the city routes, trip 3 after them, and trip 2 before
                // them. Only the first trip matching one of these cases adds the city ticket list.
                when {
                    trip.num == (routeNum - 1) -> {
                        addTrip(inflater, trip)
                        presenter.order.cityTickets?.forEach {
                            addIMCityRoute(findViewById(R.id.layScroll), it)
                        }
                    }
                    routeNum == trip.num - 1 -> {
                        presenter.order.cityTickets?.forEach {
                            addIMCityRoute(findViewById(R.id.layScroll), it)
                        }
                        addTrip(inflater, trip)
                    }
                    routeNum == trip.num -> {
                        addTrip(inflater, trip)
                        presenter.order.cityTickets?.forEach {
                            addIMCityRoute(findViewById(R.id.layScroll), it)
                        }
                    }
                    else -> {
                        addTrip(inflater, trip)
                    }
                }
                // True only when this trip's num lies within one of routeNum, which is exactly
                // when one of the three placing branches ran. After that, later trips skip the
                // city logic. If no trip num falls in that range, the city tickets are never
                // drawn.
                cityRoutesAdded = trip.num in (routeNum - 1)..(routeNum + 1)
            } else {
                addTrip(inflater, trip)
            }
            // For avia trips, tripsAvia rows link this trip to avia tickets and passengers. The
            // ticket ids and passenger ids are taken from those links.
            if (trip.transportType == TRANSPORT_TYPE.AVIA.type) {
                val tripsAvia = presenter.order.tripsAvia!!.filter { it.idTrip == trip.id }
                val idsTicket = tripsAvia.map { it.idTripTicketAvia }
                val ticketsAvia = presenter.order.tripTicketsAvia!!.filter { it.id in idsTicket }
                val idsPass = tripsAvia.map { it.idPassenger }
                val passengers = presenter.order.passengers!!.filter { it.id in idsPass }
                // Collects every trip that shares the first linked avia ticket and sorts them by
                // num. Example: a ticket covering legs with nums 3 and 4 gives [leg 3, leg 4].
                // idsTicket.first() throws when no tripsAvia row points at this trip.
                val tripsTo = presenter.order.tripsAvia!!.filter { it.idTripTicketAvia == idsTicket.first() }.map { ta -> presenter.order.trips!!.first { it.id == ta.idTrip } }.sortedBy { it.num }

                // Passenger and ticket cards are drawn only under the last leg of a multi-leg
                // ticket, compared by transportId. Earlier legs show only the trip header and
                // stations.
                if (tripsTo.last().transportId == trip.transportId) {
                    passengers.forEach { passenger ->
                        addPassenger(inflater, trip, passenger)
                        // Narrows the links to this passenger's avia tickets on the current trip.
                        val idsTicketPassenger = tripsAvia.filter { it.idPassenger == passenger.id }.map { it.idTripTicketAvia }
                        // Tickets still awaiting payment are not drawn.
                        val tickets = ticketsAvia.filter {
                            it.status != TripTicketAviaStatus.NEED_PAYMENT.value && it.id in idsTicketPassenger
                        }
                        tickets.forEach { ticket ->
                            addTripTicketAvia(ticket, tripsTo)
                            // Services come from the passenger's service links on any leg of
                            // tripsTo. The same service can therefore match several tickets, which
                            // is why addedCityRouteIds is checked.
                            val servicesIds = presenter.order.tripPassengerServicesAvia!!.filter {
                                passenger.id == it.idPassenger && it.idTrip in tripsTo.map { t -> t.id }
                            }.map { it.idAdditionalServiceAvia }
                            val services = presenter.order.servicesAvia!!.filter { it.id in servicesIds }
                            services.forEach { service ->
                                if (service.id !in addedCityRouteIds) {
                                    addedCityRouteIds.add(service.id)
                                    addServiceAvia(service)
                                }
                            }
                        }
                    }
                }
            } else {
                // For non-avia trips, every passenger of the order gets a card, and each card is
                // followed by that passenger's ticket for this trip.
                presenter.order.passengers?.forEach { passenger ->
                    addPassenger(inflater, trip, passenger)
                    // first throws if a passenger has no ticket on this trip. If tripTickets is
                    // null, the result is null and the assertion on the next line throws.
                    val tripTicket = presenter.order.tripTickets?.first { trip.id == it.tripId && passenger.id == it.passengerId }
                    addTripTicket(tripTicket!!, trip)
                }
            }
            // A spacer closes every trip group, whether it is avia or not.
            addSpace()
        }
    }

    /**
     * Draws one extra-order card with its id and total amount. Its button opens the extra-order
     * screen.
     */
    private fun addExtraOrder(inflater: LayoutInflater, extra: ExtraOrderApiModel) {
        val lay = inflater.inflate(R.layout.item_extra_order, null, false) as LinearLayout
        lay.findViewById<TextView>(R.id.labelExtraOrderId).setText("#${extra.id}")
        // The total is the sum of the amounts of the order's extra items that carry this extra id.
        // Example: items of 120 and 80 give 200. A null extraOrderItems list makes the assertion
        // below throw.
        val amounts = presenter.order.extraOrderItems?.filter { it.extraOrderId == extra.id }?.map { it.amount }
        lay.findViewById<TextView>(R.id.labelAmount).text = amounts!!.sum().formatCost()
        // The id travels in the button tag, so the click listener reads it back instead of
        // capturing the loop variable.
        lay.findViewById<AppCompatButton>(R.id.btnExtraOrderDetail).tag = extra.id
        lay.findViewById<AppCompatButton>(R.id.btnExtraOrderDetail).setOnClickListener {
            // The parent order id is read from the launch extras, not from presenter.order.
            ExtraOrderActivity.newInstance(this, intent.extras!!.getLong(KEY_ORDER_ID), it.tag as Long)
        }
        findViewById<LinearLayout>(R.id.layScroll).addView(lay)
    }

    /**
     * Draws a trip header, then a spacer, then the departure station, a divider and the arrival
     * station.
     */
    private fun addTrip(inflater: LayoutInflater, trip: TripModel) {
        val lay = inflater.inflate(R.layout.route_info_transport, null, false) as LinearLayout
        // first throws if the trip's transportType matches no TRANSPORT_TYPE entry.
        val type = TRANSPORT_TYPE.values().first { it.type == trip.transportType }
        lay.findViewById<TextView>(R.id.labelName).text = type.strName
        lay.findViewById<ImageView>(R.id.imgTransportType).setImageResource(type.icon)
        // The local-time label is shown only when the trip has a local departure time.
        lay.findViewById<TextView>(R.id.labelLocalTime).visibility = if (trip.localDeparture.isNullOrEmpty()) View.GONE else View.VISIBLE
        lay.findViewById<TextView>(R.id.labelTimeFrom).text = trip.dateFrom.format("EE, dd.MM.yyyy | HH:mm")
        lay.findViewById<TextView>(R.id.labelTimeTo).text = trip.dateTo.format("EE, dd.MM.yyyy | HH:mm")
        // The number label is prefixed with the numero sign and hidden when transportNum is null
        // or blank.
        lay.findViewById<TextView>(R.id.labelNumber).text = "\u2116${trip.transportNum}"
        lay.findViewById<TextView>(R.id.labelNumber).visibility = if (trip.transportNum.isNullOrBlank()) View.GONE else View.VISIBLE
        // The round-trip label is considered only while the container is still empty, so only the
        // very first view of the list can show it. When a pending extra order is drawn first, no
        // trip header shows it.
        if (findViewById<LinearLayout>(R.id.layScroll).childCount == 0) {
            lay.findViewById<TextView>(R.id.isRoundLabel).visibility = if (presenter.order.isRound == 1) View.VISIBLE else View.GONE
        }
        if (trip.transportType == TRANSPORT_TYPE.AVIA.type) {
            lay.findViewById<LinearLayout>(R.id.layAviaDetail).visibility = View.VISIBLE
            // The airline icon is loaded from the server by carrier code. The placeholder is used
            // while loading and on error.
            val iconAirlineUrl = "${API_URL}settings/refs/airline_icon/${trip.carrier}"
            println(iconAirlineUrl)
            Glide.with(this)
                    .load(iconAirlineUrl)
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .into(lay.findViewById<ImageView>(R.id.iconAirline))
            lay.findViewById<TextView>(R.id.labelAirline).text = trip.carrier
            lay.findViewById<TextView>(R.id.labelAirlineDetail).text = trip.transportModel
        }
        findViewById<LinearLayout>(R.id.layScroll).addView(lay)

        addSpace()

        // City names are appended in parentheses after the station names only when present.
        // Example: station "Vnukovo" with city "Moscow" becomes "Vnukovo (Moscow)".
        val tmpCityFromAirport = if (trip.st1City != null)
            " (${trip.st1City})"
        else
            ""
        val tmpCityToAirport = if (trip.st2City != null)
            " (${trip.st2City})"
        else
            ""
        // The local departure time is preferred over timeFrom. Both are parsed as "yyyy-MM-dd
        // HH:mm:ss" and shown as time over date, for example "14:05" on one line and "01.02.2024"
        // on the next.
        addStationInfo(inflater, trip.st1Name + tmpCityFromAirport,
                (trip.localDeparture ?: trip.timeFrom).parseDate("yyyy-MM-dd HH:mm:ss").format("HH:mm'\n'dd.MM.yyyy"),
                R.drawable.checked_route_starting_point)
        addStationDivider()
        addStationInfo(inflater, trip.st2Name + tmpCityToAirport,
                (trip.localArrival ?: trip.timeTo).parseDate("yyyy-MM-dd HH:mm:ss").format("HH:mm'\n'dd.MM.yyyy"),
                R.drawable.checked_route_ending_point)
    }

    /**
     * Appends one station row with a name and a time text to the container.
     */
    private fun addStationInfo(inflater: LayoutInflater, st: String, time: String, icon: Int) {
        val lay = inflater.inflate(R.layout.route_info_station, null, false) as RelativeLayout
        lay.findViewById<TextView>(R.id.labelSt).text = st
        lay.findViewById<TextView>(R.id.labelTime).text = time
        findViewById<LinearLayout>(R.id.layScroll).addView(lay)
    }

    private fun addStationDivider() {
        val lay = inflater.inflate(R.layout.route_info_station_middle_divider, null, false)
        findViewById<LinearLayout>(R.id.layScroll).addView(lay)
    }

    private fun addSpace() {
        val lay = inflater.inflate(R.layout.space20, null, false)
        findViewById<LinearLayout>(R.id.layScroll).addView(lay)
    }

    /**
     * Draws a city transport ticket with its type, route numbers and cost, then its first and last
     * stops as stations without times.
     */
    private fun addIMCityRoute(parentView: ViewGroup, cityTicketModel: CityOrderTicketModel) {
        val route = cityTicketModel.route
        val rootView = inflater.inflate(R.layout.city_route_info_transport, null, false) as LinearLayout
        // The type icon is shown through the tr_icon view placed at the start of the header, and
        // the layout's own image view is then hidden.
        rootView.findViewById<ImageView>(R.id.imgTransportType).setImageResource(TransportCity.from(route.transportType).icon)
        val trIcon = LayoutInflater.from(this).inflate(R.layout.tr_icon, null, false)
        trIcon.findViewById<ImageView>(R.id.trIcon).setImageResource(TransportCity.from(route.transportType).icon)
        rootView.findViewById<LinearLayout>(R.id.headerLay).addView(trIcon, 0)
        rootView.findViewById<ImageView>(R.id.imgTransportType).visibility = View.GONE
        rootView.findViewById<TextView>(R.id.labelName).text = TransportCity.from(route.transportType).nameRu
        // All route numbers are joined with commas after the numero sign. Example: routes 5 and 12
        // give "№5, 12".
        rootView.findViewById<TextView>(R.id.labelNumber).text = "\u2116${route.routeList.joinToString(", ")}"
        rootView.findViewById<TextView>(R.id.labelCost).text = cityTicketModel.cost.formatCost()
        // Only the header goes into parentView. The station rows are added by addStationInfo to
        // the main container, which setupView passes as the same parent.
        parentView.addView(rootView)
        // first() and last() throw if the route has no stops. With a single stop, that stop is
        // shown as both start and end.
        addStationInfo(inflater, route.stops.first().title, "",
                R.drawable.checked_route_starting_point)
        addStationDivider()
        addStationInfo(inflater, route.stops.last().title, "",
                R.drawable.checked_route_ending_point)
    }

    /**
     * Draws a passenger card with the full name, the document type name and number, and an
     * optional ETT line.
     */
    private fun addPassenger(inflater: LayoutInflater, trip: TripModel, passenger: OrderPassengerModel) {
        val lay = inflater.inflate(R.layout.item_ticket_detail, null, false)
        lay.findViewById<TextView>(R.id.labelName).text = "${passenger.lastname} ${passenger.firstname} ${passenger.middlename}"
        // The document type name is resolved from the passenger's documentTypeText through
        // Documents.
        lay.findViewById<TextView>(R.id.labelDocNumber).text =
                "${Documents.getDocumentFromName(passenger.documentTypeText).nameRU}: ${passenger.documentNum}"
        // Only tickets of this passenger on this trip are searched for ETT.
        val tripTickets = presenter.order.tripTickets?.filter { it.passengerId == passenger.id && it.tripId == trip.id }
        // ETT is shown if any ticket for this passenger and trip has one, with the text of the
        // first ticket that has it.
        if (tripTickets != null && tripTickets.any { it.ett.isNotBlank() }) {
            val ticket = tripTickets.first { it.ett.isNotBlank() }
            lay.findViewById<TextView>(R.id.ettTextView).visibility = View.VISIBLE
            lay.findViewById<TextView>(R.id.ettTextView).text = "ЭТТ - ${ticket.ett}"
        } else {
            lay.findViewById<TextView>(R.id.ettTextView).visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.layScroll).addView(lay)
    }

    /**
     * Draws one avia ticket card with tariff, commission, total, status, insurance policies and
     * the PDF, web and QR controls.
     */
    fun addTripTicketAvia(tripTicket: TripTicketAviaModel, trips: List<TripModel>) {
        val order = presenter.order
        val tripAviaModel = order.tripsAvia?.firstOrNull { it.idTripTicketAvia == tripTicket.id }
        // first throws if no passenger matches. When no tripsAvia row points at this ticket, the
        // compared id is null.
        val passenger = order.passengers!!.first { it.id == tripAviaModel?.idPassenger }
        val layoutInflater = inflater
        val item = layoutInflater.inflate(R.layout.item_trip_ticket, null, false) as LinearLayout

        // The avia card shows the tariff, commission and total rows and never a return button.
        // Avia returns go through the return_avia_item menu entry.
        item.findViewById<LinearLayout>(R.id.layTransportHeader).setBackgroundResource(0)
        item.findViewById<LinearLayout>(R.id.tariffLay).visibility = View.VISIBLE
        item.findViewById<LinearLayout>(R.id.comissionLay).visibility = View.VISIBLE
        item.findViewById<LinearLayout>(R.id.TotalCostLay).visibility = View.VISIBLE
        item.findViewById<AppCompatButton>(R.id.btnReturn).visibility = View.GONE

        // The card itself is tagged with the ticket id.
        item.tag = tripTicket.id
        val type = TRANSPORT_TYPE.AVIA
        item.findViewById<TextView>(R.id.labelName).text = type.strName
        item.findViewById<ImageView>(R.id.imgTransportType).setImageResource(type.icon)
        item.findViewById<TextView>(R.id.labelLgota).text = tripTicket.ticketTypeText
        item.findViewById<TextView>(R.id.labelTariff).text = tripTicket.cost.formatCost()
        item.findViewById<TextView>(R.id.labelComissionCost).text = tripTicket.commission.formatCost()
        if (tripTicket.returned == 1) {
            item.findViewById<LinearLayout>(R.id.returnedDownloadLayout).visibility = View.VISIBLE
        } else {
            item.findViewById<LinearLayout>(R.id.returnedDownloadLayout).visibility = View.GONE
        }
        when {
            tripTicket.status == TripTicketAviaStatus.PROCESS_RETURN.value -> {
                item.findViewById<LinearLayout>(R.id.layStatus).visibility = View.VISIBLE
                item.findViewById<TextView>(R.id.labelStatus).text = "Процесс возврата"
                item.findViewById<ImageButton>(R.id.btnMessages).visibility = View.VISIBLE
            }
            tripTicket.status == TripTicketAviaStatus.PROCESS_EXCHANGE.value -> {
                item.findViewById<LinearLayout>(R.id.layStatus).visibility = View.VISIBLE
                item.findViewById<TextView>(R.id.labelStatus).text = "Процесс обмена"
                item.findViewById<ImageButton>(R.id.btnMessages).visibility = View.VISIBLE
            }
            else -> item.findViewById<ImageButton>(R.id.btnMessages).visibility = View.GONE
        }
        // The button tag carries the ticket id, which the messages screen receives.
        item.findViewById<ImageButton>(R.id.btnMessages).tag = tripTicket.id
        item.findViewById<ImageButton>(R.id.btnMessages).setOnClickListener { AncillaryMessagesActivity.newInstance(this, (it.tag as Long)) }

        // Download controls stay visible only for tickets in the BASIC status.
        if (tripTicket.status != TripTicketAviaStatus.BASIC.value) {
            item.findViewById<LinearLayout>(R.id.downloadLayout).visibility = View.GONE
        }

        // These flags are checked after the status switch, so they override its text. If a ticket
        // is both returned and exchanged, the exchange check runs last and its text wins.
        if (tripTicket.returned == 1) {
            item.findViewById<LinearLayout>(R.id.layStatus).visibility = View.VISIBLE
            item.findViewById<LinearLayout>(R.id.downloadLayout).visibility = View.GONE
            item.findViewById<TextView>(R.id.labelStatus).text = "Возврат завершен"
        }

        if (tripTicket.exchanged == 1) {
            item.findViewById<LinearLayout>(R.id.layStatus).visibility = View.VISIBLE
            item.findViewById<LinearLayout>(R.id.downloadLayout).visibility = View.GONE
            item.findViewById<TextView>(R.id.labelStatus).text = "Обмен завершен"
        }

        // Adding 0.0 makes the sum a Double. Insurance is not included in this total and is shown
        // in its own label.
        val totalCost = tripTicket.cost + tripTicket.commission + 0.0
        var amountInsurance = 0.0
        // Each policy for this ticket gets its own row. A null insurance list draws nothing and
        // leaves the insurance total at 0.
        order.insurance?.filter { it.idTripTicket == tripTicket.id }?.forEach { insuranceModel ->
            val layout = layoutInflater.inflate(R.layout.insurance_item, null)
            layout.findViewById<TextView>(R.id.insuranceSupplierTextView).text = "${insuranceModel.packageName}\n\n${insuranceModel.productDescription!!.insuranceSupplier}"
            layout.findViewById<TextView>(R.id.amountTextView).text = insuranceModel.amount.formatCost()
            layout.findViewById<TextView>(R.id.compensationTextView).text = insuranceModel.compensation.formatCost()
            layout.findViewById<AppCompatButton>(R.id.downloadInsurancePdf).tag = insuranceModel
            // A policy with status "return" has no download button, is drawn at 60% opacity and
            // has no click handler.
            layout.findViewById<AppCompatButton>(R.id.downloadInsurancePdf).visibility = if (insuranceModel.status == "return") {
                View.GONE
            } else {
                View.VISIBLE
            }
            layout.findViewById<AppCompatButton>(R.id.downloadInsurancePdf).setOnClickListener {
                val ins = it.tag as InsuranceModel
                if (checkPerm()) {
                    viewExternalPdf(PDF_TYPE.INSURANCE.value, ins.id)
                }
            }
            item.findViewById<LinearLayout>(R.id.insuranceCardView).addView(layout)
            item.findViewById<LinearLayout>(R.id.insurancelayout).visibility = View.VISIBLE
            if (insuranceModel.status != "return") {
                layout.setOnClickListener {
                    // Opens the insurance screen with the ids of all policies of this ticket and
                    // only the clicked policy as the selected list.
                    InsuranceActivity.newInstance(this, true, order.insurance!!.filter { it.idTripTicket == tripTicket.id }.map { it.id }.toLongArray(), tripTicket.id, arrayListOf(insuranceModel))
                }
            } else {
                layout.alpha = 0.6F
            }
            // The label total includes returned policies as well. Example: policies of 300 and
            // 150, one of them returned, still show 450.
            amountInsurance += insuranceModel.amount
        }
        item.findViewById<LinearLayout>(R.id.insurancelayout).findViewById<TextView>(R.id.labelInsurance).text = amountInsurance.formatCost()
        item.findViewById<TextView>(R.id.labelCost).text = totalCost.formatCost()
        // The PDF button shows the ticket code on a second line. The ticket model is stored as a
        // tag on each button so that the listeners can read it back.
        item.findViewById<AppCompatButton>(R.id.btnPdfBlank).text = "Загрузить электронный билет\n${tripTicket.ticketCode}"
        item.findViewById<AppCompatButton>(R.id.btnPdfBlank).tag = tripTicket
        item.findViewById<ImageButton>(R.id.openWebPdfButton).tag = tripTicket
        item.findViewById<AppCompatImageButton>(R.id.btnQRCode).tag = tripTicket
        // Records the ticket id in the id field before opening the PDF, so a later fallback to the
        // web blank uses this ticket.
        item.findViewById<AppCompatButton>(R.id.btnPdfBlank).setOnClickListener {
            id = (it.tag as TripTicketAviaModel).id
            if (checkPerm()) {
                viewExternalPdf(PDF_TYPE.AVIA_TICKET.value, id!!)
            }
        }
        item.findViewById<AppCompatButton>(R.id.btnPdfKRC).tag = tripTicket
        // Both this button and the web button open the avia blank URL for the ticket in a browser.
        item.findViewById<AppCompatButton>(R.id.btnPdfKRC).setOnClickListener {
            id = (it.tag as TripTicketAviaModel).id
            val url = "${API_URL}order/avia_pdf_blank/$id?key-client=${MainPreferences.keyClient.URLEncode()}&key-user=${MainPreferences.keyUser.URLEncode()}"
            webPageOpen(url)
        }

        item.findViewById<ImageButton>(R.id.openWebPdfButton).setOnClickListener {
            id = (it.tag as TripTicketAviaModel).id
            val url = "${API_URL}order/avia_pdf_blank/$id?key-client=${MainPreferences.keyClient.URLEncode()}&key-user=${MainPreferences.keyUser.URLEncode()}"
            webPageOpen(url)
        }
        // Requests the avia barcode for this ticket. The presenter's callbacks then open the
        // barcode screen or show the failure toast.
        item.findViewById<AppCompatImageButton>(R.id.btnQRCode).setOnClickListener {
            val t = it.tag as TripTicketAviaModel
            id = t.id
            presenter.loadBarcode(true, this, t.id, BarcodeType.AVIA, false)
        }
        findViewById<LinearLayout>(R.id.layScroll).addView(item)
    }

    /**
     * Draws one avia service with its name, its cost plus commission and its status row. The
     * service's messages button opens the messages screen in service mode.
     */
    private fun addServiceAvia(service: ServiceAviaModel) {
        val layoutInflater = this.inflater
        val item = layoutInflater.inflate(R.layout.item_additional_service_avia, null, false) as LinearLayout
        item.findViewById<TextView>(R.id.labelName).text = service.name
        item.findViewById<TextView>(R.id.labelCost).text = (service.cost + service.commission).formatCost()
        // As for avia tickets, the status row appears only during a return or exchange. Otherwise
        // the messages button is hidden.
        when {
            service.status == ServiceAviaStatus.PROCESS_RETURN.value -> {
                item.findViewById<LinearLayout>(R.id.layServiceStatus).visibility = View.VISIBLE
                item.findViewById<TextView>(R.id.labelServiceStatus).text = "Процесс возврата"
            }
            service.status == ServiceAviaStatus.PROCESS_EXCHANGE.value -> {
                item.findViewById<LinearLayout>(R.id.layServiceStatus).visibility = View.VISIBLE
                item.findViewById<TextView>(R.id.labelServiceStatus).text = "Процесс обмена"
            }
            else -> item.findViewById<ImageButton>(R.id.btnServiceMessages).visibility = View.GONE
        }
        item.findViewById<ImageButton>(R.id.btnServiceMessages).setOnClickListener { AncillaryMessagesActivity.newInstance(this, service.id, isService = true) }
        // These checks run after the status switch and override its text. The exchange check comes
        // last, so it wins when both flags are set.
        if (service.returned == 1) {
            item.findViewById<LinearLayout>(R.id.layServiceStatus).visibility = View.VISIBLE
            item.findViewById<TextView>(R.id.labelServiceStatus).text = "Возврат завершен"
        }
        if (service.exchanged == 1) {
            item.findViewById<LinearLayout>(R.id.layServiceStatus).visibility = View.VISIBLE
            item.findViewById<TextView>(R.id.labelServiceStatus).text = "Обмен завершен"
        }
        findViewById<LinearLayout>(R.id.layScroll).addView(item)
    }

    /**
     * Draws a rail or bus ticket card with its tariff, cost, seat details, insurance, PDF, QR,
     * return, transit and electronic registration controls.
     */
    private fun addTripTicket(tripTicket: TripTicketModel, trip: TripModel) {
        val layoutInflater = inflater
        val item = layoutInflater.inflate(R.layout.item_trip_ticket, null, false) as LinearLayout
        item.findViewById<LinearLayout>(R.id.layTransportHeader).setBackgroundResource(0)
        val type = TRANSPORT_TYPE.values().first { it.type == trip.transportType }
        // The transport number is appended only when present. Example: a train numbered 102A gives
        // the type name followed by " №102A".
        val name = type.strName + (if (trip.transportNum.isNullOrEmpty()) "" else " \u2116${trip.transportNum}")
        item.findViewById<ImageView>(R.id.imgTransportType).setImageResource(type.icon)
        item.findViewById<TextView>(R.id.labelName).text = name
        // A missing tariff name is shown as "N/A".
        item.findViewById<TextView>(R.id.labelLgota).text = tripTicket.tariffName ?: "N/A"
        // A policy is looked up only when the ticket lists insurance ids. first throws if none of
        // the order's policies points at this ticket.
        val insurance = if (tripTicket.insurance.isNotEmpty()) {
            presenter.order.insurance
        } else {
            null
        }
        val model = insurance?.first { it.idTripTicket == tripTicket.id }
        item.findViewById<TextView>(R.id.labelTariff).text = tripTicket.cost.formatCost()
        item.findViewById<TextView>(R.id.labelComissionCost).text = tripTicket.commission.formatCost()
        // Tickets with an ETT hide the total and show the discount row instead.
        if (tripTicket.ett.isNotBlank()) {
            item.findViewById<LinearLayout>(R.id.TotalCostLay).visibility = View.GONE
            item.findViewById<LinearLayout>(R.id.discountLay).visibility = View.VISIBLE
        } else {
            // The total includes the commission only when it is positive, and adds the policy
            // amount when there is one. Example: cost 1000, commission 50 and insurance 200 give
            // 1250. With commission 0 the result is 1200.
            item.findViewById<TextView>(R.id.labelCost).text = (if (tripTicket.commission > 0)
                        tripTicket.cost + tripTicket.commission + (model?.amount ?: 0.0)
                    else
                        tripTicket.cost + (model?.amount ?: 0.0)).formatCost()
        }
        // Seat details are shown only for rail and suburban comfort trips. Each detail row is
        // hidden when its value is blank or when the ticket is for an infant without a seat.
        if (trip.transportType == TRANSPORT_TYPE.RZD.type || trip.transportType == TRANSPORT_TYPE.PRIG_COMF.type) {
            item.findViewById<LinearLayout>(R.id.placeLayout).visibility = View.VISIBLE
            if (!tripTicket.carrier.isNullOrBlank() && tripTicket.ticketTypeText != TicketType.babyWithoutPlace.type) {
                item.findViewById<LinearLayout>(R.id.carrier).visibility = View.VISIBLE
                item.findViewById<TextView>(R.id.labelCarrierName).text = tripTicket.carrier
            } else {
                item.findViewById<LinearLayout>(R.id.carrier).visibility = View.GONE
            }
            if (!tripTicket.serviceClass.isNullOrBlank() && tripTicket.ticketTypeText != TicketType.babyWithoutPlace.type) {
                item.findViewById<LinearLayout>(R.id.carType).visibility = View.VISIBLE
                // The car type name is prefixed only when carriageType matches a CarType entry
                // name. Otherwise only the service class is shown.
                if (CarType.values().map { it.name }.contains(tripTicket.carriageType ?: "")) {
                    item.findViewById<TextView>(R.id.labelCarType).text = "${CarType.safeValueOf(tripTicket.carriageType!!)?.type} | ${tripTicket.serviceClass}"
                } else {
                    item.findViewById<TextView>(R.id.labelCarType).text = tripTicket.serviceClass
                }
            } else {
                item.findViewById<LinearLayout>(R.id.carType).visibility = View.GONE
            }
            if (!tripTicket.carriageNum.isNullOrBlank() && tripTicket.ticketTypeText != TicketType.babyWithoutPlace.type) {
                item.findViewById<LinearLayout>(R.id.carNumber).visibility = View.VISIBLE
                item.findViewById<TextView>(R.id.labelCarNumber).text = tripTicket.carriageNum
            } else {
                item.findViewById<LinearLayout>(R.id.carNumber).visibility = View.GONE
            }
            // first throws if cabinGenderKind is not blank and matches no GenderType name. The
            // NoValue entry is treated like a missing value.
            val genderCabinet = if (!tripTicket.cabinGenderKind.isNullOrBlank()) {
                GenderType.values().first { it.name == tripTicket.cabinGenderKind }
            } else {
                null
            }
            if (genderCabinet != null && genderCabinet != GenderType.NoValue && tripTicket.ticketTypeText != TicketType.babyWithoutPlace.type) {
                item.findViewById<LinearLayout>(R.id.carGender).visibility = View.VISIBLE
                item.findViewById<TextView>(R.id.labelCarGender).text = genderCabinet.type
            } else {
                item.findViewById<LinearLayout>(R.id.carGender).visibility = View.GONE
            }
            if (!tripTicket.placeType.isNullOrBlank() && tripTicket.ticketTypeText != TicketType.babyWithoutPlace.type) {
                item.findViewById<LinearLayout>(R.id.placeType).visibility = View.VISIBLE
                // first throws if placeType matches no PlaceType name.
                item.findViewById<TextView>(R.id.labelPlaceType).text = PlaceType.values().first {
                    it.name == tripTicket.placeType
                }.type
            } else {
                item.findViewById<LinearLayout>(R.id.placeType).visibility = View.GONE
            }
            if (!tripTicket.placeNum.isNullOrBlank() && tripTicket.ticketTypeText != TicketType.babyWithoutPlace.type) {
                item.findViewById<LinearLayout>(R.id.placeNum).visibility = View.VISIBLE
                item.findViewById<TextView>(R.id.labelPlaceNum).text = tripTicket.placeNum
            } else {
                item.findViewById<LinearLayout>(R.id.placeNum).visibility = View.GONE
            }
        } else {
            item.findViewById<LinearLayout>(R.id.placeLayout).visibility = View.GONE
        }
        item.findViewById<AppCompatButton>(R.id.btnPdfBlank).text = "Загрузить электронный билет\n${tripTicket.ticketCode}"
        item.findViewById<AppCompatButton>(R.id.btnPdfBlank).tag = tripTicket
        item.findViewById<AppCompatButton>(R.id.btnReturn).tag = tripTicket
        item.findViewById<ImageButton>(R.id.openWebPdfButton).tag = tripTicket
        item.findViewById<AppCompatImageButton>(R.id.btnQRCode).tag = tripTicket
        item.findViewById<AppCompatButton>(R.id.btnPdfKRC).tag = tripTicket
        // Opens the local ticket PDF, or has it downloaded when the file is missing, after storing
        // the id for any fallback.
        item.findViewById<AppCompatButton>(R.id.btnPdfBlank).setOnClickListener {
            id = (it.tag as TripTicketModel).id
            if (checkPerm()) {
                viewExternalPdf(PDF_TYPE.TICKET.value, id!!)
            }
        }
        item.findViewById<ImageButton>(R.id.openWebPdfButton).setOnClickListener {
            id = (it.tag as TripTicketModel).id
            val url = "${API_URL}order/pdf_blank/$id?key-client=${MainPreferences.keyClient.URLEncode()}&key-user=${MainPreferences.keyUser.URLEncode()}"
            webPageOpen(url)
        }

        // Shows the returned marker exactly when returned == 1.
        item.findViewById<LinearLayout>(R.id.returnedLayout).visibility = if (tripTicket.returned == 1) View.VISIBLE else View.GONE

        if (tripTicket.insurance.isNotEmpty()) {
            val layout = layoutInflater.inflate(R.layout.insurance_item, null)
            layout.findViewById<TextView>(R.id.insuranceSupplierTextView).text = "${model!!.packageName}\n\n${model.productDescription!!.insuranceSupplier}"
            layout.findViewById<TextView>(R.id.amountTextView).text = model.amount.formatCost()
            layout.findViewById<TextView>(R.id.compensationTextView).text = model.compensation.formatCost()
            layout.findViewById<AppCompatButton>(R.id.downloadInsurancePdf).tag = model
            // The download button is hidden when the policy itself is returned or when its ticket
            // is returned.
            layout.findViewById<AppCompatButton>(R.id.downloadInsurancePdf).visibility = if (model.status == "return" || tripTicket.returned == 1) {
                View.GONE
            } else {
                View.VISIBLE
            }
            layout.findViewById<AppCompatButton>(R.id.downloadInsurancePdf).setOnClickListener {
                val ins = it.tag as InsuranceModel
                if (checkPerm()) {
                    viewExternalPdf(PDF_TYPE.INSURANCE.value, ins.id)
                }
            }
            item.findViewById<LinearLayout>(R.id.insuranceCardView).addView(layout)
            item.findViewById<LinearLayout>(R.id.insurancelayout).visibility = View.VISIBLE
            if (model.status != "return") {
                layout.setOnClickListener {
                    // The insurance screen opens only for non-returned tickets whose arrival time
                    // (timeTo) has not yet passed.
                    if (tripTicket.returned != 1) {
                        if (!Date().after(trip.timeTo.parseDate("yyyy-MM-dd HH:mm:ss"))) {
                            InsuranceActivity.newInstance((this), true, tripTicket.insurance.toLongArray(), tripTicket.id, arrayListOf(model))
                        }
                    }
                }
            } else {
                layout.alpha = 0.6F
            }
            item.findViewById<LinearLayout>(R.id.insurancelayout).findViewById<TextView>(R.id.labelInsurance).text = model.amount.formatCost()
        }

        // Requests the BASIC barcode. Unlike the PDF button, it needs no storage permission check.
        item.findViewById<AppCompatImageButton>(R.id.btnQRCode).setOnClickListener {
            val t = it.tag as TripTicketModel
            id = t.id
            presenter.loadBarcode(true, this, t.id, BarcodeType.BASIC, false)
        }
        item.findViewById<AppCompatButton>(R.id.btnPdfKRC).setOnClickListener {
            id = (it.tag as TripTicketModel).id
            val url = "${API_URL}order/pdf_blank/$id?key-client=${MainPreferences.keyClient.URLEncode()}&key-user=${MainPreferences.keyUser.URLEncode()}"
            webPageOpen(url)
        }
        // Asks the presenter for this ticket's return options. The answer arrives in
        // onSuccessGetOrderReturnAmount.
        item.findViewById<AppCompatButton>(R.id.btnReturn).setOnClickListener {
            val tmpTicket = it.tag as TripTicketModel
            presenter.getTicketReturnAmount(tmpTicket.id)
        }
        // The return button shows only when canReturn is null or non-zero, the ticket is not
        // returned, and arrival time has not passed.
        if ((tripTicket.canReturn == null || tripTicket.canReturn != 0) && tripTicket.returned != 1) {
            if (Date().after(trip.timeTo.parseDate("yyyy-MM-dd HH:mm:ss"))) {
                item.findViewById<AppCompatButton>(R.id.btnReturn).visibility = View.GONE
            } else {
                item.findViewById<AppCompatButton>(R.id.btnReturn).visibility = View.VISIBLE
            }
        } else if (tripTicket.returned == 1) {
            item.findViewById<AppCompatButton>(R.id.btnReturn).visibility = View.GONE
            item.findViewById<LinearLayout>(R.id.downloadLayout).visibility = View.GONE
            item.findViewById<LinearLayout>(R.id.returnedDownloadLayout).visibility = View.VISIBLE
            // A null returnedOrderItemId leads to two actions: cached ticket and insurance PDFs
            // are cleared for every ticket sharing this ticket code, and the web blank button is
            // disabled with a fixed label.
            if (tripTicket.returnedOrderItemId == null) {
                presenter.order.tripTickets?.filter { it.ticketCode == tripTicket.ticketCode }?.forEach {
                    presenter.clearPdf(it.id, PDF_TYPE.TICKET)
                    presenter.clearPdf(it.id, PDF_TYPE.INSURANCE)
                }
                item.findViewById<AppCompatButton>(R.id.btnPdfKRC).text = "Билет был возвращен на кассе"
                item.findViewById<AppCompatButton>(R.id.btnPdfKRC).isEnabled = false
                item.findViewById<AppCompatButton>(R.id.btnPdfKRC).alpha = 0.6F
            }
        } else {
            // Covers tickets that are not returned but have canReturn == 0.
            item.findViewById<AppCompatButton>(R.id.btnReturn).visibility = View.GONE
            item.findViewById<LinearLayout>(R.id.returnedDownloadLayout).visibility = View.GONE
        }
        // A return in process always hides the button, whatever the checks above decided.
        if (tripTicket.returnInProcess == 1) {
            item.findViewById<AppCompatButton>(R.id.btnReturn).visibility = View.GONE
        }
        // The transit block shows only for transit trips whose ticket has no transit document yet
        // and is not returned.
        if (trip.transit == 1 && tripTicket.transitDocument == 0 && tripTicket.returned != 1) {
            // The ticket id is kept on the transit layout. The check button reads it through
            // parent.parent, so the button must stay exactly two levels below layTransit.
            item.findViewById<LinearLayout>(R.id.layTransit).tag = tripTicket.id
            item.findViewById<LinearLayout>(R.id.layTransit).visibility = View.VISIBLE
            item.findViewById<LinearLayout>(R.id.layTransit).findViewById<AppCompatButton>(R.id.btnCheckTransit)
                    .visibility = if (tripTicket.transitPermission == "no_value") View.VISIBLE else View.GONE
            item.findViewById<TextView>(R.id.labelTransit).text = when (tripTicket.transitPermission) {
                "no_value" -> "Ответ не получен"
                "rejected" -> "Заявка отклонена"
                "accepted" -> "Разрешение получено"
                else -> "Неизвестно"
            }
            // After arrival time, the permission can no longer be rechecked.
            if (Date().after(trip.timeTo.parseDate("yyyy-MM-dd HH:mm:ss"))) {
                item.findViewById<AppCompatButton>(R.id.btnCheckTransit).visibility = View.GONE
            }
            item.findViewById<AppCompatButton>(R.id.btnCheckTransit).setOnClickListener {
                val tag = it.parent.parent as View
                presenter.checkTransitPermission((tag.tag as Long))
            }
        } else {
            item.findViewById<LinearLayout>(R.id.layTransit).visibility = View.GONE
            item.findViewById<LinearLayout>(R.id.layTransit).findViewById<AppCompatButton>(R.id.btnCheckTransit).visibility = View.GONE
        }

        // Electronic registration controls exist only for rail trips. The branch is chosen by
        // electronicRegistrationStatus, and layReg carries the ticket id that the set and unset
        // buttons read from their direct parent.
        if (trip.transportType == TRANSPORT_TYPE.RZD.type) {
            val strRegStatus = tripTicket.electronicRegistrationStatus
            val layReg = item.findViewById<LinearLayout>(R.id.layRegistration)
            val btnSet = layReg.findViewById<AppCompatButton>(R.id.btnSetRegistration)
            val btnUnSet = layReg.findViewById<AppCompatButton>(R.id.btnUnSetRegistration)
            val labelReg = layReg.findViewById<TextView>(R.id.labelRegistration)
            when {
                strRegStatus == ElReg.basic.type -> {
                    when {
                        // When the ticket has no registration option but registration is on, the
                        // status is shown without buttons. Infant-without-seat tickets and
                        // returned tickets never show the block.
                        tripTicket.hasElectronicRegistration == 0 && tripTicket.electronicRegistration == 1 && tripTicket.returned != 1 &&
                                tripTicket.ticketTypeText != TicketType.babyWithoutPlace.type -> {
                            layReg.tag = tripTicket.id
                            layReg.visibility = View.VISIBLE
                            labelReg.text = "установлена"
                            btnUnSet.visibility = View.GONE
                            btnSet.visibility = View.GONE
                        }
                        tripTicket.hasElectronicRegistration == 1 && tripTicket.returned != 1 &&
                                tripTicket.ticketTypeText != TicketType.babyWithoutPlace.type -> {
                            layReg.tag = tripTicket.id
                            layReg.visibility = View.VISIBLE
                            // With registration available, the label and the button follow
                            // electronicRegistration: 0 offers set, 1 offers unset. After arrival
                            // time, both buttons are hidden.
                            labelReg.text = if (tripTicket.electronicRegistration == 1) "установлена" else "нет"
                            when (tripTicket.electronicRegistration) {
                                0 -> {
                                    btnUnSet.visibility = View.GONE
                                    btnSet.visibility = View.VISIBLE
                                }
                                1 -> {
                                    btnSet.visibility = View.GONE
                                    btnUnSet.visibility = View.VISIBLE
                                }
                            }
                            if (Date().after(trip.timeTo.parseDate("yyyy-MM-dd HH:mm:ss"))) {
                                btnUnSet.visibility = View.GONE
                                btnSet.visibility = View.GONE
                            }
                        }
                        else -> {
                            layReg.visibility = View.GONE
                        }
                    }
                    // The button's direct parent must be layReg, because its tag is the ticket id
                    // sent to the presenter.
                    btnSet.setOnClickListener {
                        val tag = it.parent as View
                        presenter.setElectronicRegistration((tag.tag as Long), 1)
                    }
                    btnUnSet.setOnClickListener {
                        val tag = it.parent as View
                        presenter.setElectronicRegistration((tag.tag as Long), 0)
                    }
                }
                // With the registration time expired, cancelling is impossible: an active
                // registration shows a disabled unset button, and setting stays possible only
                // until arrival time.
                strRegStatus == ElReg.timeExpire.type -> {
                    labelReg.text = if (tripTicket.electronicRegistration == 1) "установлена" else "нет"
                    when {
                        tripTicket.hasElectronicRegistration == 0 && tripTicket.returned != 1 &&
                                tripTicket.ticketTypeText != TicketType.babyWithoutPlace.type -> {
                            layReg.tag = tripTicket.id
                            layReg.visibility = View.VISIBLE
                            btnUnSet.visibility = View.GONE
                            btnSet.visibility = View.GONE
                        }
                        tripTicket.hasElectronicRegistration == 1 && tripTicket.returned != 1 &&
                                tripTicket.ticketTypeText != TicketType.babyWithoutPlace.type -> {
                            layReg.tag = tripTicket.id
                            layReg.visibility = View.VISIBLE
                            btnUnSet.visibility = View.GONE
                            when (tripTicket.electronicRegistration) {
                                0 -> {
                                    if (Date().after(trip.timeTo.parseDate("yyyy-MM-dd HH:mm:ss"))) {
                                        btnSet.visibility = View.GONE
                                    } else {
                                        btnSet.visibility = View.VISIBLE
                                    }
                                }
                                1 -> {
                                    btnUnSet.visibility = View.VISIBLE
                                    btnUnSet.alpha = 0.6F
                                    btnUnSet.isEnabled = false
                                    btnSet.visibility = View.GONE
                                }
                            }
                        }
                        else -> {
                            layReg.visibility = View.GONE
                        }
                    }
                    btnSet.setOnClickListener {
                        val tag = it.parent as View
                        presenter.setElectronicRegistration((tag.tag as Long), 1)
                    }
                }
                // When a boarding voucher has been issued at a ticket office, the block shows a
                // disabled set button. It also clears cached ticket and insurance PDFs for every
                // ticket sharing this ticket code.
                strRegStatus == ElReg.voucherIsSued.type -> {
                    layReg.visibility = if (tripTicket.returned != 1 && tripTicket.hasElectronicRegistration != 0) View.VISIBLE else View.GONE
                    labelReg.text = "Выдан посадочный купон в кассе"
                    btnSet.visibility = View.VISIBLE
                    btnSet.isEnabled = false
                    btnSet.alpha = 0.6F
                    btnUnSet.visibility = View.GONE
                    presenter.order.tripTickets?.filter { it.ticketCode == tripTicket.ticketCode }?.forEach {
                        presenter.clearPdf(it.id, PDF_TYPE.TICKET)
                        presenter.clearPdf(it.id, PDF_TYPE.INSURANCE)
                    }
                }
                strRegStatus == ElReg.hide.type -> {
                    layReg.visibility = View.GONE
                }
                // A pending cancellation also shows only a disabled set button.
                strRegStatus == ElReg.pendingCancel.type -> {
                    labelReg.text = "В обработке"
                    layReg.visibility = if (tripTicket.returned != 1 && tripTicket.hasElectronicRegistration != 0) View.VISIBLE else View.GONE
                    btnSet.visibility = View.VISIBLE
                    btnSet.isEnabled = false
                    btnSet.alpha = 0.6F
                    btnUnSet.visibility = View.GONE
                }
                else -> {
                    layReg.visibility = View.GONE
                }
            }
        } else {
            item.findViewById<LinearLayout>(R.id.layRegistration).visibility = View.GONE
        }

        findViewById<LinearLayout>(R.id.layScroll).addView(item)
    }

    /**
     * Updates one transit block in place, without rebuilding the list.
     */
    override fun onTransitPermissionChanged(tripTicket: TripTicketModel) {
        // Finds the first view in the container tagged with this ticket id, relying on the tag
        // addTripTicket put on the transit layout. The transit views are then looked up from
        // there.
        val item = findViewById<LinearLayout>(R.id.layScroll).findViewWithTag<View>(tripTicket.id)
        item.findViewById<LinearLayout>(R.id.layTransit).findViewById<AppCompatButton>(R.id.btnCheckTransit)
                .visibility = if (tripTicket.transitPermission == "no_value") View.VISIBLE else View.GONE

        item.findViewById<TextView>(R.id.labelTransit).text = when (tripTicket.transitPermission) {
            "no_value" -> "В процессе"
            "rejected" -> "Заявка отклонена"
            "accepted" -> "Разрешение получено"
            else -> "Неизвестно"
        }
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW, usually a browser.
     */
    private fun webPageOpen(urls: String) {
        val uri = Uri.parse(urls)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

    /**
     * The cast is unchecked: the typed OrderDetailPresenter is exposed as the generic
     * BasicPresenter expected by BaseActivity.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BasicPresenter<BasicView> = presenter as BasicPresenter<BasicView>

    override fun showMessage(mess: String) {
        Toast.makeText(applicationContext, mess, Toast.LENGTH_LONG).show()
    }

    /**
     * Shows or hides the loading overlay for the presenter's requests.
     */
    override fun showProgress() {
        findViewById<View>(R.id.layLoading).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<View>(R.id.layLoading).visibility = View.GONE
    }

    /**
     * Opens a cached PDF from external storage if it exists. Otherwise it asks the presenter to
     * download the PDF, and the matching onSuccessLoad callback routes back here to open it.
     */
    private fun viewExternalPdf(type: Int, localId: Long) {
        // All PDFs live in the mypdf folder of external storage. Example: TICKET with id 57 gives
        // ".../mypdf/57.pdf". An insurance file carries the policy prefix before the id, and an
        // avia file carries the AVIA_TICKET value, an underscore and the id.
        val path = Environment.getExternalStorageDirectory().path + "/mypdf/"
        val fileName = when {
            type == PDF_TYPE.TICKET.value -> {
                "${localId}"
            }
            type == PDF_TYPE.INSURANCE.value -> {
                "Страховой_полис_$localId"
            }
            type == PDF_TYPE.AVIA_TICKET.value -> {
                "${type}_$localId"
            }
            else -> ""
        }
        val pdfPath = "$path$fileName.pdf"
        try {
            Log.w("OrderDetailActivity", "pdf path: $pdfPath")
            val file = File(pdfPath)
            // The inner path shadows the folder path and holds the content URI.
            if (file.exists()) run {
                val path = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(this, "ru.ixmedor.provider",file)
                } else
                    Uri.fromFile(file)

                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(path, "application/pdf")
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                // The read grant lets the PDF viewer open the provider URI, and NO_HISTORY keeps
                // the viewer out of the back stack.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    showMessage("Невозможно открыть файл")
                    e.printStackTrace()
                }
            } else {
                // A missing file triggers a download of the matching type with update = false.
                // Unknown types do nothing.
                if (type == PDF_TYPE.TICKET.value) {
                    presenter.getPdf(localId, false)
                } else if (type == PDF_TYPE.INSURANCE.value) {
                    presenter.getInsurancePdf(localId, false)
                } else if (type == PDF_TYPE.AVIA_TICKET.value) {
                    presenter.getAviaPdf(localId, false)
                }
            }
        } catch (e: Exception) {
            // Failures in building the path or the URI show the same message as a failed launch.
            showMessage("Невозможно открыть файл")
            e.printStackTrace()
        }
    }

    /**
     * Each handled request code reloads the order from the server, on RESULT_OK or, for code 601,
     * on RESULT_CANCELED. Code 601 does not change fromLocal, so the next onResume also performs a
     * local load.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            408 -> {
                if (resultCode == Activity.RESULT_OK) {
                    fromLocal = false
                    presenter.loadOrder(false, intent.extras!!.getLong(KEY_ORDER_ID))
                }
            }
            601 -> {
                if (resultCode == Activity.RESULT_CANCELED) {
                    presenter.loadOrder(false, intent.extras!!.getLong(KEY_ORDER_ID))
                }
            }
            // For this code, tickets are refreshed with update = true before the reload.
            300 -> {
                if (resultCode == Activity.RESULT_OK) {
                    update = true
                    updateTickets()
                    fromLocal = false
                    presenter.loadOrder(false, intent.extras!!.getLong(KEY_ORDER_ID))
                }
            }
            590 -> {
                if (resultCode == Activity.RESULT_OK) {
                    fromLocal = false
                    presenter.loadOrder(false, intent.extras!!.getLong(KEY_ORDER_ID))
                }
            }
            else -> return
        }
        // Only the handled codes reach this point. Any other code returns early, without calling
        // the superclass.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Requests both storage permissions as one combined result. Granting logs an "accept_storage"
     * event, a denial that can still be explained shows a short toast, and a permanent denial
     * shows the no-permission message.
     */
    private fun checkPerm(): Boolean {
        var truePermissions = false
        val observable = RxPermissions(this)
                .requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)

        observable.subscribe {
            if (it.granted) {
                logEvent("accept_storage")
                truePermissions = true
            } else if (it.shouldShowRequestPermissionRationale) {
                Toast.makeText(this, "Недостаточно прав", Toast.LENGTH_SHORT).show()
            } else {
                showNoStoragePermissionSnackbar()
            }
        }
        // Returns true only if the callback reported a grant before subscribe returned. Otherwise
        // it returns false and the caller skips its PDF action.
        return truePermissions
    }

    /**
     * Hands the ticket ids to TicketsLoadService with the load_pdf action, so the PDFs are loaded
     * in the background.
     */
    override fun startLoadService(tripTicketsIds: ArrayList<Long>) {
        val intent = Intent(applicationContext, TicketsLoadService::class.java)
        intent.action = "ru.ixmedor.services.action.load_pdf"
        intent.putExtra("ru.ixmedor.services.extra.id", tripTicketsIds)
        startService(intent)
    }

    private fun showNoStoragePermissionSnackbar() {
        Toast.makeText(this, "Вы запретили приложению автоматически загружать электронные билеты", Toast.LENGTH_SHORT).show()
    }
}
