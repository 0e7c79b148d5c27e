/*
 * Lets the user edit the air-ticket routes of an order and then search for and buy an automatic
 * exchange. onCreate reads the segments and order id from the intent, creates the presenter and
 * asks it to load the order. The presenter answers through onLoadOrder, which adds one editable
 * row per matching trip. Station lookups come back in onGetStations, search results in
 * onGetExchangeVariants and a finished purchase in onExchangeCheckedOut. Each row keeps its state
 * in view tags: the TripModel on the row and the chosen AviaStationApiModel on each station field.
 * getExchangeSegments reads those tags back for both search and checkout.
 */
package ru.ixmedor.presentation.view

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.children

import com.bumptech.glide.Glide
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

import ru.ixmedor.R
import ru.ixmedor.data.model.TripModel
import ru.ixmedor.data.repository.api.model.AutoExchangeVariantApiModel
import ru.ixmedor.data.repository.api.model.AutoExchangeVariantRouteApiModel
import ru.ixmedor.data.repository.api.model.AviaAutoExchangeSegmentApiModel
import ru.ixmedor.data.repository.api.model.AviaReturnSegment
import ru.ixmedor.data.repository.api.model.AviaStationApiModel
import ru.ixmedor.data.repository.api.model.TRANSPORT_TYPE
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.AutoExchangeAviaPresenter
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.view.Extension.AviaStationAdapter

import unnamed.formatCost
import unnamed.format
import unnamed.parseDate
import unnamed.toArrayList

class AutoExchangeAviaActivity : BaseActivity(), AutoExchangeAviaPresenter.AutoExchangeAviaPresenterView {

    /**
     * Called by the presenter after loadOrder from onCreate; setUpRoutes dereferences
     * presenter.order.trips with !!, so the order must be loaded before this runs.
     */
    override fun onLoadOrder() {
        setUpRoutes()

    }

    /**
     * The caller started this screen with startActivityForResult in newInstance, so it receives
     * RESULT_OK under CODE_EXCHANGE_AVIA.
     */
    override fun onExchangeCheckedOut() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Builds one segment per row, in on-screen order, and each segment holds only that row's trip
     * id. Stations come from the field tags, not the text, so typed text that was never picked
     * from the list leaves the previous station in place. The date is the button text in
     * dd.MM.yyyy.
     */
    private fun getExchangeSegments(): ArrayList<AviaAutoExchangeSegmentApiModel>{
        return findViewById<LinearLayout>(R.id.layRoutes).children.toList().map {
            val trips = arrayListOf((it.tag as TripModel).id)
            val fromStation = it.findViewById<AutoCompleteTextView>(R.id.startPointMultiText).tag as AviaStationApiModel
            val toStation = it.findViewById<AutoCompleteTextView>(R.id.endPointMultiText).tag as AviaStationApiModel
            val departureDate = it.findViewById<AppCompatButton>(R.id.btnDateFrom).text.toString()
            AviaAutoExchangeSegmentApiModel(trips, fromStation,toStation,departureDate)
        }.toArrayList()
    }

    /**
     * Holds the text-change subscriptions of every row, so onDestroy can dispose them together.
     */
    private val routeDisposables = CompositeDisposable()
    /**
     * One adapter is shared by every station field and is created in onCreate over allStations.
     */
    private var listStationAdapter: ArrayAdapter<AviaStationApiModel?>? = null
    /**
     * Mutated in place by onGetStations, so the shared adapter sees new suggestions after
     * notifyDataSetChanged.
     */
    private val allStations = ArrayList<AviaStationApiModel>()

