/*
 * Lets the user pick air tickets or additional air services of one order and request their return
 * or exchange. The request is either sent through ReturnAviaPresenter or handed to an automatic
 * return or exchange screen. Once the presenter has loaded the order it calls onLoadOrder, which
 * wires the buttons and builds the scrolling list; each later tab click rebuilds that list through
 * setupView. The chosen mode and tab live as Boolean tags on btnReturn/btnExchange and
 * btnTickets/btnServices, and each row carries its model object as a tag, which getSegments and
 * getServiceIds read back when a request is made. If a mode or tab offers nothing to select, it is
 * hidden and the next one is tried, and the screen closes with RESULT_OK once a request succeeds.
 */
package ru.ixmedor.presentation.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.children

import kotlinx.android.synthetic.main.activity_select_return.*
import kotlinx.android.synthetic.main.item_avia_check_service.view.checkBoxService
import kotlinx.android.synthetic.main.item_avia_check_ticket.view.checkBox
import kotlinx.android.synthetic.main.item_avia_check_ticket.view.labelAmount
import kotlinx.android.synthetic.main.item_avia_check_ticket.view.labelTitle
import kotlinx.android.synthetic.main.route_info_station.view.labelSt
import kotlinx.android.synthetic.main.route_info_station.view.labelTime
import kotlinx.android.synthetic.main.route_info_transport.view.imgTransportType
import kotlinx.android.synthetic.main.route_info_transport.view.isRoundLabel
import kotlinx.android.synthetic.main.route_info_transport.view.labelLocalTime
import kotlinx.android.synthetic.main.route_info_transport.view.labelName
import kotlinx.android.synthetic.main.route_info_transport.view.labelNumber
import kotlinx.android.synthetic.main.route_info_transport.view.labelTimeFrom
import kotlinx.android.synthetic.main.route_info_transport.view.labelTimeTo

import ru.ixmedor.R
import ru.ixmedor.data.model.OrderPassengerModel
import ru.ixmedor.data.model.ServiceAviaModel
import ru.ixmedor.data.model.ServiceAviaStatus
import ru.ixmedor.data.model.TripModel
import ru.ixmedor.data.model.TripTicketAviaModel
import ru.ixmedor.data.model.TripTicketAviaStatus
import ru.ixmedor.data.repository.api.model.AviaReturnSegment
import ru.ixmedor.data.repository.api.model.RequestReason
import ru.ixmedor.data.repository.api.model.TRANSPORT_TYPE
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.ReturnAviaPresenter
import ru.ixmedor.presentation.view.Extension.InsuranceAdapter

import unnamed.format
import unnamed.formatCost
import unnamed.parseDate
import unnamed.toArrayList

