/*
 * Shows the air-ticket services chosen for return and lets the user confirm or cancel an automatic
 * return through AutoReturnServiceAviaPresenter. Callers start it with newInstance, passing an
 * order id, the service ids and a comment. onCreate reads these extras and asks the presenter to
 * load the order. The presenter's onLoadOrder callback then prepares the return, and onAutoReturn
 * lists the services that have a matching blank and wires the confirm button. Only
 * onAutoReturnComplete sets RESULT_OK. Cancel and failure just finish, and Back or Up go through
 * the presenter's cancel instead of closing the screen directly.
 */
package ru.ixmedor.presentation.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_auto_return_avia.*

import ru.ixmedor.R
import ru.ixmedor.data.model.ServiceAviaModel
import ru.ixmedor.data.model.TripModel
import ru.ixmedor.data.repository.api.model.ReturnOrderApiModel
import ru.ixmedor.data.repository.api.model.TRANSPORT_TYPE
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.AutoReturnServiceAviaPresenter
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView

import unnamed.format
import unnamed.formatCost
import unnamed.parseDate

class AutoReturnServiceAviaActivity: BaseActivity(), AutoReturnServiceAviaPresenter.AutoReturnServiceAviaPresenterView {

    /**
     * Unchecked cast of the typed presenter to the generic base type that BaseActivity works with.
     */
    override fun getPresenter(): BasicPresenter<BasicView> {return presenter as BasicPresenter<BasicView>}
    override fun showProgress() { layLoading.visibility = View.VISIBLE }
    override fun hideProgress() { layLoading.visibility = View.GONE }

