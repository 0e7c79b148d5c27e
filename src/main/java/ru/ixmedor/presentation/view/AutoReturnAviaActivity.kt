/*
 * Runs the screen that confirms an automatic air-ticket return. It reads an order id and a list of
 * return segments from its launch intent and asks the presenter to load the order. It then asks
 * for the refund amounts and draws route and passenger rows for them. The presenter answers
 * through the view callbacks in this order: onLoadOrder, then onGetReturnAmount or
 * onFailReturnAmount, and after confirmation onSuccessReturn. Every drawing helper appends to the
 * same layScroll container, so rows appear in the order the helpers are called.
 */
package ru.ixmedor.presentation.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import ru.ixmedor.R
import ru.ixmedor.data.model.OrderPassengerModel
import ru.ixmedor.data.model.TripAviaModel
import ru.ixmedor.data.model.TripModel
import ru.ixmedor.data.model.TripTicketAviaModel
import ru.ixmedor.data.repository.api.model.AviaReturnSegment
import ru.ixmedor.data.repository.api.model.ReturnOrderApiModel
import ru.ixmedor.data.repository.api.model.TRANSPORT_TYPE
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.AutoReturnAviaPresenter
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView

import unnamed.format
import unnamed.formatCost
import unnamed.parseDate
import unnamed.toArrayList

/**
 * Acts only as the presenter's view: it renders what the presenter loaded and passes the confirm
 * tap back to it.
 */
class AutoReturnAviaActivity : BaseActivity(), AutoReturnAviaPresenter.AutoReturnAviaPresenterView {

    // region Values
    private lateinit var presenter: AutoReturnAviaPresenter
// endregion

    // region Model
    lateinit var segments: ArrayList<AviaReturnSegment>
// endregion

    // region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        title = "Возврат авиабилетов"

        // The layout is set before loadOrder is called, because every callback looks up its views
        // in it.
        setContentView(R.layout.activity_auto_return_avia)

        presenter = AutoReturnAviaPresenter(this)
        // Both extras are force-unwrapped, so starting this screen with a missing bundle or
        // segment list throws here.
        segments = intent.extras!!.getParcelableArrayList(KEY_SEGMENTS)!!

