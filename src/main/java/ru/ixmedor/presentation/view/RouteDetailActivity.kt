/*
 * Shows the detail screen for one order's route. It reads the order from the launching intent and
 * asks RouteDetailPresenter to load detailed segments; on success it builds the page by appending
 * inflated views in a fixed order to the single vertical routeDetailLayout: segment cards,
 * stations, dividers, transfer and direction markers. Intermediate stations are added hidden, and
 * a toggle button later shows or hides a range of that layout's child indexes, so the order in
 * which children are added is what ties each toggle to its stations. Every segment price is summed
 * into sumCost and shown on the next button. A failed load shows a retry panel that repeats the
 * same request.
 */
package ru.ixmedor.presentation.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton

import com.bumptech.glide.Glide

import java.text.SimpleDateFormat

import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.data.model.OrderInternalModel
import ru.ixmedor.data.repository.api.model.CarType
import ru.ixmedor.data.repository.api.model.RouteApiModel
import ru.ixmedor.data.repository.api.model.StationApiModel
import ru.ixmedor.data.repository.api.model.TRANSPORT_TYPE
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.RouteDetailPresenter

import unnamed.format
import unnamed.formatCost
import unnamed.toArrayList

/**
 * Acts as the presenter's view: the presenter calls back into onSuccessGetDetailsRoute,
 * onFailGetDetailsRoute, onGetStations and the progress hooks, and all of them work on views of
 * activity_route_detail.
 */
class RouteDetailActivity : BaseActivity(), RouteDetailPresenter.DetailPresenterView {

    // the JVM getter is renamed so it does not clash with the overridden getPresenter()
    @get:JvmName("getRouteDetailPresenter")
    lateinit var presenter: RouteDetailPresenter

    /**
     * Every add helper uses this to inflate its row with no parent and then appends the row itself
     * to routeDetailLayout.
     */
    lateinit var inflater: LayoutInflater

    /**
     * Parses timestamps without a zone; timeFormatter keeps only hours and minutes, so a value
     * ending in T14:05:00 is shown as 14:05.
     */
    private val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    private val timeFormatter = SimpleDateFormat("HH:mm")

    /**
     * Running total of route.price over all rendered segments; onSuccessGetDetailsRoute adds to it
     * and nothing here resets it.
     */
    var sumCost = 0.0

    /**
     * setContentView must run before setupView, because the request started there leads to
     * presenter callbacks that look up views in this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_detail)

        setupView()

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Детали маршрута"

        // With a blank keyUser the screen returns RESULT_OK to its caller and closes. Otherwise
        // isSamaraRoute goes to the route constructor, an order with any AVIA leg goes to tariffs,
        // and any other order goes straight to passenger input. All branches rely on
        // presenter.order being non-null.
        findViewById<AppCompatButton>(R.id.btnNext).setOnClickListener {
            if (MainPreferences.keyUser.isBlank()) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                if (presenter.order?.isSamaraRoute == true) {
                    IMRouteConstructorActivity.newInstance(this, presenter.order!!)
                } else {
                    logEvent("buy_button_click_from_detail")
                    if (presenter.order!!.trip.any { it.transportType == TRANSPORT_TYPE.AVIA.type }) {
                        TariffActivity.newInstance(this, presenter.order!!)
                    } else {
                        InputPassengerActivity.newInstance(this, presenter.order!!)
                    }
                }
            }
        }

        // Retry hides the error panel and repeats the detail request with the same trip list taken
        // from the order.
        findViewById<AppCompatImageButton>(R.id.tryAgainButton).setOnClickListener {
            findViewById<View>(R.id.layError).visibility = View.GONE
            presenter.getRouteDetail(presenter.order!!.trip)
        }
    }

    /**
     * The up arrow behaves exactly like the back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * The order must arrive under KEY_ORDER; if it is missing, the !! on the next lines throws
     * before anything is requested.
     */
    private fun setupView() {
        presenter = RouteDetailPresenter(this)
        inflater = LayoutInflater.from(applicationContext)

        presenter.order = intent.getParcelableExtra(KEY_ORDER)
        presenter.getRouteDetail(presenter.order!!.trip)
    }

