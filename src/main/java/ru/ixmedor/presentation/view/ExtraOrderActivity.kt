/*
 * Shows one extra-payment request on an order and lets the user pay it. onCreate asks the
 * presenter to load the order named in the intent, and the presenter's onLoadOrder callback
 * rebuilds the screen from presenter.order. The request's items are resolved to avia tickets, then
 * to their trip links, then to distinct trips, and each trip gets a route block followed by
 * passenger and tariff rows. Every row builder appends to layScroll, so the order of calls sets
 * the order on screen. Payment goes from getExtraOrderPayUrl to onGetPayUrl, then to the web
 * payment screen, then to onActivityResult and checkExtraOrder; onPaySuccess returns RESULT_OK to
 * the caller.
 */
package ru.ixmedor.presentation.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import java.util.ArrayList

import unnamed.format
import unnamed.formatCost
import unnamed.parseDate

import ru.ixmedor.Documents
import ru.ixmedor.R
import ru.ixmedor.data.model.OrderPassengerModel
import ru.ixmedor.data.model.ServiceAviaModel
import ru.ixmedor.data.model.TripAviaModel
import ru.ixmedor.data.model.TripModel
import ru.ixmedor.data.model.TripTicketAviaModel
import ru.ixmedor.data.repository.api.model.TRANSPORT_TYPE
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.ExtraOrderPresenter

class ExtraOrderActivity : BaseActivity(), ExtraOrderPresenter.ExtraOrderPresenterView {
    /**
     * The activity-context inflater used by addStationDivider, addSpace, addTripTicketAvia and
     * addServiceAvia; it is set in onCreate before any of them can run.
     */
    lateinit var inflater: LayoutInflater
    lateinit var presenter: ExtraOrderPresenter

    companion object {
        const val KEY_EXTRA_ORDER_ID = "extra_order_id"
        const val KEY_ORDER_ID = "order_id"
        const val CODE_EXTRA_ORDER = 590
        /**
         * Starts the screen for a result under CODE_EXTRA_ORDER, so the caller learns of a
         * completed payment in its own onActivityResult. Both ids are read back from the extras
         * with !!, so the intent must carry them.
         */
        fun newInstance(context: AppCompatActivity, orderId: Long, extraOrderId: Long) {
            val intent = Intent(context, ExtraOrderActivity::class.java).apply {
                putExtra(KEY_ORDER_ID, orderId)
                putExtra(KEY_EXTRA_ORDER_ID, extraOrderId)
            }
            context.startActivityForResult(intent, CODE_EXTRA_ORDER)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies before any view is inflated.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_extra_order)
        inflater = LayoutInflater.from(this)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle("Запрос на доплату")
        presenter = ExtraOrderPresenter(this)
        // The view is not built here; it is built only once the presenter calls onLoadOrder, when
        // presenter.order holds the loaded order.
        presenter.loadOrder(intent.extras!!.getLong(KEY_ORDER_ID))
    }

    override fun onSupportNavigateUp(): Boolean {
        // Both onBackPressed and the superclass handler run, so the up arrow behaves like the back
        // button.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onLoadOrder() {
        val extraOrderId = intent.extras!!.getLong(KEY_EXTRA_ORDER_ID)
        setupView(extraOrderId)
    }

    override fun onGetPayUrl(url: String) {
        WebPaymentActivity.newInstance(this, url)
    }

