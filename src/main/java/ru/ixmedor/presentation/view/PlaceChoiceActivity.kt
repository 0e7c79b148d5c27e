/*
 * Lets the user choose a train carriage, place type, place and extras for each passenger on one
 * route, then hands the updated route and passengers back to the calling screen as an activity
 * result. Each passenger who gets a place has an inflated row tagged with their id.
 * PlaceChoicePresenter loads carriages per passenger and calls the onSuccess and onError methods,
 * which fill the row's three cascading spinners. One onItemSelected handler tells the spinners
 * apart by numeric tags, rebuilds the spinner below the changed one, and re-filters the other rows
 * so no two rows offer the same place. A WebView scheme of the carriage talks to the rows both
 * ways through a JavaScript bridge, and readPlaces copies the final row state into the passengers
 * before the result is sent.
 */
package ru.ixmedor.presentation.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.children
import androidx.core.view.isVisible

import com.redmadrobot.inputmask.MaskedTextChangedListener

import java.io.Serializable
import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_place_choice.*

import ru.ixmedor.AllMask
import ru.ixmedor.data.model.PassengerModel
import ru.ixmedor.data.model.PlaceModel
import ru.ixmedor.data.repository.api.model.CarService
import ru.ixmedor.data.repository.api.model.CarriageApiModel
import ru.ixmedor.data.repository.api.model.DiscountApiModel
import ru.ixmedor.data.repository.api.model.DiscountEnum
import ru.ixmedor.data.repository.api.model.PlaceType
import ru.ixmedor.data.repository.api.model.RailwayBonusCard
import ru.ixmedor.data.repository.api.model.RouteApiModel
import ru.ixmedor.data.repository.api.model.RzdCardType
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.PlaceChoicePresenter
import ru.ixmedor.presentation.view.Extension.CarriageSpinnerAdapter
import ru.ixmedor.presentation.view.Extension.ServiceInfoAdapter
import ru.ixmedor.presentation.view.Extension.ValidateController

import unnamed.*