    /**
     * These three lateinit fields are set in onCreate, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: AutoReturnServiceAviaPresenter
    lateinit var serviceAviaIds: ArrayList<Long>
    lateinit var comment: String
    companion object {
        /**
         * Starts the screen for a result with CODE_AUTO_RETURN_SERVICE_AVIA. The ArrayList is
         * stored as a Serializable extra and is cast back in onCreate.
         */
        fun newInstance(context: AppCompatActivity, orderId : Long, serviceAviaIds : ArrayList<Long>, comment: String) {
            val intent = Intent(context, AutoReturnServiceAviaActivity::class.java)
            with(intent) {
                putExtra(KEY_ORDER_ID, orderId)
                putExtra(KEY_SERVICE_AVIA_IDS, serviceAviaIds)
                putExtra(KEY_COMMENT, comment)
            }
            context.startActivityForResult(intent, CODE_AUTO_RETURN_SERVICE_AVIA)
        }
        const val KEY_SERVICE_AVIA_IDS = "service_avia_ids"
        const val KEY_COMMENT = "comment"
        const val CODE_AUTO_RETURN_SERVICE_AVIA = 484
        const val KEY_ORDER_ID = "order_id"
    }



    /**
     * Routes the Up arrow through onBackPressed, so it also triggers the presenter's cancel.
     */
    override fun onSupportNavigateUp():Boolean{
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    // Leaving without confirming cancels the return prepared for this screen.
    override fun onBackPressed() {
        // super is not called, so the activity stays open until the presenter answers through
        // onAutoReturnCancel.
        presenter.additionalServiceAutoReturnCancel(serviceAviaIds, comment)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        title = "Возврат авиабилетов"

        setContentView(R.layout.activity_auto_return_avia)

        presenter = AutoReturnServiceAviaPresenter(this)

        // Every extra is required: a missing bundle, id list or comment throws at the !! operator.
        serviceAviaIds = intent.extras!![KEY_SERVICE_AVIA_IDS]!! as ArrayList<Long>
        comment = intent.extras!!.getString(KEY_COMMENT)!!

        // getLong returns 0 if the order id extra is absent.
        presenter.loadOrder(intent.extras!!.getLong(KEY_ORDER_ID))
    }



    /**
     * The return is prepared only after the order is loaded, because onAutoReturn reads
     * presenter.order.servicesAvia.
     */
    override fun onLoadOrder() {
        presenter.additionalServiceAutoReturn(
            serviceAviaIds, comment
        )
    }

    override fun onAutoReturn(blanks: ArrayList<ReturnOrderApiModel>) {
        // Each call replaces the previous click listener, so confirm always uses the current ids
        // and comment.
        btnConfirm.setOnClickListener {
            presenter.additionalServiceAutoReturnComplete(
                serviceAviaIds, comment
            )
        }

        val inflater = LayoutInflater.from(applicationContext)
        // The list is cleared first, so a repeated onAutoReturn does not duplicate rows.
        layScroll.removeAllViews()
        //Add service avia
        for (id in serviceAviaIds){
            // first throws NoSuchElementException if an id is not in the order. A blank matches
            // when its ticketCode equals orderItemId as text, e.g. orderItemId 5012 matches
            // ticketCode "5012". Services with no match get no row, and only the first matching
            // blank is shown.
            presenter.order.servicesAvia!!.first { avia -> avia.id == id }.let { avia ->
                blanks.find { blank -> blank.ticketCode == avia.orderItemId!!.toString() }.let { blank ->
                    if (blank != null) addServiceAvia(inflater, avia, arrayListOf(blank))
                }
            }
        }

        // No rows means no requested service had a blank, so the screen shows a message and closes
        // without setting a result.
        if (layScroll.childCount == 0) {
            showMessage("Нет позиций доступных к возврату")
            finish()
        }
    }

    override fun onAutoReturnComplete() {
        setResult(RESULT_OK)
        finish()
    }

    override fun onAutoReturnCancel() {
        finish()
    }

    override fun onFailAutoReturn() {
        finish()
    }



    /**
     * Builds one route block: a transport header, then departure and arrival stations separated by
     * a divider and spacers. first throws if transportType has no TRANSPORT_TYPE entry. Station
     * times prefer local departure or arrival, are parsed as "yyyy-MM-dd HH:mm:ss", and are shown
     * as the time above the date.
     */
    private fun addTrip(inflater: LayoutInflater, trip: TripModel){
        val orderTripLay = inflater.inflate(R.layout.route_info_transport, null, false) as LinearLayout

        orderTripLay
            .findViewById<TextView>(R.id.labelName)
            .text = enumValues<TRANSPORT_TYPE>().first { type -> type.type == trip.transportType }.strName

        orderTripLay
            .findViewById<ImageView>(R.id.imgTransportType)
            .setImageResource(
                enumValues<TRANSPORT_TYPE>().first {
                        type -> type.type == trip.transportType
                }.icon
            )

        orderTripLay
            .findViewById<TextView>(R.id.labelLocalTime)
            .visibility = if(trip.localDeparture.isNullOrEmpty()) View.GONE else View.VISIBLE

        orderTripLay
            .findViewById<TextView>(R.id.labelTimeFrom)
            .text = trip.dateFrom.format("dd.MM.yyyy | HH:mm")
        orderTripLay
            .findViewById<TextView>(R.id.labelTimeTo)
            .text = trip.dateTo.format("dd.MM.yyyy | HH:mm")

        orderTripLay
            .findViewById<TextView>(R.id.labelNumber)
            .text = "№" + trip.transportNum
        // Hides the number label when transportNum is blank, so the prefix never appears alone.
        orderTripLay
            .findViewById<TextView>(R.id.labelNumber)
            .visibility = if(trip.transportNum.isNullOrBlank()) View.GONE else View.VISIBLE

        //Показываем что маршрут является туда обратным
        if (layScroll.childCount == 0)
            // The round-trip label can appear only on the first block, while the container is
            // still empty.
            orderTripLay.findViewById<TextView>(R.id.isRoundLabel).visibility =
                if (presenter.order.isRound == 1) View.VISIBLE else View.GONE

        orderTripLay.tag = trip.id
        layScroll.addView(orderTripLay)
        addSpace(inflater)
        //Add time
        addStationInfo(inflater, trip.st1Name, "${(trip.localDeparture ?: trip.timeFrom).parseDate("yyyy-MM-dd HH:mm:ss").format("HH:mm'\n'dd.MM.yyyy")}", R.drawable.checked_route_starting_point)
        addStationDivider(inflater)
        addStationInfo(inflater, trip.st2Name, "${(trip.localArrival ?: trip.timeTo).parseDate("yyyy-MM-dd HH:mm:ss").format("HH:mm'\n'dd.MM.yyyy")}", R.drawable.checked_route_ending_point)
        addSpace(inflater)
    }

    private fun addStationInfo(inflater: LayoutInflater, name: String, time: String, @DrawableRes img: Int){
        val stationLayView = inflater.inflate(R.layout.route_info_station, null, false) as RelativeLayout

        stationLayView.findViewById<TextView>(R.id.labelSt).text = name
        stationLayView.findViewById<TextView>(R.id.labelTime).text = time

        layScroll.addView(stationLayView)
    }

    private fun addStationDivider(inflater: LayoutInflater) {
        val stationLayView = inflater.inflate(R.layout.route_info_station_middle_divider, null, false)
        layScroll.addView(stationLayView)
    }

    private fun addSpace(inflater: LayoutInflater){
        val spaceLayout = inflater.inflate(R.layout.space20, null, false)
        layScroll.addView(spaceLayout)
    }

    /**
     * The amount is the sum of all the given blanks. onAutoReturn always passes exactly one. The
     * checkbox is checked and disabled, so every listed service is part of the return and cannot
     * be deselected.
     */
    private fun addServiceAvia(inflater: LayoutInflater, service: ServiceAviaModel, blanks: ArrayList<ReturnOrderApiModel>): LinearLayout {
        var orderTicketLay = inflater.inflate(R.layout.item_avia_check_ticket, null, false) as LinearLayout

        orderTicketLay.findViewById<TextView>(R.id.labelTitle).text = service.name.toString()
        orderTicketLay.findViewById<TextView>(R.id.labelAmount).text = (blanks.map { it.amount }.sum()).formatCost()

        orderTicketLay.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        orderTicketLay.findViewById<CheckBox>(R.id.checkBox).isEnabled = false

        layScroll.addView(orderTicketLay)

        return orderTicketLay
    }
}