        // getLong falls back to 0 when the key is absent.
        presenter.loadOrder(intent.extras!!.getLong(KEY_ORDER_ID))
    }

    // endregion

    // region Listeners
    override fun onLoadOrder() {
        // Amounts are requested only after the order exists, because onGetReturnAmount resolves
        // segment ids against presenter.order.
        presenter.aviaAutoReturnAmount(segments)
    }

    override fun onSuccessReturn() {
        // The caller receives RESULT_OK with request code CODE_AUTO_RETURN_AVIA. The failure path
        // finishes without setting a result, so the caller gets RESULT_CANCELED instead.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onFailReturnAmount() {
        finish()
    }

    override fun onGetReturnAmount(blanks: ArrayList<ReturnOrderApiModel>) {
        // Confirmation is wired only once amounts have arrived, so tapping earlier does nothing.
        findViewById<AppCompatButton>(R.id.btnConfirm).setOnClickListener {
            presenter.aviaAutoReturn(segments)
        }

        val inflater = LayoutInflater.from(applicationContext)

        // Clearing first makes a repeated amount callback redraw the list rather than append
        // duplicates.
        findViewById<LinearLayout>(R.id.layScroll).removeAllViews()

        // Each segment draws its trips before its tickets. Every lookup uses first, which throws
        // if an id is missing from the order, and each !! throws if the order list is null.
        segments.forEach { segment ->
            segment.tripIds.forEach { tripId ->
                addTrip(
                    inflater = inflater,
                    trip = presenter.order.trips!!.first { trip: TripModel -> trip.id == tripId }
                )
            }
            segment.tripTicketAviaIds.forEach { tripTicketAviaId ->
                val tripTicketAvia =
                    presenter.order.tripTicketsAvia!!.first { ticketAvia: TripTicketAviaModel -> ticketAvia.id == tripTicketAviaId }
                // The passenger is reached through the flight record that points at this ticket,
                // not through the ticket itself.
                val tripAvia =
                    presenter.order.tripsAvia!!.first { avia: TripAviaModel -> avia.idTripTicketAvia == tripTicketAviaId }
                addTripTicketAvia(
                    inflater = inflater,
                    tripTicketAviaModel = tripTicketAvia,
                    passenger = presenter.order.passengers!!.first { passenger: OrderPassengerModel ->
                        passenger.id == tripAvia.idPassenger
                    },
                    // only successfully returned blanks belonging to this ticket
                    blanks = blanks.filter { blank ->
                        blank.success == true && blank.ticketCode == tripTicketAvia.ticketCode.toString() && tripTicketAvia.getBlankIdsList().contains(
                            blank.blankId
                        )
                    }.toArrayList()
                )
            }
        }

        // An empty container means the segments held no trip or ticket ids, so the screen explains
        // this and closes.
        if (findViewById<LinearLayout>(R.id.layScroll).childCount == 0) {
            showMessage("Нет позиций доступных к возврату")
            finish()
        }
    }

    // endregion

    // region Utility
    private fun addTrip(
        inflater: LayoutInflater,
        trip: TripModel
    ) {
        val layRoute = inflater.inflate(R.layout.route_info_transport, null, false) as LinearLayout

        val tvTransportType = layRoute.findViewById<TextView>(R.id.labelName)
        // Both the label and the icon come from the TRANSPORT_TYPE entry whose type equals the
        // trip's type. An unmatched type throws NoSuchElementException.
        tvTransportType.text = TRANSPORT_TYPE.values().first { item: TRANSPORT_TYPE -> item.type == trip.transportType }.strName

        val ivTransportType = layRoute.findViewById<ImageView>(R.id.imgTransportType)
        ivTransportType.setImageResource(TRANSPORT_TYPE.values().first { item: TRANSPORT_TYPE -> item.type == trip.transportType }.icon)

        // The local-time marker is shown only when a local departure time exists.
        layRoute.findViewById<TextView>(R.id.labelLocalTime).visibility =
            if (trip.localDeparture.isNullOrEmpty()) View.GONE else View.VISIBLE
        layRoute.findViewById<TextView>(R.id.labelTimeFrom).text = trip.dateFrom.format("dd.MM.yyyy | HH:mm")
        layRoute.findViewById<TextView>(R.id.labelTimeTo).text = trip.dateTo.format("dd.MM.yyyy | HH:mm")

        layRoute.findViewById<TextView>(R.id.labelNumber).text = "№${trip.transportNum}"
        layRoute.findViewById<TextView>(R.id.labelNumber).visibility =
            if (trip.transportNum.isNullOrBlank()) View.GONE else View.VISIBLE

        // the round-trip label is shown only on the first route
        if (findViewById<LinearLayout>(R.id.layScroll).childCount == 0) {
            // The check runs before this route is added, so a zero count means it is the first
            // route. Later routes keep the layout's default visibility for this label.
            layRoute.findViewById<TextView>(R.id.isRoundLabel).visibility =
                if (presenter.order.isRound == 1) View.VISIBLE else View.GONE
        }

        // The trip id is kept as the view tag so the row can be matched back to its trip.
        layRoute.tag = trip.id
        findViewById<LinearLayout>(R.id.layScroll).addView(layRoute)

        addSpace(inflater)

        // Local departure time is preferred over timeFrom. A "yyyy-MM-dd HH:mm:ss" value is
        // redrawn as the time, a line break, then day.month.year.
        addStationInfo(
            inflater = inflater,
            station = trip.st1Name,
            dateTime = (trip.localDeparture ?: trip.timeFrom).parseDate("yyyy-MM-dd HH:mm:ss").format("HH:mm'\n'dd.MM.yyyy"),
            iconRes = R.drawable.checked_route_starting_point
        )

        addStationDivider(inflater)

        addStationInfo(
            inflater = inflater,
            station = trip.st2Name,
            dateTime = (trip.localArrival ?: trip.timeTo).parseDate("yyyy-MM-dd HH:mm:ss").format("HH:mm'\n'dd.MM.yyyy"),
            iconRes = R.drawable.checked_route_ending_point
        )

        addSpace(inflater)
    }

    /**
     * Adds one station row with its name and prepared time text below the rows already in the
     * container.
     */
    private fun addStationInfo(
        inflater: LayoutInflater,
        station: String?,
        dateTime: String,
        iconRes: Int
    ) {
        val layRoute = inflater.inflate(R.layout.route_info_station, null, false) as RelativeLayout

        layRoute.findViewById<TextView>(R.id.labelSt).text = station
        layRoute.findViewById<TextView>(R.id.labelTime).text = dateTime

        findViewById<LinearLayout>(R.id.layScroll).addView(layRoute)

    }

    private fun addStationDivider(
        inflater: LayoutInflater
    ) {
        // Inflating with a null parent and false means the view's layout params come only from
        // addView's defaults.
        val view = inflater.inflate(R.layout.route_info_station_middle_divider, null, false)
        findViewById<LinearLayout>(R.id.layScroll).addView(view)
    }

    private fun addSpace(
        inflater: LayoutInflater
    ) {
        val view = inflater.inflate(R.layout.space20, null, false)
        findViewById<LinearLayout>(R.id.layScroll).addView(view)
    }

    /**
     * Builds one passenger row per ticket. The amount is the sum of the blanks passed in, so
     * blanks of 1500.0 and 700.0 show 2200.0 through formatCost, and an empty list shows the
     * formatted zero.
     */
    private fun addTripTicketAvia(
        inflater: LayoutInflater,
        tripTicketAviaModel: TripTicketAviaModel,
        passenger: OrderPassengerModel,
        blanks: ArrayList<ReturnOrderApiModel>
    ): LinearLayout {
        val layout = inflater.inflate(R.layout.item_avia_check_ticket, null, false) as LinearLayout
        // The ticket model is stored as the tag, so the row can be tied back to the ticket it
        // shows.
        layout.tag = tripTicketAviaModel

        layout.findViewById<TextView>(R.id.labelTitle).text = "${passenger.lastname} ${passenger.firstname} ${passenger.middlename}"
        layout.findViewById<TextView>(R.id.labelAmount).text =
            blanks.map { it.amount }.sum().formatCost()
        // The checkbox is checked and disabled, so every listed ticket is returned and none can be
        // deselected here.
        layout.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        layout.findViewById<CheckBox>(R.id.checkBox).isEnabled = false

        findViewById<LinearLayout>(R.id.layScroll).addView(layout)

        return layout
    }
