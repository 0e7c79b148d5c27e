/*
 * Shows a refund screen for the tickets of one order and starts the refund through
 * ReturnTicketPresenter. A caller opens it with newInstance, passing the refund lines, the order
 * id and an optional ticket id. onCreate copies these into the presenter, shows the summed refund
 * amount and asks the presenter to load the order. When the presenter calls onLoadOrder, setupView
 * adds trip, station, passenger and ticket views to one list layout, in call order. The refund
 * outcome goes back to the caller as an activity result, after which the screen closes.
 */
package ru.ixmedor.presentation.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton

import java.io.Serializable

import ru.ixmedor.Documents
import ru.ixmedor.R
import ru.ixmedor.data.model.OrderPassengerModel
import ru.ixmedor.data.model.TripModel
import ru.ixmedor.data.model.TripTicketModel
import ru.ixmedor.data.repository.api.model.CarType
import ru.ixmedor.data.repository.api.model.GenderType
import ru.ixmedor.data.repository.api.model.PlaceType
import ru.ixmedor.data.repository.api.model.ReturnOrderApiModel
import ru.ixmedor.data.repository.api.model.TRANSPORT_TYPE
import ru.ixmedor.data.repository.api.model.TicketType
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.ReturnTicketPresenter

import unnamed.format
import unnamed.formatCost
import unnamed.parseDate
import unnamed.toArrayList

/**
 * Works as the view half of ReturnTicketPresenter: the presenter holds the order data and calls
 * back into the overrides below for progress, load and refund results.
 */
class ReturnTicketActivity : BaseActivity(), ReturnTicketPresenter.ReturnTicketPresenterView {
    lateinit var presenter: ReturnTicketPresenter

    var resultCode: Int = -1

    companion object {
        const val KEY_RETURN_ORDER = "returnOrder"
        const val KEY_ORDER_ID = "orderId"
        const val KEY_RETURN_TICKET_ID = "returnTicketId"
        /**
         * Request code used by newInstance, so the calling activity can recognise this screen's
         * result in onActivityResult.
         */
        const val CODE_RETURN = 601

        /**
         * Puts the arguments into the intent extras and starts the screen for a result. When
         * returnTicketId is null, a null extra is stored; onCreate then reads it with getLong,
         * which gives 0 and treats the ticket id as absent.
         */
        fun newInstance(activity: Activity, returnOrder: ArrayList<ReturnOrderApiModel>?, orderId: Long, returnTicketId: Long? = null) {
            val intent = Intent(activity, ReturnTicketActivity::class.java)
            intent.putExtra(KEY_RETURN_ORDER, returnOrder as Serializable?)
            intent.putExtra(KEY_ORDER_ID, orderId)
            intent.putExtra(KEY_RETURN_TICKET_ID, returnTicketId as Serializable?)
            activity.startActivityForResult(intent, CODE_RETURN)
        }
    }

