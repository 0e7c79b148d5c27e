/*
 * Collects passenger, document and contact details for an order and passes the completed order to
 * the next booking screen. onCreate creates the presenter, asks for saved passengers and requests
 * the order info. When the order info arrives with its document list, setupView inflates the
 * passenger rows and wires their masks, spinners and checkboxes. When a flight is in the trip
 * there is one row per counted category; otherwise there is a single free row. Saved passengers
 * can prefill any row through a per-row spinner. Pressing confirm rebuilds the passengers list
 * from every row, checks the phone rules and, for bus-only trips, the adult-to-child ratio, then
 * hands the order on.
 */
package ru.ixmedor.presentation.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.children

import com.redmadrobot.inputmask.MaskedTextChangedListener

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_input_passenger.*
import kotlinx.android.synthetic.main.item_list_passengers.view.*

import ru.ixmedor.AllMask
import ru.ixmedor.API_URL
import ru.ixmedor.CUSTOM_NOTATIONS
import ru.ixmedor.Documents
import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.data.model.BasicCategory
import ru.ixmedor.data.model.OrderInternalModel
import ru.ixmedor.data.model.PassengerModel
import ru.ixmedor.data.model.PlaceModel
import ru.ixmedor.data.repository.api.model.CarriageApiModel
import ru.ixmedor.data.repository.api.model.CountryApiModel
import ru.ixmedor.data.repository.api.model.RouteTicketApiModel
import ru.ixmedor.data.repository.api.model.TRANSPORT_TYPE
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.InputPassengerPresenter
import ru.ixmedor.presentation.view.Extension.PassengerSpinnerAdapter
import ru.ixmedor.presentation.view.Extension.ValidateController

import unnamed.PhoneType
import unnamed.getTrimText
import unnamed.parsePhone
import unnamed.replaceAllSpaces
import unnamed.setPosition

/**
 * Serves as the presenter's view and as the shared checked-change listener for the insurance boxes
 * of every passenger row.
 */