class ReturnAviaActivity : BaseActivity()
    ,
    ReturnAviaPresenter.ReturnAviaPresenterView {

    /**
     * Results from child screens count as success only for one of these three request codes
     * combined with RESULT_OK. In that case this screen also reports RESULT_OK and finishes; any
     * other result leaves it open. super is still called in both cases.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if ((requestCode == 415
                        || requestCode == 431
                        || requestCode == 484)
                && resultCode == Activity.RESULT_OK) {
            onRequestSucceeded()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * The request code under which the caller should expect this screen's result; RESULT_OK
         * means a request was accepted.
         */
        const val CODE_RETURN_AVIA = 408
        const val KEY_ORDER_ID = "order_id"
        const val KEY_ORDER_TYPE = "order_type"
        const val KEY_IS_RETURN = "is_return"

        /**
         * Starts the screen for a result from the given activity. The order id and the order-type
         * flag must be present, because onCreate reads both from the extras without a fallback.
         */
        fun newInstance(context: AppCompatActivity, isIMCityOrder: Boolean, orderId: Long, isReturnRequest: Boolean) {
            val intent = Intent(context, ReturnAviaActivity::class.java)
            intent.putExtra(KEY_ORDER_ID, orderId)
            intent.putExtra(KEY_ORDER_TYPE, isIMCityOrder)
            intent.putExtra(KEY_IS_RETURN, isReturnRequest)
            context.startActivityForResult(intent, CODE_RETURN_AVIA)
        }
    }

    lateinit var adapter: InsuranceAdapter

    /**
     * Created in onCreate and holds the loaded order. Every list-building and request method reads
     * presenter.order, so none of them may run before loadOrder has called back.
     */
    lateinit var presenter: ReturnAviaPresenter

    /**
     * setContentView must run before the synthetic button properties are touched. The tags are
     * seeded with true so that isSelectReturn and isSelectTicketEntityType can cast them safely
     * before setUpStaticViews gives them their real values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        title = "Выберите авиабилеты и услуги"

        setContentView(R.layout.activity_select_return)

        presenter = ReturnAviaPresenter(this)

        btnReturn.tag = true
        btnTickets.tag = true

        // The extras are force-unwrapped, so starting this activity without them throws.
        // isImCityOrder is set before loadOrder so that the load can use it.
        presenter.isImCityOrder = intent.extras!!.getBoolean(KEY_ORDER_TYPE)
        presenter.loadOrder(intent.extras!!.getLong(KEY_ORDER_ID))
    }

    /**
     * Listeners and tab tags are set first, because setupView reads those tags and may click tab
     * buttons through reselectEmptyTab.
     */
    override fun onLoadOrder() {
        setUpStaticViews()
        setupView()
    }

    override fun onRequestSucceeded() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Reads only the ticket-list containers, which are the children tagged with a TripModel by
     * addTicketListView; route cards are tagged with a trip id and are skipped. Within one trip,
     * checked tickets are grouped by ticketCode into one segment holding that trip's id. Across
     * trips, a segment whose ticket ids are all already inside an earlier segment with the same
     * code only adds its trip id to that earlier segment. Example: trip A with tickets 1 and 2 of
     * code X gives {trips [A], tickets [1,2]}; trip B with ticket 1 of code X then turns it into
     * trips [A,B].
     */
    private fun getSegments() : ArrayList<AviaReturnSegment> {
        val segments = ArrayList< AviaReturnSegment>()
        layScroll.children.forEach { viewTrip ->
            if (viewTrip.tag is TripModel) {
                val viewTicketList = viewTrip as LinearLayout
                val selectedTripTicketAvias = viewTicketList.children
                        .filter { viewTicket -> viewTicket.checkBox.isChecked }
                        .map { viewTicket -> viewTicket.checkBox.tag as TripTicketAviaModel }.toList()
                if (selectedTripTicketAvias.isNotEmpty()) {
                    val sgt = ArrayList<AviaReturnSegment>()
                    selectedTripTicketAvias.forEach { ticket ->
                        var segment = sgt.firstOrNull { segment -> segment.ticketCode == ticket.ticketCode }
                        if (segment == null) {
                            segment = AviaReturnSegment()
                            // Only the first trip id is stored here; the cross-trip merge below
                            // relies on each new segment holding exactly one trip id.
                            segment.tripIds.add((viewTicketList.tag as TripModel).id!!)
                            segment.tripTicketAviaIds.add(ticket.id!!)
                            segment.ticketCode = ticket.ticketCode!!
                            sgt.add(segment)
                        } else {
                            segment.tripTicketAviaIds.add(ticket.id!!)
                        }
                    }
                    sgt.forEach { segment ->
                        val exist = segments.firstOrNull { s -> s.ticketCode == segment.ticketCode && s.tripTicketAviaIds.containsAll(segment.tripTicketAviaIds) }
                        if (exist != null) {
                            exist.tripIds.add(segment.tripIds.first())
                        } else {
                            segments.add(segment)
                        }
                    }
                }
            }
        }
        return segments
    }

    /**
     * Service rows are added straight to layScroll by setupView, so they are found among its
     * top-level children by their ServiceAviaModel tag. Only checked rows are kept.
     */
    private fun getServiceIds() : ArrayList<Long> {
        val serviceIds = layScroll.children
                .filter { viewTicketService -> viewTicketService.tag is ServiceAviaModel }
                .filter { viewTicketService -> viewTicketService.checkBoxService.isChecked }
                .map { viewTicketService -> (viewTicketService.tag as ServiceAviaModel).id }.toList()

        return serviceIds.toArrayList()
    }

    /**
     * A service request needs at least one selected id and a non-blank comment. The first failing
     * check shows its message and returns false.
     */
    private fun validateServiceRequest(serviceAviaIds: ArrayList<Long>, comment: String, auto: Boolean) : Boolean {
        if (serviceAviaIds.isEmpty()) {
            showMessage("Выберите позиции для возврата")
            return false
        }
        if (comment.isBlank()) {
            showMessage("Укажите комментарий к возврату")
            return false
        }
        return true
    }

    /**
     * The checks run in order and stop at the first failure. Nothing selected fails. A manual
     * request needs a comment when it is an exchange or a forced return, so a manual voluntary
     * return may go without one. An automatic request must be voluntary. An automatic exchange
     * must also have every segment share one ticketCode.
     */
    private fun validateRequest(segments: ArrayList<AviaReturnSegment>, reason: RequestReason, comment: String, isReturnRequest: Boolean, isAuto: Boolean) : Boolean {
        if (segments.isEmpty()) {
            showMessage("Выберите позиции для " + if (isReturnRequest) "возврата" else "обмена")
            return false
        }
        if (!isAuto && (!isReturnRequest || reason == RequestReason.FORCED) && comment.isBlank()) {
            showMessage("Укажите комментарий к " + if (isReturnRequest) "возврату" else "обмену")
            return false
        }
        if (isAuto && reason == RequestReason.FORCED) {
            showMessage("Доступен только добровольный автоматический " + if (isReturnRequest) "возврат" else "обмен")
            return false
        }
        if (isAuto && !isReturnRequest) {
            // Safe because the empty case already returned above.
            val ticketCode = segments.first().ticketCode
            val valid = segments.all { segment -> segment.ticketCode == ticketCode }
            if (!valid) {
                showMessage("Доступен только раздельный автоматический " + if (isReturnRequest) "возврат" else "обмен" + " разных сегментов")
                return false
            }
        }
        return true
    }

    /**
     * Only reachable in return mode with the services tab selected, since isSelectTicketEntityType
     * is true in exchange mode. Auto opens the automatic service-return screen; otherwise the
     * presenter sends the request.
     */
    private fun makeServiceRequest(auto: Boolean = false) {
        val serviceAviaIds = getServiceIds()
        if (!validateServiceRequest(serviceAviaIds, editComment.text.toString(), auto)) {
            return
        }
        if (auto) {
            AutoReturnServiceAviaActivity.newInstance(this, presenter.order.id!!,
                    serviceAviaIds, editComment.text.toString())
        } else {
            presenter.returnAdditionalServicesRequest(serviceAviaIds, editComment.text.toString())
        }
    }

    /**
     * The mode comes from btnReturn's tag and the reason from the voluntary radio button, where
     * unchecked means forced. Validation must pass before any of the four paths runs: automatic
     * return, manual return, automatic exchange or manual exchange.
     */
    private fun makeRequest(auto: Boolean = false) {
        val segments = getSegments()
        val reason = if (radioVoluntary.isChecked) RequestReason.VOLUNTARY else RequestReason.FORCED
        val comment = editComment.text.toString()
        val isReturnRequest = btnReturn.tag as Boolean
        if (!validateRequest(segments, reason, comment, isReturnRequest, auto)) {
            return
        }
        if (isReturnRequest) {
            if (auto) {
                AutoReturnAviaActivity.newInstance(this, presenter.order.id!!,
                        segments)
            } else {
                presenter.returnRequest(segments, reason.value, editComment.text.toString())
            }
        } else {
            if (auto) {
                AutoExchangeAviaActivity.newInstance(this, presenter.order.id!!,
                        segments)
            } else {
                presenter.exchangeInitiate(segments, reason.value, editComment.text.toString())
            }
        }
    }

    fun isSelectReturn() = btnReturn.tag as Boolean

    /**
     * False only when return mode is active and the tickets tab is not selected. Exchange always
     * works on tickets, so it reports true whatever the tab tags hold.
     */
    fun isSelectTicketEntityType(): Boolean {
        if (isSelectReturn()) {
            if (!(btnTickets.tag as Boolean)) return false
        }
        return true
    }

    private fun setUpStaticViews() {
        // btnNext sends a manual request and btnAuto an automatic one. Both decide between tickets
        // and services at click time, so they follow the current tab.
        btnNext.setOnClickListener {
            if (isSelectTicketEntityType()) {
                makeRequest(false)
            } else {
                makeServiceRequest(false)
            }
        }
        btnAuto.setOnClickListener {
            if (isSelectTicketEntityType()) {
                makeRequest(true)
            } else {
                makeServiceRequest(true)
            }
        }
        // Exactly one button of the group gets a true tag. Clicking the already selected one does
        // nothing. Clicking the other one moves the tag and highlight to it and rebuilds the list.
        arrayListOf(
                btnTickets,
                btnServices
        ).also { views ->
            views.forEach { view ->
                view.tag = view.id == R.id.btnTickets
                view.setOnClickListener {
                    if (!(it.tag as Boolean)) {
                        views.forEach { _view ->
                            val isSelected = _view.id == it.id
                            _view.tag = isSelected
                            _view.setBackgroundColor(ContextCompat.getColor(this,
                                    if (isSelected) R.color.main_black
                                    else R.color.main_grey_01))
                        }
                        setupView()
                    }
                }
            }
        }
        // Switching between return and exchange also relabels btnNext. The tickets/services switch
        // is shown only for return, because exchange has no services tab.
        arrayListOf(
                btnReturn,
                btnExchange
        ).also { views ->
            views.forEach { view ->
                view.tag = view.id == R.id.btnReturn
                view.setOnClickListener {
                    if (!(it.tag as Boolean)) {
                        btnNext.text = "Запросить ${if (it.id == R.id.btnReturn) "возврат" else "обмен"}"
                        layEntityType.visibility = if (it.id == R.id.btnReturn) View.VISIBLE else View.GONE
                        views.forEach { _view ->
                            val isSelected = _view.id == it.id
                            _view.tag = isSelected
                            _view.setBackgroundColor(ContextCompat.getColor(this,
                                    if (isSelected) R.color.main_black
                                    else R.color.main_grey_01))
                        }
                        setupView()
                    }
                }
            }
        }
    }

    /**
     * Called when setupView built an empty list. In return mode it hides the current tickets or
     * services tab and clicks the other one if it is still visible, which rebuilds through its
     * listener. Once both tabs are gone it hides return too. In exchange mode it hides exchange.
     * It then clicks the first visible mode, or finishes when none is left. Example:
     * return/tickets empty, then services empty, then exchange empty ends in finish(). Each step
     * hides one button, so the chain of rebuilds stops.
     */
    private fun reselectEmptyTab() {
        val views = arrayListOf(
                btnReturn,
                btnExchange
        )
        val tabViews = arrayListOf(
                btnTickets,
                btnServices
        )
        if (isSelectReturn()) {
            val isTickets = isSelectTicketEntityType()
            if (isTickets) {
                // The hidden tab's tag is cleared so that isSelectTicketEntityType no longer
                // treats it as selected. The remaining tab's tag is also false, so its listener
                // passes its check when clicked.
                btnTickets.tag = false
                btnTickets.visibility = View.GONE
            } else {
                btnServices.tag = false
                btnServices.visibility = View.GONE
            }
            showMessage("Нет ${if (isTickets) "билетов" else "доп. услуг"} доступных для возврата")
            tabViews.forEach { _view ->
                if (_view.visibility != View.GONE) {
                    _view.callOnClick()
                    return
                }
            }
            btnReturn.tag = false
            btnReturn.visibility = View.GONE
        } else {
            showMessage("Нет билетов доступных для обмена")
            btnExchange.tag = false
            btnExchange.visibility = View.GONE
        }

        views.forEach { _view ->
            if (_view.visibility != View.GONE) {
                _view.callOnClick()
                return
            }
        }

        showMessage("Нет билетов, доступных для возврата или обмена")
        finish()
    }

    /**
     * Rebuilds the whole list for the current mode and tab. Each avia trip gets a route card and a
     * ticket container. In tickets mode, eligible tickets become checkbox rows inside that
     * container. In services mode, eligible services are appended to layScroll instead. A ticket
     * is eligible when it is not returned or exchanged, has BASIC status and allows the current
     * operation.
     */
    private fun setupView() {
        layReason.visibility = if (isSelectTicketEntityType()) View.VISIBLE else View.GONE
        val inflater = LayoutInflater.from(applicationContext)
        layScroll.removeAllViews()

        presenter.order.trips?.forEach { trip ->
            if (trip.transportType == TRANSPORT_TYPE.AVIA.type) {
                addTrip(inflater, trip)
                val viewListTicket = addTicketListView(inflater, trip)
                // The links between this trip, its tickets and its passengers. Each avia trip
                // needs at least one link, because first() below throws on an empty list.
                val tripsAvia = presenter.order.tripsAvia!!.filter { ta -> ta.idTrip == trip.id }

                val tripIds = tripsAvia.map { ticket -> ticket.idTrip }
                val tripTicketAviaIds = tripsAvia.map { ticket -> ticket.idTripTicketAvia }
                val tripTicketsAvia = presenter.order.tripTicketsAvia!!.filter { t -> tripTicketAviaIds.contains(t.id) }
                val passengerIds = tripsAvia.map { ticket -> ticket.idPassenger }
                val passengers = presenter.order.passengers!!.filter { p -> passengerIds.contains(p.id)  }

                // All trips covered by the same ticket as this trip's first link, ordered by num.
                // Services are offered only under the last of these trips, so a multi-leg ticket
                // does not list its services once per leg.
                val returnTrips = presenter.order.tripsAvia!!.filter { t -> t.idTripTicketAvia == tripTicketAviaIds.first() }.map { t -> presenter.order.trips!!.first { _t -> _t.id == t.idTrip } }.sortedBy { it.num }
                var added = false
                passengers.forEach { passenger ->
                    tripsAvia.forEach { ticket ->
                        if (ticket.idPassenger == passenger.id) {
                            tripTicketsAvia.forEach { t ->
                                if (t.id == ticket.idTripTicketAvia) {
                                    val enableOperation = if (isSelectReturn()) t.canReturn == 1 else t.canExchange == 1
                                    if (t.returned != 1 && t.exchanged != 1 && t.status == TripTicketAviaStatus.BASIC.value && enableOperation) {
                                        if (isSelectTicketEntityType()) {
                                            addTripTicketAvia(inflater, viewListTicket, t, passenger)
                                            added = true
                                        } else {
                                            // последний перелёт текущей транзакции совпадает с последним перелётом транзакции авиабилетов
                                            if (returnTrips.last().transportId == trip.transportId) {
                                                // Collects the ids of this passenger's services
                                                // booked on this trip. Only those that are purchased
                                                // and neither returned nor exchanged are shown.
                                                val returnTripAviaServiceIds = presenter.order.tripPassengerServicesAvia!!
                                                        .filter { tps -> passenger.id!! == tps.idPassenger }
                                                        .filter { tps -> tripIds.contains(tps.idTrip) }
                                                        .map { tps -> tps.idAdditionalServiceAvia }
                                                val returnServiceAvia = presenter.order.servicesAvia!!
                                                        .filter { sa -> returnTripAviaServiceIds.contains(sa.id) }
                                                returnServiceAvia.forEach { serviceAviaModel ->
                                                    if (serviceAviaModel.returned != 1 && serviceAviaModel.exchanged != 1 && serviceAviaModel.status == ServiceAviaStatus.PURCHASE.value) {
                                                        addServiceAvia(inflater, layScroll, serviceAviaModel)
                                                        added = true
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // addTrip adds six views (route card, space, two stations, divider, space) and
                // addTicketListView adds one. Any change to what those two methods add must be
                // matched here.
                if (!added) {
                    // убираем 7 view перелёта (addTrip + addTicketListView), если в нём нечего выбрать
                    for (i in 0 until 7) {
                        // This only removes this trip's views because no service row was appended
                        // for it: `added` becomes true whenever a service row is appended. So when
                        // `added` is false, the last seven children are exactly this trip's.
                        layScroll.removeViewAt(layScroll.childCount - 1)
                    }
                }
            }
        }

        // Runs only after every trip was processed. It may switch tabs or modes, which rebuilds
        // recursively, or close the screen.
        if (layScroll.childCount == 0) {
            reselectEmptyTab()
        }

        // Read after any switch done above, so the label matches the mode that ended up selected.
        btnAuto.text = "Провести " + if (btnReturn.tag as Boolean) "автовозврат" else "автообмен"
    }

    /**
     * Type name and icon come from the first TRANSPORT_TYPE whose type matches, and this throws if
     * none does. The card is tagged with the trip id rather than the TripModel, so getSegments
     * does not mistake it for a ticket container.
     */
    private fun addTrip(inflater: LayoutInflater, trip: TripModel) {
        val view = inflater.inflate(R.layout.route_info_transport, null, false) as LinearLayout
        view.labelName.text = TRANSPORT_TYPE.values().filter { t -> t.type == trip.transportType }.first().strName
        view.imgTransportType.setImageResource(TRANSPORT_TYPE.values().filter { t -> t.type == trip.transportType }.first().icon)
        view.labelLocalTime.visibility = if (trip.localDeparture.isNullOrEmpty()) View.GONE else View.VISIBLE
        view.labelTimeFrom.text = trip.dateFrom.format("dd.MM.yyyy | HH:mm")
        view.labelTimeTo.text = trip.dateTo.format("dd.MM.yyyy | HH:mm")
        view.labelNumber.text = "№${trip.transportNum}"
        // Hidden when transportNum is null or blank.
        view.labelNumber.visibility = if (trip.transportNum.isNullOrBlank()) View.GONE else View.VISIBLE
        // Only the first card of the list can show the round-trip label, and only when the order
        // is round.
        if (layScroll.childCount == 0) {
            view.isRoundLabel.visibility = if (presenter.order.isRound == 1) View.VISIBLE else View.GONE
        }
        view.tag = trip.id
        layScroll.addView(view)
        addSpace(inflater)
        
        // Local times are preferred when present; both sources must parse as yyyy-MM-dd HH:mm:ss
        // and are shown as the time above the date.
        addStationInfo(inflater, trip.st1Name, (trip.localDeparture
                ?: trip.timeFrom).parseDate("yyyy-MM-dd HH:mm:ss").format("HH:mm'\n'dd.MM.yyyy"), R.drawable.checked_route_starting_point)
        addStationDivider(inflater)
        addStationInfo(inflater, trip.st2Name, (trip.localArrival
                ?: trip.timeTo).parseDate("yyyy-MM-dd HH:mm:ss").format("HH:mm'\n'dd.MM.yyyy"), R.drawable.checked_route_ending_point)
        addSpace(inflater)
    }

    /**
     * Appends one station row with its name and formatted time directly to layScroll.
     */
    private fun addStationInfo(inflater: LayoutInflater, name: String?, time: String, icon: Int) {
        val view = inflater.inflate(R.layout.route_info_station, null, false) as RelativeLayout
        view.labelSt.text = name
        view.labelTime.text = time
        layScroll.addView(view)
    }

    /**
     * Appends the connector between the departure and arrival station rows.
     */
    private fun addStationDivider(inflater: LayoutInflater) {
        val view = inflater.inflate(R.layout.route_info_station_middle_divider, null, false)
        layScroll.addView(view)
    }

    /**
     * Appends a spacer; addTrip uses two, and both count toward the seven views removed in
     * setupView.
     */
    private fun addSpace(inflater: LayoutInflater) {
        val view = inflater.inflate(R.layout.space20, null, false)
        layScroll.addView(view)
    }

    /**
     * The TripModel tag is how getSegments recognises this container and where it reads the trip
     * id from.
     */
    private fun addTicketListView(inflater: LayoutInflater, trip: TripModel) : LinearLayout {
        val view = inflater.inflate(R.layout.item_avia_tickets, null, false) as LinearLayout
        view.tag = trip
        layScroll.addView(view)
        return view
    }

    /**
     * The row and its checkbox both carry the ticket model, and getSegments reads the checkbox's
     * tag. Checking the ticket checks and locks every service row inside the container's
     * layServices; unchecking clears them and unlocks them. This relies on the checkbox being a
     * direct child of the row and the row a direct child of the container.
     */
    private fun addTripTicketAvia(inflater: LayoutInflater,
                                viewListTicket: LinearLayout,
                                tripTicketAviaModel: TripTicketAviaModel,
                                passenger: OrderPassengerModel) : LinearLayout {
        val viewTicket = inflater.inflate(R.layout.item_avia_check_ticket, null, false) as LinearLayout
        viewTicket.tag = tripTicketAviaModel
        viewTicket.labelTitle.text = passenger.lastname + " " + passenger.firstname + " " + passenger.middlename
        viewTicket.labelAmount.visibility = View.GONE
        viewTicket.checkBox.tag = tripTicketAviaModel
        viewTicket.checkBox.setOnCheckedChangeListener { compoundButton, checked ->
            val root = (compoundButton.parent.parent as LinearLayout)
            val layServices = root.findViewById<LinearLayout>(R.id.layServices)
            layServices.children.forEach { viewService ->
                viewService.checkBoxService.isEnabled = !checked
                viewService.checkBoxService.isChecked = checked
            }
        }
        viewListTicket.addView(viewTicket)
        return viewTicket
    }

    /**
     * setupView passes layScroll as the parent, which puts the row where getServiceIds looks for
     * it. The shown amount is cost plus commission.
     */
    private fun addServiceAvia(inflater: LayoutInflater,
                             viewListTicket: LinearLayout,
                             serviceAviaModel: ServiceAviaModel) {
        val viewTicket = inflater.inflate(R.layout.item_avia_check_service, null, false) as RelativeLayout
        viewTicket.tag = serviceAviaModel
        viewTicket.labelTitle.text = serviceAviaModel.name
        viewTicket.labelAmount.text = (serviceAviaModel.cost + serviceAviaModel.commission).formatCost()
        viewListTicket.addView(viewTicket)
    }

    /**
     * The cast is unchecked; it only adapts the concrete presenter to the base type that
     * BaseActivity expects.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BasicPresenter<BasicView> = presenter as BasicPresenter<BasicView>

    /**
     * Hides the full-screen loading overlay.
     */
    override fun hideProgress() {
        layLoading.visibility = View.GONE
    }

    /**
     * Shows the loading overlay while the presenter works.
     */
    override fun showProgress() {
        layLoading.visibility = View.VISIBLE
    }

    /**
     * The action bar's up arrow behaves like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
