/*
 * Shows a checkout screen for a city transit order built from the route variants passed in the
 * intent, with a passenger count from 1 to 5, a saved or newly typed card, and Google Pay when the
 * device supports it. The passenger count lives only in the text of labelPassCount, and every
 * total is the sum of the variant costs times that count. A card payment asks the presenter for a
 * pay URL, and onGetPayUrl opens it in a web payment screen. A result with request code 200 then
 * makes the presenter check the order, and on success onSuccessOrder may store the card and return
 * to the history tab. A Google Pay payment runs from requestPayment through onActivityResult to
 * handlePaymentSuccess, which sends the encoded token to the presenter. Storage permission
 * handling starts a ticket loading service once access is granted.
 */
package ru.ixmedor.presentation.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.redmadrobot.inputmask.MaskedTextChangedListener
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_check_city_order.*

import org.json.JSONException
import org.json.JSONObject

import ru.ixmedor.AllMask
import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.CityRouteVariantApiModel
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.CheckCityOrderPresenter
import ru.ixmedor.services.PaymentsUtil
import ru.ixmedor.services.TicketsLoadService

import unnamed.formatCost
import unnamed.getTrimText

class CheckCityOrderActivity : BaseActivity(), CheckCityOrderPresenter.CheckCityOrderPresenterView {
    /**
     * JvmName is needed because the default getter getPresenter() would clash on the JVM with the
     * getPresenter() override below, which returns the same object cast to BasicPresenter.
     */
    @get:JvmName("getCityPresenter")
    lateinit var presenter: CheckCityOrderPresenter
    lateinit var mainPreferences: MainPreferences
    private lateinit var paymentsClient: PaymentsClient

    /**
     * Links the Google Pay loadPaymentData launch in requestPayment to its branch in
     * onActivityResult.
     */
    private val LOAD_PAYMENT_DATA_REQUEST_CODE = 666

    /**
     * Backed by the label text rather than a field, so the label must always hold an integer or
     * toInt throws. Setting it recomputes the total first. For example, variant costs 30 and 45
     * with count 3 give (30 + 45) * 3 = 225, which is passed to formatCost.
     */
    private var passCount: Int
        get() {
            return labelPassCount.text.toString().toInt()
        }
        set(count) {
            labelTotalCost.text = (presenter.routeVariants.sumOf { it.cost } * count).formatCost()
            labelPassCount.text = count.toString()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_city_order)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Проверка данных"

        // The presenter must exist before passCount is read or written, because the passCount
        // setter reads presenter.routeVariants.
        presenter = CheckCityOrderPresenter(this)
        mainPreferences = MainPreferences.getInstance(this)!!

        // Reads the list under the same key that newIntent writes. A launch without that extra
        // fails here on the non-null assertion.
        presenter.routeVariants = intent.getParcelableArrayListExtra("routeVariants")!!

        // Sets the total for one passenger without going through the passCount setter.
        labelTotalCost.text = presenter.routeVariants.sumOf { it.cost }.formatCost()