    /**
     * Builds one card for a segment and appends it to routeDetailLayout. The icon and name lookups
     * use first, so a transportType that matches no TRANSPORT_TYPE entry throws
     * NoSuchElementException.
     */
    private fun addTransportInfo(route: RouteApiModel) {
        val root = inflater.inflate(R.layout.route_info_transport, null, false) as LinearLayout
        root.findViewById<ImageView>(R.id.imgTransportType).let { img ->
            img.setImageResource(TRANSPORT_TYPE.values().first { it.type == route.transportType }.icon)
        }

        root.findViewById<TextView>(R.id.labelName).let {
            it.text = TRANSPORT_TYPE.values().first { type -> type.type == route.transportType }.strName
        }

        root.findViewById<TextView>(R.id.labelTimeFrom).let {
            it.text = route.getDateFrom().format("EE, dd.MM.yyyy | HH:mm")
        }

        root.findViewById<TextView>(R.id.labelTimeTo).let {
            it.text = route.getDateTo()?.format("EE, dd.MM.yyyy | HH:mm")
        }

        if (route.transportType == TRANSPORT_TYPE.AVIA.type) {
            root.findViewById<LinearLayout>(R.id.layAviaDetail).let {
                it.visibility = View.VISIBLE
            }

            // duration is expected as hours and minutes separated by a colon, and a null duration
            // throws here; only the first two parts are used below.
            val dur = route.duration!!.split(":")

            Glide.with(this)
                    .load(route.flightDetail?.airline?.icon)
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .into(root.findViewById(R.id.iconAirline))

            root.findViewById<TextView>(R.id.labelAirline).let {
                it.text = route.flightDetail!!.airline.name
            }

            root.findViewById<TextView>(R.id.labelAirlineDetail).let {
                // Hours go through toInt to drop leading zeros while minutes are printed as given,
                // so a duration of 02:05 is shown as 2 hours 05 minutes.
                it.text = route.flightDetail!!.airplane + "\nВ пути ${dur[0].toInt()} ч ${dur[1]} мин"
            }
        }

        root.findViewById<TextView>(R.id.labelNumber).let {
            it.text = "№${route.transportNum}"
            // The number row is filled first and then hidden when transportNum is blank.
            it.visibility = if (route.transportNum.isBlank()) View.GONE else View.VISIBLE
        }

        root.findViewById<LinearLayout>(R.id.layCommission).visibility = View.VISIBLE
        root.findViewById<TextView>(R.id.labelComission).let {
            it.visibility = View.VISIBLE
            // The price is always shown. The commission of the first car group is appended on a
            // second line only when the list is non-null, non-empty and that commission is above
            // zero.
            it.text = route.price.formatCost(route.isFromCost())
            if (route.carGroups != null && route.carGroups.firstOrNull() != null && route.carGroups.first().commission > 0) {
                it.text = root.findViewById<TextView>(R.id.labelComission).text.toString() +
                        "\nв т.ч. сбор " + route.carGroups.first().commission.formatCost()
            }
        }

        // map
        if ((route.transportType == TRANSPORT_TYPE.PRIG.type || route.transportType == TRANSPORT_TYPE.PRIG_COMF.type)
                && route.cantShowMap != true) {
            // The map button appears only for PRIG and PRIG_COMF segments whose cantShowMap is not
            // true. The segment rides in the button tag, and the click asks the presenter for its
            // stations, which comes back through onGetStations.
            root.findViewById<AppCompatButton>(R.id.btnMap).let {
                it.visibility = View.VISIBLE
                it.tag = route as Any
                it.setOnClickListener { view ->
                    val orderItem = view.tag as RouteApiModel
                    presenter.getStations(orderItem)
                }
            }
        } else {
            root.findViewById<AppCompatButton>(R.id.btnMap).visibility = View.GONE
        }

        // train, bus info
        if ((route.transportType != TRANSPORT_TYPE.RZD.type) && (route.mixedIndex == null ||
                        (route.transportType != TRANSPORT_TYPE.BUS.type && route.transportType != TRANSPORT_TYPE.BUS_RZD.type))) {
            // The train block stays hidden unless the segment is RZD, or is BUS or BUS_RZD with a
            // non-null mixedIndex.
            root.findViewById<LinearLayout>(R.id.layTrainDetail).visibility = View.GONE
        } else {
            // Only car groups with a positive placeQuantity are counted, and a null quantity
            // counts as zero.
            val places = route.carGroups?.filter { (it.placeQuantity ?: 0) > 0 }?.toArrayList()
            root.findViewById<LinearLayout>(R.id.layTrainDetail).visibility = View.VISIBLE

            if (route.transportType == TRANSPORT_TYPE.RZD.type) {
                root.findViewById<TextView>(R.id.labelTrainCategory).let {
                    it.visibility = View.VISIBLE
                    it.text = "${route.detail!!.trainName ?: ""} " +
                            "${route.detail.trainDescription ?: ""} ${route.detail.carrier ?: ""}"
                }
            } else {
                root.findViewById<TextView>(R.id.labelTrainCategory).visibility = View.GONE
            }

            // Sums free places per carType. For example, groups of type X with 10 and 5 places and
            // of type Y with 3 give X to 15 and Y to 3. Keys and values are read from the same map
            // in the same order, so line n of the type column matches line n of the places column.
            val placeMap = ArrayMap<String, Int>()
            places?.forEach {
                val countInArray = placeMap[it.carType] ?: 0
                placeMap[it.carType] = countInArray + (it.placeQuantity ?: 0)
            }

            root.findViewById<TextView>(R.id.labelCarriageTypes).let {
                it.text = placeMap.keys.map { key -> CarType.safeValueOf(key)?.type }.joinToString("\n")
            }

            root.findViewById<TextView>(R.id.labelFreePlaces).let {
                it.text = placeMap.values.map { value -> "$value мест" }.joinToString("\n")
            }
        }

        // For bus segments, the visibility of the train block is decided again from whether
        // labelFreePlaces holds non-blank text, and this overrides the choice made above. The race
        // name and carrier fall back to a dash when they are missing.
        if (route.transportType == TRANSPORT_TYPE.BUS.type || route.transportType == TRANSPORT_TYPE.BUS_RZD.type) {

            if (root.findViewById<TextView>(R.id.labelFreePlaces).text.toString().isBlank()) {
                root.findViewById<LinearLayout>(R.id.layTrainDetail).visibility = View.GONE
            } else {
                root.findViewById<LinearLayout>(R.id.layTrainDetail).visibility = View.VISIBLE
            }

            root.findViewById<LinearLayout>(R.id.layBusDetail).visibility = View.VISIBLE
            root.findViewById<TextView>(R.id.labelRaceName).let {
                it.text = "Рейс: ${if (!route.detail!!.raceName.isNullOrBlank()) route.detail.raceName else "-"}"
            }

            root.findViewById<TextView>(R.id.labelCarrier).let {
                it.text = "Перевозчик: ${route.detail!!.carrier ?: "-"}"
            }
        } else {
            root.findViewById<LinearLayout>(R.id.layBusDetail).visibility = View.GONE
        }

        // The card goes after whatever rows are already in the layout; onSuccessGetDetailsRoute
        // depends on this append order for its child index arithmetic.
        findViewById<LinearLayout>(R.id.routeDetailLayout).addView(root)
    }