    /**
     * Setup must run in this order: the presenter fields are filled from the extras before the
     * cost label reads returnOrder and before loadOrder runs. The `!!` on extras and returnOrder
     * throw if the screen is opened without newInstance's extras.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_ticket)
        title = "Возврат"

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Only the ticket id is optional. Zero counts as "no ticket", so returnTicketId stays null
        // and the whole order is refunded.
        presenter = ReturnTicketPresenter(this)
        presenter.returnOrder = intent.extras!!.getParcelableArrayList(KEY_RETURN_ORDER)
        presenter.orderId = intent.extras!!.getLong(KEY_ORDER_ID)
        if (intent.extras!!.getLong(KEY_RETURN_TICKET_ID) != 0L)
            presenter.returnTicketId = intent.extras!!.getLong(KEY_RETURN_TICKET_ID)

        // An amount of -1 means the refund sum is unknown
        if (presenter.returnOrder!!.map { it.amount }.any { it == -1.0 })
            // Otherwise the amounts are summed and formatted. For example, lines of 150.0 and
            // 200.0 show 350.0 passed through formatCost. A single -1.0 among them replaces the
            // whole total with the unknown text.
            findViewById<TextView>(R.id.labelReturnCost).text = "неизвестно"
        else
            findViewById<TextView>(R.id.labelReturnCost).text = presenter.returnOrder!!.map { it.amount }.toArrayList().sum().formatCost()

        // The list is built only after the presenter reports the loaded order through onLoadOrder,
        // not here.
        presenter.loadOrder()
        // The button's action depends on the ticket id: with none it refunds the whole order, and
        // with one it refunds that single ticket.
        findViewById<AppCompatButton>(R.id.returnButton).setOnClickListener {
            if (presenter.returnTicketId == null)
                presenter.returnOrder()
            else
                presenter.returnTicket() }
    }

    /**
     * Routes the toolbar up arrow through onBackPressed, so it closes the screen the same way the
     * system back key does.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Runs only after loadOrder, because it dereferences presenter.order and its trips, tickets
     * and passengers with `!!`. It shows only the tickets whose blankIds value is among the refund
     * lines' blank ids, and only the trips those tickets belong to.
     */
    private fun setupView() {
        val inflater = LayoutInflater.from(applicationContext)
        val blankIds = presenter.returnOrder!!.map { it.blankId }
        val tickets = presenter.order!!.tripTickets!!.filter { blankIds.contains(it.blankIds) }
        val tripIds = tickets.map { it.tripId }
        val trips = presenter.order!!.trips!!.filter { tripIds.contains(it.id) }
        // The insurance label is hidden as soon as any shown ticket has non-empty insurance; it
        // stays visible only when none of them do.
        findViewById<TextView>(R.id.insuranceLabel).visibility = if (tickets.any { !it.insurance.isEmpty() }) View.GONE else View.VISIBLE
        // Each trip header is followed by that trip's ticket views, so the list reads trip,
        // stations, then passengers and tickets, repeated per trip.
        trips.forEach { trip ->
            addTripInfo(inflater, trip)
            tickets.filter { it.tripId == trip.id }.forEach { ticket ->
                val passs = presenter.order!!.passengers!!.first { it.id == ticket.passengerId }
                addTicketView(inflater, passs, ticket)
            }
        }
    }

    /**
     * Appends a transport header, a spacer, the departure station, a divider and the arrival
     * station, in that order, to the shared list layout.
     */
    private fun addTripInfo(inflater: LayoutInflater, trip: TripModel) {
        val layoutRouteInfoTransport = inflater.inflate(R.layout.route_info_transport, null, false) as LinearLayout

        // The transport type must match an entry of TRANSPORT_TYPE; otherwise first throws and the
        // screen is not built.
        layoutRouteInfoTransport.findViewById<TextView>(R.id.labelName).text =
                TRANSPORT_TYPE.values().first { it.type == trip.transportType }.strName
        layoutRouteInfoTransport.findViewById<ImageView>(R.id.imgTransportType)
                .setImageResource(TRANSPORT_TYPE.values().first { it.type == trip.transportType }.icon)

        layoutRouteInfoTransport.findViewById<TextView>(R.id.labelTimeFrom).text =
                trip.dateFrom.format(format = "dd.MM.yyyy | HH:mm")
        layoutRouteInfoTransport.findViewById<TextView>(R.id.labelTimeTo).text =
                trip.dateTo.format(format = "dd.MM.yyyy | HH:mm")

        layoutRouteInfoTransport.findViewById<TextView>(R.id.labelNumber).text =
                "№" + trip.transportNum
        // With no transport number the label is hidden, so "№" with nothing after it never shows.
        layoutRouteInfoTransport.findViewById<TextView>(R.id.labelNumber)
                .visibility = if (trip.transportNum.isNullOrBlank()) View.GONE else View.VISIBLE

        // The commission row of the header is always hidden on this screen; commission is shown
        // per ticket instead.
        layoutRouteInfoTransport.findViewById<TextView>(R.id.labelComission).visibility = View.GONE
        findViewById<LinearLayout>(R.id.listPassengerLayout).addView(layoutRouteInfoTransport)

        addSpace(inflater)
        // Local departure time is used when present, otherwise timeFrom. The value must be in
        // "yyyy-MM-dd HH:mm:ss" form and is shown as time, a line break, then the date.
        addStationInfo(inflater,
                trip.st1Name,
                (trip.localDeparture ?: trip.timeFrom).parseDate(format = "yyyy-MM-dd HH:mm:ss").format("HH:mm'\n'dd.MM.yyyy"),
                R.drawable.checked_route_starting_point)

        addStationDivider(inflater)
        addStationInfo(inflater,
                trip.st2Name,
                (trip.localArrival ?: trip.timeTo).parseDate(format = "yyyy-MM-dd HH:mm:ss").format("HH:mm'\n'dd.MM.yyyy"),
                R.drawable.checked_route_ending_point)
    }