    /**
     * Needs segments and presenter from onCreate. Ticket ids are deduplicated, so segments with
     * tickets [5, 7] and [7] give [5, 7]. tripIds may keep duplicates because it is only used for
     * contains.
     */
    private fun setUpRoutes(){

        tripIds = ArrayList()
        tripTicketAviaIds = ArrayList()

        // Must be set before addTrip or addVariant inflate anything.
        inflater = LayoutInflater.from(applicationContext)
        segments.forEach {
            tripIds.addAll(it.tripIds)
            tripTicketAviaIds.addAll(it.tripTicketAviaIds)
        }
        tripTicketAviaIds = tripTicketAviaIds.distinct().toArrayList()

        // Rows follow the order of the order's trips, not the order of the segments.
        presenter.order.trips!!.forEach {
            if(tripIds.contains(it.id)) {
                addTrip(it)
            }
        }

        findViewById<AppCompatButton>(R.id.btnSearch).setOnClickListener {
            presenter.calculateAutoExchange(tripTicketAviaIds, getExchangeSegments(),"Economic")
        }

    }

    /**
     * The starting stations are built from the trip's own codes and names, with an empty third
     * value and false.
     */
    private fun addTrip(trip: TripModel){
        val station1 = AviaStationApiModel(trip.st1,trip.st1Name,"",false)
        val station2 = AviaStationApiModel(trip.st2,trip.st2Name,"",false)

        // The row tag is what getExchangeSegments casts back to TripModel.
        val layTrip = inflater.inflate(R.layout.auto_exchange_avia_route_item, null, false)
        layTrip.tag = trip
        layTrip.findViewById<AutoCompleteTextView>(R.id.startPointMultiText).setText(station1.nameRu)
        layTrip.findViewById<AutoCompleteTextView>(R.id.endPointMultiText).setText(station2.nameRu)
        layTrip.findViewById<AutoCompleteTextView>(R.id.startPointMultiText).tag = station1
        layTrip.findViewById<AutoCompleteTextView>(R.id.endPointMultiText).tag = station2

        layTrip.findViewById<AutoCompleteTextView>(R.id.startPointMultiText).setAdapter(listStationAdapter)
        layTrip.findViewById<AutoCompleteTextView>(R.id.endPointMultiText).setAdapter(listStationAdapter)

        // Asks for suggestions after 500 ms without typing, and only for text longer than one
        // character while this field has focus. This means setText calls made while the field is
        // unfocused do not start a lookup. Results arrive in onGetStations.
        routeDisposables.add(RxTextView.textChanges(layTrip.findViewById(R.id.startPointMultiText))
            .map {
                it.toString() }
            .debounce(500, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .map {
                if(it.length > 1 && layTrip.findViewById<AutoCompleteTextView>(R.id.startPointMultiText).hasFocus()) {
                    presenter.getStations(it)
                }
            }
            .subscribe {
                Log.e("Error", it.toString())
            })


        routeDisposables.add(RxTextView.textChanges(layTrip.findViewById(R.id.endPointMultiText))
            .map {
                it.toString() }
            .debounce(500, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .map {
                if(it.length > 1 && layTrip.findViewById<AutoCompleteTextView>(R.id.endPointMultiText).hasFocus()) {
                    presenter.getStations(it)
                }
            }
            .subscribe {
                Log.e("Error", it.toString())
            })


        // Picking a suggestion replaces both the text and the tag, and the tag is what gets
        // submitted.
        layTrip.findViewById<AutoCompleteTextView>(R.id.startPointMultiText).setOnItemClickListener { adapterView, view, i, l ->
            val item = adapterView.adapter.getItem(i) as AviaStationApiModel
            layTrip.findViewById<AutoCompleteTextView>(R.id.startPointMultiText).setText(item.nameRu)
            layTrip.findViewById<AutoCompleteTextView>(R.id.startPointMultiText).tag = item
        }
        layTrip.findViewById<AutoCompleteTextView>(R.id.endPointMultiText).setOnItemClickListener { adapterView, view, i, l ->
            val item = adapterView.adapter.getItem(i) as AviaStationApiModel
            layTrip.findViewById<AutoCompleteTextView>(R.id.endPointMultiText).setText(item.nameRu)
            layTrip.findViewById<AutoCompleteTextView>(R.id.endPointMultiText).tag = item
        }

        // Converts the trip departure from yyyy-MM-dd HH:mm:ss to dd.MM.yyyy, the format that
        // getExchangeSegments sends and the click handler parses.
        layTrip.findViewById<AppCompatButton>(R.id.btnDateFrom).setText(trip.timeFrom.parseDate("yyyy-MM-dd HH:mm:ss").format("dd.MM.yyyy"))
        layTrip.findViewById<AppCompatButton>(R.id.btnDateFrom).setOnClickListener {
            // Splitting dd.MM.yyyy gives [day, month, year]. The picker takes the month minus one
            // because it counts months from zero, and the listener adds one back when it writes
            // two-digit day and month.
            val calendar = (it as AppCompatButton).text.split(".").map { it.toInt() }.toList()

            val dialog = DatePickerDialog(this, { picker, year, month, dayOfMonth ->
                (it as AppCompatButton).text = String.format("%02d.%02d.%d",dayOfMonth,month+1,year)
            },calendar[2],calendar[1]-1,calendar[0])
            // The empty handler means this button only dismisses the dialog.
            dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Отмена") { dialog, which ->

            }
            // Allow dates from today up to 90 days ahead
            dialog.datePicker.minDate = Date().time
            // 1000L * 60 * 60 * 24 * 90 = 7,776,000,000 ms, which does not fit in an Int, so the
            // Long literal is needed.
            dialog.datePicker.maxDate = Date().time + 1000L * 60 * 60 * 24 * 90
            dialog.show()
        }

        // Rows are appended, so their order here is the order of the submitted segments.
        findViewById<LinearLayout>(R.id.layRoutes).addView(layTrip)
    }
    /**
     * Filled from every segment in setUpRoutes and used only to choose which trips get rows.
     */
    lateinit var tripIds: ArrayList<Long>
    /**
     * Sent unchanged with both calculateAutoExchange and checkoutAutoExchange.
     */
    lateinit var tripTicketAviaIds: ArrayList<Long>

    /**
     * Renames the JVM getter so that it does not clash with the overridden getPresenter() below.
     */
    @get:JvmName("getAutoExchangeAviaPresenter")
    lateinit var presenter: AutoExchangeAviaPresenter
    lateinit var segments: ArrayList<AviaReturnSegment>
    lateinit var inflater: LayoutInflater
    companion object {
        const val CODE_EXCHANGE_AVIA = 415

        const val KEY_SEGMENTS = "segments"
        const val KEY_ORDER_ID = "order_id"
        /**
         * The segments go in as an extra and the order id as a Long, and onCreate reads both back
         * under the same keys.
         */
        fun newInstance(context: AppCompatActivity, orderId:Long, segments:ArrayList<AviaReturnSegment>){
            val intent = Intent(context,AutoExchangeAviaActivity::class.java)
            intent.putExtra(KEY_ORDER_ID, orderId)
            intent.putExtra(KEY_SEGMENTS,segments)
            context.startActivityForResult(intent, CODE_EXCHANGE_AVIA)
        }
    }
    /**
     * The adapter is created before loadOrder, so rows built in onLoadOrder get a non-null
     * adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        title = "Обмен авиабилетов"
        setContentView(R.layout.activity_auto_exchange_avia)

        presenter = AutoExchangeAviaPresenter(this)
        // Both extras are required, and the !! throws if the intent has no extras.
        segments = intent.extras!!.getParcelableArrayList(KEY_SEGMENTS)!!

        listStationAdapter = AviaStationAdapter(this, android.R.layout.simple_dropdown_item_1line, allStations)
        presenter.loadOrder(intent.extras!!.getLong(KEY_ORDER_ID))
    }
    /**
     * The shown price is cost plus commission. Buy sends the current rows again with the variant
     * id from the tag, so edits made after the search go into the checkout.
     */
    private fun addVariant(exchangeVariant: AutoExchangeVariantApiModel){
        val layVariant = inflater.inflate(R.layout.avia_exchange_variant_item, null, false)
        exchangeVariant.flights.forEach {
            addVariantRoute(layVariant.findViewById(R.id.layRoutes), it)
        }
        layVariant.findViewById<TextView>(R.id.labelCost).text = (exchangeVariant.cost + exchangeVariant.commission).formatCost()
        layVariant.findViewById<LinearLayout>(R.id.btnBuy).tag = exchangeVariant.id
        layVariant.findViewById<LinearLayout>(R.id.btnBuy).setOnClickListener {
            presenter.checkoutAutoExchange(tripTicketAviaIds, getExchangeSegments(),"Economic", it.tag as String)
        }
        findViewById<LinearLayout>(R.id.layVariants).addView(layVariant)
    }
    private fun setUpVariants(exchangeVariants: ArrayList<AutoExchangeVariantApiModel>){
        // Each search result replaces the cards from the previous one.
        findViewById<LinearLayout>(R.id.layVariants).removeAllViews()
        exchangeVariants.forEach {
            addVariant(it)
        }
    }
    private fun addVariantRoute(layVariantRoutes: LinearLayout, route: AutoExchangeVariantRouteApiModel){
        val layRoute = inflater.inflate(R.layout.route_avia_section_item, null, false)
        // Parsing throws if the API time does not match this pattern. The output uses the default
        // locale for month names.
        val apiFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val outputFormat = SimpleDateFormat("dd MMM HH:mm")

        val dateFrom = apiFormat.parse(route.dateFrom)!!
        val dateTo = apiFormat.parse(route.dateTo)!!
        layRoute.findViewById<TextView>(R.id.directTimeFrom).text = outputFormat.format(dateFrom)
        layRoute.findViewById<TextView>(R.id.directTimeTo).text = outputFormat.format(dateTo)

        // A null city throws here because of the !!.
        layRoute.findViewById<TextView>(R.id.directStationFrom).text = "${route.st1Name} (${route.st1City!!})"
        layRoute.findViewById<TextView>(R.id.directStationTo).text = "${route.st2Name} (${route.st2City!!})"
        layRoute.findViewById<TextView>(R.id.directIsLocalTime).visibility = View.VISIBLE
        layRoute.findViewById<View>(R.id.viewColor1).setBackgroundColor(TRANSPORT_TYPE.AVIA.color)
        Glide.with(this)
            .load(route.airline.icon)
            .placeholder(R.drawable.image_placeholder)
            .error(R.drawable.image_placeholder)
            .into(layRoute.findViewById<View>(R.id.layTransport1).findViewById<ImageView>(R.id.iconTransport))
        layRoute.findViewById<View>(R.id.layTransport1).findViewById<TextView>(R.id.labelTransport).text = "${route.airline.name} №${route.transportNum}"

        // A duration such as "02:05" gives hours 2 and minutes 5, shown without leading zeros.
        // Text without a colon throws.
        val timePieces = route.duration.split(":")
        val hours = timePieces[0].toInt()
        val minutes = timePieces[1].toInt()
        layRoute.findViewById<TextView>(R.id.directDuration).text = "$hours ч $minutes мин"

        layVariantRoutes.addView(layRoute)
    }

    /**
     * The list is shared, so suggestions fetched for one field appear in every station field.
     */
    override fun onGetStations(stations: ArrayList<AviaStationApiModel>) {
        allStations.clear()
        allStations.addAll(stations)
        listStationAdapter!!.notifyDataSetChanged()
    }

    override fun onGetExchangeVariants(variants: ArrayList<AutoExchangeVariantApiModel>) {
        setUpVariants(variants)
    }

    override fun showProgress() {
        findViewById<View>(R.id.layLoading).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<View>(R.id.layLoading).visibility = View.GONE
    }

    /**
     * The cast is unchecked and lets the base class work with the presenter through its generic
     * type.
     */
    override fun getPresenter(): BasicPresenter<BasicView> {
        return presenter as BasicPresenter<BasicView>
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Clearing disposes the text subscriptions, so no station lookups start after destroy.
     */
    override fun onDestroy() {
        routeDisposables.clear()
        super.onDestroy()
    }
}