    /**
     * Visibility defaults to GONE, so callers must pass VISIBLE for stations that should appear at
     * once. The address line is shown only when the address is non-empty.
     */
    private fun addStationInfo(name: String, address: String?, time: String, icon: Int, visibility: Int = View.GONE) {
        val root = inflater.inflate(R.layout.route_info_station, null, false) as RelativeLayout
        root.findViewById<TextView>(R.id.labelSt).text = name
        root.findViewById<TextView>(R.id.labelTime).text = time
        if (!address.isNullOrEmpty()) {
            root.findViewById<TextView>(R.id.labelAddress).visibility = View.VISIBLE
            root.findViewById<TextView>(R.id.labelAddress).text = address
        } else {
            root.findViewById<TextView>(R.id.labelAddress).visibility = View.GONE
        }
        root.visibility = visibility
        findViewById<LinearLayout>(R.id.routeDetailLayout).addView(root)
    }

    /**
     * Direction marker that opens the outbound or the return half of a round trip.
     */
    private fun addDirectionInfo(isForward: Boolean) {
        val root = inflater.inflate(R.layout.route_info_direction, null, false)
        root.findViewById<TextView>(R.id.labelDirection).text = if (isForward) "Туда" else "Обратно"
        findViewById<LinearLayout>(R.id.routeDetailLayout).addView(root)
    }