    /**
     * Adds two views per ticket: a passenger card with name, document and optional ЭТТ line,
     * followed by a ticket card with tariff, costs and seat details.
     */
    private fun addTicketView(inflater: LayoutInflater, passs: OrderPassengerModel, ticket: TripTicketModel) {
        // Looks the trip up again by the ticket's tripId; first throws if the order has no such
        // trip.
        val trip = presenter.order!!.trips!!.first { it.id == ticket.tripId }
        val viewPeaaanger = inflater.inflate(R.layout.item_ticket_detail, null, false)
        viewPeaaanger.apply {
            findViewById<TextView>(R.id.labelName).text = "${passs.lastname} ${passs.firstname} ${passs.middlename}"
            findViewById<TextView>(R.id.labelDocNumber).text = "${Documents.getDocumentFromName(passs.documentTypeText).nameRU}: ${passs.documentNum}"
            findViewById<TextView>(R.id.docLabel).text = "Детали маршрута"

            // The ЭТТ line appears only when the ticket has a non-blank value. Visibility is set
            // in both branches, so the layout's default does not matter.
            if (ticket.ett.isNullOrBlank()){
                findViewById<TextView>(R.id.ettTextView).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.ettTextView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.ettTextView).text = "ЭТТ - ${ticket.ett}"
            }
        }
        findViewById<LinearLayout>(R.id.listPassengerLayout).addView(viewPeaaanger)

        val inflateTicket = inflater.inflate(R.layout.item_trip_ticket, null, false)

