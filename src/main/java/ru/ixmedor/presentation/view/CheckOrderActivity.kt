/*
 * Lets the user review a booked order and pay for it before a countdown runs out. onCreate puts
 * the OrderInternalModel from the "order" extra into the presenter and starts a route check. On
 * success, setupView rebuilds listPassengerLayout from presenter.order, and checkPassengerTickets
 * recomputes sumCost and the total label. The buy and Google Pay buttons choose between four
 * actions: sending air parameters, confirming a free order, opening a card payment page, or
 * passing a Google Pay token. Results from the insurance, extra-service, visa and payment screens
 * arrive in onActivityResult, which edits presenter.order and re-renders; after a successful order
 * the ticket ids go to TicketsLoadService.
 */
package ru.ixmedor.presentation.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.app.ActivityCompat
import androidx.core.view.children

import com.bumptech.glide.Glide
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.redmadrobot.inputmask.MaskedTextChangedListener
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.util.ArrayList
import java.util.Date
import java.util.NoSuchElementException
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

import ru.ixmedor.AllMask
import ru.ixmedor.Documents
import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.data.model.CityOrderTicketModel
import ru.ixmedor.data.model.OrderInternalModel
import ru.ixmedor.data.model.OrderPassengerModel
import ru.ixmedor.data.model.ServiceAviaModel
import ru.ixmedor.data.model.TripModel
import ru.ixmedor.data.model.TripTicketAviaModel
import ru.ixmedor.data.model.TripTicketModel
import ru.ixmedor.data.repository.api.mapper.ServiceAviaApiMapper
import ru.ixmedor.data.repository.api.model.AirBonusCardApiModel
import ru.ixmedor.data.repository.api.model.AirOrderParamsApiModel
import ru.ixmedor.data.repository.api.model.AirOrderParamsRemarkApiModel
import ru.ixmedor.data.repository.api.model.CarType
import ru.ixmedor.data.repository.api.model.GenderType
import ru.ixmedor.data.repository.api.model.PlaceType
import ru.ixmedor.data.repository.api.model.TRANSPORT_TYPE
import ru.ixmedor.data.repository.api.model.TicketType
import ru.ixmedor.data.repository.api.model.VisaAddressApiModel
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.CheckOrderPresenter
import ru.ixmedor.services.PaymentsUtil
import ru.ixmedor.services.TicketsLoadService

import unnamed.*

class CheckOrderActivity : BaseActivity(), CheckOrderPresenter.CheckOrderPresenterView {