        // The retry hides the error panel and always pays with the saved card and the current
        // count, even if the new card panel is shown.
        tryAgainButton.setOnClickListener {
            layError.visibility = View.GONE
            presenter.getPayUrl(passCount, MainPreferences.savedCard)
        }
        setupView()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    private fun setupView() {
        val inflater = LayoutInflater.from(applicationContext)
        for (model in presenter.routeVariants) {
            addRoute(inflater, model)
        }
        btnBuy.setOnClickListener {
            // The visibility of the new card panel decides the card source. The typed text has its
            // spaces removed, so "1234 5678 9012 3456" becomes 16 digits and is accepted. Any
            // other length shows an error and makes no request.
            if (newCardLayout.visibility == View.VISIBLE) {
                val newCard = newCardEditText.getTrimText().toString().filter { it != ' ' }
                if (newCard.length == 16) presenter.getPayUrl(passCount, newCard)
                else showMessage("Неправильно заполнены данные карты")
            }
            else {
                presenter.getPayUrl(passCount, MainPreferences.savedCard)
            }
        }

        // Setup google pay
        paymentsClient = PaymentsUtil.createPaymentsClient(this)
        possiblyShowGooglePayButton()
        // The amount is the undiscounted sum times passCount, turned into a plain string without
        // formatCost.
        googlePayButton.setOnClickListener { requestPayment((presenter.routeVariants.sumOf { it.cost } * passCount).toString()) }

        btnAddPassCount.setOnClickListener {
            // Keeps the count within 1..5. Each step goes through the setter, so the total label
            // follows the count.
            if (passCount < 5) {
                passCount += 1
            }
            else showMessage("Не более 5 человек")
        }
        btnDelPassCount.setOnClickListener {
            if (passCount > 1) {
                passCount -= 1
            }
            else showMessage("Минимум 1 человек")
        }

        // With no saved card the radio group is hidden and only the new card input is shown.
        // Otherwise the saved card option shows characters 12 to 15, the last four of a
        // 16-character number.
        if (MainPreferences.savedCard.isBlank()) {
            cardTypeRadioGroup.visibility = View.GONE
            newCardLayout.visibility = View.VISIBLE
        }
        else {
            val card12 = MainPreferences.savedCard.subSequence(12, 16)
            cardTypeRadioGroup.visibility = View.VISIBLE
            savedCardButton.text = "Использовать карту **** $card12"
            newCardLayout.visibility = View.GONE
        }
        // The mask listener both formats typing and handles focus. It is stored in the tag so the
        // view keeps a reference to it.
        val cardListener = MaskedTextChangedListener("", newCardEditText)
        cardListener.primaryFormat = AllMask.card.mask
        newCardEditText.hint = AllMask.card.hint
        newCardEditText.tag = cardListener
        newCardEditText.addTextChangedListener(cardListener)
        newCardEditText.onFocusChangeListener = cardListener
        // Switching the radio button only toggles the panel. The buy and Google Pay handlers then
        // read that visibility to choose the card.
        cardTypeRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.newCardButton -> { newCardLayout.visibility = View.VISIBLE }
                R.id.savedCardButton -> { newCardLayout.visibility = View.GONE }
            }
        }
    }

    /**
     * Appends, in order: the route card, a spacer, the first stop, a divider, the last stop and
     * another spacer. route.stops must not be empty, because first() and last() throw on an empty
     * list.
     */
    private fun addRoute(inflater: LayoutInflater, route: CityRouteVariantApiModel) {
        val item = inflater.inflate(R.layout.city_route_info_transport, null, false) as LinearLayout
        val imgTransport = item.findViewById<ImageView>(R.id.imgTransportType)
        // This icon is hidden again below. The visible icon comes from the tr_icon view inserted
        // at index 0 of headerLay.
        imgTransport.setImageResource(TransportCity.from(route.transportType).icon)

        val mInflater = LayoutInflater.from(this)
        val v = mInflater.inflate(R.layout.tr_icon, null, false)
        val icon = v.findViewById<ImageView>(R.id.trIcon)

        val transportType = route.transportType
        val transport = TransportCity.from(transportType)
        icon.setImageResource(transport.icon)
        item.findViewById<LinearLayout>(R.id.headerLay).addView(v, 0)
        item.findViewById<ImageView>(R.id.imgTransportType).visibility = View.GONE

        val labelName = item.findViewById<TextView>(R.id.labelName)
        labelName.text = TransportCity.from(route.transportType).nameRu
        val labelNumber = item.findViewById<TextView>(R.id.labelNumber)
        // The route numbers are joined with commas, so a list of 5 and 12 reads "№5, 12".
        labelNumber.text = "№" + route.routeList.joinToString(", ")
        val labelCost = item.findViewById<TextView>(R.id.labelCost)
        labelCost.text =  route.cost.formatCost()
        layRoutes.addView(item)
        addSpace(inflater)
        addStationInfo(inflater, route.stops.first().title, R.drawable.checked_route_starting_point)
        addStationDivider(inflater)
        addStationInfo(inflater, route.stops.last().title, R.drawable.checked_route_ending_point)
        addSpace(inflater)
    }

    /**
     * The time label is always hidden here, so only the stop name and the icon argument are passed
     * in, and the icon argument is not applied.
     */
    private fun addStationInfo(inflater: LayoutInflater, name: String, icon: Int){
        val stationView = inflater.inflate(R.layout.route_info_station, null, false) as RelativeLayout
        val stationNamePoint: TextView = stationView.findViewById(R.id.labelSt)
        stationNamePoint.text = name
        val stationTime: TextView = stationView.findViewById(R.id.labelTime)
        stationTime.visibility = View.GONE
        layRoutes.addView(stationView)
    }

    private fun addStationDivider(inflater: LayoutInflater){
        val dividerView = inflater.inflate(R.layout.route_info_station_middle_divider, null, false)
        layRoutes.addView(dividerView)
    }

    private fun addSpace(inflater: LayoutInflater){
        val dividerView = inflater.inflate(R.layout.space20, null, false)
        layRoutes.addView(dividerView)
    }

    /**
     * The view callback that receives the payment URL for the card flow opens it in
     * WebPaymentActivity.
     */
    override fun onGetPayUrl(url: String) {
        WebPaymentActivity.newInstance(this, url)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Code 200 handles the card flow. RESULT_OK makes the presenter verify the order, and
            // any other result shows a payment error.
            200 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> presenter.checkOrder()
                    else -> showMessage("Ошибка при оплате")
                }
            }
            LOAD_PAYMENT_DATA_REQUEST_CODE -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // The payment is handled only when both the intent and the PaymentData
                        // from it are present. Otherwise RESULT_OK does nothing further.
                        if (data != null) {
                            println("PAYMENT RESULT_OK")
                            val paymentData = PaymentData.getFromIntent(data)
                            if (paymentData != null) {
                                handlePaymentSuccess(paymentData)
                            }
                        }
                    }
                    Activity.RESULT_CANCELED -> {
                        println("PAYMENT RESULT_CANCELED")
                    }
                    AutoResolveHelper.RESULT_ERROR -> {
                        // The status may be missing, and then only the log line runs.
                        AutoResolveHelper.getStatusFromIntent(data)?.let {
                            handleError(it.statusCode)
                        }
                        println("PAYMENT RESULT_ERROR")
                    }
                }
                // Re-enables the button that requestPayment disabled, whatever the result code.
                googlePayButton.isClickable = true
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSuccessOrder() {
        // A newly typed card is saved only after the order succeeds. It is stored both in the
        // static field and persistently under "saved_card", so the next screen offers it as the
        // saved card.
        if (newCardLayout.visibility == View.VISIBLE) {
            val newCard = newCardEditText.getTrimText().toString().filter { it != ' ' }
            MainPreferences.savedCard = newCard
            mainPreferences.saveData("saved_card", MainPreferences.savedCard)
        }
        MainActivity.newInstance(this, R.id.bottom_navigation_item_history)
        finish()
    }

    companion object {
        /**
         * Builds the launch intent. The list must be non-null here, because onCreate asserts the
         * extra is present.
         */
        fun newIntent(context: Context, routeVariants: ArrayList<CityRouteVariantApiModel>): Intent {
            val intent = Intent(context, CheckCityOrderActivity::class.java)
            intent.putParcelableArrayListExtra("routeVariants", routeVariants)
            return intent
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BasicPresenter<BasicView> = presenter as BasicPresenter<BasicView>
    override fun showMessage(mess: String) = Toast.makeText(applicationContext, mess, Toast.LENGTH_LONG).show()
    override fun showProgress() { layLoading.visibility = View.VISIBLE }
    override fun hideProgress() { layLoading.visibility = View.GONE }

    /**
     * The action string selects what TicketsLoadService does. This file only ever passes the PDF
     * loading action.
     */
    fun startLoadService(load: String) {
        val serviceIntent = Intent(applicationContext, TicketsLoadService::class.java)
        serviceIntent.action = load
        startService(serviceIntent)
    }

    private fun checkPerm() {
        // RxPermissions reports a single combined grant. On denial it asks again through the
        // platform API with request code 1, which onRequestPermissionsResult handles.
        RxPermissions(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        (this as BasicView).logEvent("accept_storage")
                        startLoadService("ru.ixmedor.services.action.load_pdf")
                    } else {
                        ActivityCompat.requestPermissions(this as Activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
                    }
                }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> {
                // An empty result array, which happens when the request is interrupted, is treated
                // like a denial. The service starts only if every entry is PERMISSION_GRANTED.
                if (grantResults.isNotEmpty()) {
                    var flag = true
                    for (grantResult in grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            flag = false
                        }
                    }
                    if (flag) {
                        startLoadService("ru.ixmedor.services.action.load_pdf")
                    } else {
                        checkIgnorePermissions()
                    }
                } else {
                    checkIgnorePermissions()
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun checkIgnorePermissions() {
        // Runtime permissions and rationale checks apply only from API 23 (M), so older devices
        // return silently.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        // shouldShowRequestPermissionRationale returns false when the user chose not to be asked
        // again. If that holds for either permission, the toast is shown.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showNoStoragePermissionSnackbar()
        }
    }

    private fun showNoStoragePermissionSnackbar() {
        Toast.makeText(this, "Вы запретили приложению автоматически загружать электронные билеты", Toast.LENGTH_SHORT).show()
    }

    // Payment methods
    private fun possiblyShowGooglePayButton() {
        // Returns early, leaving the button as it is, if PaymentsUtil cannot build the request
        // JSON or if the Wallet API cannot parse it.
        val isReadyToPayJson = PaymentsUtil.isReadyToPayRequest() ?: return
        val request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString()) ?: return

        // The call to isReadyToPay is asynchronous and returns a Task. We need to provide an
        // OnCompleteListener to be triggered when the result of the call is known.
        val task = paymentsClient.isReadyToPay(request)
        task.addOnCompleteListener { completedTask ->
            try {
                // Only a true result makes the separator and button visible. False, a null result
                // or an ApiException leave them unchanged.
                completedTask.getResult(ApiException::class.java)?.let(::setGooglePayAvailable)
            } catch (exception: ApiException) {
                Log.w("isReadyToPay failed", exception)
            }
        }
    }

    private fun setGooglePayAvailable(available: Boolean) {
        if (available) {
            separatorView.visibility = View.VISIBLE
            googlePayButton.visibility = View.VISIBLE
        }
    }

    private fun handlePaymentSuccess(paymentData: PaymentData) {
        // Fields are read from paymentMethodData. Any missing key throws JSONException, which is
        // caught below, and then the presenter is not called.
        val paymentInformation = paymentData.toJson() ?: return

        try {
            val paymentMethodData = JSONObject(paymentInformation).getJSONObject("paymentMethodData")

            val billingName = paymentMethodData.getJSONObject("info")
                    .getJSONObject("billingAddress").getString("name")
            println("BillingName: $billingName")

            val googlePayToken = paymentMethodData.getJSONObject("tokenizationData")
                    .getString("token")

            // The card is chosen the same way as for the buy button. The Google Pay token is
            // Base64-encoded and sent with the passenger count and that card.
            if (newCardLayout.visibility == View.VISIBLE) {
                val newCard = newCardEditText.getTrimText().toString().filter { it != ' ' }
                if (newCard.length == 16) {
                    val googlePayTokenB64 = Base64.encodeToString(googlePayToken.toByteArray(), Base64.DEFAULT)
                    presenter.cityGooglePay(passCount, newCard, googlePayTokenB64)
                }
                else showMessage("Неправильно заполнены данные карты")
            }
            else {
                val savedCard = MainPreferences.savedCard
                val googlePayTokenB64 = Base64.encodeToString(googlePayToken.toByteArray(), Base64.DEFAULT)
                presenter.cityGooglePay(passCount, savedCard, googlePayTokenB64)
            }
        } catch (e: JSONException) {
            println("handlePaymentSuccess. Error: $e")
        }
    }

    private fun handleError(statusCode: Int) {
        // Only logs the status code. The user sees no message.
        val message = String.format("Error code: %d", statusCode)
        Log.w("loadPaymentData failed", message)
    }

    // Google Pay (ask payment info)
    private fun requestPayment(defaultAmount: String) {
        // Disabled to stop a second request while one is pending. The onActivityResult branch for
        // LOAD_PAYMENT_DATA_REQUEST_CODE enables it again.
        googlePayButton.isClickable = false
        val paymentDataRequestJson = PaymentsUtil.getPaymentDataRequest(defaultAmount)
        if (paymentDataRequestJson == null) {
            println("RequestPayment: Can't fetch payment data request")
            return
        }
        val request = PaymentDataRequest.fromJson(paymentDataRequestJson.toString()) ?: return

        // AutoResolveHelper shows the Google Pay sheet and delivers its result to onActivityResult
        // under LOAD_PAYMENT_DATA_REQUEST_CODE.
        AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(request), this, LOAD_PAYMENT_DATA_REQUEST_CODE)
    }
}