        inflateTicket.apply {
            findViewById<TextView>(R.id.labelName).text = "${TRANSPORT_TYPE.values().first { it.type == trip.transportType }.strName}${if (trip.transportNum.isNullOrEmpty()) "" else " №${trip.transportNum}"}"
            findViewById<ImageView>(R.id.imgTransportType)
                    .setImageResource(TRANSPORT_TYPE.values().first { it.type == trip.transportType }.icon)

            findViewById<TextView>(R.id.labelLgota).text = ticket.tariffName ?: "N/A"
            findViewById<TextView>(R.id.labelTariff).text = ticket.cost.formatCost()
            findViewById<TextView>(R.id.labelComissionCost).text = ticket.commission.formatCost()
            // The total is tariff plus commission. For example, a cost of 1000.0 and a commission
            // of 50.0 show 1050.0.
            findViewById<TextView>(R.id.labelCost).text = (ticket.cost + ticket.commission).formatCost()
            findViewById<LinearLayout>(R.id.tariffLay).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.comissionLay).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.TotalCostLay).visibility = View.VISIBLE

            // Car and seat rows apply only to RZD and PRIG_COMF trips. For every other type the
            // whole place block is hidden.
            if (trip.transportType != TRANSPORT_TYPE.RZD.type && trip.transportType != TRANSPORT_TYPE.PRIG_COMF.type) {
                findViewById<LinearLayout>(R.id.placeLayout).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.placeLayout).visibility = View.VISIBLE

                // Every seat-detail row below follows one rule: it is shown only when its value is
                // non-blank and the ticket is not of type babyWithoutPlace.
                if (!ticket.carrier.isNullOrBlank() && ticket.ticketTypeText != TicketType.babyWithoutPlace.type) {
                    findViewById<LinearLayout>(R.id.carrier).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.labelCarrierName).text = ticket.carrier
                } else
                    findViewById<LinearLayout>(R.id.carrier).visibility = View.GONE

                if (!ticket.serviceClass.isNullOrBlank() && ticket.ticketTypeText != TicketType.babyWithoutPlace.type) {
                    findViewById<LinearLayout>(R.id.carType).visibility = View.VISIBLE
                    // When carriageType names a CarType constant, its type text is shown before
                    // the service class, as "type | class". Otherwise only the service class is
                    // shown.
                    if (CarType.values().map { it.name }.contains(ticket.carriageType ?: ""))
                        findViewById<TextView>(R.id.labelCarType).text = "${CarType.safeValueOf(ticket.carriageType!!)?.type} | ${ticket.serviceClass}"
                    else
                        findViewById<TextView>(R.id.labelCarType).text = ticket.serviceClass
                } else
                    findViewById<LinearLayout>(R.id.carType).visibility = View.GONE

                if (!ticket.carriageNum.isNullOrBlank() && ticket.ticketTypeText != TicketType.babyWithoutPlace.type) {
                    findViewById<LinearLayout>(R.id.carNumber).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.labelCarNumber).text = ticket.carriageNum
                } else
                    findViewById<LinearLayout>(R.id.carNumber).visibility = View.GONE

                // The gender row also stays hidden when the value maps to GenderType.NoValue. A
                // value that matches no GenderType name makes first throw.
                if (!ticket.cabinGenderKind.isNullOrBlank()
                        && GenderType.values().first { it.name == (ticket.cabinGenderKind) ?: "" } != GenderType.NoValue
                        && ticket.ticketTypeText != TicketType.babyWithoutPlace.type) {
                    findViewById<LinearLayout>(R.id.carGender).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.labelCarGender).text = GenderType.values().first { it.name == (ticket.cabinGenderKind ?: "") }.type
                } else
                    findViewById<LinearLayout>(R.id.carGender).visibility = View.GONE

                if (!ticket.placeType.isNullOrBlank() && ticket.ticketTypeText != TicketType.babyWithoutPlace.type) {
                    findViewById<LinearLayout>(R.id.placeType).visibility = View.VISIBLE
                    // placeType must match a PlaceType name exactly, or first throws.
                    findViewById<TextView>(R.id.labelPlaceType).text = PlaceType.values().first { it.name == ticket.placeType }.type
                } else
                    findViewById<LinearLayout>(R.id.placeType).visibility = View.GONE

                if (!ticket.placeNum.isNullOrBlank() && ticket.ticketTypeText != TicketType.babyWithoutPlace.type) {
                    findViewById<LinearLayout>(R.id.placeNum).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.labelPlaceNum).text = ticket.placeNum
                } else
                    findViewById<LinearLayout>(R.id.placeNum).visibility = View.GONE
            }

            // PDF, QR, web and refund actions of the shared ticket layout are hidden, so this
            // screen only displays tickets.
            findViewById<AppCompatButton>(R.id.btnPdfBlank).visibility = View.GONE
            findViewById<AppCompatImageButton>(R.id.btnQRCode).visibility = View.GONE
            findViewById<ImageButton>(R.id.openWebPdfButton).visibility = View.GONE
            findViewById<AppCompatButton>(R.id.btnReturn).visibility = View.GONE
        }

        findViewById<LinearLayout>(R.id.listPassengerLayout).addView(inflateTicket)

    }

    /**
     * Shows one station row with its name and preformatted time. The icon argument is not applied
     * to the row.
     */
    private fun addStationInfo(inflater: LayoutInflater, name: String?, time: String?, icon: Int){
        val layoutRouteStation = inflater.inflate(R.layout.route_info_station, null, false) as RelativeLayout
        layoutRouteStation.findViewById<TextView>(R.id.labelSt).text = name
        layoutRouteStation.findViewById<TextView>(R.id.labelTime).text = time
        findViewById<LinearLayout>(R.id.listPassengerLayout).addView(layoutRouteStation)
    }

    /**
     * The divider goes between the departure and arrival rows that addTripInfo adds.
     */
    private fun addStationDivider(inflater: LayoutInflater){
        val layoutRouteMiddle = inflater.inflate(R.layout.route_info_station_middle_divider, null, false)
        findViewById<LinearLayout>(R.id.listPassengerLayout).addView(layoutRouteMiddle)
    }

    /**
     * Adds a fixed spacer between the trip header and its stations.
     */
    private fun addSpace(inflater: LayoutInflater){
        findViewById<LinearLayout>(R.id.listPassengerLayout).addView(inflater.inflate(R.layout.space20, null, false))
    }

    /**
     * The cast is unchecked; it hands the concrete presenter to BaseActivity under the generic
     * BasicView type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BasicPresenter<BasicView> {
        return presenter as BasicPresenter<BasicView>
    }

    /**
     * Presenter callback after loadOrder has filled presenter.order; only then can setupView
     * dereference it.
     */
    override fun onLoadOrder() {
        setupView()
    }

    /**
     * Returns RESULT_OK under CODE_RETURN, so the caller can tell a completed refund apart.
     */
    override fun onSuccessReturnTicket() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * A failed refund also closes the screen, reporting RESULT_CANCELED.
     */
    override fun onFailReturnTicket() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Shows the layLoading overlay while the presenter works; hideProgress hides it again.
     */
    override fun showProgress() {
        findViewById<View>(R.id.layLoading).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<View>(R.id.layLoading).visibility = View.GONE
    }
}