    /**
     * Placed between consecutive segments; the baggage row can be hidden through the flag.
     */
    private fun addTransferInfo(withBaggageInfo: Boolean = true) {
        val root = inflater.inflate(R.layout.route_info_transfer, null, false)
        root.findViewById<LinearLayout>(R.id.layTransferBaggage).visibility = if (withBaggageInfo) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.routeDetailLayout).addView(root)
    }

    /**
     * The tag holds the same ExpandStationData object on every click, so isShow persists between
     * clicks. Each click flips it and sets every child from indexFirstStation up to, but not
     * including, indexLastStation to the new state, then relabels the button.
     */
    private fun addStationExpandView(expandStationData: ExpandStationData) {
        val root = inflater.inflate(R.layout.route_info_station_expand, null, false)
        root.findViewById<AppCompatButton>(R.id.btnExpandStation).let {
            it.text = Html.fromHtml("<u>Развернуть</u>")
            it.tag = expandStationData as Any
            it.setOnClickListener { view ->
                val expandData = view.tag as ExpandStationData
                expandData.isShow = !expandData.isShow

                for (i in expandData.indexFirstStation until expandData.indexLastStation) {
                    findViewById<LinearLayout>(R.id.routeDetailLayout).getChildAt(i).visibility =
                            if (expandData.isShow) View.VISIBLE else View.GONE
                }

                view.tag = expandData
                (view as AppCompatButton).text = Html.fromHtml("<u>${if (expandData.isShow) "Свернуть" else "Развернуть"}</u>")
            }
        }
        findViewById<LinearLayout>(R.id.routeDetailLayout).addView(root)
    }

    /**
     * Hidden by default, so dividers between intermediate stations collapse together with those
     * stations.
     */
    private fun addStationDivider(visibility: Int = View.GONE) {
        val root = inflater.inflate(R.layout.route_info_station_middle_divider, null, false)
        root.visibility = visibility
        findViewById<LinearLayout>(R.id.routeDetailLayout).addView(root)
    }

    private fun addSpace() {
        val root = inflater.inflate(R.layout.space20, null, false)
        findViewById<LinearLayout>(R.id.routeDetailLayout).addView(root)
    }

    private fun addTransportDivider() {
        val root = inflater.inflate(R.layout.route_info_divider, null, false)
        findViewById<LinearLayout>(R.id.routeDetailLayout).addView(root)
    }

    /**
     * Answer to presenter.getStations from the map button: it opens the map screen for the two
     * stations.
     */
    override fun onGetStations(st1: StationApiModel, st2: StationApiModel) {
        startActivity(RouteMapActivity.newIntent(applicationContext, st1, st2))
    }

    /**
     * backRouteCount is the number of non-return segments minus one, which is the index of the
     * last outbound segment when outbound segments come first. For example, two outbound and one
     * return segment give 1, so after index 1 a return marker is added instead of a transfer.
     */
    override fun onSuccessGetDetailsRoute() {
        val backRouteCount = presenter.routesWithDetail.filter { it.isBack != true }.size - 1
        if (presenter.order!!.isRound) {
            addDirectionInfo(true)
        }

        presenter.routesWithDetail.forEachIndexed { index, route ->

            sumCost += route.price

            addTransportInfo(route)
            addSpace()

            // Child count taken before this segment's stations are added; it anchors the index
            // range that the expand toggle controls.
            val fistStationCount = findViewById<LinearLayout>(R.id.routeDetailLayout).childCount
            // Without route points this defaults to 1, so indexLastPoint > 1 means the segment has
            // at least three points.
            val indexLastPoint = (route.detail?.routePoints?.size ?: 2) - 1

            // A point with a null name adds no row, which would shift the child indexes used by
            // the toggle.
            route.detail!!.routePoints.orEmpty().forEachIndexed { i, _ ->
                val isLastPoint = i == indexLastPoint

                // With several points, the first point shows its departure time, local if present,
                // then falls back to arrival and then to N/A. The last point shows its arrival
                // time. Both get the segment city in brackets and are always visible.
                if ((route.detail.routePoints.orEmpty().size) > 1) {
                    when (i) {
                        0 -> {
                            val city = if (route.st1City != null) " (${route.st1City})" else ""

                            if (route.detail.routePoints?.get(i)?.departure.isNullOrEmpty()) {
                                if (route.detail.routePoints?.get(i)?.arrival.isNullOrEmpty()) {
                                    route.detail.routePoints?.get(i)?.name?.let { name ->
                                        addStationInfo(name = name + city,
                                                address = route.detail.routePoints!![i].address,
                                                time = "N/A",
                                                icon = R.drawable.checked_route_starting_point,
                                                visibility = View.VISIBLE)
                                    }
                                } else {
                                    route.detail.routePoints?.get(i)?.name?.let { name ->
                                        addStationInfo(name = name + city,
                                                address = route.detail.routePoints!![i].address,
                                                time = timeFormatter.format(parser.parse(route.detail.routePoints!![i].localArrivalDateTime ?: route.detail.routePoints!![i].arrival)),
                                                icon = R.drawable.checked_route_starting_point,
                                                visibility = View.VISIBLE)
                                    }
                                }

                            } else {
                                route.detail.routePoints?.get(i)?.name?.let { name ->
                                    addStationInfo(name = name + city,
                                            address = route.detail.routePoints!![i].address,
                                            time = timeFormatter.format(parser.parse(route.detail.routePoints!![i].localDepartureDateTime ?: route.detail.routePoints!![i].departure)),
                                            icon = R.drawable.checked_route_starting_point,
                                            visibility = View.VISIBLE)
                                }
                            }

                            // The divider after the first station stays visible, so the start
                            // station is joined to the next visible row even while intermediates
                            // are collapsed.
                            addStationDivider(View.VISIBLE)
                        }
                        (route.detail.routePoints!!.size - 1) -> {
                            val city = if (route.st2City != null) " (${route.st2City})" else ""
                            if (route.detail.routePoints?.get(i)?.arrival.isNullOrEmpty()) {
                                route.detail.routePoints?.get(i)?.name?.let { name ->
                                    addStationInfo(name = name + city,
                                            address = route.detail.routePoints!![i].address,
                                            time = "N/A",
                                            icon = R.drawable.checked_route_ending_point,
                                            visibility = View.VISIBLE)
                                }
                            } else {
                                route.detail.routePoints?.get(i)?.name?.let { name ->
                                    addStationInfo(name = name + city,
                                            address = route.detail.routePoints!![i].address,
                                            time = timeFormatter.format(parser.parse(route.detail.routePoints!![i].localArrivalDateTime ?: route.detail.routePoints!![i].arrival)),
                                            icon = R.drawable.checked_route_ending_point,
                                            visibility = View.VISIBLE)
                                }
                            }
                        }
                        else -> {
                            // Intermediate points are added hidden, and each is followed by a
                            // divider that is hidden whenever the segment has three or more
                            // points.
                            if (route.detail.routePoints?.get(i)?.arrival.isNullOrEmpty()) {
                                route.detail.routePoints?.get(i)?.name?.let { name ->
                                    addStationInfo(name + "",
                                            route.detail.routePoints!![i].address,
                                            "N/A",
                                            R.drawable.route_intermediate_point_red,
                                            visibility = if (isLastPoint) View.VISIBLE else View.GONE)
                                }
                            } else {
                                route.detail.routePoints?.get(i)?.name?.let { name ->
                                    addStationInfo(name + "",
                                            route.detail.routePoints!![i].address,
                                            timeFormatter.format(parser.parse(route.detail.routePoints!![i].localArrivalDateTime ?: route.detail.routePoints!![i].arrival)),
                                            R.drawable.route_intermediate_point_red,
                                            visibility = if (isLastPoint) View.VISIBLE else View.GONE)
                                }
                            }

                            if (!isLastPoint) {
                                addStationDivider(visibility = if ((indexLastPoint) > 1) View.GONE else View.VISIBLE)
                            }
                        }
                    }
                } else {
                    // A single-point segment gives indexLastPoint 0, so its only point counts as
                    // the last one and is shown.
                    route.detail.routePoints?.get(i)?.name?.let { name ->
                        addStationInfo(name,
                                route.detail.routePoints!![i].address,
                                if (route.detail.routePoints!![i].arrival.isNullOrEmpty()) "N/A" else timeFormatter.format(parser.parse(route.detail.routePoints!![i].localArrivalDateTime ?: route.detail.routePoints!![i].arrival)),
                                R.drawable.checked_route_single_point,
                                visibility = if (isLastPoint) View.VISIBLE else View.GONE)
                    }
                }
            }

            // For 5 points added from child c: stations sit at c, c+2, c+4, c+6 and c+8 with
            // dividers between them, so the range c+2 up to c+8 exclusive toggles exactly the
            // three middle stations and their dividers.
            if (indexLastPoint > 1) {
                addStationExpandView(ExpandStationData(false, fistStationCount + 2,
                        findViewById<LinearLayout>(R.id.routeDetailLayout).childCount - 1))
            }

            // Between segments the code adds a space and then either a transfer block or, after
            // the last outbound segment of a round trip, the return direction marker. The baggage
            // row is hidden only when both this segment and the next one are AVIA.
            if (index != presenter.routesWithDetail.size - 1) {
                addSpace()
                if (index != backRouteCount) {
                    addTransferInfo(withBaggageInfo = !(route.transportType == TRANSPORT_TYPE.AVIA.type &&
                            presenter.routesWithDetail[index + 1].transportType == TRANSPORT_TYPE.AVIA.type))
                } else if (presenter.order!!.isRound) {
                    addDirectionInfo(false)
                }
            }
        }

        // The button shows the summed cost. The from-cost flag passed to formatCost is set if any
        // segment reports isFromCost.
        findViewById<AppCompatButton>(R.id.btnNext).text =
                "Далее ${sumCost.formatCost(presenter.routesWithDetail.any { it.isFromCost() })}"
        findViewById<LinearLayout>(R.id.layBuy).visibility = View.VISIBLE
    }

    /**
     * Failure hides the buy bar and shows the error panel, whose retry button is wired in
     * onCreate.
     */
    override fun onFailGetDetailsRoute() {
        Toast.makeText(applicationContext, "Ошибка запроса деталей маршрута", Toast.LENGTH_SHORT).show()
        findViewById<View>(R.id.layError).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layBuy).visibility = View.GONE
    }

    override fun showProgress() {
        findViewById<View>(R.id.layLoading).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<View>(R.id.layLoading).visibility = View.GONE
    }

    /**
     * The unchecked cast hands the same presenter instance to the base class under the generic
     * type it expects.
     */
    override fun getPresenter(): BasicPresenter<BasicView> {
        return presenter as BasicPresenter<BasicView>
    }

    /**
     * Mutable toggle state plus a child index range of routeDetailLayout, with the start included
     * and the end excluded.
     */
    private class ExpandStationData(var isShow: Boolean, val indexFirstStation: Int, val indexLastStation: Int)

    companion object {

        /**
         * Starts the screen for a result with request code 100 and also returns the built intent.
         * This activity sets RESULT_OK when the user has no keyUser.
         */
        fun newInstance(activity: Activity, order: OrderInternalModel): Intent {
            val args = Intent(activity, RouteDetailActivity::class.java)
            args.putExtra(RouteDetailActivity.KEY_ORDER, order)

            activity.startActivityForResult(args, 100)
            return args
        }

        /**
         * Extra key shared by newInstance, which writes the order, and setupView, which reads it.
         */
        const val KEY_ORDER = "order"
    }
}