class PlaceChoiceActivity : BaseActivity(), PlaceChoicePresenter.PlaceChoicePresenterView, AdapterView.OnItemSelectedListener,
    CarriageInfoListener, JavaScriptInterface {

    // Holds the route and passengers taken from the launch intent. Every method reads and writes
    // passenger places through it, so onCreate must assign it before setUpViews runs.
    lateinit var placePresenter: PlaceChoicePresenter
    // Inflates the per-passenger place rows, the child items and the bonus card items. It is
    // created in onCreate.
    lateinit var inflater: LayoutInflater
    // Assigned only when showCustomDialog finds at least one known service. Because it is
    // lateinit, reading it before that throws.
    private lateinit var alertDialog: AlertDialog

    companion object {
        /**
         * Builds a bare intent. The caller must still add the "route" and "passengers" extras,
         * because onCreate unwraps both with !! and throws if either is missing.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, PlaceChoiceActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ru.ixmedor.R.layout.activity_place_choice)
        setTitle("Выбор места")

        // The presenter is created before the extras are copied into it and before any view setup,
        // because setUpViews and the presenter callbacks read its route and passengers.
        placePresenter = PlaceChoicePresenter(this)
        inflater = LayoutInflater.from(this)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Both extras are required. A missing one fails here with a NullPointerException.
        placePresenter.route = intent.getParcelableExtra<RouteApiModel>("route")!!
        placePresenter.passengers = intent.getParcelableArrayListExtra<PassengerModel>("passengers")!!

        // Validation runs in three steps: the places must be distinct, the with-child limit must
        // hold, and then readPlaces can still stop navigation on a bad bonus card.
        nextButton.setOnClickListener {
            // Takes each passenger's first stored place and keeps those for this route. These are
            // the places already stored on the passenger models, not the current spinner values.
            val placeSelected = placePresenter.passengers
                .map { it.places?.firstOrNull() }
                .filter { it?.routeId == placePresenter.route.transportId }
            // A sorted set built with this comparator drops entries that are equal on place
            // number, car number, service and type, so a smaller set means two passengers share a
            // place. Example: two entries for place 5 in car 3 collapse to one, 1 differs from 2,
            // and the different-places message is shown.
            if (placeSelected.toSortedSet(
                    compareBy(
                        { it?.placeNumber },
                        { it?.carNumber },
                        { it?.carService },
                        { it?.placeType })
                ).size == placeSelected.size
            ) {
                if (checkWithChildPlace()) {
                    if (readPlaces()) navigateNext()
                } else {
                    showMessage("Не более 2 мест для пассажиров с детьми на 1 ребёнка")
                }
            } else {
                showMessage("Выберите разные места для пассажиров")
            }
        }

        setUpViews()
    }

    // Writes each row's carriage, type, place and options back into its passenger's place for this
    // route. False when a bonus card number is wrong.
    private fun readPlaces(): Boolean {
        // Each child of passengersLayout is one place row, and its tag is the passenger id set in
        // addPlacePassenger.
        passengersLayout.children.forEach { layItem ->
            val passId = layItem.tag as Long
            // first throws if no passenger has this id, so the rows and the presenter's passengers
            // must stay in step.
            val passenger = placePresenter.passengers.first { it.id == passId }
            val carriage = (layItem.findViewById<Spinner>(ru.ixmedor.R.id.carriageSpinner)
                .selectedItem as CarriageApiModel)
            // The spinner shows PlaceType display labels while the model stores the enum name, so
            // the label is mapped back to the name here.
            val placeType =
                PlaceType.values().first { it.type == (layItem.findViewById<Spinner>(ru.ixmedor.R.id.placeTypeSpinner).selectedItem as String) }
                    .name
            var place = (layItem.findViewById<Spinner>(ru.ixmedor.R.id.placeSpinner).selectedItem as String)
            // getPlaces puts in the WithoutPlace label when there is no real place to choose, and
            // that label is stored as an empty place number.
            if (place == PlaceType.WithoutPlace.type) place = ""
            val compartmentNum = getCompartmentNum(
                passenger,
                carriage.carNumber,
                placeType,
                carriage.serviceClass,
                place
            )
            val placeModel =
                PlaceModel(
                    placePresenter.route.transportId,
                    carriage.carNumber,
                    placeType,
                    carriage.serviceClass,
                    place,
                    compartmentNum
                )
            val bedCheck = layItem.findViewById<CheckBox>(ru.ixmedor.R.id.beddingCheck)
            // Each option is saved only when its checkbox is shown for the chosen carriage. A
            // hidden option becomes null rather than false.
            placeModel.rejectBedding = if (bedCheck.visibility == View.VISIBLE)
                bedCheck.isChecked
            else null
            val additionalChildCheck = layItem.findViewById<CheckBox>(ru.ixmedor.R.id.additionalChildCheckBox)
            placeModel.additionalChild = if (additionalChildCheck.visibility == View.VISIBLE)
                additionalChildCheck.isChecked
            else null

            val rzdRegistrationCheck = layItem.findViewById<CheckBox>(ru.ixmedor.R.id.registrationCheckBox)
            placeModel.hasElectronicRegistration = if (rzdRegistrationCheck.visibility == View.VISIBLE)
                rzdRegistrationCheck.isChecked
            else null
            // The cards and the tariff on this new model are reset and then rebuilt only from what
            // the row shows now.
            placeModel.railwayBonusCards.clear()
            placeModel.discountTariff = null

            val nonRefundable = layItem.findViewById<CheckBox>(ru.ixmedor.R.id.nonRefundableCheckBox)
            placeModel.nonRefundable = if (nonRefundable.visibility == View.VISIBLE) {
                nonRefundable.isChecked
            } else null

            // Each child of layCardList is one bonus card row added by addBonusCardView.
            for (i in 0 until layItem.findViewById<LinearLayout>(ru.ixmedor.R.id.layCardList).childCount) {
                val layout =
                    layItem.findViewById<LinearLayout>(ru.ixmedor.R.id.layCardList).getChildAt(i)
                try {
                    // Maps the spinner's display label back to the card enum. When no label
                    // matches, first throws, the catch shows an error, and the loop goes on to the
                    // next card without adding this one.
                    val card = RzdCardType.values().first {
                        it.type == layout.findViewById<Spinner>(ru.ixmedor.R.id.spinnerCardType).selectedItem
                    }
                    val card2 = RailwayBonusCard(
                        card.name,
                        layout.findViewById<AppCompatEditText>(ru.ixmedor.R.id.editCardNum).getTrimText().toString()
                    )
                    // A card number must be exactly 13 characters after trimming. Otherwise the
                    // keyboard opens on it and the screen stays open.
                    if (card2.cardNumber.length != 13) {
                        showMessage("Заполните данные бонусной карты")
                        layout.findViewById<AppCompatEditText>(ru.ixmedor.R.id.editCardNum).apply {
                            this.showKeyboard()
                        }
                        return false
                    }
                    // The logged event name is built from the matched card's eventPostfix, and
                    // only cards that passed the length check are logged and kept.
                    logEvent("train_card_${card.eventPostfix}")
                    placeModel.railwayBonusCards.add(card2)
                } catch (e: Exception) {
                    showMessage("Ошибка бонусной карты")
                }
            }

            // A tariff is stored only when the tariff block is shown and its checkbox is ticked.
            // The spinner's tag holds the DiscountApiModel list set in setUpBonusSpec, in the same
            // order as the labels, so the selected position picks the matching model.
            if (layItem.findViewById<LinearLayout>(ru.ixmedor.R.id.laySpecTariff).visibility == View.VISIBLE
                    && layItem.findViewById<CheckBox>(ru.ixmedor.R.id.checkboxSpecTariff).isChecked) {
                @Suppress("UNCHECKED_CAST")
                layItem.findViewById<Spinner>(ru.ixmedor.R.id.specTariffSpinner).tag
                    .let { it as ArrayList<DiscountApiModel> }
                    .get(layItem.findViewById<Spinner>(ru.ixmedor.R.id.specTariffSpinner).selectedItemPosition)
                    .let {
                        placeModel.discountTariff = it
                    }
            }

            // Replaces any earlier place for this route and leaves places for other routes
            // untouched. The passenger's places list must be non-null here.
            passenger.places!!.apply {
                removeAll { it.routeId == placePresenter.route.transportId }
                add(placeModel)
            }
            // Removing and re-adding the same object moves the passenger to the end of the
            // presenter's list.
            placePresenter.passengers.removeAll { it.id == passenger.id }
            placePresenter.passengers.add(passenger)
        }
        return true
    }

    // Marks the route as having places and empties its tickets and every passenger's carriages. It
    // then returns both under "oldRoute" and "newPassengers", so the passengers go back without
    // their loaded carriage lists.
    private fun navigateNext() {
        placePresenter.route.placeSelected = true
        placePresenter.route.routeTickets = arrayListOf()
        placePresenter.passengers.forEach { passenger ->
            passenger.carriages = arrayListOf()
        }
        logEvent("place_selected")
        val intent = Intent()
        intent.putExtra("oldRoute", placePresenter.route)
        intent.putExtra("newPassengers", placePresenter.passengers as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // Reports RESULT_CANCELED with the incoming intent, so the caller gets back the extras it
    // sent, and then closes the screen the same way the back key does.
    override fun onSupportNavigateUp(): Boolean {
        setResult(Activity.RESULT_CANCELED, intent)
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BasicPresenter<BasicView> {
        return placePresenter as BasicPresenter<BasicView>
    }

    // Finds the row by its passenger id tag and does nothing if the row is not found. The
    // progress, place and error blocks are switched so that only progress is visible.
    override fun showCarriagesProgress(passId: Long) {
        passengersLayout.findViewWithTag<ViewGroup>(passId)?.apply {
            findViewById<LinearLayout>(ru.ixmedor.R.id.layProgress).visibility = View.VISIBLE
            findViewById<LinearLayout>(ru.ixmedor.R.id.layPlace).visibility = View.GONE
            findViewById<LinearLayout>(ru.ixmedor.R.id.layError).visibility = View.GONE
        }
    }

    // Runs once the presenter has loaded carriages for one passenger. It shows the row's place
    // block, installs adapters on the three spinners and routes their selections to
    // onItemSelected.
    override fun onSuccessGetCarriages(passId: Long) {
        passengersLayout.findViewWithTag<ViewGroup>(passId)?.also { placeLayout ->
            placeLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.layError).visibility = View.GONE
            placeLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.layProgress).visibility = View.GONE
            placeLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.layPlace).visibility = View.VISIBLE

            val passenger: PassengerModel = placePresenter.passengers.first { it.id == passId }
            // The filtered carriages are ordered by car number and then car type, and the set also
            // drops entries equal on both. onItemSelected and selectPlace rebuild this same list
            // and index it by spinner position, so all three must sort the same way.
            val carriages2: List<CarriageApiModel> = passenger
                .filterCarriages()
                .toSortedSet(compareBy(
                    { it.carNumber },
                    { it.carType }
                ))
                .toList()

            // When filtering leaves no carriage, the whole screen closes, not just this row.
            if (carriages2.isEmpty()) {
                showMessage("Мест по заданным направлениям не найдено")
                finish()
                return
            }

            val carAdapter = CarriageSpinnerAdapter(applicationContext, ru.ixmedor.R.layout.carriage_item, carriages2, this)
            carAdapter.setDropDownViewResource(ru.ixmedor.R.layout.simple_dropdown_spinner)
            val placeTypeAdapter = ArrayAdapter<String>(applicationContext, ru.ixmedor.R.layout.main_rounded_spinner_item, arrayListOf())
            placeTypeAdapter.setDropDownViewResource(ru.ixmedor.R.layout.simple_dropdown_spinner)
            val placeAdapter = ArrayAdapter<String>(applicationContext, ru.ixmedor.R.layout.main_rounded_spinner_item, arrayListOf())
            placeAdapter.setDropDownViewResource(ru.ixmedor.R.layout.simple_dropdown_spinner)

            placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.carriageSpinner).let {
                // The tags are 100, 200 and 300 plus the passenger id, and onItemSelected matches
                // on them. Example: for passenger 7 the carriage, type and place spinners get tags
                // 107, 207 and 307.
                it.tag = 100 + passId
                it.adapter = carAdapter
                it.prompt = "Выберите вагон"
                it.gravity = Gravity.CENTER
                it.onItemSelectedListener = this
            }
            placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.placeTypeSpinner).let {
                it.tag = 200 + passId
                it.adapter = placeTypeAdapter
                it.onItemSelectedListener = this
            }
            placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.placeSpinner).let {
                it.tag = 300 + passId
                it.adapter = placeAdapter
                it.onItemSelectedListener = this
            }

            // setData puts any place already saved for this route into the new adapters.
            setData(passenger, placeLayout)
        }
    }

    // Shows only the error block, whose reload button asks the presenter for the carriages again.
    override fun onErrorGetCarriages(passId: Long) {
        passengersLayout.findViewWithTag<ViewGroup>(passId).apply {
            findViewById<LinearLayout>(ru.ixmedor.R.id.layProgress).visibility = View.GONE
            findViewById<LinearLayout>(ru.ixmedor.R.id.layPlace).visibility = View.GONE
            findViewById<LinearLayout>(ru.ixmedor.R.id.layError).visibility = View.VISIBLE
        }
    }

    // Loads the carriage scheme HTML into the single overlay WebView and links that page to one
    // passenger's row.
    override fun onSuccessGetCarriageScheme(passId: Long, html: String) {
        val placeLayout = passengersLayout.findViewWithTag<LinearLayout>(passId)
        // Exposes the handler to the page as the JavaScript object "test". Taps on the scheme come
        // back through its onSelectPlace together with this passenger's id.
        carSchemeLayout.findViewById<WebView>(ru.ixmedor.R.id.webView).addJavascriptInterface(JavaScriptHandler(this, passId), "test")
        carSchemeLayout.findViewById<WebView>(ru.ixmedor.R.id.webView).apply {
            settings.defaultTextEncodingName = "utf-8"
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.loadWithOverviewMode = true
            settings.loadsImagesAutomatically = true
            settings.useWideViewPort = true
            webChromeClient = WebChromeClient()
            // The progress bar stays visible until the page has loaded. Highlighting the chosen
            // place also waits for the loaded page, because that page is where selectJSPlace sends
            // its call.
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    carSchemeLayout.findViewById<ProgressBar>(ru.ixmedor.R.id.progressBar).visibility = View.GONE
                    // highlight the place already chosen for this passenger
                    (placeLayout?.findViewById<Spinner>(ru.ixmedor.R.id.placeSpinner)?.selectedItem as? String)?.let {
                        selectJSPlace(it)
                    }
                }
            }
            // No base URL is given, and the HTML is loaded as text/html in UTF-8 after trimIndent.
            loadDataWithBaseURL(null, html.trimIndent(), "text/html", "utf-8", null)
        }
    }

    // Hides the whole scheme overlay when the scheme cannot be loaded.
    override fun onErrorGetCarriageScheme() {
        carSchemeLayout.visibility = View.GONE
    }

    // Bridge object that the scheme page calls; @JavascriptInterface makes onSelectPlace callable
    // from page script. The WebView calls it on a background thread, so it posts to the UI thread
    // and passes the tapped place and the stored passenger id to selectPlace.
    inner class JavaScriptHandler(val listener: JavaScriptInterface, private val passId: Long){
        @JavascriptInterface
        fun onSelectPlace(number: String) {
            runOnUiThread {
                listener.selectPlace(passId, number)
            }
        }
    }

    // Splits the passengers into those who get a place row now and children who are only listed
    // until the user turns them into rows.
    private fun setUpViews() {
        //Взрослые
        val adults = placePresenter.passengers.filter {
            // A passenger gets a row when older than 5, or when a place for this route is already
            // saved, so a child who was given a place earlier comes back as a row. Example: a
            // 4-year-old with a saved place gets a row, and one without a saved place is listed as
            // a child.
            it.getPassengerAge() > 5 ||
                    it.places!!.any { pl ->
                        pl.routeId == placePresenter.route.transportId
                    }
        }.toArrayList()
        adults.forEach {
            addPlacePassenger(it)
            // Each row starts its own carriage request keyed by passenger id, and the id must be
            // non-null.
            placePresenter.getCarriages(it.id!!)
        }
        //Дети
        val childs = placePresenter.passengers - adults
        if (childs.isEmpty()) {
            childsLayout.visibility = View.GONE
        } else {
            childsLayout.visibility = View.VISIBLE
            childs.forEach {
                addChild(it)
            }
        }
    }

    // Lists a child with a button that turns the child into a full place row.
    private fun addChild(passenger: PassengerModel) {
        val childItem = inflater.inflate(ru.ixmedor.R.layout.item_child_place, null) as ViewGroup
        childItem.tag = passenger
        childItem.findViewById<TextView>(ru.ixmedor.R.id.fullNameLabel).text = passenger.shortName
        childItem.findViewById<AppCompatButton>(ru.ixmedor.R.id.selectChildButton)
            .setOnClickListener {
                // The child is read from the tag of the clicked button's parent, which is set
                // above to the passenger.
                val childLayout = it.parent as ViewGroup
                val child = childLayout.tag as PassengerModel
                childsLayout.removeView(it.parent as View)
                // The children block hides once no visible item tagged with a passenger is left.
                if (childsLayout.children.filter { lay -> lay.tag is PassengerModel && lay.isVisible }.count() == 0) {
                    childsLayout.visibility = View.GONE
                }
                addPlacePassenger(child)
                placePresenter.getCarriages(passenger.id!!)
            }

        childsLayout.addView(childItem)
    }

    // Inflates one place row for the passenger and adds it to passengersLayout. Its spinners start
    // with empty adapters until onSuccessGetCarriages replaces them.
    private fun addPlacePassenger(passenger: PassengerModel) {
        val placeLayout = inflater.inflate(ru.ixmedor.R.layout.choice_place_item, null) as ViewGroup
        placeLayout.tag = passenger.id
        // The reload button stores 400 plus the passenger id, and its click subtracts 400 again.
        // Example: id 7 gives tag 407, and a click requests carriages for passenger 7.
        placeLayout.findViewById<AppCompatButton>(ru.ixmedor.R.id.btnReloadCarriages).tag =
            400 + passenger.id!!
        placeLayout.findViewById<AppCompatButton>(ru.ixmedor.R.id.btnReloadCarriages)
            .setOnClickListener {
                placePresenter.getCarriages(((it.tag as Long) - 400))
            }
        val carAdapter = CarriageSpinnerAdapter(applicationContext, ru.ixmedor.R.layout.carriage_item, arrayListOf(), this)
        carAdapter.setDropDownViewResource(ru.ixmedor.R.layout.simple_dropdown_spinner)
        val placeTypeAdapter =
            ArrayAdapter<String>(applicationContext, ru.ixmedor.R.layout.simple_dropdown_spinner, arrayListOf())
        placeTypeAdapter.setDropDownViewResource(ru.ixmedor.R.layout.simple_dropdown_spinner)
        val placeAdapter =
            ArrayAdapter<String>(applicationContext, ru.ixmedor.R.layout.simple_dropdown_spinner, arrayListOf())
        placeAdapter.setDropDownViewResource(ru.ixmedor.R.layout.simple_dropdown_spinner)

        placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.carriageSpinner).let {
            it.adapter = carAdapter
        }
        placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.placeTypeSpinner).let {
            it.adapter = placeTypeAdapter
        }
        placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.placeSpinner).let {
            it.adapter = placeAdapter
        }
        // Both close controls hide the single scheme overlay and clear its page. They are set
        // again for every row that is added, with the same result each time.
        carSchemeLayout.findViewById<View>(ru.ixmedor.R.id.spaceView).setOnClickListener {
            carSchemeLayout.visibility = View.GONE
            carSchemeLayout.findViewById<WebView>(ru.ixmedor.R.id.webView).loadUrl("")
        }
        carSchemeLayout.findViewById<ImageButton>(ru.ixmedor.R.id.closeButton).setOnClickListener {
            carSchemeLayout.visibility = View.GONE
            carSchemeLayout.findViewById<WebView>(ru.ixmedor.R.id.webView).loadUrl("")
        }
        // Opens the scheme for whichever carriage the row shows at the moment of the click.
        placeLayout.findViewById<TextView>(ru.ixmedor.R.id.showCarriageSchemeButton)
            .setOnClickListener {
                val carriage =
                    placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.carriageSpinner).selectedItem as CarriageApiModel
                val passId = placeLayout.tag as Long
                loadCarriageScheme(passId, carriage)
            }

        passengersLayout.addView(placeLayout)
        // Before carriages arrive, setData only fills in the name, because its restore branch
        // needs non-empty carriages.
        setData(passenger, placeLayout)
    }

    // Fills in the name. When the passenger has carriages and a saved place for this route, it
    // also puts that saved place back into the row.
    private fun setData(
        passenger: PassengerModel,
        placeLayout: ViewGroup
    ) {
        placeLayout.findViewById<TextView>(ru.ixmedor.R.id.fullNameTextView).text =
            arrayOf(passenger.lastName, passenger.firstName, passenger.middleName)
                .joinToString(" ")
        if (!passenger.carriages.isNullOrEmpty() && passenger.places!!.any { it.routeId == placePresenter.route.transportId }) {
            val place = passenger.places!!
                .first { it.routeId == placePresenter.route.transportId }
            val carAdapter =
                (placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.carriageSpinner).adapter as CarriageSpinnerAdapter)

            val carriages = carAdapter.carriages.toArrayList()
            // first throws when the saved carriage is not in the adapter, so a saved place must
            // match a listed carriage by number and service class.
            val carriage = carriages.first { it.carNumber == place.carNumber && it.serviceClass == place.carService }
            //Невозвратные билеты
            if (carriage.hasNonRefundableTariff == true) {
                placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.nonRefundableCheckBox).visibility = View.VISIBLE
                placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.nonRefundableCheckBox).isChecked = place.nonRefundable == true
            } else placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.nonRefundableCheckBox).visibility = View.GONE
            //Дополнительный ребенок в купе
            if (carriage.placeReservationType == "TwoPlacesAtOnce" &&
                carriage.passengerSpecifyingRules == "TwoPlacesAtOnceWithAdditionalChild") {
                // The additional-child option shows only when the carriage has both reservation
                // rule strings and the passenger is aged 5 to 10 inclusive, counted from birthday
                // to dateFrom. Example: age 7 shows it and age 11 hides it.
                val yearsDiff = ValidateController.getDiffYears(passenger.birthday.parseDate("dd.MM.yyyy"), placePresenter.route.dateFrom.parseDate())
                if (yearsDiff in 5..10) {
                    placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.additionalChildCheckBox).visibility = View.VISIBLE
                    placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.additionalChildCheckBox).isChecked = place.additionalChild == true
                } else placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.additionalChildCheckBox).visibility = View.GONE
            } else placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.additionalChildCheckBox).visibility = View.GONE
            if (carriage.isBeddingSelectionPossible == true) {
                placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.beddingCheck).visibility = View.VISIBLE
                // rejectBedding is unwrapped with !!, so a saved place on a carriage that allows a
                // bedding choice must carry a value.
                placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.beddingCheck).isChecked = place.rejectBedding!!
            } else placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.beddingCheck).visibility = View.GONE

            if (carriage.hasElectronicRegistration == true) {
                placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.registrationCheckBox).visibility = View.VISIBLE
                placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.registrationCheckBox).isChecked = place.hasElectronicRegistration == true
            } else {
                placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.registrationCheckBox).visibility = View.GONE
            }
            // The carriage is selected by its index in the adapter's own carriage list.
            placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.carriageSpinner).apply {
                val index = carriages.indexOf(carriage)
                setPosition(index)
            }

            placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.placeTypeSpinner).apply {
                // The type labels are rebuilt for the saved carriage, and the saved enum name is
                // turned into its label to find the index.
                val carPlaceType =
                    getPlaceType(passenger.carriages!!, place.carNumber, place.carService!!)
                val selectedType = PlaceType.safeValueOf(place.placeType!!)?.type
                val index = carPlaceType.indexOfFirst { it == selectedType }
                val placeTypeAdapter = ArrayAdapter<String>(
                    applicationContext,
                    ru.ixmedor.R.layout.main_rounded_spinner_item,
                    carPlaceType
                )
                placeTypeAdapter.setDropDownViewResource(ru.ixmedor.R.layout.simple_dropdown_spinner)
                adapter = placeTypeAdapter
                setPosition(index)
            }

            placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.placeSpinner).apply {
                // getPlaces leaves out places chosen in other rows, so rows restored earlier shape
                // this list.
                val placeList = getPlaces(
                    placeLayout,
                    passenger,
                    place.carNumber,
                    place.placeType!!,
                    place.carService!!
                )
                val index = placeList.indexOf(place.placeNumber)
                val placeAdapter =
                    ArrayAdapter<String>(
                        applicationContext,
                        ru.ixmedor.R.layout.main_rounded_spinner_item,
                        placeList
                    )
                placeAdapter.setDropDownViewResource(ru.ixmedor.R.layout.simple_dropdown_spinner)
                adapter = placeAdapter
                setPosition(index)
            }
            // Highlights the saved place on the scheme page.
            selectJSPlace(place.placeNumber)

            placeLayout.findViewById<TextView>(ru.ixmedor.R.id.compartmentLabel).text =
                getCompartmentNum(
                    passenger,
                    place.carNumber,
                    place.placeType!!,
                    place.carService!!,
                    place.placeNumber
                )

            // The scheme button shows only when the carriage has a scheme id and its place type is
            // not WithoutPlace, compared ignoring case.
            placeLayout.findViewById<TextView>(ru.ixmedor.R.id.showCarriageSchemeButton).isVisible = (carriage.railwayCarSchemeId != null
                    && carriage.carPlaceType.lowercase() != PlaceType.WithoutPlace.name.lowercase())

            // Rebuilds the bonus card and tariff blocks with the saved cards and tariff selected.
            setUpBonusSpec(
                placeLayout,
                passenger,
                place.carNumber,
                place.placeType!!,
                place.carService!!,
                place.railwayBonusCards,
                place.discountTariff
            )
            // Checks again whether every row has a place, which decides whether the next button
            // shows.
            checkPassengers()
        }
    }

    // Adds one bonus card row to the place row and offers only card types not yet picked in other
    // card rows. cards holds RzdCardType names, while the spinner shows their type labels.
    private fun addBonusCardView(
        placeLayout: ViewGroup,
        cards: ArrayList<String>,
        card: RailwayBonusCard? = null
    ) {
        val layCardList = placeLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.layCardList)
        val usesCards = layCardList.children
            .map { it.findViewById<Spinner>(ru.ixmedor.R.id.spinnerCardType).selectedItem as? String }
        // Example: with cards A and B, where A is already chosen in another card row, only B's
        // label is offered in this spinner.
        val cardsAdapter = cards
            .filterNot { usesCards.contains(RzdCardType.values().first { type -> type.name == it }.type) }
            .map { RzdCardType.values().first { type -> type.name == it }.type }
        val cardView = inflater
            .inflate(ru.ixmedor.R.layout.edit_bonus_card_item, null) as RelativeLayout
        cardView.apply {
            // The tag is the card count before this card is added, plus 400, plus the passenger
            // id.
            tag = context.let { placeLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.layCardList).childCount }.toLong() + 400 + placeLayout.tag as Long
            // The spinner keeps the full list of names, so updateAdapterCards and checkCards can
            // rebuild its choices.
            findViewById<Spinner>(ru.ixmedor.R.id.spinnerCardType).tag = cards

            val cardAdapter = ArrayAdapter<String>(
                applicationContext,
                ru.ixmedor.R.layout.simple_dropdown_spinner,
                cardsAdapter
            )
            cardAdapter.setDropDownViewResource(ru.ixmedor.R.layout.simple_dropdown_spinner)
            findViewById<Spinner>(ru.ixmedor.R.id.spinnerCardType).adapter = cardAdapter
            findViewById<Spinner>(ru.ixmedor.R.id.spinnerCardType).onItemSelectedListener = this@PlaceChoiceActivity
            // Delete removes this card row and refreshes the remaining card so it can offer the
            // freed type again. The add button shows while fewer than two cards remain.
            findViewById<AppCompatButton>(ru.ixmedor.R.id.btnDeleteCard).setOnClickListener { btn ->
                val layout = btn.parent as RelativeLayout
                val spinner = layout.parent as ViewGroup
                val parentLayout = spinner.parent as ViewGroup
                // The index of the removed card goes to updateAdapterCards, which takes it modulo
                // the number of cards left.
                val flag = spinner.children.indexOf(layout)
                spinner.removeView(layout)
                updateAdapterCards(placeLayout, flag, true)
                parentLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.btnAddBonusCard).isVisible =
                    spinner.childCount < 2
            }
            findViewById<AppCompatEditText>(ru.ixmedor.R.id.editCardNum).apply {
                // The masked listener formats input with AllMask.bonusCard. It is also stored in
                // the tag and handles focus changes.
                val listener = MaskedTextChangedListener("", this).apply {
                    primaryFormat = AllMask.bonusCard.mask
                }
                this.hint = AllMask.bonusCard.hint
                tag = listener
                addTextChangedListener(listener)
                onFocusChangeListener = listener
            }
            // A saved card is selected by its type label, and its number is filled in.
            card?.let { cr ->
                @Suppress("UNCHECKED_CAST")
                val adapter =
                    findViewById<Spinner>(ru.ixmedor.R.id.spinnerCardType).adapter as ArrayAdapter<String>
                val position =
                    adapter.getPosition(RzdCardType.safeValueOf(cr.cardType)?.type)
                findViewById<Spinner>(ru.ixmedor.R.id.spinnerCardType).setSelection(position)
                findViewById<AppCompatEditText>(ru.ixmedor.R.id.editCardNum).setText(cr.cardNumber)
            }
        }

        // The count is taken before addView, so the add button stays visible only when the list
        // was empty. Example: adding the first card leaves the button shown and adding a second
        // hides it, so the button yields at most two cards.
        placeLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.layBonusCards)
            .findViewById<LinearLayout>(ru.ixmedor.R.id.btnAddBonusCard).isVisible =
            (placeLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.layBonusCards)
                .findViewById<LinearLayout>(ru.ixmedor.R.id.btnAddBonusCard).parent.parent as ViewGroup)
                .findViewById<LinearLayout>(ru.ixmedor.R.id.layCardList).childCount < 1
        placeLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.layBonusCards).visibility =
            View.VISIBLE
        placeLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.layCardList).addView(cardView)
    }

    // Returns the passenger's carriages that have free places, are not Baggage (ignoring case),
    // have at least one place this passenger may take, and are not already in the result according
    // to contains.
    private fun PassengerModel.filterCarriages(): ArrayList<CarriageApiModel> {
        val carriages = arrayListOf<CarriageApiModel>()
        // A place is refused for passengers aged 10 or older when it matches the pattern chosen by
        // sex value 0 or 1. Other sex values and younger passengers accept every place.
        this.carriages?.forEach { carriage ->
            if (carriage.freePlaces.size > 0
                && carriage.carType.lowercase() != "Baggage".lowercase()
                && carriage.freePlaces.any { place ->
                    !(this.getPassengerAge() >= 10 &&
                            when (this.sex) {
                                0 -> place.contains("\\d{1,}\u041c".toRegex())
                                1 -> place.contains("\\d{1,}\u0416".toRegex())
                                else -> false
                            })
                }
                && !carriages.contains(carriage)
            ) {
                carriages.add(carriage)
            }
        }
        return carriages
    }

    // Returns the distinct display labels of place types offered by carriages with this number and
    // service class.
    private fun getPlaceType(
        carriages: ArrayList<CarriageApiModel>,
        carNumber: String,
        carService: String
    ): ArrayList<String> {
        val placeTypes = arrayListOf<String?>()
        carriages.forEach {
            // A carriage must have free places and must not be Baggage, and WithChild places are
            // offered only if some passenger is under 10.
            if (it.carNumber == carNumber
                && it.serviceClass == carService
                && it.freePlaces.size > 0
                && it.carType.lowercase() != "Baggage".lowercase()
                && (it.carPlaceType != PlaceType.WithChild.name || hasChildInOrder())
            ) {
                val type = PlaceType.safeValueOf(it.carPlaceType)?.type
                if (!placeTypes.contains(type)) {
                    placeTypes.add(type)
                }
            }
        }
        // Types that safeValueOf does not know give null and are dropped here.
        return placeTypes.filterNotNull().toArrayList()
    }

    // Returns the place labels this row may pick for the given carriage number, place type name
    // and service class.
    private fun getPlaces(
        placeLayout: ViewGroup,
        passenger: PassengerModel,
        carNumber: String,
        placeType: String,
        serviceClass: String
    ): ArrayList<String> {
        // Places already shown in other rows for the same carriage number, type label and service
        // class are kept out, which stops two rows from offering the same place.
        val selectedPlaces = passengersLayout.children
            .filter { it.tag != placeLayout.tag }
            .filter {
                (it.findViewById<Spinner>(ru.ixmedor.R.id.carriageSpinner).selectedItem as? CarriageApiModel)?.carNumber == carNumber &&
                        ((it.findViewById<Spinner>(ru.ixmedor.R.id.placeTypeSpinner).selectedItem as? String) == PlaceType.safeValueOf(
                            placeType
                        )?.type) &&
                        (it.findViewById<Spinner>(ru.ixmedor.R.id.carriageSpinner).selectedItem as? CarriageApiModel)?.serviceClass == serviceClass
            }
            .map { it.findViewById<Spinner>(ru.ixmedor.R.id.placeSpinner).selectedItem as? String }
            .filter { !it.isNullOrEmpty() }
            .toList()
        val freePlaces = arrayListOf<String>()
        // Free places of every matching filtered carriage are merged. A carriage is skipped only
        // when all of its places are already in the list.
        passenger.filterCarriages().forEach { carriage ->
            if (carriage.carNumber == carNumber
                && carriage.carPlaceType == placeType
                && carriage.serviceClass == serviceClass
                && !freePlaces.containsAll(carriage.freePlaces)
            )
                freePlaces.addAll(carriage.freePlaces)
        }
        // Sorting uses the digits of each label as a number, not text order. Example: "12", "3"
        // and "10" become "3", "10", "12", and a label without digits sorts first as null.
        val places =
            freePlaces
                .filter { !selectedPlaces.contains(it) }
                .filterNot { place ->
                    (passenger.getPassengerAge() >= 10 &&
                            when (passenger.sex) {
                                0 -> place.contains("\\d{1,}\u041c".toRegex())
                                1 -> place.contains("\\d{1,}\u0416".toRegex())
                                else -> false
                            }
                            )
                }
                .sortedBy { it.filter { c -> c.isDigit() }.toIntOrNull() }
                .toArrayList()

        // A WithoutPlace carriage with exactly one place is shown as the WithoutPlace label, which
        // readPlaces turns into an empty number.
        if (placeType.lowercase() == PlaceType.WithoutPlace.name.lowercase() && places.size == 1) {
            places.clear()
            places.add(PlaceType.WithoutPlace.type)
        }

        return places
    }

    // Returns the card type names of the first carriage matching number, place type name and
    // service class, or an empty list when none matches.
    private fun getBonusCards(
        carriages: ArrayList<CarriageApiModel>,
        carNumber: String,
        placeType: String,
        carService: String
    ): ArrayList<String> {
        return carriages.filter {
            it.carNumber == carNumber && it.carPlaceType == placeType && it.serviceClass == carService
        }.map { it.rzdCardTypes }.firstOrNull() ?: arrayListOf()
    }

    // Looks up the compartment number of the place in the matching carriage's compartment groups
    // and returns "Неизвестно" when the carriage or the place is not found.
    private fun getCompartmentNum(
        passenger: PassengerModel,
        carNumber: String,
        placeType: String,
        carService: String,
        place: String
    ): String {
        return passenger.carriages
            ?.firstOrNull {
                it.carNumber == carNumber &&
                        it.carPlaceType == placeType &&
                        it.serviceClass == carService
            }
            ?.freePlacesByCompartments
            ?.firstOrNull {
                it.places.contains(place)
            }?.compartmentNumber ?: "Неизвестно"
    }

    // Returns the discounts of the first matching carriage, without "Pupil" for passengers whose
    // getDiffYears from birthday to dateFrom is 19 or more. The list is empty when nothing
    // matches.
    private fun getSpecTariffs(
        passenger: PassengerModel,
        carNumber: String,
        placeType: String,
        carService: String
    ): ArrayList<DiscountApiModel> {
        return passenger.carriages?.filter {
            it.carNumber == carNumber && it.carPlaceType == placeType && it.serviceClass == carService
        }?.map { it.discounts }?.firstOrNull()
            ?.filterNot {
                it.discountType == "Pupil" &&
                        ValidateController.getDiffYears(passenger.birthday.parseDate("dd.MM.yyyy"), placePresenter.route.dateFrom.parseDate()) >= 19
            }
            ?.toArrayList() ?: arrayListOf()
    }

    // Sets up the bonus card block and the special tariff block for one row and, when they are
    // given, selects the previously saved cards and tariff.
    private fun setUpBonusSpec(
        placeLayout: ViewGroup,
        passenger: PassengerModel,
        carNumber: String,
        placeType: String,
        carService: String,
        selectedCards: ArrayList<RailwayBonusCard> = arrayListOf(),
        discount: DiscountApiModel? = null
    ) {
        val bonusCards =
            getBonusCards(
                passenger.carriages ?: arrayListOf(),
                carNumber,
                placeType,
                carService
            )
        placeLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.btnAddBonusCard)
        // The card block shows only when the carriage offers card types.
        placeLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.layBonusCards).visibility =
            if (bonusCards.isNotEmpty()) View.VISIBLE else View.GONE
        placeLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.btnAddBonusCard).setOnClickListener {
            addBonusCardView(placeLayout, bonusCards)
        }

        // Saved cards are added through the same path as the add button.
        selectedCards.forEach { card ->
            addBonusCardView(placeLayout, bonusCards, card)
        }

        //specTariffs
        val specTariffs = getSpecTariffs(
            passenger,
            carNumber,
            placeType,
            carService
        )

        // Each discount gets its DiscountEnum description, or the fallback label when its type is
        // not a DiscountEnum name. The label list stays in the same order as specTariffs.
        val tariffsList = specTariffs
            .map { if (DiscountEnum.values().map { it.name }.contains(it.discountType))
                DiscountEnum.safeValueOf(it.discountType)?.desc
            else "Без значения"}
        placeLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.laySpecTariff).visibility = if (specTariffs.isNotEmpty()) View.VISIBLE else View.GONE
        // The tariff choice stays hidden until its checkbox is ticked.
        placeLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.laySelectSpecTariff).visibility = View.GONE
        // The spinner tag keeps the DiscountApiModel list, so readPlaces can map the selected
        // position back to a model.
        placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.specTariffSpinner).tag = specTariffs
        placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.specTariffSpinner).let {
            val tariffsAdapter = ArrayAdapter<String?>(
                applicationContext,
                ru.ixmedor.R.layout.simple_dropdown_spinner,
                tariffsList
            )
            tariffsAdapter.setDropDownViewResource(ru.ixmedor.R.layout.simple_dropdown_spinner)
            it.adapter = tariffsAdapter
            it.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    p0: AdapterView<*>?,
                    p1: View?,
                    p2: Int,
                    p3: Long
                ) {
                    // Reads the text of the selected view, and a label containing the keyword
                    // triggers an informational message.
                    val value = (p1 as TextView).text
                    if (value.contains("Школьник", ignoreCase = true)) {
                        showMessage("При посадке обязательно наличие справки обучающегося или воспитанника общеобразовательного учреждения Российской Федерации очной формы обучения")
                    }
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {}
            }
        }
        // The listener walks two parents up from the checkbox to reach the block that holds the
        // tariff choice.
        placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.checkboxSpecTariff)
            .setOnCheckedChangeListener { btn, isChecked ->
                val layout = btn.parent.parent as ViewGroup
                layout.findViewById<LinearLayout>(ru.ixmedor.R.id.laySelectSpecTariff).visibility = if (isChecked) View.VISIBLE else View.GONE
            }

        //select the previously chosen tariff
        discount?.let {
            // A saved tariff ticks the box and selects the same model, found with indexOf in the
            // new list.
            placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.checkboxSpecTariff).isChecked = true
            placeLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.laySelectSpecTariff).visibility =
                View.VISIBLE
            placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.specTariffSpinner).setSelection(
                specTariffs.indexOf(discount)
            )
        }
    }

    // Rebuilds the type choices of one card row. With isDelete it resets the row to every type in
    // its stored list; otherwise it removes the types picked in the other card rows.
    private fun updateAdapterCards(
        placeLayout: ViewGroup, i: Int, isDelete: Boolean = false
    ) {
        val layCardList = placeLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.layBonusCards)
            .findViewById<LinearLayout>(ru.ixmedor.R.id.layCardList)
        // After the last card is deleted there is nothing left to rebuild.
        if (isDelete && layCardList.childCount == 0) {
            checkCards(placeLayout)
            return
        }
        // The index wraps around the card count. Example: deleting card 1 of two leaves one card,
        // and 1 % 1 picks card 0.
        val layout = layCardList.children.elementAt(i % layCardList.childCount) as RelativeLayout
        @Suppress("UNCHECKED_CAST")
        val cardList: List<String> = layout.findViewById<Spinner>(ru.ixmedor.R.id.spinnerCardType)
            .tag.let { it as List<String> }
        val cardsAdapter =
            if (isDelete) {
                cardList.map {
                    RzdCardType.values()
                        .first { type -> type.name == it }
                        .type
                }
            } else {
                val usesCards = layCardList.children
                    .filter { it != layout }
                    .map { it.findViewById<Spinner>(ru.ixmedor.R.id.spinnerCardType).selectedItem as? String }
                cardList.filterNot { RzdCardType.values().first { type -> type.name == it }.type in usesCards }
                    .map { RzdCardType.values().first { type -> type.name == it }.type }
            }
        @Suppress("UNCHECKED_CAST")
        val adapter =
            layout.findViewById<Spinner>(ru.ixmedor.R.id.spinnerCardType).adapter as ArrayAdapter<String>
        // The previous label is selected again by its index in the new list.
        val lastPos = layout.findViewById<Spinner>(ru.ixmedor.R.id.spinnerCardType).selectedItem as String
        adapter.clear()
        adapter.addAll(cardsAdapter)
        adapter.notifyDataSetChanged()
        layout.findViewById<Spinner>(ru.ixmedor.R.id.spinnerCardType).setPosition(cardsAdapter.indexOf(lastPos))

        checkCards(placeLayout)
    }

    // Hides the add button once every type in the first card's stored list is already picked in
    // some card row. The delete handler and a carriage change are what show the button again.
    private fun checkCards(placeLayout: ViewGroup) {
        val layCardList =
            placeLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.layBonusCards)
                .findViewById<LinearLayout>(ru.ixmedor.R.id.layCardList)
        if (layCardList.children.any()) {
            @Suppress("UNCHECKED_CAST")
            val cardList: List<String> = layCardList.children
                .first()
                .findViewById<Spinner>(ru.ixmedor.R.id.spinnerCardType)
                .tag.let { it as List<String> }
            val usedCards = layCardList.children
                .map { it.findViewById<Spinner>(ru.ixmedor.R.id.spinnerCardType).selectedItem as? String }
            val cardsAdapter = cardList
                .filterNot { RzdCardType.values().first { type -> type.name == it }.type in usedCards }
            if (cardsAdapter.isEmpty()) {
                placeLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.layBonusCards)
                    .findViewById<LinearLayout>(ru.ixmedor.R.id.btnAddBonusCard).visibility = View.GONE
            }
        }
    }

    // Opens the overlay with a progress bar and asks the presenter for the scheme only when the
    // carriage has a scheme id. onSuccessGetCarriageScheme or onErrorGetCarriageScheme follows.
    private fun loadCarriageScheme(passId: Long, carriage: CarriageApiModel) {
        if (carriage.railwayCarSchemeId != null) {
            carSchemeLayout.visibility = View.VISIBLE
            carSchemeLayout.findViewById<ProgressBar>(ru.ixmedor.R.id.progressBar).visibility =
                View.VISIBLE
            placePresenter.getCarriageScheme(passId, carriage)
        } else {
            carSchemeLayout.visibility = View.GONE
        }
    }

    // One listener serves the bonus card type spinners and the three place spinners of each row. A
    // card spinner's parent is its card row's RelativeLayout, and the place spinners are told
    // apart by their 100, 200 and 300 offset tags.
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, p2: Int, p3: Long) {
        val adapterView = parent!!
        if (adapterView.parent is RelativeLayout) {
            // The place row is found five parents up from a card spinner and three parents up from
            // the other spinners, following the nesting of the inflated layouts.
            val placeLayout = (adapterView.parent.parent.parent.parent.parent as ViewGroup)
            if ((placeLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.layBonusCards)
                    .findViewById<LinearLayout>(ru.ixmedor.R.id.layCardList)).childCount > 1) {
                val layCardList = placeLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.layBonusCards)
                    .findViewById<LinearLayout>(ru.ixmedor.R.id.layCardList)
                // With two cards, 1 minus this card's index is the other card, so picking a type
                // here removes it from the other card's choices. Example: a change in card 0
                // rebuilds card 1.
                updateAdapterCards(
                    placeLayout,
                    1 - layCardList.indexOfChild(adapterView.parent as RelativeLayout),
                    false
                )
            }
            checkCards(placeLayout)
        } else {
            val placeLayout = (adapterView.parent.parent.parent as ViewGroup)
            val passenger =
                placePresenter.passengers.first { it.id == placeLayout.tag as Long }
            when (adapterView.tag) {
                // Carriage changed: the carriage is taken again from the same sorted list that
                // built the adapter, and the type list is rebuilt, so the type spinner's new
                // selection runs the 200 case. Options, cards and the tariff checkbox are reset
                // for the new carriage.
                100 + placeLayout.tag as Long -> {
                    val carriage =
                        passenger.filterCarriages()
                            .toSortedSet(compareBy({ it.carNumber }, { it.carType }))
                            .toList()[placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.carriageSpinner).selectedItemPosition]

                    placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.placeTypeSpinner).apply {
                        val carPlaceType = getPlaceType(
                            passenger.carriages ?: arrayListOf(),
                            carriage.carNumber,
                            carriage.serviceClass
                        )
                        val placeTypeAdapter = ArrayAdapter<String>(
                            applicationContext,
                            ru.ixmedor.R.layout.main_rounded_spinner_item,
                            carPlaceType
                        )
                        placeTypeAdapter.setDropDownViewResource(ru.ixmedor.R.layout.simple_dropdown_spinner)
                        adapter = placeTypeAdapter
                    }

                    placeLayout.findViewById<TextView>(ru.ixmedor.R.id.showCarriageSchemeButton).isVisible = (carriage.railwayCarSchemeId != null
                            && carriage.carPlaceType.lowercase() != PlaceType.WithoutPlace.name.lowercase())

                    //Невозвратные билеты
                    if (carriage.hasNonRefundableTariff == true) placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.nonRefundableCheckBox).visibility = View.VISIBLE
                    else placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.nonRefundableCheckBox).visibility = View.GONE
                    if (carriage.isBeddingSelectionPossible == true) placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.beddingCheck).visibility = View.VISIBLE
                    else placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.beddingCheck).visibility = View.GONE

                    // Electronic registration shows only when the carriage has it and does not set
                    // dontShowElReg. It starts ticked whenever the carriage has it.
                    placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.registrationCheckBox).visibility =
                        if (carriage.hasElectronicRegistration == true && carriage.dontShowElReg != true) View.VISIBLE
                        else View.GONE
                    placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.registrationCheckBox).isChecked = carriage.hasElectronicRegistration == true
                    //Дополнительный ребенок в купе
                    if (carriage.placeReservationType == "TwoPlacesAtOnce" &&
                        carriage.passengerSpecifyingRules == "TwoPlacesAtOnceWithAdditionalChild") {
                        val yearsDiff = ValidateController.getDiffYears(passenger.birthday.parseDate("dd.MM.yyyy"), placePresenter.route.dateFrom.parseDate())
                        placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.additionalChildCheckBox).isVisible = yearsDiff in 5..10
                    } else placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.additionalChildCheckBox).visibility = View.GONE

                    // Cards from the previous carriage are dropped and the add button is shown
                    // again.
                    placeLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.layCardList)
                        .removeAllViews()
                    placeLayout.findViewById<LinearLayout>(ru.ixmedor.R.id.layBonusCards)
                        .findViewById<LinearLayout>(ru.ixmedor.R.id.btnAddBonusCard).visibility =
                        View.VISIBLE

                    placeLayout.findViewById<CheckBox>(ru.ixmedor.R.id.checkboxSpecTariff).isChecked = false
                    checkPassengers()
                }
                // Place type changed: the place list is rebuilt for the carriage and type name,
                // and then the card and tariff blocks are rebuilt for that type.
                200 + placeLayout.tag as Long -> {
                    val carriage =
                        passenger.filterCarriages()
                            .toSortedSet(compareBy({ it.carNumber }, { it.carType }))
                            .toList()[placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.carriageSpinner).selectedItemPosition]
                    val selectedType =
                        PlaceType.values().first { (it.type == (placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.placeTypeSpinner).selectedItem as String) ) }.name

                    placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.placeSpinner).apply {
                        val places = getPlaces(
                            placeLayout,
                            passenger,
                            carriage.carNumber,
                            selectedType,
                            carriage.serviceClass
                        )
                        val placeAdapter = ArrayAdapter<String>(
                            applicationContext,
                            ru.ixmedor.R.layout.main_rounded_spinner_item,
                            places
                        )
                        placeAdapter.setDropDownViewResource(ru.ixmedor.R.layout.simple_dropdown_spinner)
                        adapter = placeAdapter
                    }

                    setUpBonusSpec(
                        placeLayout,
                        passenger,
                        carriage.carNumber,
                        selectedType,
                        carriage.serviceClass
                    )
                    checkPassengers()
                }
                // Place changed: it is highlighted on the scheme, the other rows are refreshed so
                // they stop offering it, and its compartment is shown.
                300 + placeLayout.tag as Long -> {
                    val carriage =
                        passenger.filterCarriages()
                            .toSortedSet(compareBy({ it.carNumber }, { it.carType }))
                            .toList()[placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.carriageSpinner).selectedItemPosition]
                    val selectedPlaceType =
                        PlaceType.values().first { (it.type == (placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.placeTypeSpinner).selectedItem as String) ) }.name
                    val place = (placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.placeSpinner).selectedItem as String)
                    selectJSPlace(place)
                    updateView(placeLayout)
                    val compartmentNum = getCompartmentNum(
                        passenger,
                        carriage.carNumber,
                        selectedPlaceType,
                        carriage.serviceClass,
                        place
                    )
                    placeLayout.findViewById<TextView>(ru.ixmedor.R.id.compartmentLabel).text =
                        compartmentNum

                    checkPassengers()
                }
            }
        }
    }

    // Rebuilds the place list of every other row that has a carriage and a type, so a place just
    // picked here disappears there. A row gets its previous place back only when that place is
    // still in the new list; otherwise no selection is restored.
    private fun updateView(placeLayout: ViewGroup) {
        val passenger = placePresenter.passengers.first { it.id == placeLayout.tag as? Long }
        val carriage = placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.carriageSpinner).selectedItem as? CarriageApiModel
        val placeType = PlaceType.values().firstOrNull { it.type == placeLayout.findViewById<Spinner>(ru.ixmedor.R.id.placeTypeSpinner).selectedItem as? String }
        if (carriage != null && placeType != null) {
            passengersLayout.children
                .filter { it.tag != placeLayout.tag }
                .forEach {
                    val carriageItem = it.findViewById<Spinner>(ru.ixmedor.R.id.carriageSpinner).selectedItem as? CarriageApiModel
                    val placeTypeItem = PlaceType.values().firstOrNull { pl -> pl.type == it.findViewById<Spinner>(ru.ixmedor.R.id.placeTypeSpinner).selectedItem as? String }
                    val passengerItem = placePresenter.passengers.first { pass -> pass.id == it.tag as? Long }
                    if (carriageItem != null && placeTypeItem != null) {
                        val freePlaces = getPlaces(
                            it as ViewGroup,
                            passengerItem,
                            carriageItem.carNumber,
                            placeTypeItem.name,
                            carriageItem.serviceClass
                        )
                        val selectedPlace = (it.findViewById<Spinner>(ru.ixmedor.R.id.placeSpinner).selectedItem as? String).orEmpty()
                        val placeAdapter = ArrayAdapter<String>(
                            applicationContext,
                            ru.ixmedor.R.layout.main_rounded_spinner_item,
                            freePlaces
                        )
                        placeAdapter.setDropDownViewResource(ru.ixmedor.R.layout.simple_dropdown_spinner)
                        it.findViewById<Spinner>(ru.ixmedor.R.id.placeSpinner).adapter = placeAdapter
                        if (freePlaces.contains(selectedPlace)) {
                            it.findViewById<Spinner>(ru.ixmedor.R.id.placeSpinner)
                                .setPosition(freePlaces.indexOf(selectedPlace))
                            selectJSPlace(selectedPlace)
                            it.findViewById<TextView>(ru.ixmedor.R.id.compartmentLabel).text =
                                getCompartmentNum(
                                    passengerItem,
                                    carriageItem.carNumber,
                                    placeTypeItem.name,
                                    carriageItem.serviceClass,
                                    selectedPlace
                                )
                        }
                    }
                }
        }

    }

    // Shows the next button only when every row has a non-empty place and there are at least as
    // many rows as passengers older than 5. Example: 3 filled rows with 2 such passengers show it,
    // while 2 filled rows out of 3 hide it.
    private fun checkPassengers() {
        val count = passengersLayout.children.map {
            it.findViewById<Spinner>(ru.ixmedor.R.id.placeSpinner).selectedItem as? String
        }.filter { place -> !place.isNullOrEmpty() }.count()
        if (count == passengersLayout.childCount &&
            count >= placePresenter.passengers.filter { it.getPassengerAge() > 5 }.toArrayList().size) {
            nextButtonLayout.visibility = View.VISIBLE
        } else nextButtonLayout.visibility = View.GONE
    }

    // Counts the passengers under 10, and the rows of passengers aged 10 or older that picked the
    // WithChild type.
    private fun checkWithChildPlace(): Boolean {
        val childsCount = placePresenter.passengers.filterNot { p -> p.getPassengerAge() >= 10 }.size
        val withKidCount = passengersLayout.children
            .filterNot {
                placePresenter.passengers.first { p ->
                    p.id == it.tag as Long
                }.getPassengerAge() in 0..9
            }.map {
                it.findViewById<Spinner>(ru.ixmedor.R.id.placeTypeSpinner).selectedItem as String
            }.filter {
                it == PlaceType.WithChild.type
            }.count()
        // At most two with-child places per child: 4 for 2 children passes, while 5 for 2
        // fails. With no passenger under 10 the check always passes.
        return (if (childsCount != 0) withKidCount in 0..2 * childsCount else true)
    }

    // True when any passenger is under 10. getPlaceType uses it to decide whether to offer
    // WithChild places.
    private fun hasChildInOrder(): Boolean {
        return placePresenter.passengers.any { it.getPassengerAge() < 10 }
    }

    // This is the age used by every rule here: getDiffYears from the birthday, parsed as
    // dd.MM.yyyy, to the local departure time when present or else the route's dateFrom, both
    // parsed as yyyy-MM-dd'T'HH:mm:ss. A date that cannot be parsed throws.
    private fun PassengerModel.getPassengerAge(): Int {
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val dateFrom = if (placePresenter.route.localDepartureDateTime.isNullOrEmpty())
            formatter.parse(placePresenter.route.dateFrom)!!
        else formatter.parse(placePresenter.route.localDepartureDateTime)!!
        val birthDay = SimpleDateFormat("dd.MM.yyyy").parse(this.birthday)!!
        return ValidateController.getDiffYears(birthDay, dateFrom)
    }

    // Called from the carriage adapter's info button.
    override fun onClickInfoButton(carriage: CarriageApiModel) {
        showCustomDialog(carriage)
    }

    // Shows a dialog listing only those of the carriage's services that are CarService names. When
    // there are none, nothing is shown.
    private fun showCustomDialog(carriage: CarriageApiModel) {
        val services = carriage.services
            .filter { CarService.values().map { it.name }.contains(it) }
        if (services.isNotEmpty()) {
            val dialogView = layoutInflater.inflate(ru.ixmedor.R.layout.carriage_info_dialog, null)
            val adapterService = ServiceInfoAdapter(
                this,
                ru.ixmedor.R.layout.car_info_item,
                carriage.services.filter {
                    CarService.values().map { it.name }.contains(it)
                }.toArrayList()
            )
            dialogView.findViewById<ListView>(ru.ixmedor.R.id.infoListView).adapter = adapterService
            val dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder.setOnDismissListener { }
            dialogBuilder.setView(dialogView)
            alertDialog = dialogBuilder.create()
            alertDialog.window!!.attributes.windowAnimations = android.R.style.Animation_Dialog
            alertDialog.show()
        }
    }

    // Handles a tap on the scheme. It finds the carriage with the row's current car number that
    // has this place, then sets the carriage, type and place spinners to it. When any step finds
    // no match, the previous place is highlighted again and nothing else changes.
    override fun selectPlace(passId: Long, number: String) {
        // Places are compared by their digits as numbers. Example: a tap on "12" gives 12, which
        // matches a free place whose digits are 12.
        val selectedPlace = number.filter { it.isDigit() }.toInt()
        val layItem = passengersLayout.findViewWithTag<ViewGroup>(passId)
        val passenger = placePresenter.passengers.first { it.id == passId }
        val carriageList = passenger
            .filterCarriages()
            .toSortedSet(compareBy({ it.carNumber }, { it.carType }))
            .toList().toArrayList()
        val selectedCarNumber = carriageList[layItem.findViewById<Spinner>(ru.ixmedor.R.id.carriageSpinner).selectedItemPosition].carNumber
        val prevPlace = layItem.findViewById<Spinner>(ru.ixmedor.R.id.placeSpinner).selectedItem as String
        val selectedCarriage = (passenger.carriages ?: arrayListOf())
            .filter { it.carNumber == selectedCarNumber }
            .firstOrNull { it.freePlaces.map { place -> place.filter { c -> c.isDigit() }.toInt() }.contains(selectedPlace) }
        if (selectedCarriage == null) {
            runOnUiThread {
                selectJSPlace(prevPlace)
            }
            return
        }
        // A new adapter over the same sorted list, so the index found here matches the positions
        // that onItemSelected uses.
        val carAdapter = CarriageSpinnerAdapter(
            applicationContext,
            ru.ixmedor.R.layout.carriage_item,
            carriageList,
            this@PlaceChoiceActivity
        )
        carAdapter.setDropDownViewResource(ru.ixmedor.R.layout.carriage_item)

        val carSpinner = layItem.findViewById<Spinner>(ru.ixmedor.R.id.carriageSpinner)
        val index =
            carriageList.indexOfFirst { it.carNumber == selectedCarriage.carNumber && it.serviceClass == selectedCarriage.serviceClass }

        // The UI changes go through runOnUiThread, which runs them at once because the bridge has
        // already posted this call to the UI thread.
        runOnUiThread {
            carSpinner.adapter = carAdapter
            carSpinner.setPosition(index)
        }

        val placeType = layItem.findViewById<Spinner>(ru.ixmedor.R.id.placeTypeSpinner)

        val carPlaceType = selectedCarriage.carPlaceType
        val carPlacesList = getPlaceType(
            passenger.carriages ?: arrayListOf(),
            selectedCarriage.carNumber,
            selectedCarriage.serviceClass
        )
        // The carriage's own place type must be offered in this row; otherwise the tap is refused.
        if (carPlacesList.contains(PlaceType.safeValueOf(carPlaceType)!!.type)) {
            val typeIndex = carPlacesList.indexOfFirst { it == PlaceType.safeValueOf(carPlaceType)!!.type }
            val placeTypeAdapter = ArrayAdapter<String>(
                applicationContext,
                ru.ixmedor.R.layout.main_rounded_spinner_item,
                carPlacesList
            )
            placeTypeAdapter.setDropDownViewResource(ru.ixmedor.R.layout.simple_dropdown_spinner)
            runOnUiThread {
                placeType.adapter = placeTypeAdapter
                placeType.setPosition(typeIndex)
            }
        } else {
            runOnUiThread {
                selectJSPlace(prevPlace)
            }
            return
        }

        val place = layItem.findViewById<Spinner>(ru.ixmedor.R.id.placeSpinner)

        val placeList = getPlaces(layItem, passenger, selectedCarriage.carNumber, carPlaceType, selectedCarriage.serviceClass)
        // The place must still be free for this row after the places picked in other rows are
        // removed.
        if (placeList.any { it.filter { c -> c.isDigit() }.toInt() == selectedPlace }) {
            val placeNumber = placeList.first { it.filter { c -> c.isDigit() }.toInt() == selectedPlace }
            val placeIndex = placeList.indexOf(placeNumber)
            val placeAdapter =
                ArrayAdapter<String>(applicationContext, ru.ixmedor.R.layout.main_rounded_spinner_item, placeList)
            placeAdapter.setDropDownViewResource(ru.ixmedor.R.layout.simple_dropdown_spinner)
            val compartmentNum = getCompartmentNum(passenger, selectedCarriage.carNumber, carPlaceType, selectedCarriage.serviceClass, placeNumber)
            runOnUiThread {
                place.adapter = placeAdapter
                place.setPosition(placeIndex)
                layItem.findViewById<TextView>(ru.ixmedor.R.id.compartmentLabel).text = compartmentNum
            }
        } else {
            runOnUiThread {
                selectJSPlace(prevPlace)
            }
            return
        }
    }

    // Calls selectPlaceByNum in the scheme page with only the digits of the place. Example: "12"
    // runs selectPlaceByNum(12).
    override fun selectJSPlace(number: String) {
        val jsnumber = number.filter { it.isDigit() }
        carSchemeLayout.findViewById<WebView>(ru.ixmedor.R.id.webView).loadUrl("javascript:selectPlaceByNum(${jsnumber})")
    }

    // Screen-wide loading overlay, separate from each row's own progress block.
    override fun showProgress() {
        layLoading.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        layLoading.visibility = View.GONE
    }

    // Nothing needs resetting when a spinner loses its selection.
    override fun onNothingSelected(p0: AdapterView<*>?) {}
}