    companion object {
        /**
         * Returns a bare launch intent with no extras. onCreate dereferences the "order" extra
         * with !!, so a caller must add an OrderInternalModel under that key before starting the
         * screen.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, CheckOrderActivity::class.java)
        }
    }

    // Start of the payment countdown. setupTimer assigns it only while it is still uninitialized,
    // so later reloads keep counting from the first render. Because it is public and lateinit, it
    // can also be set before setupView runs.
    lateinit var buyDate: Date

    // Built once in onCreate from the application context. Every row below is inflated through it
    // with a null parent, so the layout_ attributes on each inflated root are not applied when the
    // row is added to the list.
    private lateinit var inflater: LayoutInflater
    // Created in onCreate with this activity as its view. It holds internalOrder, set from the
    // intent, and order, which setupView, the button handlers and onActivityResult read and
    // change, mostly through !!.
    lateinit var presenter: CheckOrderPresenter
    // Total to pay. The ground-ticket branch of setupView adds to it without resetting it, but
    // both callers of setupView call checkPassengerTickets next, which zeroes and recomputes it. A
    // zero total makes both pay buttons confirm through presenter.checkOrder instead of charging;
    // any other value is passed to Google Pay as its string form.
    private var sumCost: Double = 0.0
    // Countdown subscription. It is disposed on up navigation, destroy, route-check failure,
    // success, cancellation and redirection. setupTimer disposes the previous one first, so
    // reloads never leave two tickers writing the label.
    var timerDispose: Disposable? = null
    // Becomes true once the countdown reaches zero. onCancelOrder then opens the routes tab of
    // MainActivity before finishing, instead of only finishing.
    private var timerOut = false

    // Created anew on each setupView run and used by possiblyShowGooglePayButton and
    // requestPayment. requestPayment is reachable only from the Google Pay click listener, which
    // setupView registers after this field is set.
    private lateinit var paymentsClient: PaymentsClient
    // Request code handed to AutoResolveHelper in requestPayment. The matching onActivityResult
    // branch reads the Google Pay outcome and makes the button clickable again.
    private val LOAD_PAYMENT_DATA_REQUEST_CODE = 666
    // Ticket ids gathered in onSuccessOrder for TicketsLoadService. Both lists are only appended
    // to and never cleared, so each holds every id this instance has added.
    var basicIds = ArrayList<Long>()
    var aviaIds = ArrayList<Long>()

    // The theme is set before super.onCreate and setContentView, so it is in effect when the
    // layout is inflated. No content is built here: the list and buttons are set up only in the
    // success callback of the route check.
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_order)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Проверка данных"

        inflater = LayoutInflater.from(applicationContext)
        presenter = CheckOrderPresenter(this)

        val order = intent.getParcelableExtra<Parcelable>("order")
        // getParcelableExtra yields null when the extra is missing, and !! turns that into a
        // NullPointerException. A parcelable of another class fails the cast with
        // ClassCastException.
        presenter.internalOrder = order!! as OrderInternalModel

        // Retry after a failed check: hides the error layout that onFailCheckOrderRoute shows and
        // runs the check again. A success then builds the view just as on first launch.
        findViewById<AppCompatImageButton>(R.id.tryAgainButton).setOnClickListener {
            findViewById<View>(R.id.layError).visibility = View.GONE
            presenter.checkTicketRoute()
        }
        // Nothing else builds the list on first launch. onSuccessCheckOrderRoute is the callback
        // that does so; onFailCheckOrderRoute is the one that shows the retry layout.
        presenter.checkTicketRoute()
    }

    // Asks the presenter to cancel the order and stops the countdown. Returning false reports that
    // up navigation was not handled here, so this method does not close the screen; onCancelOrder
    // is the callback that calls finish.
    override fun onSupportNavigateUp(): Boolean {
        presenter.cancelOrder()
        timerDispose?.dispose()
        return false
    }

    // Stops the interval so its subscriber no longer looks up views of a destroyed activity.
    override fun onDestroy() {
        timerDispose?.dispose()
        super.onDestroy()
    }

    // Ticks once a second on the io scheduler and delivers on the main thread, where the label and
    // the buy button can be touched. Each tick recomputes the remaining time from the clock rather
    // than counting ticks, so a late tick does not shift the display. At zero or below it shows
    // the expired text, disables btnBuy and sets timerOut; the subscription keeps running and
    // rewrites that text every second.
    @SuppressLint("CheckResult")
    private fun setupTimer(){
        // Only the first render sets the start, so reloadData and a retry after failure keep the
        // original deadline.
        if (!::buyDate.isInitialized) buyDate = Date()

        val observable = Observable.interval(1000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // Payment window in seconds: 60 × 15 = 900, that is, 15 minutes.
        val PAY_TIMEOUT = 60 * 15L

        // Disposes the previous ticker so repeated setupView calls leave only one subscription
        // writing the label.
        timerDispose?.dispose()
        timerDispose = observable
            .subscribe {
                // Seconds left = 900 minus the whole seconds since buyDate. toSeconds truncates,
                // so 125 999 ms elapsed counts as 125 s and leaves 775.
                val timer =
                    PAY_TIMEOUT - TimeUnit.MILLISECONDS.toSeconds(Date().time - buyDate.time)
                if (timer <= 0) {
                    findViewById<TextView>(R.id.labelTimer).text = "Время оплаты вашего заказа истекло"
                    findViewById<AppCompatButton>(R.id.btnBuy).isEnabled = false
                    timerOut = true
                } else {
                    // Splits the remainder for display. 775 gives 12 minutes and 775 − 720 = 55
                    // seconds, shown as 12:55. 605 gives 10 and 5, and the single-digit seconds
                    // are zero-padded to 10:05.
                    val minutes = (timer / 60).toInt()
                    val seconds = (timer - minutes * 60).toInt()
                    Log.e("TAG", "$minutes:$seconds")
                    findViewById<TextView>(R.id.labelTimer).text =
                        "Оплата вашего заказа должна быть произведена в течение $minutes:${if (seconds < 10) "0$seconds" else "$seconds"}"
                }
            }
    }

    // Rebuilds the whole list from presenter.order in trip order and wires the card block, the buy
    // button, Google Pay and the info labels. It runs on every successful route check and every
    // reloadData. Each run therefore restarts the timer subscription, re-registers listeners and
    // recreates the payments client. Callers follow it with checkPassengerTickets to settle
    // sumCost.
    private fun setupView(){
        setupTimer()

        val listPassengerLayout = findViewById<LinearLayout>(R.id.listPassengerLayout)
        val cardTypeRadioGroup = findViewById<RadioGroup>(R.id.cardTypeRadioGroup)
        val newCardLayout = findViewById<LinearLayout>(R.id.newCardLayout)
        val newCardEditText = findViewById<AppCompatEditText>(R.id.newCardEditText)
        val googlePayButton = findViewById<LinearLayout>(R.id.googlePayButton)

        // Clears rows from any earlier run; without this, each reload would append a second copy
        // of the order.
        listPassengerLayout.removeAllViews()

        // если в заказе есть маршрут, требующий транзитный документ, и билет без него — показать подсказку
        if (presenter.internalOrder!!.trip.any { it.isTransitDocumentRequired == true }) {
            // The hint appears when any trip of the internal order needs a transit document and
            // any ticket of the order has transitDocument equal to 0.
            if (presenter.order!!.tripTickets!!.any { it.transitDocument == 0 })
                showMessage(resources.getString(R.string.transit_info))
        }

        // isSamaraRoute orders get a card choice. With no saved card, only the new-card input is
        // shown. Otherwise the radio group offers the saved card, labelled with characters 12 to
        // 15 of the stored number, which are the last four of the 16-digit numbers this screen
        // saves.
        if (presenter.internalOrder!!.isSamaraRoute) {
            cardTypeRadioGroup.visibility = View.VISIBLE

            if (MainPreferences.savedCard.isBlank()) {
                cardTypeRadioGroup.visibility = View.GONE
                newCardLayout.visibility = View.VISIBLE
            } else {
                val cardNum = MainPreferences.savedCard.subSequence(12, 16)
                cardTypeRadioGroup.visibility = View.VISIBLE
                findViewById<RadioButton>(R.id.savedCardButton).text = "Использовать карту **** $cardNum"
                newCardLayout.visibility = View.GONE
            }

            // Masks card input with AllMask.card. The listener is kept in the view's tag and
            // serves as both text watcher and focus listener. The buy button and
            // handlePaymentSuccess read the field through getTrimText and strip spaces before
            // checking for 16 digits.
            val listener = MaskedTextChangedListener("", newCardEditText)
            listener.primaryFormat = AllMask.card.mask
            newCardEditText.hint = AllMask.card.hint
            newCardEditText.tag = listener
            newCardEditText.addTextChangedListener(listener)
            newCardEditText.onFocusChangeListener = listener

            // Choosing the new card shows the input; choosing the saved card hides it. The buy and
            // Google Pay handlers treat a visible newCardLayout as the signal to read and save a
            // typed number.
            cardTypeRadioGroup.setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.newCardButton -> {
                        newCardLayout.visibility = View.VISIBLE
                    }
                    R.id.savedCardButton -> {
                        newCardLayout.visibility = View.GONE
                    }
                }
            }
        }

        // Position of the city route blocks among the trips, taken from the num of the first city
        // ticket. It is null unless the order is isSamaraRoute and has city tickets; when it is
        // null, every trip is drawn alone.
        val placeNumAviaInt = if (presenter.internalOrder?.isSamaraRoute == true && presenter.order?.cityTickets?.isNotEmpty() == true) presenter.order?.cityTickets?.first()?.num?.toInt() else null

        // Index of the last forward trip: the forward-trip count minus one, or 0 when trips is
        // null. Loop indices are compared with it to place a return header there instead of a
        // transfer divider. This matches the list only while forward trips come before return
        // ones; two forward trips and one return give 1.
        val lastTrip = (presenter.order?.trips?.count { it.isBack == 0 } ?: 1) - 1
        // A round order opens with the forward header; the return header is added after the trip
        // at index lastTrip.
        if (presenter.order?.isRound == 1) {
            addDirectionInfo(true)
        }
        presenter.order?.trips?.forEachIndexed { index, model ->
            if (placeNumAviaInt != null) {
                // With placeNumAviaInt 3, the city blocks follow a trip numbered 2 and a trip
                // numbered 3, and come before a trip numbered 4. Trips with any other num are
                // drawn alone.
                if (model.num == placeNumAviaInt - 1) { // отображение ИМ крепится к блоку авиа билета
                    addRoute(model)
                    presenter.order?.cityTickets?.forEach {
                        addIMCityRoute(it)
                    }
                } else {
                    if (placeNumAviaInt == model.num - 1) { // подсадка между ИМ и авиа одним блоком
                        presenter.order?.cityTickets?.forEach {
                            addIMCityRoute(it)
                        }
                        addRoute(model)
                    } else {
                        if (placeNumAviaInt == model.num) {
                            addRoute(model)
                            presenter.order?.cityTickets?.forEach {
                                addIMCityRoute(it)
                            }
                        } else {
                            addRoute(model) // все остальные маршруты
                        }
                    }
                }
            } else {
                addRoute(model)
            }
            // Air trips: one air ticket can span several trips, as with a connection. Its
            // passenger, ticket and extras cards are drawn only once, under the ticket's trip with
            // the highest transportId. The ticket used for this check is the first one linked to
            // this trip in tripsAvia; first() throws if the trip has no link.
            if (model.transportType == TRANSPORT_TYPE.AVIA.type) {
                val ticketsFoTrip = presenter.order!!.tripsAvia!!.filter { it.idTrip == model.id }
                val tripIdsOfTrip = ticketsFoTrip.map { it.idTrip }
                val ticketIdsOfTrip = ticketsFoTrip.map { it.idTripTicketAvia }
                val ticketsOfTrip = presenter.order!!.tripTicketsAvia!!.filter { it.id in ticketIdsOfTrip }
                val passengerIdsOfTrip = ticketsFoTrip.map { it.idPassenger }
                val passengersOfTrip =
                    presenter.order!!.passengers!!.filter { it.id in passengerIdsOfTrip }
                val tickets =
                    presenter.order!!.tripsAvia!!.filter { it.idTripTicketAvia == ticketIdsOfTrip.first() }
                val tripsOfTickets =
                    tickets.map { t -> presenter.order!!.trips!!.first { it.id == t.idTrip } }
                val sortedTripOfTickets = tripsOfTickets.sortedBy { it.transportId }
                // Example: a ticket covering trips with transportId 5 and 7. At trip 5 the last
                // sorted trip is 7, so only a transfer divider without baggage info is added. At
                // trip 7 the passengers and their cards follow, then the normal divider or return
                // header.
                if (sortedTripOfTickets.last().transportId == model.transportId) {
                    for (pas in passengersOfTrip) {
                        addPassenger(pas)

                        // a is this passenger's tripsAvia link on this trip, and b is the air
                        // ticket it points to. first throws if the passenger has no link here.
                        val a = ticketsFoTrip.first { it.idPassenger == pas.id }
                        val b = ticketsOfTrip.first { it.id == a.idTripTicketAvia }
                        addTripTicketAvia(b, sortedTripOfTickets)
                        // tripIdsOfTrip holds only model.id, so these are the passenger's services
                        // on this trip. The visa block follows this trip's transit flag, not the
                        // order's isNeedVisa.
                        val servicesOfPas = presenter.order!!.tripPassengerServicesAvia!!.filter { pas.id == it.idPassenger && tripIdsOfTrip.contains(it.idTrip) }
                        val serviceIds = servicesOfPas.map { it.idAdditionalServiceAvia }
                        addAviaDopView(b, model.transit == 1, serviceIds.toLongArray())
                    }

                    // After the last trip of the list no divider is added. Before that, the
                    // lastTrip index gets the return header on round orders, and any other index
                    // gets a transfer divider with baggage info.
                    if (index < presenter.order!!.trips!!.size - 1) {
                        if (index != lastTrip) {
                            addTransferInfo()
                        } else {
                            if (presenter.order?.isRound == 1) {
                                addDirectionInfo(false)
                            }
                        }
                    }
                } else {
                    if (index != lastTrip) {
                        addTransferInfo(false)
                    } else {
                        if (presenter.order?.isRound == 1) {
                            addDirectionInfo(false)
                        }
                    }
                }
            } else {
                // Ground tickets of this trip: each adds cost plus commission to sumCost here,
                // before checkPassengerTickets recomputes the total. An ETT value is passed only
                // for PRIG and PRIG_COMF trips. A ticket whose passenger is not found is skipped
                // without a card.
                presenter.order?.tripTickets?.filter { it.tripId == model.id }
                    ?.forEach { ticket ->
                        sumCost += ticket.cost + ticket.commission
                        val passenger = presenter.order?.passengers?.firstOrNull { tp -> tp.id == ticket.passengerId }
                        val discountEtt = if (ticket.ett.isNotBlank() && (model.transportType == TRANSPORT_TYPE.PRIG.type || model.transportType == TRANSPORT_TYPE.PRIG_COMF.type)) ticket.ett else null
                        passenger?.let {
                            addPassenger(it, discountEtt)
                            addTripTicket(ticket)
                        }
                    }
                if (index < presenter.order!!.trips!!.size - 1) {
                    if (index != lastTrip) {
                        addTransferInfo()
                    } else {
                        if (presenter.order?.isRound == 1) {
                            addDirectionInfo(false)
                        }
                    }
                }
            }
        }

        // Checks run in this order: card number, then visa data, then the payment route. A typed
        // card is saved to MainPreferences before the visa check, so it stays saved even if the
        // click then stops on missing visa data. Orders with air tickets always go to
        // presenter.setAirParams, whatever sumCost is. Other orders confirm through checkOrder
        // when the total is zero and open the card page through getPayUrl otherwise.
        findViewById<AppCompatButton>(R.id.btnBuy).setOnClickListener {
            if(presenter.internalOrder!!.isSamaraRoute) {
                if (newCardLayout.visibility == View.VISIBLE) {
                    // Spaces from the mask are removed first, so "1234 5678 9012 3456" becomes 16
                    // digits and passes. Any other length stops the click with a message.
                    val cardNum = newCardEditText.getTrimText().toString().filter { it != ' ' }
                    if (cardNum.length == 16) {
                        MainPreferences.savedCard = cardNum
                    } else {
                        showMessage("Неправильно заполнены данные карты")
                        return@setOnClickListener
                    }
                }
            }

            if (presenter.order?.tripTicketsAvia?.isNotEmpty() == true) {
                // With isNeedVisa set to 1, every air ticket must have a visaAddress; the first
                // ticket without one stops the click.
                if (presenter.order?.isNeedVisa == 1) {
                    presenter.order?.tripTicketsAvia?.forEach {
                        if (it.airParams.visaAddress == null) {
                            showMessage("Заполните данные о визе и месте проживания")
                            return@setOnClickListener
                        }
                    }
                }

                val tickets = presenter.order?.tripTicketsAvia?.let {
                    // For each air ticket, finds its bonus-card block by tag (the ticket object
                    // set in addAviaDopView). It clears the ticket's card list and refills it from
                    // the rows still in cardList. As a result, rows removed with the delete button
                    // drop out, and the typed numbers and codes replace the values stored on
                    // click. The collected airParams go into the request in ticket order.
                    val airParamBufferReturn = it.fold(arrayListOf<AirOrderParamsRemarkApiModel>()) { buffer, bufferItem ->
                        val cl = listPassengerLayout.findViewWithTag<View>(bufferItem).findViewById<LinearLayout>(R.id.cardList)
                        bufferItem.airParams.cards.clear()
                        cl.children.forEach { et ->
                            bufferItem.airParams.cards.add(
                                AirBonusCardApiModel(
                                    et.findViewById<AppCompatEditText>(R.id.cardNumber).text.toString(),
                                    et.findViewById<AppCompatEditText>(R.id.cardCode).text.toString()
                                )
                            )
                        }
                        buffer.add(bufferItem.airParams); buffer
                    }
                    airParamBufferReturn.toArrayList()
                } ?: arrayListOf()

                // Only services whose status is "checkout" are sent, mapped back to API models; a
                // null list becomes an empty one.
                val servicesAvia = presenter.order?.servicesAvia?.filter { it.status == "checkout" }?.map {
                    ServiceAviaApiMapper().reverseMap(it)}?.toArrayList()?: arrayListOf()

                val airParams = AirOrderParamsApiModel(tickets,servicesAvia)

                presenter.setAirParams(airParams)
            } else if (sumCost == 0.0) {
                presenter.checkOrder()
            } else {
                presenter.getPayUrl()
            }
        }

        paymentsClient = PaymentsUtil.createPaymentsClient(this)
        possiblyShowGooglePayButton()

        // A zero total confirms the order without Google Pay. Otherwise sumCost is passed as its
        // Double text; for example, 1390.0 becomes "1390.0".
        googlePayButton.setOnClickListener {
            logEvent("pay_by_googlePay")
            if (sumCost == 0.0) {
                presenter.checkOrder()
            } else {
                requestPayment(sumCost.toString())
            }
        }
        // Visibility of RZD e-registration info layout, shown when:
        //  there are RZD transport types
        //  there are non e-registration tickets
        //  ticketType is not babyWithoutPlace
        var hasNonElectronicRegistrationRZDTrip = false
        // Sets the flag when any ticket is on an RZD trip, lacks electronic registration and is
        // not babyWithoutPlace. first throws if a ticket's trip is missing from trips.
        presenter.order!!.tripTickets!!.forEach {
            val trip = presenter.order!!.trips!!.first { trip -> trip.id == it.tripId }
            if (trip.transportType == TRANSPORT_TYPE.RZD.type &&
                it.electronicRegistration == 0 && it.ticketTypeText != TicketType.babyWithoutPlace.type)
                hasNonElectronicRegistrationRZDTrip = true
        }
        // The non-refundable label shows when any place of any passenger in the internal order is
        // marked nonRefundable.
        findViewById<TextView>(R.id.labelNonRefundable).visibility = if(presenter.internalOrder?.passengers?.any { it.places?.any { place -> place.nonRefundable == true } == true } == true) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.layInfo).visibility = if (hasNonElectronicRegistrationRZDTrip) View.VISIBLE else View.GONE
    }

    // Adds the blocks that follow a passenger's air ticket card: a visa block when isNeedVisa is
    // true, a bonus-card block always, and an extras block when the passenger has services. The
    // bonus-card root is tagged with the ticket object, which the buy handler looks up. Its add
    // button and the extras block carry the ticket id instead.
    private fun addAviaDopView(tripTicket: TripTicketAviaModel, isNeedVisa: Boolean, services: LongArray) {
        val listPassengerLayout = findViewById<LinearLayout>(R.id.listPassengerLayout)
        if(isNeedVisa) {
            val visa = inflater.inflate(R.layout.proto_avia_ticket_visa, null, false)
            // The button reads "Изменить" (change) on black once visaAddress is set, and
            // "Заполнить" (fill in) on red otherwise. A result carrying "ticket_id" and "visa" is
            // handled by the 214 branch of onActivityResult, which stores the visa and reloads.
            visa.findViewById<AppCompatButton>(R.id.editVisaInfo).text = if (tripTicket.airParams.visaAddress != null) "Изменить" else "Заполнить"
            visa.findViewById<AppCompatButton>(R.id.editVisaInfo).setBackgroundResource(if (tripTicket.airParams.visaAddress != null) R.drawable.main_black_rounded else R.drawable.main_red_rounded)
            visa.findViewById<AppCompatButton>(R.id.editVisaInfo).setOnClickListener {
                InputVisaActivity.newInstance(
                    this,
                    tripTicket.id,
                    tripTicket.airParams.visaAddress
                )
            }
            listPassengerLayout.addView(visa)
        }
        val card = inflater.inflate(R.layout.proto_avia_ticket_add_bonus_card, null, false)
        card.tag = tripTicket
        card.findViewById<AppCompatButton>(R.id.addBonusCard).tag = tripTicket.id
        // Each click adds one card row. The airline code is prefilled from the first entry of
        // presenter.airLines whose lowercased English name occurs in the carrier of the order's
        // first air trip, which need not be this ticket's trip. For example, carrier "Blue Sky
        // Airways" matches nameEn "Blue Sky". No match, or no air trip, throws, and the catch
        // turns that into an empty code.
        card.findViewById<AppCompatButton>(R.id.addBonusCard).setOnClickListener { button ->

            // код авиакомпании, название которой входит в перевозчика авиарейса
            val airLineModel = AirBonusCardApiModel("",try { presenter.airLines.first { airLine -> presenter.order!!.trips!!.first { it.transportType == TRANSPORT_TYPE.AVIA.type }.carrier.lowercase().contains(airLine.nameEn.lowercase()) }.code } catch (e: Exception){""})
            // The new card's id is the number of cards the ticket held before it: 0 for the first,
            // 1 for the second. The row view is tagged with that id.
            airLineModel.id = presenter.order?.tripTicketsAvia?.first { it.id == button.tag as? Long }?.airParams?.cards?.size ?: 0

            // The card also goes into the ticket model, but the delete button below removes only
            // the row view. Because the buy handler rebuilds the list from the remaining rows, a
            // deleted row is left out at purchase.
            presenter.order?.tripTicketsAvia?.forEach {
                if (button.tag is Long && it.id == button.tag) it.airParams.cards.add(airLineModel)
            }

            val cardV = inflater.inflate(R.layout.item_bonus_card, null, false)
            cardV.findViewById<AppCompatEditText>(R.id.cardCode).setText(airLineModel.cardCode)
            cardV.tag = airLineModel.id
            cardV.findViewById<AppCompatImageButton>(R.id.btnDeleteCard).setOnClickListener {
                val listLay = (it.parent.parent as LinearLayout)
                val itemLay = (it.parent as RelativeLayout)
                listLay.removeView(itemLay)
            }

            card.findViewById<LinearLayout>(R.id.cardList).addView(cardV)
            cardV.findViewById<AppCompatEditText>(R.id.cardNumber).showKeyboard()
        }

        listPassengerLayout.addView(card)

        // The extras block lists only services with status "checkout", each as its name and cost
        // plus commission; with none, it shows the empty view. A tap passes all of the passenger's
        // services, whatever their status, to ListAirParamActivity. A "service_list" result is
        // merged by the 213 branch of onActivityResult.
        if (services.isNotEmpty()) {
            val servicesCost = presenter.order?.servicesAvia?.filter { services.contains(it.id) }?.toArrayList() ?: arrayListOf()
            val dop = inflater.inflate(R.layout.avia_dop_item_placeholder, null, false)
            dop.tag = tripTicket.id
            if (servicesCost.filter { it.status == "checkout" }.isNotEmpty()) {
                dop.findViewById<RelativeLayout>(R.id.emptyView).visibility = View.GONE
                dop.findViewById<LinearLayout>(R.id.layServices).visibility = View.VISIBLE
                servicesCost.filter { it.status == "checkout" }.forEach {
                    val elem = inflater.inflate(R.layout.simple_dropdown_spinner,null, false) as CheckedTextView
                    elem.text = "${it.name} - ${(it.cost + it.commission).formatCost()}"
                    elem.textSize = 12f
                    dop.findViewById<LinearLayout>(R.id.layServices).addView(elem)
                }
            } else {
                dop.findViewById<RelativeLayout>(R.id.emptyView).visibility = View.VISIBLE
                dop.findViewById<LinearLayout>(R.id.layServices).visibility = View.GONE
            }

            dop.setOnClickListener {
                ListAirParamActivity.newInstance(this, servicesCost)
            }
            listPassengerLayout.addView(dop)
        }
    }

    // Finds the TRANSPORT_TYPE whose type equals the trip's and adds its header block, a spacer, a
    // departure row, a divider and an arrival row. Air trips also show the airline icon, name,
    // aircraft and duration, taken from the matching trip in internalOrder found by transportNum
    // and transportId. The method returns on the first match; when no type matches, the loop ends
    // and NoSuchElementException is thrown.
    @SuppressLint("UseRequireInsteadOfGet")
    private fun addRoute(route: TripModel) {
        val routeView = inflater.inflate(R.layout.route_info_transport, null, false)
        for (inf in TRANSPORT_TYPE.values()) {
            if (inf.type == route.transportType) {
                if (inf == TRANSPORT_TYPE.AVIA) {
                    routeView.findViewById<LinearLayout>(R.id.layAviaDetail).visibility = View.VISIBLE
                    val detailRoute = presenter.internalOrder!!.trip.first { t ->
                        t.transportNum == route.transportNum && t.transportId == route.transportId
                    }
                    // duration is split on the colon into hours and minutes. "02:45" gives "В пути
                    // 2 ч 45 мин": hours lose the leading zero, minutes are shown as given.
                    val duration = detailRoute.duration!!.split(":")
                    Glide.with(this)
                        .load(detailRoute.flightDetail?.airline?.icon)
                        .placeholder(R.drawable.image_placeholder)
                        .error(R.drawable.image_placeholder)
                        .into(routeView.findViewById<ImageView>(R.id.iconAirline))
                    routeView.findViewById<TextView>(R.id.labelAirline).text = detailRoute.flightDetail!!.airline.name
                    routeView.findViewById<TextView>(R.id.labelAirlineDetail).text =
                        detailRoute.flightDetail.airplane.plus("\nВ пути ${duration[0].toInt()} ч ${duration[1]} мин")
                    routeView.findViewById<TextView>(R.id.labelName).text = inf.strName
                    routeView.findViewById<ImageView>(R.id.imgTransportType).setImageResource(inf.icon)
                } else {
                    routeView.findViewById<TextView>(R.id.labelName).text = inf.strName
                    routeView.findViewById<ImageView>(R.id.imgTransportType).setImageResource(inf.icon)
                }

                // The local-time note shows only when localDeparture is present; the departure row
                // below uses that value in preference to timeFrom.
                routeView.findViewById<TextView>(R.id.labelLocalTime).visibility =
                    if (route.localDeparture.isNullOrEmpty()) View.GONE else View.VISIBLE

                routeView.findViewById<TextView>(R.id.labelTimeFrom).text = route.dateFrom.format("dd.MM.yyyy | HH:mm")
                routeView.findViewById<TextView>(R.id.labelTimeTo).text = route.dateTo.format("dd.MM.yyyy | HH:mm")
                routeView.findViewById<TextView>(R.id.labelNumber).text = "№" + route.transportNum
                routeView.findViewById<TextView>(R.id.labelNumber).visibility =
                    if (route.transportNum.isNullOrBlank()) View.GONE else View.VISIBLE
                routeView.findViewById<TextView>(R.id.labelComission).visibility = View.GONE
                findViewById<LinearLayout>(R.id.listPassengerLayout).addView(routeView)
                // Appends the city in parentheses when it is known: st1Name "Central" with st1City
                // "Riverton" gives "Central (Riverton)".
                val city1Name = if (route.st1City == null) "" else " (" + route.st1City + ")"
                val city2Name = if (route.st2City == null) "" else " (" + route.st2City + ")"
                addSpace()

                // Times are parsed with the pattern yyyy-MM-dd HH:mm:ss and shown as HH:mm above
                // dd.MM.yyyy. Local values win over timeFrom and timeTo, and !! throws when both
                // are null.
                addStationInfo(
                    "${route.st1Name}$city1Name",
                    (route.localDeparture ?: route.timeFrom)!!.parseDate(
                            "yyyy-MM-dd HH:mm:ss"
                        ).format("HH:mm'\n'dd.MM.yyyy"
                    ), R.drawable.checked_route_starting_point
                )
                addStationDivider()
                addStationInfo(
                    "${route.st2Name}$city2Name",
                    (route.localArrival ?: route.timeTo)!!.parseDate("yyyy-MM-dd HH:mm:ss").format(
                        "HH:mm'\n'dd.MM.yyyy"
                    ), R.drawable.checked_route_ending_point
                )
                return
            }
        }
        throw NoSuchElementException("Array contains no element matching the predicate.")
    }

    @SuppressLint("SetTextI18n")
    private fun addIMCityRoute(city: CityOrderTicketModel) {
        val route = city.route
        val routeView = inflater.inflate(R.layout.city_route_info_transport, null, false)
        val tun = LayoutInflater.from(this).inflate(R.layout.tr_icon, null, false)
        tun.findViewById<ImageView>(R.id.trIcon).setImageResource(TransportCity.from(route.transportType).icon)
        routeView.findViewById<LinearLayout>(R.id.headerLay).addView(tun, 0)
        routeView.findViewById<ImageView>(R.id.imgTransportType).visibility = View.GONE

        routeView.findViewById<TextView>(R.id.labelName).text = TransportCity.from(route.transportType).nameRu
        routeView.findViewById<TextView>(R.id.labelNumber).text = "№" + route.routeList.joinToString(", ")
        routeView.findViewById<TextView>(R.id.labelCost).text = city.cost.formatCost()
        findViewById<LinearLayout>(R.id.listPassengerLayout).addView(routeView)
        addSpace()

        addStationInfo(route.stops.first().title, "", R.drawable.checked_route_starting_point)
        addStationDivider()
        addStationInfo(route.stops.last().title, "", R.drawable.checked_route_ending_point)
    }

    // Appends one station row, with its name and time text, to the end of the list.
    private fun addStationInfo(stationName: String, time: String, iconResource: Int) {
        val namePoint: View = inflater.inflate(R.layout.route_info_station, null, false)
        namePoint.findViewById<TextView>(R.id.labelSt).text = stationName
        namePoint.findViewById<TextView>(R.id.labelTime).text = time
        findViewById<LinearLayout>(R.id.listPassengerLayout).addView(namePoint)
    }

    // Adds a header row reading "Туда" (forward) or "Обратно" (return).
    private fun addDirectionInfo(isForward: Boolean) {
        val namePoint = inflater.inflate(R.layout.route_info_direction, null, false)
        namePoint.findViewById<TextView>(R.id.labelDirection).text = if (isForward) "Туда" else "Обратно"
        findViewById<LinearLayout>(R.id.listPassengerLayout).addView(namePoint)
    }

    // Divider between trips. The baggage row is hidden for connections within one air ticket,
    // which setupView draws by passing false.
    private fun addTransferInfo(withBaggageInfo: Boolean = true) {
        val namePoint = inflater.inflate(R.layout.route_info_transfer, null, false)
        namePoint.findViewById<LinearLayout>(R.id.layTransferBaggage).visibility = if(withBaggageInfo) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.listPassengerLayout).addView(namePoint)
    }

    private fun addStationDivider() {
        findViewById<LinearLayout>(R.id.listPassengerLayout).addView(
            inflater.inflate(
                R.layout.route_info_station_middle_divider,
                null,
                false
            )
        )
    }

    private fun addSpace() {
        findViewById<LinearLayout>(R.id.listPassengerLayout).addView(inflater.inflate(R.layout.space20, null, false))
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun addPassenger(passenger: OrderPassengerModel, ett: String? = null) {
        val rl = inflater.inflate(R.layout.item_ticket_detail, null, false)

        rl.findViewById<TextView>(R.id.labelName).text = passenger.lastname + " " + passenger.firstname + " " + passenger.middlename

        rl.findViewById<TextView>(R.id.labelBirthday).text = passenger.birthday.parseDate("yyyy-MM-dd").format("dd.MM.yyyy")
        rl.findViewById<TextView>(R.id.labelBirthday).visibility = View.VISIBLE

        val dateString = if (passenger.documentValidTill != null) {
            val date = passenger.documentValidTill!!.parseDate("yyyy-MM-dd")
            " ${"(до ${date.format("dd.MM.yyyy")})"}"
        } else ""
        rl.findViewById<TextView>(R.id.labelDocNumber).text = "${Documents.getDocumentFromName(passenger.documentTypeText!!).nameRU}: ${passenger.documentNum}$dateString"

        if (ett != null && ett.isNotBlank()) {
            rl.findViewById<TextView>(R.id.ettTextView).text = "ЭТТ - " + ett
            rl.findViewById<TextView>(R.id.ettTextView).visibility = View.VISIBLE
        }
        else {
            rl.findViewById<TextView>(R.id.ettTextView).visibility = View.GONE
        }

        rl.findViewById<TextView>(R.id.docLabel).text = "Детали маршрута"
        findViewById<LinearLayout>(R.id.listPassengerLayout).addView(rl)
    }
    @SuppressLint("UseRequireInsteadOfGet")
    private fun addTripTicketAvia(tripTicket: TripTicketAviaModel, trips: List<TripModel>) {
        val tripAvia = presenter.order?.tripsAvia?.firstOrNull { ta -> ta.idTripTicketAvia == tripTicket.id }
        // The passenger is found through the ticket's tripsAvia link. With no link the predicate
        // never matches, and first throws.
        val passenger = presenter.order?.passengers?.first { p -> tripAvia != null && p.id == tripAvia.idPassenger }!!
        val ticketTrip = inflater.inflate(R.layout.item_trip_ticket, null, false) as LinearLayout
        ticketTrip.findViewById<LinearLayout>(R.id.tariffLay).visibility = View.VISIBLE
        ticketTrip.findViewById<LinearLayout>(R.id.comissionLay).visibility = View.VISIBLE
        ticketTrip.findViewById<LinearLayout>(R.id.TotalCostLay).visibility = View.VISIBLE
        ticketTrip.findViewById<AppCompatButton>(R.id.btnPdfBlank).visibility = View.GONE
        ticketTrip.findViewById<AppCompatImageButton>(R.id.btnQRCode).visibility = View.GONE
        ticketTrip.findViewById<ImageButton>(R.id.openWebPdfButton).visibility = View.GONE
        ticketTrip.findViewById<AppCompatButton>(R.id.btnReturn).visibility = View.GONE

        ticketTrip.tag = tripTicket.id

        ticketTrip.findViewById<TextView>(R.id.labelName).text =
            if (trips.size == 1) TRANSPORT_TYPE.AVIA.strName
            else "${TRANSPORT_TYPE.AVIA.strName} (${trips.size} перелёта)"

        ticketTrip.findViewById<ImageView>(R.id.imgTransportType).setImageResource(TRANSPORT_TYPE.AVIA.icon)
        ticketTrip.findViewById<TextView>(R.id.labelLgota).text = tripTicket.ticketTypeText

        ticketTrip.findViewById<TextView>(R.id.labelTariff).text = tripTicket.cost.formatCost()
        ticketTrip.findViewById<TextView>(R.id.labelComissionCost).text = tripTicket.commission.formatCost()
        var cost = (tripTicket.cost + tripTicket.commission)

        // The passenger's position in order.passengers is used to index internalOrder.passengers,
        // so both lists must hold the same passengers in the same order.
        val passIndex = presenter.order!!.passengers!!.indexOf(passenger)

        if (presenter.internalOrder!!.passengers[passIndex].insurance == 1) {

            // Insurance shows only when that passenger has insurance 1 and the order lists a
            // policy for this ticket. With no selected ids, the first listed policy is displayed
            // and priced. Otherwise the policy matching the first selected id is used, and first
            // throws if that policy is not listed. Example: cost 5000, commission 200 and a 350
            // policy give a card total of 5550.
            if (presenter.order?.insurance?.any { it.idTripTicket == tripTicket.id } == true) {
                val policies = (presenter.order?.insurance ?: emptyList()).filter { it.idTripTicket == tripTicket.id }.toArrayList()

                ticketTrip.findViewById<LinearLayout>(R.id.insurancelayout).visibility = View.VISIBLE

                val insuranceLaout = inflater.inflate(R.layout.insurance_item, null)
                insuranceLaout.setOnClickListener {
                    InsuranceActivity.newInstance(this, false, tripTicket.insurance.toLongArray(), tripTicket.id, policies) }

                if(tripTicket.insurance.isNullOrEmpty()) {
                    val policy = policies.first()
                    ticketTrip.findViewById<LinearLayout>(R.id.insurancelayout).findViewById<TextView>(R.id.labelInsurance).text = policy.amount.formatCost()
                    insuranceLaout.findViewById<TextView>(R.id.insuranceSupplierTextView).text = "${policy.packageName}\n\n${policy.productDescription!!.insuranceSupplier}"
                    insuranceLaout.findViewById<TextView>(R.id.amountTextView).text = policy.amount.formatCost()
                    cost += policy.amount
                    insuranceLaout.findViewById<TextView>(R.id.compensationTextView).text = policy.compensation.formatCost()
                } else {
                    val policy = policies.first { it.id == tripTicket.insurance.first() }
                    ticketTrip.findViewById<LinearLayout>(R.id.insurancelayout).findViewById<TextView>(R.id.labelInsurance).text = policy.amount.formatCost()
                    insuranceLaout.findViewById<TextView>(R.id.insuranceSupplierTextView).text = "${policy.packageName}\n\n${policy.productDescription!!.insuranceSupplier}"
                    insuranceLaout.findViewById<TextView>(R.id.amountTextView).text = policy.amount.formatCost()
                    cost += policy.amount
                    insuranceLaout.findViewById<TextView>(R.id.compensationTextView).text = policy.compensation.formatCost()
                }

                ticketTrip.findViewById<LinearLayout>(R.id.insuranceCardView).addView(insuranceLaout)
            }
        }

        ticketTrip.findViewById<TextView>(R.id.labelCost).text = cost.formatCost()
        findViewById<LinearLayout>(R.id.listPassengerLayout).addView(ticketTrip)
    }
    @SuppressLint("UseRequireInsteadOfGet")
    fun addTripTicket(tripTicket: TripTicketModel) {
        val passenger =
            presenter.order!!.passengers!!.first { it.id == tripTicket.passengerId }
        val trip = presenter.order!!.trips!!.first { it.id == tripTicket.tripId }
        val ticketTrip = inflater.inflate(R.layout.item_trip_ticket, null, false)
        ticketTrip.tag = tripTicket.id
        // first throws if the trip's transportType matches no TRANSPORT_TYPE. A transport number
        // 102 gives the title "<name> №102"; with no number, only the name is shown.
        val inf = TRANSPORT_TYPE.values().first { it.type == trip.transportType }
        val type = inf.strName + (if (trip.transportNum.isNullOrEmpty()) "" else " №" + trip.transportNum)
        val typeImage = ticketTrip.findViewById<ImageView>(R.id.imgTransportType)
        typeImage.setImageResource(TRANSPORT_TYPE.values().first { it.type == trip.transportType }.icon)
        ticketTrip.findViewById<TextView>(R.id.labelName).text = type
        ticketTrip.findViewById<TextView>(R.id.labelLgota).text = tripTicket.tariffName ?: "N/A"
        ticketTrip.findViewById<TextView>(R.id.labelTariff).text = tripTicket.cost.formatCost()
        ticketTrip.findViewById<TextView>(R.id.labelComissionCost).text = tripTicket.commission.formatCost()

        var cost = (tripTicket.cost + tripTicket.commission)
        ticketTrip.findViewById<LinearLayout>(R.id.tariffLay).visibility = View.VISIBLE
        ticketTrip.findViewById<LinearLayout>(R.id.comissionLay).visibility = View.VISIBLE
        ticketTrip.findViewById<LinearLayout>(R.id.TotalCostLay).visibility = View.VISIBLE

        if (trip.transportType == TRANSPORT_TYPE.RZD.type || trip.transportType == TRANSPORT_TYPE.PRIG_COMF.type) {
            ticketTrip.findViewById<LinearLayout>(R.id.placeLayout).visibility = View.VISIBLE

            // ячейки места видны, если заданы и билет не на ребёнка без места

            if (!tripTicket.carrier.isNullOrBlank() && tripTicket.ticketTypeText != TicketType.babyWithoutPlace.type) {
                ticketTrip.findViewById<LinearLayout>(R.id.carrier).visibility = View.VISIBLE
                ticketTrip.findViewById<TextView>(R.id.labelCarrierName).text = tripTicket.carrier
            } else {
                ticketTrip.findViewById<LinearLayout>(R.id.carrier).visibility = View.GONE
            }

            if (!tripTicket.serviceClass.isNullOrBlank() && tripTicket.ticketTypeText != TicketType.babyWithoutPlace.type) {
                ticketTrip.findViewById<LinearLayout>(R.id.carType).visibility = View.VISIBLE
                // When carriageType names a CarType, the row reads "<car type> | <service class>".
                // An unknown or missing type shows only the service class.
                if (CarType.values().map { it.name }.contains(tripTicket.carriageType ?: ""))
                    ticketTrip.findViewById<TextView>(R.id.labelCarType).text =
                        "${CarType.safeValueOf(tripTicket.carriageType!!)?.type} | ${tripTicket.serviceClass}"
                else
                    ticketTrip.findViewById<TextView>(R.id.labelCarType).text = tripTicket.serviceClass
            } else {
                ticketTrip.findViewById<LinearLayout>(R.id.carType).visibility = View.GONE
            }

            if (!tripTicket.carriageNum.isNullOrBlank() && tripTicket.ticketTypeText != TicketType.babyWithoutPlace.type) {
                ticketTrip.findViewById<LinearLayout>(R.id.carNumber).visibility = View.VISIBLE
                ticketTrip.findViewById<TextView>(R.id.labelCarNumber).text = tripTicket.carriageNum
            } else {
                ticketTrip.findViewById<LinearLayout>(R.id.carNumber).visibility = View.GONE
            }

            if (!tripTicket.cabinGenderKind.isNullOrBlank()) {
                // first throws if cabinGenderKind names no GenderType. NoValue hides the row, as a
                // blank value does.
                val gender = GenderType.values().first { it.name == tripTicket.cabinGenderKind }
                if (gender != GenderType.NoValue && tripTicket.ticketTypeText != TicketType.babyWithoutPlace.type) {
                    ticketTrip.findViewById<LinearLayout>(R.id.carGender).visibility = View.VISIBLE
                    val genderText = ticketTrip.findViewById<TextView>(R.id.labelCarGender)
                    genderText.text = gender.type
                } else {
                    ticketTrip.findViewById<LinearLayout>(R.id.carGender).visibility = View.GONE
                }
            } else {
                ticketTrip.findViewById<LinearLayout>(R.id.carGender).visibility = View.GONE
            }

            if (!tripTicket.placeType.isNullOrBlank() && tripTicket.ticketTypeText != TicketType.babyWithoutPlace.type) {
                ticketTrip.findViewById<LinearLayout>(R.id.placeType).visibility = View.VISIBLE
                val placeTypeText = ticketTrip.findViewById<TextView>(R.id.labelPlaceType)
                // The place type must name a PlaceType entry, or first throws.
                placeTypeText.text = PlaceType.values().first { it.name == tripTicket.placeType }.type
            } else {
                ticketTrip.findViewById<LinearLayout>(R.id.placeType).visibility = View.GONE
            }

            if (!tripTicket.placeNum.isNullOrBlank() && tripTicket.ticketTypeText != TicketType.babyWithoutPlace.type) {
                ticketTrip.findViewById<LinearLayout>(R.id.placeNum).visibility = View.VISIBLE
                ticketTrip.findViewById<TextView>(R.id.labelPlaceNum).text = tripTicket.placeNum
            } else {
                ticketTrip.findViewById<LinearLayout>(R.id.placeNum).visibility = View.GONE
            }

            // A comma in placeNum marks several seats for one passenger, and the message says so.
            if (tripTicket.placeNum?.contains(',') == true) {
                showMessage("При оформлении ЭБ выкупается 2 или более мест для одного пассажира")
            }

        }

        val ettValue = tripTicket.ett.isNotBlank()
        // Проверка для показа скидки ЭТТ
        if (ettValue) {
            ticketTrip.findViewById<LinearLayout>(R.id.discountLay).visibility = View.VISIBLE
            // ETT tickets show the discount block and set the screen's total label to zero.
            // checkPassengerTickets, which runs after setupView, then writes the computed total
            // over it.
            findViewById<TextView>(R.id.labelTotalCost).text = 0.0.formatCost()
        }

        //Visibility PDF button Gone
        ticketTrip.findViewById<AppCompatButton>(R.id.btnPdfBlank).visibility = View.GONE
        ticketTrip.findViewById<AppCompatImageButton>(R.id.btnQRCode).visibility = View.GONE
        ticketTrip.findViewById<ImageButton>(R.id.openWebPdfButton).visibility = View.GONE
        ticketTrip.findViewById<AppCompatButton>(R.id.btnReturn).visibility = View.GONE

        val ticketIsNotMatched = tripTicket.ticketTypeText != TicketType.babyWithoutPlace.type

        if (ticketIsNotMatched) {
            // Same index mapping as in addTripTicketAvia: order.passengers and
            // internalOrder.passengers must line up.
            val index = presenter.order!!.passengers!!.indexOf(passenger)
            val passengerUsingEtt =
                presenter.internalOrder!!.passengers[index]

            //Visibility Страховка
            if (passengerUsingEtt.insurance == 1) {

                if (presenter.order?.insurance?.any { it.idTripTicket == tripTicket.id } == true) {
                    val policies = (presenter.order?.insurance ?: emptyList()).filter { it.idTripTicket == tripTicket.id }.toArrayList()

                    ticketTrip.findViewById<LinearLayout>(R.id.insurancelayout).visibility = View.VISIBLE

                    val insuranceLaout = inflater.inflate(R.layout.insurance_item, null)
                    insuranceLaout.setOnClickListener {
                        InsuranceActivity.newInstance(this, false, tripTicket.insurance.toLongArray(), tripTicket.id, policies) }

                    if(tripTicket.insurance.isNullOrEmpty()) {
                        val policy = policies.first()
                        ticketTrip.findViewById<LinearLayout>(R.id.insurancelayout).findViewById<TextView>(R.id.labelInsurance).text = policy.amount.formatCost()
                        insuranceLaout.findViewById<TextView>(R.id.insuranceSupplierTextView).text = "${policy.packageName}\n\n${policy.productDescription!!.insuranceSupplier}"
                        insuranceLaout.findViewById<TextView>(R.id.amountTextView).text = policy.amount.formatCost()
                        cost += policy.amount
                        insuranceLaout.findViewById<TextView>(R.id.compensationTextView).text = policy.compensation.formatCost()
                    } else {
                        val policy = policies.first { it.id == tripTicket.insurance.first() }
                        ticketTrip.findViewById<LinearLayout>(R.id.insurancelayout).findViewById<TextView>(R.id.labelInsurance).text = policy.amount.formatCost()
                        insuranceLaout.findViewById<TextView>(R.id.insuranceSupplierTextView).text = "${policy.packageName}\n\n${policy.productDescription!!.insuranceSupplier}"
                        insuranceLaout.findViewById<TextView>(R.id.amountTextView).text = policy.amount.formatCost()
                        cost += policy.amount
                        insuranceLaout.findViewById<TextView>(R.id.compensationTextView).text = policy.compensation.formatCost()
                    }

                    ticketTrip.findViewById<LinearLayout>(R.id.insuranceCardView).addView(insuranceLaout)
                }
            }
        }

        ticketTrip.findViewById<TextView>(R.id.labelCost).text = cost.formatCost()
        findViewById<LinearLayout>(R.id.listPassengerLayout).addView(ticketTrip)
    }

    // Recomputes sumCost from the order and writes it to the total label. Ground tickets with a
    // blank ETT add cost and commission. When such a ticket has selected insurance ids, the
    // amounts of all order policies tied to it are added too. ETT tickets add nothing. Air tickets
    // count only when the internal order has an air trip, and checkout services are then added as
    // well. isSamaraRoute orders add the route variants' costs once per passenger.
    private fun checkPassengerTickets() {
        sumCost = 0.0

        presenter.order!!.tripTickets!!.forEach {
            if (it.ett.isBlank()) {
                sumCost += it.cost + it.commission
                if (presenter.order?.insurance?.isNotEmpty() == true && it.insurance.isNotEmpty())
                    sumCost += (presenter.order?.insurance?.filter { ins -> ins.idTripTicket == it.id }
                        ?.map { ins -> ins.amount }?.sum() ?: 0.0)
            }
        }
        if (presenter.internalOrder?.trip?.any { it.transportType == TRANSPORT_TYPE.AVIA.type } == true) {
            presenter.order!!.tripTicketsAvia!!.forEach {
                sumCost += it.cost + it.commission
                if (presenter.order?.insurance?.isNotEmpty() == true && it.insurance.isNotEmpty())
                    sumCost += (presenter.order?.insurance?.filter { ins -> ins.idTripTicket == it.id }
                        ?.fold(0.0) { acc,i -> acc + i.amount } ?: 0.0)
            }
            sumCost += (presenter.order?.servicesAvia?.filter { it.status == "checkout" }?.fold(0.0) { acc, i -> acc + i.cost + i.commission } ?: 0.0)
        }

        if (presenter.internalOrder?.isSamaraRoute == true){
            // Example: a ground ticket of 1000 + 50 with a 200 policy, a second ticket with ETT,
            // route variants of 30 and 40, and two passengers give 1050 + 200 + 70 × 2 = 1390.
            val c = presenter.internalOrder?.routeVariants?.fold(0.0) { acc, i -> acc + i.cost } ?: 0.0
            sumCost += c * (presenter.order?.passengers?.size ?: 0)
        }

        findViewById<TextView>(R.id.labelTotalCost).text = sumCost.formatCost()
    }

    // Opens the card payment page for the presenter's URL. The 200 branch of onActivityResult
    // treats RESULT_OK as paid and confirms through checkOrder.
    override fun onGetPayUrl(url: String) {
        logEvent("pay_by_card")
        WebPaymentActivity.newInstance(this, url)
    }

    // Handles results by request code; codes not listed here return before super is called.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Card payment result. Success confirms the order; cancellation cancels it and returns
            // to the routes tab. Any other code only shows an error, so the screen stays open
            // while the countdown runs.
            200 -> {
                when (resultCode) {
                    Activity.RESULT_OK ->
                        presenter.checkOrder()
                    Activity.RESULT_CANCELED -> {
                        logEvent("pay_failed")
                        timerDispose?.dispose()
                        presenter.cancelOrder()
                        MainActivity.newInstance(this, R.id.bottom_navigation_item_routes)
                        finish()
                    } else -> {
                        logEvent("pay_failed")
                        showMessage("Ошибка при оплате")
                    }
                }
            }
            // Insurance selection: "id" is the ticket id and "insurance_id" holds the chosen
            // policy ids. The ticket is looked up among ground tickets first, then air tickets.
            // Its insurance list is replaced in whichever list holds that id, and a missing id
            // array gives an empty list.
            300 ->{
                if (resultCode == Activity.RESULT_OK && data != null){
                    val ticketId = data.getLongExtra("id",0L)
                    val ticket = presenter.order!!.tripTickets?.firstOrNull { it.id == ticketId } ?: presenter.order!!.tripTicketsAvia?.firstOrNull { it.id == ticketId }

                    val insuranceId = data.getLongArrayExtra("insurance_id")
                    // Sum of the chosen policies. It is null when the order has no policy list,
                    // and is treated as 0 below.
                    val ins = presenter.order!!.insurance?.filter { insuranceId?.contains(it.id) == true  }?.fold(0.0) { acc, i -> acc + i.amount }

                    presenter.order!!.tripTickets!!.forEach {
                        if (it.id == ticketId) {
                            it.insurance = insuranceId?.toList()?.toArrayList() ?: arrayListOf()
                        }
                    }
                    presenter.order!!.tripTicketsAvia!!.forEach {
                        if (it.id == ticketId) {
                            it.insurance = insuranceId?.toList()?.toArrayList() ?: arrayListOf()
                        }
                    }

                    // Finds the card tagged with the ticket id. For air tickets, the extras block
                    // carries the same id but is added after the ticket card, so the search
                    // reaches the card first. Example: cost 3000, commission 100 and chosen
                    // policies of 250 show 3350.
                    val trip = findViewById<LinearLayout>(R.id.listPassengerLayout).findViewWithTag<ViewGroup>(ticketId)

                    when (ticket) {
                        is TripTicketModel -> trip.findViewById<TextView>(R.id.labelCost).text = (ticket.commission + ticket.cost + (ins ?: 0.0)).formatCost()
                        is TripTicketAviaModel -> trip.findViewById<TextView>(R.id.labelCost).text = (ticket.commission + ticket.cost + (ins ?: 0.0)).formatCost()
                    }

                    trip.findViewById<LinearLayout>(R.id.insurancelayout).findViewById<TextView>(R.id.labelInsurance).text = (ins ?: 0.0).formatCost()

                    // Policy details follow the first chosen id. With none chosen, the earlier
                    // details stay while the amounts show 0.
                    val policy = presenter.order!!.insurance!!.firstOrNull { it.id == insuranceId?.firstOrNull() }

                    if (policy != null) {
                        trip.findViewById<LinearLayout>(R.id.insuranceCardView).findViewById<TextView>(R.id.insuranceSupplierTextView).text = "${policy.packageName}\n\n${policy.productDescription!!.insuranceSupplier}"
                        trip.findViewById<LinearLayout>(R.id.insuranceCardView).findViewById<TextView>(R.id.amountTextView).text = policy.amount.formatCost()

                        trip.findViewById<LinearLayout>(R.id.insuranceCardView).findViewById<TextView>(R.id.compensationTextView).text = policy.compensation.formatCost()
                    }

                    // Totals are recomputed from the updated insurance lists.
                    checkPassengerTickets()
                }
            }
            // Extra-service result: each returned service replaces the one with the same id, the
            // others stay, and the screen is rebuilt.
            213 -> {
                if(resultCode == Activity.RESULT_OK && data != null){
                    val list = data.getParcelableArrayListExtra<ServiceAviaModel>("service_list")
                    presenter.order?.servicesAvia = presenter.order?.servicesAvia?.map { o ->
                        val cont = list?.firstOrNull { it.id == o.id } ?: o
                        cont
                    }
                    reloadData()
                }

            }
            // Visa result: the visa is stored on the air ticket with the returned id, and the
            // rebuild turns the visa button into its filled state.
            214 ->{
                if(resultCode == Activity.RESULT_OK && data != null){
                    val ticketId = data.getLongExtra("ticket_id",0L)
                    val visa = data.getParcelableExtra<VisaAddressApiModel>("visa")

                    presenter.order?.tripTicketsAvia = presenter.order?.tripTicketsAvia?.map { tA ->
                        if (tA.id == ticketId) tA.airParams.visaAddress = visa
                        tA
                    }
                    reloadData()
                }

            }
            // Google Pay result. Successful PaymentData goes to handlePaymentSuccess, cancellation
            // does nothing, and an error status is logged. Whatever the result, the button made
            // non-clickable in requestPayment becomes clickable again.
            LOAD_PAYMENT_DATA_REQUEST_CODE -> {
                // Value passed in from AutoResolveHelper
                when (resultCode) {

                    Activity.RESULT_OK -> {
                        data?.let { data ->
                            println("PAYMENT RESULT_OK")
                            // PaymentData response object contains the payment information.
                            PaymentData.getFromIntent(data)?.let(::handlePaymentSuccess)
                        }
                    }

                    // Nothing to here normally - the user simply cancelled without selecting a
                    // payment method.
                    Activity.RESULT_CANCELED -> {
                        println("PAYMENT RESULT_CANCELED")
                    }

                    AutoResolveHelper.RESULT_ERROR -> {
                        AutoResolveHelper.getStatusFromIntent(data)?.let {
                            handleError(it.statusCode)
                        }
                        println("PAYMENT RESULT_ERROR")
                    }
                }

                // Re-enables the Google Pay payment button.
                findViewById<LinearLayout>(R.id.googlePayButton).isClickable = true
            }
            else -> return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    // Rebuilds after the order model changed: clears the list, redraws it and recomputes the
    // total. buyDate is kept, so the countdown continues.
    fun reloadData(){
        findViewById<LinearLayout>(R.id.listPassengerLayout).removeAllViews()
        setupView()
        checkPassengerTickets()
    }

    // setupView must run first: it draws the list and adds partial sums. checkPassengerTickets
    // then resets sumCost and writes the final total over the label, replacing any zero an ETT
    // ticket set.
    override fun onSuccessCheckOrderRoute() {
        logEvent("check_order")
        setupView()
        checkPassengerTickets()
    }

    // Stops the countdown and shows the error layout with its retry button. A later success starts
    // a new subscription that still counts from the original buyDate.
    override fun onFailCheckOrderRoute(desc: String) {
        logEvent("check_order_failed")
        timerDispose?.dispose()
        if (desc.isNullOrBlank()) {
            Toast.makeText(applicationContext, "Ошибка запроса маршрута!", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(applicationContext, desc, Toast.LENGTH_LONG).show()
        }
        findViewById<View>(R.id.layError).visibility = View.VISIBLE
    }

    // Records every ground and air ticket id and starts TicketsLoadService with the load_code
    // action. It then asks for storage permission for the PDF load, opens the history tab and
    // closes.
    override fun onSuccessOrder() {
        logEvent("pay_success")
        timerDispose?.dispose()

        presenter.order!!.tripTickets?.forEach {
            basicIds.add(it.id)
        }
        presenter.order!!.tripTicketsAvia?.forEach {
            aviaIds.add(it.id)
        }


        startLoadService("ru.ixmedor.services.action.load_code")
        checkPerm()

        MainActivity.newInstance(this, R.id.bottom_navigation_item_history)
        finish()
    }

    // Shows the message if there is one, cancels the order and returns to the routes tab.
    override fun redirectMainActivity(desc: String) {
        timerDispose?.dispose()
        if(desc.isNotBlank()) {
            showMessage(desc)
        }
        presenter.cancelOrder()
        MainActivity.newInstance(this, R.id.bottom_navigation_item_routes)
        finish()
    }

    // After the countdown has expired, the routes tab is opened before finishing; otherwise the
    // screen just finishes.
    override fun onCancelOrder() {
        showMessage("Заказ аннулирован")
        timerDispose?.dispose()
        if(timerOut) {
            MainActivity.newInstance(this, R.id.bottom_navigation_item_routes)
        }
        finish()
    }

    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BasicPresenter<BasicView> {
        return presenter as BasicPresenter<BasicView>
    }

    override fun showMessage(mess: String) {
        Toast.makeText(applicationContext, mess, Toast.LENGTH_LONG).show()
    }

    override fun showProgress() {
        findViewById<View>(R.id.layLoading).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<View>(R.id.layLoading).visibility = View.GONE
    }

    // The action string selects the work, and both id lists go as Serializable extras.
    private fun startLoadService(load: String) {
        val mIntent = Intent(applicationContext, TicketsLoadService::class.java)
        mIntent.action = load
        mIntent.putExtra("ru.ixmedor.services.extra.id", basicIds as Serializable)
        mIntent.putExtra("ru.ixmedor.services.extra.avia_id", aviaIds as Serializable)
        startService(mIntent)
    }

    // RxPermissions emits true only when both storage permissions are granted, and then the PDF
    // load starts. Otherwise the same two permissions are requested again through ActivityCompat
    // with request code 1, whose answer arrives in onRequestPermissionsResult.
    private fun checkPerm(){
        RxPermissions(this)
            .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { granted -> if(granted){
                logEvent("accept_storage")
                startLoadService("ru.ixmedor.services.action.load_pdf") }else{
                // Request permissions only if permissions were not granted
                ActivityCompat.requestPermissions(this,
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    1)
            }}
    }
    // Answer to request code 1. All granted starts the PDF load; an empty result or any denial
    // goes to checkIgnorePermissions. super is always called.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty()) {
                val accepted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
                if (accepted) {
                    // Start loading the PDF tickets.
                    startLoadService("ru.ixmedor.services.action.load_pdf")
                } else {
                    // Permission denied, inform the user.
                    checkIgnorePermissions()
                }
            } else {
                checkIgnorePermissions()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    // From API 23, shouldShowRequestPermissionRationale is false both for a permission refused
    // with "don't ask again" and for one never asked. If it is false for either storage
    // permission, the toast says tickets will not be loaded automatically.
    private fun checkIgnorePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) || !ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showNoStoragePermissionSnackbar()
            }
        }
    }

    private fun showNoStoragePermissionSnackbar() {
        Toast.makeText(this, "Вы запретили приложению автоматически загружать электронные билеты", Toast.LENGTH_SHORT).show()
    }

    // Asks Google Pay whether the user can pay and reveals the button and separator only on a true
    // answer. A null JSON request or request object returns quietly and leaves their visibility
    // unchanged; an ApiException is logged.
    private fun possiblyShowGooglePayButton() {
        val isReadyToPayJson = PaymentsUtil.isReadyToPayRequest() ?: return
        val request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString()) ?: return

        // The call to isReadyToPay is asynchronous and returns a Task. We need to provide an
        // OnCompleteListener to be triggered when the result of the call is known.
        val task = paymentsClient.isReadyToPay(request)
        task.addOnCompleteListener { completedTask ->
            try {
                completedTask.getResult(ApiException::class.java)?.let(::setGooglePayAvailable)
            } catch (exception: ApiException) {
                // Process error
                Log.w("isReadyToPay failed", exception)
            }
        }
    }

    private fun setGooglePayAvailable(available: Boolean) {
        if (available) {
            findViewById<View>(R.id.separatorView).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.googlePayButton).visibility = View.VISIBLE
        }
    }

    // Reads the billing name and the token from the PaymentData JSON. Any missing key throws
    // JSONException, which is logged and ends the method without a payment call. On isSamaraRoute
    // orders with a typed card visible, a valid number is saved and the card page flow through
    // getPayUrl is used instead of the token.
    private fun handlePaymentSuccess(paymentData: PaymentData) {
        val paymentInformation = paymentData.toJson() ?: return

        try {
            val paymentMethodData = JSONObject(paymentInformation).getJSONObject("paymentMethodData")

            val billingName = paymentMethodData.getJSONObject("info")
                .getJSONObject("billingAddress").getString("name")
            println("BillingName: $billingName")

            val tokenizationData = paymentMethodData.getJSONObject("tokenizationData")
            val rawToken = tokenizationData.getString("token")

            // токен передаётся на сервер в base64
            val token = Base64.encodeToString(rawToken.toByteArray(), Base64.DEFAULT)

            // The token was Base64 encoded with DEFAULT flags, which wrap long output with line
            // breaks. Saved-card and non-isSamaraRoute orders send it through presenter.googlePay.
            if(presenter.internalOrder!!.isSamaraRoute) {
                val newCardEditText = findViewById<AppCompatEditText>(R.id.newCardEditText)
                if (findViewById<LinearLayout>(R.id.newCardLayout).visibility == View.VISIBLE) {
                    val cardNum = newCardEditText.getTrimText().toString().filter { it != ' ' }
                    if (cardNum.length == 16) {
                        MainPreferences.savedCard = cardNum
                        presenter.getPayUrl()
                    } else {
                        showMessage("Неправильно заполнены данные карты")
                    }
                } else{
                    presenter.googlePay(token)
                }
            } else {
                presenter.googlePay(token)
            }

        } catch (e: JSONException) {
            println("handlePaymentSuccess. Error: $e")
        }

    }

    /**
     * Logs the status code of a failed loadPaymentData call.
     *
     * @param statusCode will hold the value of any constant from CommonStatusCode or one of the
     * WalletConstants.ERROR_CODE_* constants.
     */
    private fun handleError(statusCode: Int) {
        val message = String.format("Error code: %d", statusCode)
        Log.w("loadPaymentData failed", message)
    }

    // Disables the button until the Google Pay branch of onActivityResult re-enables it. The price
    // string goes to PaymentsUtil.getPaymentDataRequest. AutoResolveHelper then shows the Google
    // Pay sheet and delivers its outcome under LOAD_PAYMENT_DATA_REQUEST_CODE.
    private fun requestPayment(price: String) {
        // Disables the button to prevent multiple clicks.
        findViewById<LinearLayout>(R.id.googlePayButton).isClickable = false

        val paymentDataRequestJson = PaymentsUtil.getPaymentDataRequest(price)

        if (paymentDataRequestJson == null){
            println("RequestPayment: Can't fetch payment data request")
            return
        }

        val request = PaymentDataRequest.fromJson(paymentDataRequestJson.toString())

        // Since loadPaymentData may show the UI asking the user to select a payment method, we use
        // AutoResolveHelper to wait for the user interacting with it. Once completed,
        // onActivityResult will be called with the result.
        if (request != null) {
            AutoResolveHelper.resolveTask(
                paymentsClient.loadPaymentData(request), this, LOAD_PAYMENT_DATA_REQUEST_CODE
            )
        }
    }

}