    override fun onPaySuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun setupView(extraOrderId: Long) {
        // This local inflater, based on the application context, shadows the field and is the one
        // passed to addTrip and addPassenger.
        val inflater = LayoutInflater.from(applicationContext)

        // Clearing first keeps a repeated onLoadOrder from stacking a second copy of the rows.
        findViewById<LinearLayout>(R.id.layScroll).removeAllViews()

        // first throws if no extra order in the loaded order has this id.
        val selectedExtraOrder = presenter.order.extraOrders!!.first { it.id == extraOrderId }

        // This is null when the order has no extraOrderItems; the avia chain below then stays
        // null.
        val extraOrderItems = presenter.order.extraOrderItems?.filter { it.extraOrderId == extraOrderId }
        // Only items with entityType "trip_ticket_avia" are kept, and each is mapped through
        // entityId to its ticket; first throws if a ticket is missing.
        val tripsTicketsAvia =
            extraOrderItems?.filter { it.entityType == "trip_ticket_avia" }?.map {
                presenter.order.tripTicketsAvia!!.first { item -> item.id == it.entityId }
            }

        // маршруты{рейсы}
        val tripsAviaSel = ArrayList<TripAviaModel>()
        // A ticket can have several trip links, one per leg, and all of them are collected.
        tripsTicketsAvia?.forEach { ticket ->
            presenter.order.tripsAvia?.filter { it.idTripTicketAvia == ticket.id }
                ?.let { it1 -> tripsAviaSel.addAll(it1) }
        }
        // трансферы
        val transfersSel: ArrayList<TripModel> = ArrayList<TripModel>()
        // Trips are deduplicated by id in first-seen order; links with idTrip 5, 5, 7 give the
        // trips [5, 7].
        tripsAviaSel.forEach { it ->
            if (transfersSel.none { item -> item.id == it.idTrip })
                transfersSel.add(
                    presenter.order.trips?.first { it1 -> it1.id == it.idTrip }!!)
        }

        // создаем маршруты
        transfersSel.forEach { trip ->
            addTrip(inflater, trip)
            var tripAviaSel = tripsAviaSel.filter { it.idTrip == trip.id }
            var tripIdsSel = tripAviaSel.map { it.idTrip }
            var ticketsAviaSel = tripAviaSel.map { it.idTripTicketAvia }
            // These are the full ticket models for the links of this trip, searched later per
            // passenger.
            var ticketsAviaMod = tripsTicketsAvia!!.filter { it1 -> ticketsAviaSel.contains(it1.id) }
            var passengersSel = tripAviaSel.map { it.idPassenger }
            var passengersModel = presenter.order.passengers!!.filter { it1 -> passengersSel.contains(it1.id) }

            // This is the whole itinerary of this trip's first ticket: every trip linked to that
            // ticket, sorted by num.
            var tripsTransferSel = presenter.order.tripsAvia!!.filter { it1 -> it1.idTripTicketAvia == ticketsAviaSel.first() }
                .map { item -> presenter.order.trips!!.first { it1 -> it1.id == item.idTrip } }.sortedBy { it.num }
            // Passenger and tariff rows are added only under the trip whose transportId matches
            // the last leg of the itinerary. For example, with legs num 1 (transport A) and num 2
            // (transport B), trip A shows only its route and trip B also lists the passengers.
            if (tripsTransferSel.last().transportId == trip.transportId)
                passengersModel.forEach { it ->
                    addPassenger(inflater, trip, it)
                    // The first link for this passenger on this trip picks the ticket shown.
                    var ticketAviaSel = tripAviaSel.first { item -> item.idPassenger == it.id }
                    var ticketAviaMod =
                        ticketsAviaMod.first { item -> item.id == ticketAviaSel.idTripTicketAvia }
                    addTripTicketAvia(ticketAviaMod, tripsTransferSel)
                }
        }


        // A request with status "success" is shown as awaiting confirmation, and the button is
        // disabled.
        if (selectedExtraOrder.status == "success") {
            findViewById<AppCompatButton>(R.id.btnPay).text = "Ожидает подтверждения"
            findViewById<AppCompatButton>(R.id.btnPay).isEnabled = false
        } else {
            // Рассчитать стоимость
            val cost = extraOrderItems!!.sumOf { it.amount }
            findViewById<AppCompatButton>(R.id.btnPay).text = "Оплатить - " + cost.formatCost()
            findViewById<AppCompatButton>(R.id.btnPay).setOnClickListener {
                // The presenter answers through onGetPayUrl.
                presenter.getExtraOrderPayUrl(intent.extras!!.getLong(KEY_EXTRA_ORDER_ID))
            }
        }
    }