// endregion

    // region Layout
    override fun showProgress() {
        // Progress is shown by toggling the layLoading overlay rather than by a dialog.
        findViewById<View>(R.id.layLoading).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<View>(R.id.layLoading).visibility = View.GONE
    }
    // endregion

    // region Presenter
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BasicPresenter<BasicView> = presenter as BasicPresenter<BasicView>

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation behaves exactly like the back button before the default handling runs.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

// endregion

    // region Companion
    companion object {

        /**
         * This request code lets the launching activity recognise this screen's result in
         * onActivityResult.
         */
        const val CODE_AUTO_RETURN_AVIA = 431

        const val KEY_ORDER_ID = "order_id"
        const val KEY_SEGMENTS = "segments"

        /**
         * Starts the screen for a result instead of returning an intent. The segments are stored
         * as a parcelable list, which getParcelableArrayList in onCreate reads back.
         */
        fun newInstance(
            context: AppCompatActivity,
            orderId: Long,
            segments: ArrayList<AviaReturnSegment>
        ) {
            val intent = Intent(context, AutoReturnAviaActivity::class.java)

            intent.putExtra(KEY_ORDER_ID, orderId)
            intent.putExtra(KEY_SEGMENTS, segments)

            context.startActivityForResult(intent, CODE_AUTO_RETURN_AVIA)
        }
    }
    // endregion
}