class InputPassengerActivity : BaseActivity(), InputPassengerPresenter.InputPassengerPresenterView,
        CompoundButton.OnCheckedChangeListener {
    companion object {
        const val KEY_ORDER = "order"

        /**
         * Builds the intent that carries the order under KEY_ORDER and starts the activity itself,
         * so the returned intent has already been used.
         */
        fun newInstance(context: Context, order: OrderInternalModel): Intent {
            return Intent(context, InputPassengerActivity::class.java).apply {
                this.putExtra(KEY_ORDER, order)
                context.startActivity(this)
            }
        }
    }

    /**
     * Created in setupView; the add button and setUpPassengersLay read it, so no row can be added
     * before setupView runs.
     */
    lateinit var inflater: LayoutInflater
    private lateinit var presenter: InputPassengerPresenter
    lateinit var validateController: ValidateController
    lateinit var mainSettings: MainPreferences
    lateinit var passengerSpinnerAdapter: PassengerSpinnerAdapter
    /**
     * Assigned in onSuccessLoadOrderInfo before setupView runs. Every row's document spinner is
     * built from it, so no row may be added before the order info has loaded.
     */
    lateinit var documents: List<Documents>

    /**
     * Cleared and rebuilt on each confirm press; each passenger's id is its position in this list.
     */
    var passengers: ArrayList<PassengerModel> = arrayListOf()
    /**
     * Holds one ticket per accepted row and is filled only when a flight is in the trip.
     * setRouteTickets gives this same list to every flight segment.
     */
    var aviaRouteTickets: ArrayList<RouteTicketApiModel> = arrayListOf()
    /**
     * Source of row tags. It only grows, so a deleted row's tag is never reused and tags stay
     * unique.
     */
    private var nextPassengerTag = 0

    /**
     * Computed once, on first read, from the presenter's routes and then cached. True when any
     * route is a flight, which fixes the rows by category and hides the add button.
     */
    private val isHardCategorized by lazy {
        return@lazy presenter.routeList.any { it.transportType == TRANSPORT_TYPE.AVIA.type }
    }

    /**
     * True when some flight route requires transliterated Russian documents; flightDetail is
     * assumed non-null on every flight route.
     */
    private val isNeedTranslit by lazy {
        return@lazy presenter.routeList.any {
            it.transportType == TRANSPORT_TYPE.AVIA.type &&
                    it.flightDetail!!.documentInputRequirements == "AnyDocumentsButRussianDocumentsInTranslit"
        }
    }

    /**
     * With transliteration required, a document whose Russian name matches neither passport gives
     * true and either passport gives false; without the requirement the result is always false.
     */
    private fun isNeedTranslitByDocumentType(documentType: String): Boolean = isNeedTranslit &&
            documentType != Documents.RussianForeignPassport.nameRU &&
            documentType != Documents.ForeignPassport.nameRU

    /**
     * Builds the presenter and preferences before the layout. The order from the intent must be on
     * the presenter before getOrderInfo runs, because its success callback builds the rows.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)

        super.onCreate(savedInstanceState)

        presenter = InputPassengerPresenter(this)
        presenter.getPassengers(true)
        validateController = ValidateController(this)
        mainSettings = MainPreferences.getInstance(this)!!

        setContentView(R.layout.activity_input_passenger)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "Данные пассажиров"
        }

        presenter.order = intent.getParcelableExtra(KEY_ORDER)

        // Hides the error panel and repeats the order-info request after a failure.
        tryAgainButton.setOnClickListener {
            layError.visibility = View.GONE

            presenter.getOrderInfo()
        }

        presenter.getOrderInfo()
    }

    /**
     * Treats the toolbar up arrow as a back press.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()

        return super.onSupportNavigateUp()
    }

    /**
     * When a flight is in the trip, rows are fixed by the order's counts, in the order adults,
     * children, babies with a place, then babies without. For example, 2 adults and 1 child give
     * three rows tagged 0, 1 and 2. Otherwise one free row is added and the user can add more.
     */
    private fun setUpPassengersLay() {
        if (isHardCategorized) {
            addPassengerButton.visibility = View.GONE
            repeat(presenter.order!!.adultCount) {
                addPassenger(inflater, BasicCategory.ADULT)
            }

            repeat(presenter.order!!.childCount) {
                addPassenger(inflater, BasicCategory.CHILD)
            }

            repeat(presenter.order!!.babyWithPlaceCount) {
                addPassenger(inflater, BasicCategory.BABY_WITH_PLACE)
            }

            repeat(presenter.order!!.babyWithoutPlaceCount) {
                addPassenger(inflater, BasicCategory.BABY_WITHOUT_PLACE)
            }
        } else {
            addPassenger(inflater)
        }


        // Runs after the scrolls that addPassenger posts for each row, leaving the form at its
        // top.
        passengerInfoScroll.postDelayed({
            passengerInfoScroll.fullScroll(View.FOCUS_UP)
        }, 500)
    }

    private fun setupView() {
        emailEditText.setText(MainPreferences.email)

        // Starts from the presenter's passengers as they are at this moment;
        // onSuccessReadPassengers swaps in the list once the saved passengers arrive.
        passengerSpinnerAdapter = PassengerSpinnerAdapter(applicationContext, presenter.passengers)

        inflater = LayoutInflater.from(this)

        setUpPassengersLay()

        // Caps the form at five rows: the button hides once the fifth row is added, and the delete
        // handler shows it again.
        addPassengerButton.setOnClickListener {

            logEvent("add_passenger")

            addPassenger(inflater)

            if (listPassengerLay.childCount == 5) {
                addPassengerButton.visibility = View.GONE
            }
        }

        // Masks the order-level phone field; each row also has its own masked phone field.
        val phoneListener = MaskedTextChangedListener(
                AllMask.cellPhone.mask, phoneEditText
        )
        phoneEditText.addTextChangedListener(phoneListener)
        phoneEditText.onFocusChangeListener = phoneListener

        // Validates every row in turn and skips any row that fails. The order only moves on, from
        // inside the last iteration, when every row produced a passenger.
        confirmPassengerInfoButton.setOnClickListener {
            passengers.clear()
            // True when no segment is RZD or PRIG_COMF. In that case 0 is passed as the transport
            // type; otherwise the type of the first such segment is passed.
            val isOnlyRzdType = presenter.order!!.trip.map { it.transportType }
                    .any { it == TRANSPORT_TYPE.RZD.type || it == TRANSPORT_TYPE.PRIG_COMF.type }.not()
            val transportType = if (isOnlyRzdType) {
                0
            } else {
                presenter.order!!.trip.map { it.transportType }
                        .first { it == TRANSPORT_TYPE.RZD.type || it == TRANSPORT_TYPE.PRIG_COMF.type }
            }

            aviaRouteTickets.clear()
            listPassengerLay.children.forEachIndexed { idx, view ->
                if (view !is LinearLayout) {
                    return@forEachIndexed
                }

                // A row with no sex chosen is skipped without creating a passenger, which also
                // keeps the passenger count below the row count.
                val radioButton = view.findViewById<RadioGroup>(R.id.sexRadioGroup).run {
                    this.findViewById<RadioButton>(this.checkedRadioButtonId)
                } ?: return@forEachIndexed


                // The transit-document flag and the fixed category are passed only when they apply
                // and are null otherwise. The translit fields count as shown only while the row's
                // translit block is visible.
                val isValidFields = validateController.checkValidFields(
                        transportType,
                        view.nameEditText,
                        view.surnameEditText,
                        view.patronymicEditText,
                        view.birthdayEditText,
                        view.numberOfDocumentEditText,
                        view.documentValidTillEditText,
                        view.ettEditText,
                        view.sexRadioGroup,
                        view.countryEditText,
                        view.documentSpinner,
                        view.emailEditText,
                        view.phoneEditText,
                        true,
                        view.rzdCheckBox.isChecked,
                        if (isTransit()) {
                            view.hasTransitDocumentCheckBox.isChecked
                        } else {
                            null
                        },
                        if (isHardCategorized) {
                            view.categoryTextView.tag as BasicCategory
                        } else {
                            null
                        },
                        view.layTranslit.visibility == View.VISIBLE,
                        useTranslitRequired = isNeedTranslit,
                        nameTranslitEditText = view.nameTranslitEditText,
                        surnameTranslitEditText = view.surnameTranslitEditText,
                        middlenameTranslitEditText = view.patronymicTranslitEditText
                )

                // A hidden licence box counts as accepted. The insurance licence box is visible
                // only while the row's insurance box is checked.
                val isInsuranceCheckedOrNotVisible =
                        if (view.insuranceLicenseCheckBox.visibility == View.VISIBLE) {
                            view.insuranceLicenseCheckBox.isChecked
                        } else {
                            true
                        }

                val isTransitCheckedOrNotVisible =
                        if (view.transitLicenseCheckBox.visibility == View.VISIBLE) {
                            view.transitLicenseCheckBox.isChecked
                        } else {
                            true
                        }

                // A licence message appears only when the fields themselves passed, and the
                // insurance licence is checked before the transit rules. Invalid fields get no
                // message here.
                if (!isValidFields || !isInsuranceCheckedOrNotVisible || !isTransitCheckedOrNotVisible) {
                    if (isValidFields && !isInsuranceCheckedOrNotVisible) {
                        showMessage("Необходимо принять соглашение об Условиях страхования")
                    } else if (isValidFields && !isTransitCheckedOrNotVisible) {
                        showMessage("Необходимо принять Правила проезда в Калининградскую область")
                    }

                    return@forEachIndexed
                }

                // The checked radio button's tag is parsed as an Int, so every button in the group
                // must carry a numeric tag. setData selects a button by the same tag.
                val categoryId = radioButton.tag.toString().toInt()
                // Space characters are filtered out of the document number. The validity date is
                // kept only while its block is visible and is null otherwise. The document type is
                // stored by its enum name, which is looked up from the spinner's Russian label.
                val passenger = PassengerModel(
                        passengers.size.toLong(),
                        view.nameEditText.getTrimText().toString().replaceAllSpaces(),
                        view.patronymicEditText.getTrimText().toString()
                                .replaceAllSpaces(),
                        view.surnameEditText.getTrimText().toString().replaceAllSpaces(),
                        view.birthdayEditText.getTrimText().toString(),
                        categoryId,
                        view.countryEditText.getTrimText().toString(),
                        Documents.getDocumentFromNameRU(view.documentSpinner.selectedItem as String).name,
                        view.numberOfDocumentEditText.getTrimText()
                                .filter { it != ' ' }.toString(),
                        if (view.layDocumentValidTill.visibility == View.VISIBLE) {
                            view.documentValidTillEditText.getTrimText().toString()
                        } else {
                            null
                        },
                        view.ettEditText.getTrimText().toString(),
                        null,
                        if (view.insuranceCheckBox.isChecked) 1 else 0,
                        view.emailEditText.getTrimText().toString(),
                        view.phoneEditText.getTrimText().toString().parsePhone(PhoneType.formated),
                        null,
                        view.hasTransitDocumentCheckBox.isChecked,
                        arrayListOf<PlaceModel>(),
                        arrayListOf<CarriageApiModel>(),
                        view.nameTranslitEditText.getTrimText().toString().replaceAllSpaces(),
                        view.patronymicTranslitEditText.getTrimText().toString().replaceAllSpaces(),
                        view.surnameTranslitEditText.getTrimText().toString().replaceAllSpaces()
                )
                passengers.add(passenger)

                // When a flight is in the trip, each row also gets a ticket. Its peopleIndex is
                // the row's position among the list's children, and its passenger type is the
                // row's fixed category value.
                if (isHardCategorized) {
                    val routeTicket = RouteTicketApiModel().apply {
                        this.peopleIndex = idx
                        if (view.categoryTextView.tag != null) {
                            this.aviaPassengerType = (view.categoryTextView.tag as BasicCategory).value
                        }
                    }

                    aviaRouteTickets.add(routeTicket)
                }


                // True only in the last row's iteration, and only when no row was skipped. For
                // example, three rows with one failing leave two passengers, and nothing proceeds.
                if (passengers.size == listPassengerLay.children.count()) {
                    setRouteTickets()
                    checkPassengersInfo()
                }
            }
        }
    }

    /**
     * Gives every flight segment the same list of per-passenger tickets built on confirm.
     */
    private fun setRouteTickets() {
        presenter.order!!.trip.forEach {
            if (it.transportType == TRANSPORT_TYPE.AVIA.type) {
                it.routeTickets = aviaRouteTickets
            }
        }
    }

    /**
     * True when every segment is PRIG or PRIG_COMF and its cantUseRzdWorker is not true; an empty
     * trip also gives true. Only then is each row's rzdCheckBox shown.
     */
    private fun hasOnlyPrig(): Boolean = presenter.order!!.trip.filter {
        (it.transportType == TRANSPORT_TYPE.PRIG.type
                || it.transportType == TRANSPORT_TYPE.PRIG_COMF.type)
                && it.cantUseRzdWorker != true
    }.size == presenter.order!!.trip.size

    /**
     * True when any segment is AVIA, RZD or BUS. It decides whether the insurance box is shown and
     * whether setData prefills it.
     */
    private fun hasRzdBus(): Boolean = presenter.order!!.trip.any {
        it.transportType == TRANSPORT_TYPE.AVIA.type
                || it.transportType == TRANSPORT_TYPE.RZD.type
                || it.transportType == TRANSPORT_TYPE.BUS.type
    }

    /**
     * True when any segment requires a transit document; a null flag counts as not required.
     */
    private fun isTransit(): Boolean = presenter.order!!.trip.any {
        it.isTransitDocumentRequired == true
    }


    /**
     * Inflates one passenger row, wires its masks, listeners and visibility rules, and appends it
     * to the list. It then prefills the row from saved passengers when any exist. A non-null
     * hardCategory fixes the row's category and hides its delete button.
     */
    private fun addPassenger(inflater: LayoutInflater, hardCategory: BasicCategory? = null) {
        val passengerInfoView = inflater.inflate(
                R.layout.item_list_passengers,
                null,
                false
        ) as LinearLayout

        val phoneListener = MaskedTextChangedListener(
                AllMask.cellPhone.mask, passengerInfoView.phoneEditText
        )
        passengerInfoView.phoneEditText.addTextChangedListener(phoneListener)
        passengerInfoView.phoneEditText.onFocusChangeListener = phoneListener

        // The activity's onCheckedChanged toggles this row's insurance licence box.
        passengerInfoView.insuranceCheckBox.setOnCheckedChangeListener(this@InputPassengerActivity)

        // The box's tag, the row's tag and the delete button's tag all hold a number unique to
        // this row, and the first row added gets 0. findViewWithTag matches these
        // boxed Ints by equality.
        val rowTag = nextPassengerTag++
        passengerInfoView.insuranceCheckBox.tag = rowTag
        passengerInfoView.insuranceCheckBox.visibility = if (hasRzdBus()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // The link movement method makes links in the box text tappable; the transit box's text
        // carries a link to the rules page.
        passengerInfoView.insuranceLicenseCheckBox.movementMethod = LinkMovementMethod.getInstance()
        passengerInfoView.insuranceLicenseCheckBox.setOnCheckedChangeListener(this@InputPassengerActivity)
        passengerInfoView.insuranceLicenseCheckBox.text = "Согласен с условиями страхования"

        passengerInfoView.hasTransitDocumentCheckBox.tag = rowTag
        passengerInfoView.transitLicenseCheckBox.movementMethod = LinkMovementMethod.getInstance()
        passengerInfoView.transitLicenseCheckBox.text = Html.fromHtml("Согласен с <u><a href=\"$API_URL" + "static_docs/kaliningrad_rules.html" +
                "\">Правилами проезда</a></u> в Калининградскую область")

        passengerInfoView.tag = rowTag

        val birthDateListener = MaskedTextChangedListener(
                AllMask.date.mask, passengerInfoView.birthdayEditText
        )
        passengerInfoView.birthdayEditText.addTextChangedListener(birthDateListener)
        passengerInfoView.birthdayEditText.onFocusChangeListener = birthDateListener

        val documentDateListener = MaskedTextChangedListener(
                AllMask.date.mask, passengerInfoView.documentValidTillEditText
        )
        passengerInfoView.documentValidTillEditText.addTextChangedListener(documentDateListener)
        passengerInfoView.documentValidTillEditText.onFocusChangeListener = documentDateListener

        passengerInfoView.rzdCheckBox.visibility = if (hasOnlyPrig()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Rebuilds the row's document list: every document while the transit-document box is
        // checked, and all but ForeignPassport when it is unchecked. buttonView.parent.parent is
        // taken to be the row.
        passengerInfoView.hasTransitDocumentCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            (buttonView.parent.parent as LinearLayout).documentSpinner.adapter =
                    documents.filter { isChecked || it != Documents.ForeignPassport }.map { it.nameRU }
                            .let {
                                ArrayAdapter(
                                        this,
                                        R.layout.simple_dropdown_spinner,
                                        it
                                ).apply {
                                    this.setDropDownViewResource(R.layout.simple_dropdown_spinner)
                                }
                            }
        }

        // Re-evaluates the ETT field for every row, not only this one.
        passengerInfoView.rzdCheckBox.setOnCheckedChangeListener { _, _ ->
            checkNeedETT()
        }

        // In the initial list, ForeignPassport is left out only when the trip needs a transit
        // document and this row's transit box is unchecked, which a fresh row's is.
        passengerInfoView.documentSpinner.adapter = documents.filterNot {
            isTransit() &&
                    !passengerInfoView.hasTransitDocumentCheckBox.isChecked &&
                    it == Documents.ForeignPassport
        }.map { it.nameRU }.let {
            ArrayAdapter(
                    this,
                    R.layout.simple_dropdown_spinner,
                    it
            ).apply {
                this.setDropDownViewResource(R.layout.simple_dropdown_spinner)
            }
        }

        // Starts with an empty mask. The document spinner and setData later set the chosen
        // document's mask, reaching this listener through the field's tag.
        val docNumbListener = MaskedTextChangedListener(
                "",
                passengerInfoView.numberOfDocumentEditText
        ).apply { this.customNotations = CUSTOM_NOTATIONS }

        passengerInfoView.numberOfDocumentEditText.tag = docNumbListener
        passengerInfoView.numberOfDocumentEditText.addTextChangedListener(docNumbListener)
        passengerInfoView.numberOfDocumentEditText.onFocusChangeListener = docNumbListener

        // Opens the country picker with the current text and the row's tag; onResume uses the
        // returned tag to find this row again.
        passengerInfoView.countryEditText.setOnClickListener {
            val textView = it as TextView
            val newIntent = CountryActivity.newIntent(
                    this,
                    textView.text.toString(),
                    passengerInfoView.tag as Int
            )
            startActivityForResult(newIntent, COUNTRY_REQUEST_CODE)
        }

        passengerInfoView.documentSpinner.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                    ) {
                        // The spinner's tag holds the name of the document last applied. The
                        // number is cleared only when the document actually changes, so reapplying
                        // the same document keeps it.
                        val textView = view as TextView
                        val document = Documents.getDocumentFromNameRU(textView.text.toString())

                        val currentView = parent?.parent as LinearLayout
                        val docNumListener = currentView.numberOfDocumentEditText.tag as MaskedTextChangedListener

                        if (currentView.documentSpinner.tag != document.name) {
                            currentView.numberOfDocumentEditText.text.clear()
                        }

                        // The mask is switched after any clearing, so new input follows the new
                        // document's format.
                        docNumListener.primaryFormat = document.mask
                        currentView.documentSpinner.tag = document.name

                        if (document.needValidTill) {
                            currentView.layDocumentValidTill.visibility = View.VISIBLE
                        } else {
                            currentView.layDocumentValidTill.visibility = View.GONE
                        }

                        currentView.layTranslit.visibility =
                                if (isNeedTranslit && isNeedTranslitByDocumentType(textView.text.toString()))
                                    View.VISIBLE
                                else View.GONE
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }

                }

        passengerInfoView.deletePassengerButton.tag = rowTag

        // Visible only when at least one row already exists and the row has no fixed category, so
        // the first row never gets a delete button.
        passengerInfoView.deletePassengerButton.visibility =
                if (listPassengerLay.childCount >= 1 && hardCategory == null)
                    View.VISIBLE
                else View.GONE

        // Removal needs at least two rows, so the last remaining row stays. The row holds the same
        // tag as its button, and findViewWithTag checks a view before its children, so the row
        // itself is the one returned.
        passengerInfoView.deletePassengerButton.setOnClickListener {
            if (listPassengerLay.childCount >= 2) {
                listPassengerLay.apply {
                    this.removeView(this.findViewWithTag<LinearLayout>(it.tag))
                }
            }

            // Shows the add button again after a removal; for example, deleting one of five rows
            // leaves four, which is under the limit.
            if (listPassengerLay.childCount < 6) {
                addPassengerButton.visibility = View.VISIBLE
            }
        }
        // The rzd block is always hidden here, while the transit licence box and the transit block
        // follow isTransit.
        passengerInfoView.layRzd.visibility = View.GONE
        passengerInfoView.transitLicenseCheckBox.visibility =
                if (isTransit()) View.VISIBLE else View.GONE
        passengerInfoView.layTransit.visibility =
                if (isTransit()) View.VISIBLE else View.GONE

        listPassengerLay.addView(passengerInfoView)

        // Posted so the row has a laid-out top position before the scroll moves to it.
        passengerInfoScroll.post {
            passengerInfoScroll.smoothScrollTo(0, passengerInfoView.top)
        }

        // When saved passengers exist, the shared adapter is attached to the row's spinner.
        if (presenter.passengers.isNotEmpty()) {
            updatePassengerSpinner(passengerInfoView)
        }

        // Rows after the first preselect saved passengers in turn. With 3 saved passengers, the
        // fourth row (childCount 4) selects (4 - 1) % 3 = 0.
        if (presenter.passengers.isNotEmpty() && passengerInfoView.tag != 0) {
            passengerInfoView.passengerSpinner.setSelection(
                    (listPassengerLay.childCount - 1) % presenter.passengers.size
            )
        }

        // The category is kept in the label's tag; confirm reads it back for validation and for
        // the flight ticket type.
        if (hardCategory != null) {
            passengerInfoView.categoryTextView.visibility = View.VISIBLE
            passengerInfoView.categoryTextView.tag = hardCategory
            passengerInfoView.categoryTextView.text = hardCategory.strName
        } else {
            passengerInfoView.categoryTextView.visibility = View.GONE
        }
    }

    /**
     * Attaches the shared adapter to a row's spinner, and any selection fills the row through
     * setData. The first row starts from the passenger marked main, so at least one passenger must
     * be marked main. With only one saved passenger, the spinner is hidden and setData is called
     * directly instead of through a selection.
     */
    private fun updatePassengerSpinner(itemPassengerLay: LinearLayout) {
        val passengerSpinner = itemPassengerLay.passengerSpinner
        passengerSpinner.adapter = passengerSpinnerAdapter

        passengerSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
            ) {
                setData(position, itemPassengerLay)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }

        if (itemPassengerLay.tag == 0) {
            val mainPassenger = presenter.passengers.filter { it.main == 1 }.first()
            // The position comes from the adapter's list, which onSuccessReadPassengers keeps
            // equal to presenter.passengers, so setData can use it as an index into that list.
            val mainPassengerPos: Int = passengerSpinnerAdapter.passengerList.indexOf(mainPassenger)
            if (presenter.passengers.size > 1) {
                passengerSpinner.visibility = View.VISIBLE
                passengerSpinner.setSelection(mainPassengerPos)
            } else {
                passengerSpinner.visibility = View.GONE

                setData(mainPassengerPos, itemPassengerLay)
            }
        } else {
            if (presenter.passengers.size > 1) {
                passengerSpinner.visibility = View.VISIBLE
            } else {
                passengerSpinner.visibility = View.GONE
            }
        }
    }

    /**
     * Copies the saved passenger at the given position of presenter.passengers into the row's
     * fields.
     */
    fun setData(position: Int, itemPassengerLay: LinearLayout) {
        val passenger = presenter.passengers[position]
        itemPassengerLay.nameEditText.setText(passenger.firstName)
        itemPassengerLay.surnameEditText.setText(passenger.lastName)
        itemPassengerLay.countryEditText.setText(passenger.country)
        itemPassengerLay.patronymicEditText.setText(passenger.middleName)
        itemPassengerLay.nameTranslitEditText.setText(passenger.firstNameTranslit)
        itemPassengerLay.surnameTranslitEditText.setText(passenger.lastNameTranslit)
        itemPassengerLay.patronymicTranslitEditText.setText(passenger.middleNameTranslit)

        // Selects the radio button whose tag equals the passenger's sex written as text.
        itemPassengerLay.sexRadioGroup.findViewWithTag<RadioButton>(passenger.sex.toString()).isChecked =
                true

        itemPassengerLay.emailEditText.setText(passenger.email)

        itemPassengerLay.phoneEditText.setText(passenger.phone?.parsePhone(PhoneType.formated))

        val documentType = Documents.getDocumentFromName(passenger.documentTypeText)
        var shownDocument = documentType

        // Uses the same rule as the document spinner: ForeignPassport is offered only when the
        // trip needs no transit document or the row's transit box is checked.
        val availableDocuments = documents.filter {
            return@filter !isTransit() ||
                    itemPassengerLay.hasTransitDocumentCheckBox.isChecked ||
                    it != Documents.ForeignPassport
        }

        // The mask is set before the number is written, so the number takes the document's format.
        // The tag is set to the document's name, so a later onItemSelected for the same document
        // keeps the number.
        if (availableDocuments.contains(documentType)) {
            itemPassengerLay.documentSpinner.setPosition(documents.indexOf(documentType))

            val docNumListener = itemPassengerLay.numberOfDocumentEditText.tag as MaskedTextChangedListener
            itemPassengerLay.documentSpinner.tag = documentType.name
            docNumListener.primaryFormat = documentType.mask

            itemPassengerLay.numberOfDocumentEditText.setText(passenger.documentNum)
        } else {
            shownDocument = availableDocuments.first()
            itemPassengerLay.numberOfDocumentEditText.text.clear()
        }

        itemPassengerLay.layTranslit.visibility =
                if (isNeedTranslitByDocumentType(shownDocument.nameRU))
                    View.VISIBLE
                else View.GONE

        itemPassengerLay.birthdayEditText.setText(passenger.birthday)

        itemPassengerLay.documentValidTillEditText.setText(passenger.documentValidTill ?: "")

        // The insurance box is visible only when hasRzdBus is true, so it is filled only then.
        if (hasRzdBus()) {
            itemPassengerLay.insuranceCheckBox.isChecked = passenger.insurance == 1
        }
        itemPassengerLay.ettEditText.setText(passenger.ett)

        if (shownDocument.needValidTill) {
            itemPassengerLay.layDocumentValidTill.visibility = View.VISIBLE
        } else {
            itemPassengerLay.layDocumentValidTill.visibility = View.GONE
        }
    }

    /**
     * Shared handler for each row's insurance and insurance licence boxes; only the insurance box
     * is acted on.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.insuranceCheckBox -> {
                if (isChecked) {
                    logEvent("insurance_checked")
                }

                // passenger item that holds the checked box
                var item: View? = buttonView
                // Climbs parents until reaching the list's direct child, however deeply the box
                // sits in the row. A box outside the list ends with item null, and nothing
                // changes.
                while (item != null && item.parent !== listPassengerLay) {
                    item = item.parent as? View
                }
                val child = (item as? LinearLayout)?.insuranceLicenseCheckBox
                // Unchecking insurance hides the licence box, which confirm then treats as
                // accepted.
                child?.visibility = if (isChecked) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Shows the ETT field for each row whose rzd box is checked. Unchecked rows have the field
     * cleared and hidden, so no stale value reaches the passenger.
     */
    private fun checkNeedETT() {
        listPassengerLay.children.forEach {
            if (it !is LinearLayout) {
                return@forEach
            }

            val ettLay = it.ettEditText
            ettLay.visibility = if (it.rzdCheckBox.isChecked) {
                View.VISIBLE
            } else {
                ettLay.setText("")
                View.GONE
            }
        }
    }

    /**
     * When a BUS or BUS_RZD segment comes with a segment whose mixedIndex is 0, exactly 11 digits
     * are required. The same holds on a transit trip where any passenger lacks a transit document.
     * Otherwise the phone may be empty, but typed text must hold 11 digits; a country code plus
     * ten digits counts as 11.
     */
    private fun checkPassengersInfo() {

        val isHasBusInTrip = presenter.order?.trip?.any {
            it.transportType == TRANSPORT_TYPE.BUS.type ||
                    it.transportType == TRANSPORT_TYPE.BUS_RZD.type
        } ?: false

        val isHasMixedSegment = presenter.order?.trip?.any { it.mixedIndex == 0 } ?: false

        val isBusWithMixedSegment = isHasBusInTrip && isHasMixedSegment

        if (isBusWithMixedSegment) {
            if (phoneEditText.text!!.filter { it.isDigit() }.length != 11) {
                showMessage("Заполните поле <Номер телефона>")
            } else {
                readContacts()
            }
        } else if (isTransit() && passengers.any { it.transitDocument == false }) {
            if (phoneEditText.text!!.filter { it.isDigit() }.length != 11) {
                showMessage("Заполните поле <Номер телефона>")
            } else {
                readContacts()
            }
        } else {
            if (phoneEditText.text!!.isNotEmpty()) {
                if (phoneEditText.text!!.filter { it.isDigit() }.length != 11) {
                    showMessage("Неправильно заполнено поле <Номер телефона>")
                } else {
                    readContacts()
                }
            } else {
                readContacts()
            }
        }
    }

    /**
     * Stores the order's email and formatted phone, then runs the bus age check.
     */
    private fun readContacts() {
        presenter.order?.email = emailEditText.getTrimText().toString()
        presenter.order?.phone = phoneEditText.getTrimText().toString().parsePhone(PhoneType.formated)

        validateOrder()
    }

    /**
     * The reference date is the first segment's local departure time, or its dateFrom when that is
     * null or empty, parsed as a date-time without a zone. Birthdays are parsed as day.month.year.
     */
    private fun validateOrder() {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val orderDate =
                if (presenter.order!!.trip.first().localDepartureDateTime.isNullOrEmpty()) {
                    dateFormat.parse(presenter.order!!.trip.first().dateFrom)!!
                } else {
                    dateFormat.parse(presenter.order!!.trip.first().localDepartureDateTime!!)!!
                }

        val format = SimpleDateFormat("dd.MM.yyyy")

        // Age rules apply only when every segment is BUS, and passengers aged 12 or older count as
        // adults. For example, 2 adults with 2 children pass and 2 adults with 3 children fail.
        // Children with no adult get their own message, while no passengers at all pass.
        val isHasOnlyBusInTrip =
                presenter.order!!.trip.all { it.transportType == TRANSPORT_TYPE.BUS.type }
        if (isHasOnlyBusInTrip) {
            val adultPassengers = passengers.filter {
                ValidateController.getDiffYears(format.parse(it.birthday)!!, orderDate) >= 12
            }

            val childPassengers = passengers.filter {
                ValidateController.getDiffYears(format.parse(it.birthday)!!, orderDate) < 12
            }

            if (adultPassengers.isEmpty() && childPassengers.isNotEmpty()) {
                showMessage("Проезд детей до 14-ти лет возможен только в сопровождении взрослых")
            } else if (childPassengers.size in 0..adultPassengers.size) {
                navigateNext()
            } else {
                showMessage("На каждого взрослого не более 1 ребенка до 14-ти лет")
            }
        } else {
            navigateNext()
        }
    }

    /**
     * Saves the phone to preferences and to MainPreferences.phone, attaches the confirmed
     * passengers to the order and opens TrainChoiceActivity with the order under the key "order".
     */
    private fun navigateNext() {
        mainSettings.saveData("phone", phoneEditText.text.toString().parsePhone(PhoneType.formated))
        MainPreferences.phone = phoneEditText.text.toString().parsePhone(PhoneType.formated)

        val nextIntent = TrainChoiceActivity.newIntent(this)
        presenter.order!!.passengers = this.passengers
        nextIntent.putExtra("order", presenter.order!!)
        startActivity(nextIntent)
    }

    /**
     * The stored phone takes priority. Otherwise the first saved passenger's phone is used, which
     * needs a non-empty list whose first entry has a phone. It relies on setupView having created
     * the adapter, and then rebuilds the spinner of every existing row.
     */
    override fun onSuccessReadPassengers() {
        if (MainPreferences.phone.isNotBlank()) {
            phoneEditText.setText(MainPreferences.phone.parsePhone(PhoneType.formated))
        } else {
            phoneEditText.setText(
                    presenter.passengers.first()
                            .phone!!.parsePhone(PhoneType.formated)
            )
        }

        passengerSpinnerAdapter.passengerList = presenter.passengers

        passengerSpinnerAdapter.notifyDataSetChanged()

        listPassengerLay.children.forEach {
            if (it is LinearLayout) {
                updatePassengerSpinner(it)
            }
        }
    }

    override fun onFailReadPassengers() {
    }

    /**
     * The document list must be set before setupView runs, because each row's document spinner is
     * built from it.
     */
    override fun onSuccessLoadOrderInfo(documents: List<Documents>) {
        this.documents = documents

        setupView()
    }

    /**
     * Shows the error panel; its retry button hides the panel and requests the order info again.
     */
    override fun onFailLoadOrderInfo() {
        layError.visibility = View.VISIBLE
    }

    /**
     * The cast changes only the generic type, and nothing is checked at run time.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BasicPresenter<BasicView> {
        return presenter as BasicPresenter<BasicView>
    }

    override fun showProgress() {
        layLoading.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        layLoading.visibility = View.GONE
    }

    /**
     * Writes the picked country's code into the row's country field.
     */
    private fun changeCountry(layout: ViewGroup, country: CountryApiModel?) {
        layout.findViewById<AppCompatEditText>(R.id.countryEditText).setText(country?.code)
    }

    /**
     * Results are queued in onActivityResult and applied in onResume, after which the queue is
     * cleared.
     */
    var activityResults: ArrayList<ActivityResult> = arrayListOf()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityResults.add(ActivityResult(requestCode, resultCode, data))
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        activityResults.forEach {
            val data = it.data
            if (it.requestCode == COUNTRY_REQUEST_CODE && it.resultCode == Activity.RESULT_OK && data != null) {
                val country = data.getParcelableExtra<CountryApiModel>("COUNTRY")
                // The returned TAG is the row tag sent to the picker. A missing extra defaults to
                // 0, the tag of the first row ever added.
                val layout = listPassengerLay.findViewWithTag<ViewGroup>(data.getIntExtra(
                    "TAG", 0))
                changeCountry(layout, country)
            }
        }
        activityResults.clear()
    }

}