    /**
     * Appends a transport header, a space, the departure and arrival stations with a divider, and
     * a closing space.
     */
    private fun addTrip(inflater: LayoutInflater, trip: TripModel) {
        var layTransfer: LinearLayout =
            inflater.inflate(R.layout.route_info_transport, null, false) as LinearLayout

        // first throws if no TRANSPORT_TYPE has this trip's transportType.
        var transport =
            TRANSPORT_TYPE.values().first { it1 -> it1.type == trip.transportType };
        layTransfer.findViewById<TextView>(R.id.labelName).text = transport.strName
        layTransfer.findViewById<ImageView>(R.id.imgTransportType)
            .setImageResource(transport.icon)
        // The local-time label is shown only when a local departure time exists.
        layTransfer.findViewById<TextView>(R.id.labelLocalTime).visibility =
            if (trip.localDeparture.isNullOrEmpty()) View.GONE else View.VISIBLE
        layTransfer.findViewById<TextView>(R.id.labelTimeFrom).text =
            trip.dateFrom.format("dd.MM.yyyy | HH:mm")
        layTransfer.findViewById<TextView>(R.id.labelTimeTo).text =
            trip.dateTo.format("dd.MM.yyyy | HH:mm")
        layTransfer.findViewById<TextView>(R.id.labelNumber).text = "№" + trip.transportNum
        // The number is still set as "№" plus the value, but the label is hidden when transportNum
        // is null or blank.
        layTransfer.findViewById<TextView>(R.id.labelNumber).visibility =
            if (trip.transportNum.isNullOrBlank()) View.GONE else View.VISIBLE

        // не забываем поставить отметку, что это туда-обратно
        if (findViewById<LinearLayout>(R.id.layScroll).childCount == 0) {
            // layScroll is empty only before the first block after the clear in setupView, so the
            // round-trip mark can appear only on the first trip.
            layTransfer.findViewById<TextView>(R.id.isRoundLabel).visibility =
                if (presenter.order.isRound == 1) View.VISIBLE else View.GONE
        }

        findViewById<LinearLayout>(R.id.layScroll).addView(layTransfer)
        addSpace()
        // Local times are preferred over timeFrom/timeTo. Each is parsed as "yyyy-MM-dd HH:mm:ss"
        // and shown with the time above the date.
        addStationInfo(
            inflater,
            trip.st1Name,
            (trip.localDeparture ?: trip.timeFrom).parseDate("yyyy-MM-dd HH:mm:ss").format("HH:mm'\n'dd.MM.yyyy"),
            R.drawable.checked_route_starting_point
        )
        addStationDivider()
        addStationInfo(
            inflater,
            trip.st2Name,
            (trip.localArrival ?: trip.timeTo).parseDate("yyyy-MM-dd HH:mm:ss").format("HH:mm'\n'dd.MM.yyyy"),
            R.drawable.checked_route_ending_point
        )
        addSpace()
    }

    /**
     * Inflates one station row with its name and formatted time and appends it.
     */
    private fun addStationInfo(inflater: LayoutInflater, name: String?, time: String, icon: Int) {
        var layStationInfo: RelativeLayout =
            (inflater.inflate(R.layout.route_info_station, null, false) as RelativeLayout)
        layStationInfo.findViewById<TextView>(R.id.labelSt).text = name
        layStationInfo.findViewById<TextView>(R.id.labelTime).text = time

        findViewById<LinearLayout>(R.id.layScroll).addView(layStationInfo)
    }


    private fun addStationDivider() {
        findViewById<LinearLayout>(R.id.layScroll).addView(
            inflater.inflate(R.layout.route_info_station_middle_divider, null, false),
        )
    }

    private fun addSpace() {
        findViewById<LinearLayout>(R.id.layScroll).addView(
            inflater.inflate(R.layout.space20, null, false),
        )
    }


    /**
     * Appends a passenger card with the full name, the document type's Russian name with its
     * number, and an optional ETT line.
     */
    private fun addPassenger(inflater: LayoutInflater, trip: TripModel, passenger: OrderPassengerModel) {
        var passengerView =
            inflater.inflate(R.layout.item_ticket_detail, null, false)
        passengerView.findViewById<TextView>(R.id.labelName).text =
            passenger.lastname + " " + passenger.firstname + " " + passenger.middlename
        passengerView.findViewById<TextView>(R.id.labelDocNumber).text =
            (Documents.getDocumentFromName(
                passenger.documentTypeText
            ).nameRU + ": " + passenger.documentNum)

        // These are the general trip tickets of this passenger on this trip, separate from the
        // avia tickets.
        var ticket =
            presenter.order.tripTickets?.filter { it.passengerId == passenger.id && it.tripId == trip.id }
        // Comparing with true treats a null ticket list as having no ETT. When several tickets
        // carry an ETT, the first one is shown.
        if (ticket?.any { it.ett.isNotBlank() } == true) {
            passengerView.findViewById<TextView>(R.id.ettTextView).visibility = View.VISIBLE
            passengerView.findViewById<TextView>(R.id.ettTextView).text =
                ("ЭТТ - " + ticket.first { it.ett.isNotBlank() }.ett)
        } else
            passengerView.findViewById<TextView>(R.id.ettTextView).visibility = View.GONE

        findViewById<LinearLayout>(R.id.layScroll).addView(passengerView)
    }

    /**
     * Appends a tariff block for one avia ticket, with the return button and download section
     * hidden.
     */
    private fun addTripTicketAvia(tripTicket: TripTicketAviaModel, trips: List<TripModel>) {

        var ticketTripAviaSel = presenter.order?.tripsAvia?.firstOrNull { it.idTripTicketAvia == tripTicket.id }

        // Добавлям блок с инфо
        var tariffView =
            inflater.inflate(R.layout.item_trip_ticket, null, false) as LinearLayout
        tariffView.findViewById<LinearLayout>(R.id.tariffLay).visibility = View.VISIBLE
        tariffView.findViewById<LinearLayout>(R.id.comissionLay).visibility = View.VISIBLE
        tariffView.findViewById<LinearLayout>(R.id.TotalCostLay).visibility = View.VISIBLE
        tariffView.findViewById<AppCompatButton>(R.id.btnReturn).visibility = View.GONE

        // The ticket id is stored in the view's tag, tying the block to its ticket.
        tariffView.tag = tripTicket.id
        tariffView.findViewById<TextView>(R.id.labelName).text = TRANSPORT_TYPE.AVIA.strName
        tariffView.findViewById<ImageView>(R.id.imgTransportType).setImageResource(TRANSPORT_TYPE.AVIA.icon)
        tariffView.findViewById<TextView>(R.id.labelLgota).text = tripTicket.ticketTypeText
        tariffView.findViewById<TextView>(R.id.labelTariff).text = tripTicket.cost.formatCost()
        tariffView.findViewById<TextView>(R.id.labelComissionCost).text =
            tripTicket.commission.formatCost()
        tariffView.findViewById<TextView>(R.id.labelCost).text =
            (tripTicket.cost + tripTicket.commission).formatCost()
        tariffView.findViewById<LinearLayout>(R.id.downloadLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layScroll).addView(tariffView)
    }


    /**
     * Appends one additional-service row whose price is cost plus commission.
     */
    private fun addServiceAvia(service: ServiceAviaModel) {
        var serviceView = inflater.inflate(
            R.layout.item_additional_service_avia,
            null, false
        ) as LinearLayout
        serviceView.findViewById<TextView>(R.id.labelName).text = service.name
        serviceView.findViewById<TextView>(R.id.labelCost).text = (service.cost + service.commission).formatCost()
        findViewById<LinearLayout>(R.id.layScroll).addView(serviceView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 200 is handled here. A successful result asks the presenter to recheck
        // this extra order by its id.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK)
                presenter.checkExtraOrder(intent.extras!!.getLong(KEY_EXTRA_ORDER_ID))
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BasicPresenter<BasicView> = presenter as BasicPresenter<BasicView>
    /**
     * Presenter messages are shown as a long toast on the application context.
     */
    override fun showMessage(mess: String) {
        Toast.makeText(applicationContext, mess, Toast.LENGTH_LONG)
            .show()
    }

    override fun showProgress() {
        // The layLoading overlay is shown while the presenter works and hidden again by
        // hideProgress.
        findViewById<View>(R.id.layLoading).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<View>(R.id.layLoading).visibility = View.GONE
    }
}
