/*
 * Runs a route-search screen: the user picks two stations, a single date or a round-trip window,
 * passenger counts and transport filters, and each complete query goes to RoutePresenter, whose
 * results are rendered here. Widget listeners write into fields (startPoint, endPoint, selDate)
 * and into the presenter's passenger counters, then call checkRoute, which picks one of three
 * request kinds. Presenter callbacks such as onSuccessGetRoute, onSuccessGetStation and
 * onGetBanners bring results back into adapters and views. setupView must run after inflation and
 * after the presenter exists, because every listener and adapter reads both. Editing a station or
 * a passenger count clears the shown routes and the chosen date.
 */
package ru.ixmedor.presentation.view

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager

import com.jakewharton.rxbinding2.widget.RxTextView
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import com.zhpan.bannerview.BannerViewPager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlin.math.roundToLong

import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.data.model.OrderInternalModel
import ru.ixmedor.data.repository.api.model.AddressApiModel
import ru.ixmedor.data.repository.api.model.BannerApiModel
import ru.ixmedor.data.repository.api.model.PlaceInterface
import ru.ixmedor.data.repository.api.model.RouteApiModel
import ru.ixmedor.data.repository.api.model.STATION_TYPE
import ru.ixmedor.data.repository.api.model.StationInterface
import ru.ixmedor.data.repository.api.model.TRANSPORT_TYPE
import ru.ixmedor.extensions.DateTimePicker.view.DatePickerEditText
import ru.ixmedor.extensions.EmptyRecyclerView
import ru.ixmedor.presentation.base.BaseFragment
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.RoutePresenter
import ru.ixmedor.presentation.view.Extension.BannerAdapter
import ru.ixmedor.presentation.view.Extension.OnItemClickedListener
import ru.ixmedor.presentation.view.Extension.RouteAdapter
import ru.ixmedor.presentation.view.Extension.StationAdapter

import unnamed.format
import unnamed.parseDate

/**
 * Serves as the presenter's view and as the listener for route-list taps, time-picker results and
 * sort-dialog choices. All screen state lives in the fields below and is read back by those
 * callbacks.
 */
class RouteFragment : BaseFragment(), RoutePresenter.MainPresenterView, OnItemClickedListener,
    TimePickerDialog.OnTimeSetListener, SortDialogView {

    /**
     * Parses the space-separated "year month day" strings built in onDateClick and the fixed
     * cutoff compared with selDate. It is not used for display.
     */
    val formatter = SimpleDateFormat("yyyy MM dd")
    /**
     * Single-trip travel date. Null means no date is chosen, and then checkRoute sends neither the
     * one-way nor the Samara request. clearDateFocus resets it.
     */
    var selDate: Date? = null
    var backDate: Date = Date()
    /**
     * Short month names indexed by Calendar.MONTH, which counts from zero, so index 0 is January
     * and index 11 is December.
     */
    private val MONTHS = arrayOf("Янв", "Февр", "Мар", "Апр", "Мая", "Июн", "Июл", "Авг", "Сен", "Окт", "Нояб", "Дек")
    lateinit var mainPreferences: MainPreferences

    /**
     * Title and description pairs for the empty view. EmptyRoutes is shown before a date is
     * picked. ErrorRoutes is shown when a search fails or returns no routes.
     */
    enum class ItemState (val title: String, val desc: String) {

        EmptyRoutes("Пусто", "Выберите дату поездки"),
        ErrorRoutes("Пусто", "Маршруты на выбранную дату не найдены")
    }

    /**
     * Chosen endpoints. checkRoute sends no request until both are non-null. In Samara mode,
     * whether one of them is a PlaceInterface decides the from-Samara direction used for lookups
     * and orders.
     */
    var startPoint: StationInterface? = null
    var endPoint: StationInterface? = null

    /**
     * Holds only the most recently opened time picker; each tap on a time field replaces it.
     */
    lateinit var timePickerDialog: TimePickerDialog

    /**
     * Root view returned by onCreateView. Nearly every lookup goes through it, so methods that
     * touch it may only run after onCreateView.
     */
    lateinit var fragment: View

    /**
     * Transport-type checkboxes. Each box's tag holds a comma-separated list that
     * getTransportsFilter reads. setupView fills the list, so it is empty before then.
     */
    var checkBoxesTransportFilter = arrayListOf<CheckBox>()
    /**
     * Current search mode. setRouteType compares against it to skip the reset when the mode is
     * unchanged, and mirrors it into the presenter.
     */
    var routeType = RouteType.MULTI_MODAL

    lateinit var listRouteAdapter: RouteAdapter
    /**
     * Suggestion adapter shared by both station fields. It is null until setupView runs, which is
     * why onSuccessGetStation uses !!.
     */
    var listStationAdapter: ArrayAdapter<StationInterface>? = null
    /**
     * Today, tomorrow and day-after-tomorrow selectors, in that order. setupView tags them 0, 1
     * and 2, and onDateClick reads the tag as a day offset; tag 2 opens a full date picker
     * instead.
     */
    var dateViews = arrayListOf<View>()

    /**
     * Owns the passenger counters and the route and station lists that the adapters share by
     * reference.
     */
    private lateinit var routePresenter: RoutePresenter

    /**
     * Scratch calendar. onDateClick and setupPickers reset it to now and then shift it forward, so
     * its value is only meaningful inside one of those calls.
     */
    var dateAndTime: Calendar = Calendar.getInstance()
    /**
     * Current sort key and direction. The sort dialog sets them through onSelectSort, and
     * sortRoutes reads them on every render.
     */
    var sortType = SortRoutesType.COST
    var sortAscend = true

    /**
     * Last banner list received. The layout-change listener in setupView uses it to rebuild the
     * pager when the banner area changes height.
     */
    var banners = arrayListOf<BannerApiModel>()

    /**
     * Creates the presenter before inflating and wiring views, because setupView hands the
     * presenter's lists to adapters and reads its counters. Banners are requested only after every
     * listener exists.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        routePresenter = RoutePresenter(this)
        fragment = inflater.inflate(R.layout.route_fragment, container, false)

        // The !! throws if getInstance returns null for this context.
        mainPreferences = MainPreferences.getInstance(fragment.context)!!

        setupView()

        // The reply arrives through onGetBanners, which needs the pager view that was just
        // inflated.
        routePresenter.getBanners()
        return fragment
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Switches the search mode and returns this fragment through apply, so calls can be chained.
     * The activity title changes on every call. The reset below runs only when the mode actually
     * differs, so choosing the same mode again keeps the user's stations and date.
     */
    fun setRouteType(routeType: RouteType) = apply {
        requireActivity().title = when (routeType) {

            RouteType.MULTI_MODAL -> "Маршруты с пересадками"
            RouteType.SUBURBAN -> "Ж/Д Пригород"
            RouteType.RZD -> "Ж/Д Дальнее"
        }

        if (this.routeType == routeType) return@apply

        this.routeType = routeType
        this.routePresenter.routeType = routeType

        // Clears the route list and selDate before the stations, since results found under the old
        // mode no longer apply.
        clearDateFocus()

        this.startPoint = null
        this.endPoint = null

        // Clearing these texts also fires the station text watchers set in setupView, and each of
        // them calls clearDateFocus again.
        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.startPointMultiText)
            .text.clear()
        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.endPointMultiText)
            .text.clear()

        // Passenger counts, extra filters and the Samara option exist only in multi-modal mode.
        // The railway modes hide them and also uncheck the Samara box, so checkRoute cannot take
        // the Samara branch there.
        val isMultiRoute = routeType == RouteType.MULTI_MODAL

        fragment.findViewById<View>(R.id.topBarLayout).findViewById<LinearLayout>(R.id.layPassCount)
            .visibility = if (isMultiRoute) View.VISIBLE else View.GONE
        fragment.findViewById<View>(R.id.topBarLayout).findViewById<LinearLayout>(R.id.layFilters)
            .visibility = if (isMultiRoute) View.VISIBLE else View.GONE
        fragment.findViewById<View>(R.id.topBarLayout).findViewById<CheckBox>(R.id.hasSamaraCheckBox)
            .visibility = if (isMultiRoute) View.VISIBLE else View.GONE
        if (!isMultiRoute)
            fragment.findViewById<View>(R.id.topBarLayout).findViewById<CheckBox>(R.id.hasSamaraCheckBox)
                .isChecked = false

        // Multi-modal mode checks every transport box. Otherwise only the boxes for the mode stay
        // checked: RZD keeps checkBoxRzd, SUBURBAN keeps both suburban boxes, and every other box
        // is cleared. The return@forEach skips only the current box.
        checkBoxesTransportFilter.forEach {

            if (routeType == RouteType.MULTI_MODAL) {
                it.isChecked = true
                return@forEach
            }

            when (it.id) {

                requireView().findViewById<CheckBox>(R.id.checkBoxRzd).id ->
                    it.isChecked = routeType == RouteType.RZD

                requireView().findViewById<CheckBox>(R.id.checkBoxSuburban).id,
                requireView().findViewById<CheckBox>(R.id.checkBoxComfortSuburban).id ->
                    it.isChecked = routeType == RouteType.SUBURBAN

                else -> it.isChecked = false
            }
        }
    }

    /**
     * Empties the route adapter on screen, shows the "choose a date" empty state and forgets
     * selDate. Inputs that affect the search call it, so old routes do not stay visible next to
     * changed criteria.
     */
    private fun clearDateFocus() {

        (fragment.findViewById<EmptyRecyclerView>(R.id.recyclerRoutes).adapter as RouteAdapter).apply {
            items.clear()
            notifyDataSetChanged()
        }

        showRoutesEmptyView (ItemState.EmptyRoutes)

        selDate = null

        dateViews.forEach { textView: View ->
            val selected = textView.tag == 2

            if (selected) {
            }
        }
    }

    /**
     * Fills the shared empty view's two text lines from the given state. It changes no visibility.
     */
    fun showRoutesEmptyView (state: ItemState) {
        fragment.findViewById<View>(R.id.emptyView).findViewById<TextView>(R.id.titleTextView)
            .text = state.title
        fragment.findViewById<View>(R.id.emptyView).findViewById<TextView>(R.id.descTextView)
            .text = state.desc
    }

    /**
     * Handles taps on the three date selectors. The tag gives the offset: 0 is today, 1 is
     * tomorrow, and 2 opens a date picker. In both branches the chosen date's label goes into the
     * third selector, and checkRoute runs at once, so a complete query searches without pressing
     * the find button.
     */
    private fun onDateClick(view: View) {

        // Reset to now on every tap, so day offsets and picker bounds are counted from the current
        // day.
        dateAndTime = Calendar.getInstance()

        val year = dateAndTime.get(Calendar.YEAR)
        val month = dateAndTime.get(Calendar.MONTH)
        val day: Int = dateAndTime.get(Calendar.DAY_OF_MONTH)

        // The selector tagged 2 receives the label in every case. first throws if setupView has
        // not tagged the views yet.
        val textView = dateViews.first { it.tag == 2 } as TextView
        // The cast assumes the tag is an Int, which setupView ensures.
        val tag = view.tag as Int

        (0..2).forEach { date ->
            if (tag == date) {

                // Tag 2 lets the user pick any day in range, while tags 0 and 1 compute the date
                // directly.
                if (tag == 2) {

                    // The listener rebuilds the date as "year month day" for formatter.
                    // monthOfYear counts from zero, so it is shifted by one: 0 becomes 1 and 11
                    // becomes 12. For example, monthOfYear 4 with day 9 parses "<year> 5 9", and
                    // the label reads "9 Мая".
                    val dialog = DatePickerDialog(
                        requireContext(),
                        { view, year, monthOfYear, dayOfMonth ->

                            selDate = formatter.parse(
                                "$year ${if (monthOfYear != 11) (monthOfYear + 1) % 12 else 12} $dayOfMonth"
                            )
                            textView.text = "$dayOfMonth ${MONTHS[monthOfYear]}"

                            // Shows the info notice only for dates before a fixed cutoff and hides
                            // it for later dates.
                            if (selDate!!.time < formatter.parse("2020 03 25").time)
                                fragment.findViewById<RelativeLayout>(R.id.mainFragmentRouteLayout).findViewById<TextView>(R.id.infoTextView).visibility = View.VISIBLE
                            else
                                fragment.findViewById<RelativeLayout>(R.id.mainFragmentRouteLayout).findViewById<TextView>(R.id.infoTextView).visibility = View.GONE

                            checkRoute()
                        },
                        year,
                        month,
                        day
                    )

                    // Cancel only clears the last selector's background. The date and the results
                    // stay as they were.
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Отмена") { dialog, which ->
                        if (which == DialogInterface.BUTTON_NEGATIVE)
                            dateViews.last ().setBackgroundResource(0)
                    }
                    // minDate is read before dateAndTime is moved, so the allowed range runs from
                    // now to 119 days later. Setting both bounds after the add would leave a
                    // single selectable day.
                    dialog.datePicker.minDate = dateAndTime.timeInMillis
                    dateAndTime.add(Calendar.DATE, 119)
                    dialog.datePicker.maxDate = dateAndTime.timeInMillis

                    dialog.show()
                } else {

                    // Shifts today by the tag, with month rollover handled by Calendar. For
                    // example, tag 1 on January 31 gives month index 1 and day 1, labelled "1
                    // Февр".
                    dateAndTime.add(Calendar.DATE, tag)

                    val month = dateAndTime.get(Calendar.MONTH)
                    val day: Int = dateAndTime.get(Calendar.DAY_OF_MONTH)

                    // The stored time keeps the current time of day, unlike the picker branch,
                    // which parses the date at midnight.
                    selDate = Date(dateAndTime.timeInMillis)
                    textView.text = "$day ${MONTHS[month]}"
                    checkRoute()
                }

                // Leaves only this lambda. At most one value in 0..2 matches, and a tag outside
                // that range does nothing.
                return@forEach
            }
        }
    }

    /**
     * Computes the new count for one passenger type without storing it. Callers write the result
     * into the count TextView, and the text subscriptions in setupView pass it on to the
     * presenter. Every call first clears the results and the date. Adding needs a total under 5
     * and obeys the baby rules. Removing needs a count above 0 and at least two passengers in all.
     */
    private fun checkPassCount(type: PassengerType, add: Boolean): Int {

        clearDateFocus()

        // The current value comes from the presenter, which matches the displayed count once the
        // last change has been forwarded.
        var count = getPassCount(type)

        if (add) {

            // The limit of 5 counts every type, babies included. For example, 3 adults and 2
            // children block any further addition.
            if (getTotalPassCount() < 5) {

                // Adults and children can always be added. A baby with a seat needs at least one
                // adult. A baby without a seat needs more adults than such babies: with 2 adults a
                // second one is allowed (2 > 1), but a third is refused (2 > 2 fails).
                val add = when (type) {

                    PassengerType.CHILD -> true
                    PassengerType.ADULT -> true
                    PassengerType.BABY_WITH_PLACE -> getPassCount(PassengerType.ADULT) > 0
                    PassengerType.BABY_WITHOUT_PLACE -> getPassCount(PassengerType.ADULT) > count
                }

                if (add)
                    count++
            }

        } else if (count > 0 && getTotalPassCount() > 1) {
            // Removal is already known to be allowed here. The adult case below then keeps the
            // babies consistent with the new adult count.
            count--
            if (type == PassengerType.ADULT) {

                // Removing the last adult also clears both baby counts. The presenter still holds
                // the old adult count at this point. So with one adult and one baby without a
                // seat, the total after the babies are zeroed is 1, the adult is restored, and the
                // net effect is that the babies go and the adult stays.
                if (count == 0) {

                    setPassCount(PassengerType.BABY_WITH_PLACE, 0)
                    setPassCount(PassengerType.BABY_WITHOUT_PLACE, 0)

                    // the last remaining passenger cannot be removed
                    if (getTotalPassCount() == 1)
                        count++
                } else
                if (count < getPassCount(PassengerType.BABY_WITHOUT_PLACE))
                    // Pulls the seatless-baby count down to the adult count. For example, with 2
                    // adults and 2 such babies, removing an adult leaves 1 of each.
                    setPassCount(PassengerType.BABY_WITHOUT_PLACE, count)
            }
        }

        return count
    }

    /**
     * Only sets the TextView. The presenter picks up the number through the text-change
     * subscription on that view.
     */
    private fun setPassCount(type: PassengerType, count: Int) {

        val strCount = count.toString()

        when (type) {
            PassengerType.BABY_WITH_PLACE -> requireView().findViewById<TextView>(R.id.babyWithPlaceCount)
                .text = strCount
            PassengerType.BABY_WITHOUT_PLACE -> requireView().findViewById<TextView>(R.id.babyWithoutPlaceCount)
                .text = strCount
            PassengerType.ADULT -> requireView().findViewById<TextView>(R.id.adultCount).text = strCount
            PassengerType.CHILD -> requireView().findViewById<TextView>(R.id.childCount).text = strCount
        }
    }

    /**
     * Sums the presenter's four counters. These do not yet include a value that checkPassCount has
     * computed but the caller has not displayed.
     */
    private fun getTotalPassCount(): Int {

        return routePresenter.adultCount + routePresenter.childCount +
                routePresenter.babyWithPlace + routePresenter.babyWithoutPlace
    }

    /**
     * Reads the count from the presenter rather than from the TextView.
     */
    private fun getPassCount(type: PassengerType): Int {

        return when (type) {
            PassengerType.BABY_WITH_PLACE -> routePresenter.babyWithPlace
            PassengerType.BABY_WITHOUT_PLACE -> routePresenter.babyWithoutPlace
            PassengerType.ADULT -> routePresenter.adultCount
            PassengerType.CHILD -> routePresenter.childCount
        }
    }

    /**
     * Every plus and minus button writes checkPassCount's result back into its own count view.
     * That write is what moves the new value into the presenter.
     */
    private fun setupAddPassengers() {
        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatButton>(R.id.removeAdult).setOnClickListener {
            fragment.findViewById<View>(R.id.topBarLayout).findViewById<TextView>(R.id.adultCount).text =
                checkPassCount(PassengerType.ADULT, false).toString()
        }

        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatButton>(R.id.addAdult).setOnClickListener {
            fragment.findViewById<View>(R.id.topBarLayout).findViewById<TextView>(R.id.adultCount).text =
                checkPassCount(PassengerType.ADULT, true).toString()
        }

        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatButton>(R.id.removeChild).setOnClickListener {
            fragment.findViewById<View>(R.id.topBarLayout).findViewById<TextView>(R.id.childCount).text =
                checkPassCount(PassengerType.CHILD, false).toString()
        }

        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatButton>(R.id.addChild).setOnClickListener {
            fragment.findViewById<View>(R.id.topBarLayout).findViewById<TextView>(R.id.childCount).text =
                checkPassCount(PassengerType.CHILD, true).toString()
        }

        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatButton>(R.id.removeBabyWithPlace)
            .setOnClickListener {
                fragment.findViewById<View>(R.id.topBarLayout).findViewById<TextView>(R.id.babyWithPlaceCount).text =
                    checkPassCount(PassengerType.BABY_WITH_PLACE, false).toString()
            }

        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatButton>(R.id.addBabyWithPlace)
            .setOnClickListener {
                fragment.findViewById<View>(R.id.topBarLayout).findViewById<TextView>(R.id.babyWithPlaceCount).text =
                    checkPassCount(PassengerType.BABY_WITH_PLACE, true).toString()
            }

        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatButton>(R.id.removeBabyWithoutPlace)
            .setOnClickListener {
                fragment.findViewById<View>(R.id.topBarLayout).findViewById<TextView>(R.id.babyWithoutPlaceCount).text =
                    checkPassCount(PassengerType.BABY_WITHOUT_PLACE, false).toString()
            }

        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatButton>(R.id.addBabyWithoutPlace)
            .setOnClickListener {
                fragment.findViewById<View>(R.id.topBarLayout).findViewById<TextView>(R.id.babyWithoutPlaceCount).text =
                    checkPassCount(PassengerType.BABY_WITHOUT_PLACE, true).toString()
            }
    }

    /**
     * Wires every widget once after inflation. The checkbox list and date selectors are filled
     * before anything reads them, and the adapters are attached before the lookup subscriptions
     * can refresh them. Saved stations are restored after the text watchers exist, and checkRoute
     * runs last against whatever state was restored.
     */
    private fun setupView() {

        // Rebuilds the banner pager whenever the banner area's height changes, reusing the last
        // received list. Nothing happens until banners have arrived.
        fragment.findViewById<View>(R.id.layBanner)
            .addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                if (v.height != oldBottom - oldTop) {
                    if (banners.size > 0) {
                        onGetBanners(banners)
                        fragment.findViewById<BannerViewPager<BannerApiModel>>(R.id.viewBanner).adapter.notifyDataSetChanged()
                    }
                }
            }

        setupPickers()
        setupAddPassengers()

        checkBoxesTransportFilter = arrayListOf(
            fragment.findViewById<View>(R.id.topBarLayout).findViewById(R.id.checkBoxBus),
            fragment.findViewById<View>(R.id.topBarLayout).findViewById(R.id.checkBoxBoat),
            fragment.findViewById<View>(R.id.topBarLayout).findViewById(R.id.checkBoxSuburban),
            fragment.findViewById<View>(R.id.topBarLayout).findViewById(R.id.checkBoxRzd),
            fragment.findViewById<View>(R.id.topBarLayout).findViewById(R.id.checkBoxComfortSuburban),
            fragment.findViewById<View>(R.id.topBarLayout).findViewById(R.id.checkBoxAvia)
        )

        // Added in today, tomorrow, after-tomorrow order, because the loop near the end tags them
        // by index.
        dateViews.add(fragment.findViewById<View>(R.id.topBarLayout).findViewById<TextView>(R.id.todayTextSelect))
        dateViews.add(fragment.findViewById<View>(R.id.topBarLayout).findViewById<TextView>(R.id.tomorrowTextSelect))
        dateViews.add(fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatTextView>(R.id.afterTomorrowTextSelect))

        // Both QR buttons start the scanner through the activity with the same request code and
        // tell start from end by the "type" extra. The scanned station comes back through
        // onSuccessGetQRCode.
        fragment.findViewById<View>(R.id.topBarLayout).findViewById<ImageButton>(R.id.qrStartCodeImageButton).setOnClickListener {

            val intent = Intent(requireActivity().applicationContext, ScanQRCodeActivity::class.java)

            intent.putExtra("type", SCAN_QR_CODE_STATION1)
            requireActivity().startActivityForResult(intent, 300)
        }

        fragment.findViewById<View>(R.id.topBarLayout).findViewById<ImageButton>(R.id.qrEndCodeImageButton).setOnClickListener {

            val intent = Intent(context, ScanQRCodeActivity::class.java)

            intent.putExtra("type", SCAN_QR_CODE_STATION2)
            requireActivity().startActivityForResult(intent, 300)
        }

        // Toggles the options panel and flips the arrow icon to match.
        fragment.findViewById<View>(R.id.topBarLayout).findViewById<ImageView>(R.id.showOptionsViewButton).setOnClickListener {

            if (fragment.findViewById<View>(R.id.topBarLayout).findViewById<LinearLayout>(R.id.optionsView).visibility == View.VISIBLE) {
                fragment.findViewById<View>(R.id.topBarLayout).findViewById<LinearLayout>(R.id.optionsView).visibility = View.GONE
                fragment.findViewById<View>(R.id.topBarLayout).findViewById<ImageView>(R.id.showOptionsViewButton).setImageResource(R.drawable.ic_dropdown_arrow)
            } else {
                fragment.findViewById<View>(R.id.topBarLayout).findViewById<LinearLayout>(R.id.optionsView).visibility = View.VISIBLE
                fragment.findViewById<View>(R.id.topBarLayout).findViewById<ImageView>(R.id.showOptionsViewButton).setImageResource(R.drawable.ic_dropdown_arrow_up)
            }
        }

        // Turning the Samara option off drops any endpoint of Samara type, so a later plain search
        // does not reuse a Samara station chosen earlier.
        fragment.findViewById<View>(R.id.topBarLayout).findViewById<LinearLayout>(R.id.optionsView).findViewById<CheckBox>(R.id.hasSamaraCheckBox)
            .setOnCheckedChangeListener { buttonView, isChecked ->

                if (!isChecked) {
                    if (startPoint?.stationType == STATION_TYPE.samara) {
                        startPoint = null
                        requireView().findViewById<AutoCompleteTextView>(R.id.startPointMultiText).text.clear()
                    }
                    if (endPoint?.stationType == STATION_TYPE.samara) {
                        endPoint = null
                        requireView().findViewById<AutoCompleteTextView>(R.id.endPointMultiText).text.clear()
                    }
                }
            }

        // The panel toggle is clicked only when checkRoute actually sent a request.
        fragment.findViewById<AppCompatButton>(R.id.btnFindRoutes).setOnClickListener {

            val result = checkRoute()

            if (result)
                fragment.findViewById<ImageView>(R.id.showOptionsViewButton).callOnClick()
        }

        // Round-trip mode hides the single-date selectors and shows the six date and time fields.
        // Leaving the mode clears those fields, and entering it clears the single date and the
        // results.
        fragment.findViewById<View>(R.id.topBarLayout).findViewById<LinearLayout>(R.id.optionsView).findViewById<CheckBox>(R.id.isRoundCheckBox)
            .setOnCheckedChangeListener { buttonView, isChecked ->

                fragment.findViewById<LinearLayout>(R.id.layDates).visibility =
                    if (isChecked) View.GONE else View.VISIBLE

                val layout = fragment.findViewById<View>(R.id.topBarLayout).findViewById<LinearLayout>(R.id.optionsView).findViewById<LinearLayout>(R.id.timePickerView)

                if (layout.visibility == View.VISIBLE) {
                    layout.visibility = View.GONE
                    clearRoundFields()
                } else {
                    layout.visibility = View.VISIBLE
                    clearDateFocus()
                }
            }

        // Starts with the "choose a date" prompt until a search produces something else.
        showRoutesEmptyView(ItemState.EmptyRoutes)

        // The adapter shares the presenter's routes list. onSuccessGetRoute replaces it with a new
        // adapter after each search.
        listRouteAdapter = RouteAdapter(routePresenter.routes, fragment.context, this)
        fragment.findViewById<EmptyRecyclerView>(R.id.recyclerRoutes).adapter = listRouteAdapter
        fragment.findViewById<EmptyRecyclerView>(R.id.recyclerRoutes).layoutManager = LinearLayoutManager(fragment.context)

        // Both station fields share one adapter over the presenter's station list, so a lookup for
        // either field replaces the suggestions of the other. onSuccessGetStation refreshes it.
        listStationAdapter =
            StationAdapter(fragment.context, android.R.layout.simple_dropdown_item_1line, routePresenter.allStations)

        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.startPointMultiText).setAdapter(listStationAdapter)
        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.endPointMultiText).setAdapter(listStationAdapter)

        // Station lookup for the start field. Text is debounced by 500 ms and duplicates are
        // dropped. A request goes out only for at least two characters while this field has focus,
        // and the progress bar shows until onSuccessGetStation or onFailGetStation hides it.
        RxTextView.textChanges(fragment.findViewById<View>(R.id.topBarLayout).findViewById(R.id.startPointMultiText))
            .map { it.toString() }
            .debounce(500, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .map {
                if (it.length > 1 && fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.startPointMultiText).hasFocus()) {

                    requireView().findViewById<ProgressBar>(R.id.firstStationProgressBar).visibility =
                        View.VISIBLE

                    val isIMRoute = fragment.findViewById<View>(R.id.topBarLayout).findViewById<LinearLayout>(R.id.optionsView).findViewById<CheckBox>(R.id.hasSamaraCheckBox).isChecked

                    if (isIMRoute) {

                        // In Samara mode the direction comes from the opposite endpoint: if
                        // endPoint is not a PlaceInterface, including when it is null, the search
                        // counts as from Samara.
                        val fromSamara = endPoint !is PlaceInterface

                        routePresenter.getIMStations(it, fromSamara)

                    } else {

                        val fullStationsList = routeType == RouteType.MULTI_MODAL
                        // The second argument is true in the railway modes and false in
                        // multi-modal mode.
                        routePresenter.getStation(it, !fullStationsList)
                    }
                }
            }
            .subscribe { }

        // Each of the six round-trip fields reruns checkRoute on every change, so the search fires
        // as soon as the last one is filled.
        fragment.findViewById<View>(R.id.topBarLayout).findViewById<DatePickerEditText>(R.id.dateStartEditText).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {

                checkRoute()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        )

        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatEditText>(R.id.timeStartFromEditText).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {

                checkRoute()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        )

        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatEditText>(R.id.timeStartToEditText).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {

                checkRoute()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        )

        fragment.findViewById<View>(R.id.topBarLayout).findViewById<DatePickerEditText>(R.id.dateEndEditText).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {

                checkRoute()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        )

        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatEditText>(R.id.timeEndFromEditText).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {

                checkRoute()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        )

        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatEditText>(R.id.timeEndToEditText).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {

                checkRoute()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        )

        // Same lookup pipeline for the end field, except that the Samara direction is taken from
        // startPoint.
        RxTextView.textChanges(fragment.findViewById<View>(R.id.topBarLayout).findViewById(R.id.endPointMultiText))
            .map { it.toString() }
            .debounce(500, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .map {
                if (it.isNotEmpty() && it.length > 1 && fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.endPointMultiText).hasFocus()) {

                    requireView().findViewById<ProgressBar>(R.id.secondStationProgressBar).visibility =
                        View.VISIBLE

                    val isIMRoute = fragment.findViewById<View>(R.id.topBarLayout).findViewById<LinearLayout>(R.id.optionsView).findViewById<CheckBox>(R.id.hasSamaraCheckBox).isChecked

                    if (isIMRoute) {

                        val fromSamara = startPoint !is PlaceInterface

                        routePresenter.getIMStations(it, fromSamara)

                    } else {

                        val fullStationsList = routeType == RouteType.MULTI_MODAL
                        routePresenter.getStation(it, !fullStationsList)
                    }
                }
            }
            .subscribe { }

        // Choosing a start suggestion stores the station and shows its name. When an end station
        // is already set and shown, the search runs and the keyboard closes. Otherwise focus moves
        // to the end field.
        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.startPointMultiText).setOnItemClickListener { parent, _, position, _ ->

            val station = parent.adapter.getItem(position) as StationInterface

            startPoint = station

            fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.startPointMultiText)
                .setText(startPoint!!.stationName)

            // Both the field and endPoint are checked, since the text can be non-empty while no
            // station was ever picked.
            if (endPoint != null && !fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.endPointMultiText).text.isNullOrBlank()) {

                checkRoute()
                fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.startPointMultiText).clearFocus()

                val imm = fragment.context
                    .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

                imm.hideSoftInputFromWindow(
                    fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.startPointMultiText).windowToken,
                    0
                )

            } else
                fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.endPointMultiText).requestFocus()
        }

        // Same rules as the start field, with the roles swapped.
        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.endPointMultiText).setOnItemClickListener { parent, _, position, _ ->

            val station = parent.adapter.getItem(position) as StationInterface

            endPoint = station
            fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.endPointMultiText)
                .setText(endPoint!!.stationName)

            if (startPoint != null && !fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.startPointMultiText).text.isNullOrBlank()) {

                checkRoute()
                fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.endPointMultiText).clearFocus()

                val imm = fragment.context
                    .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

                imm.hideSoftInputFromWindow(
                    fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.startPointMultiText).windowToken,
                    0
                )

            } else
                fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.startPointMultiText).requestFocus()
        }

        // Swap button. With one end empty, the set station moves to the other side and focus goes
        // to the field that is now empty. With both set, stations and texts are exchanged and the
        // results are cleared. With both empty, nothing happens.
        fragment.findViewById<View>(R.id.topBarLayout).findViewById<ImageButton>(R.id.changeButton).setOnClickListener {

            if (startPoint == null || endPoint == null) {

                if (startPoint == null && endPoint != null) {

                    startPoint = endPoint
                    endPoint = null

                    fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.startPointMultiText)
                        .setText(fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.endPointMultiText).text)

                    // Clearing the text after copying it moves the station name rather than
                    // duplicating it.
                    fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.endPointMultiText).text.clear()
                    fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.endPointMultiText).requestFocus()

                } else if (startPoint != null && endPoint == null) {

                    endPoint = startPoint
                    startPoint = null

                    fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.endPointMultiText)
                        .setText(fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.startPointMultiText).text)

                    fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.startPointMultiText).text.clear()
                    fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.startPointMultiText).requestFocus()
                }
            } else {

                // The start values are saved first because setText on the start field overwrites
                // its text before the end field receives it.
                val tmpStartPoint = startPoint

                val tmpStationName =
                    fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.startPointMultiText).text.toString()

                fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.startPointMultiText)
                    .setText(fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.endPointMultiText).text.toString())

                startPoint = endPoint
                fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.endPointMultiText).setText(tmpStationName)
                endPoint = tmpStartPoint

                // Dropping focus keeps the lookup pipelines from querying with the swapped texts,
                // since they require focus.
                fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.startPointMultiText).clearFocus()
                fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.endPointMultiText).clearFocus()

                clearDateFocus()
            }
        }

        // Any edit to either station field clears the results and the single date.
        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.startPointMultiText).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                clearDateFocus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        )

        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.endPointMultiText).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                clearDateFocus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        )

        // The index doubles as the day offset that onDateClick reads from the tag.
        for (i in 0..2) {

            dateViews[i].tag = i
            dateViews[i].setOnClickListener { view ->
                onDateClick(view)
            }
        }

        if (selDate != null && selDate!!.time < formatter.parse("2020 03 25").time)
            fragment.findViewById<RelativeLayout>(R.id.mainFragmentRouteLayout).findViewById<TextView>(R.id.infoTextView).visibility = View.VISIBLE

        // Restores stations held in MainPreferences' static fields. Their texts are set after the
        // watchers above exist, so restoring also runs clearDateFocus.
        if(MainPreferences.startPoint != null) {
            startPoint = MainPreferences.startPoint
            fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.startPointMultiText).setText(startPoint!!.stationName)
        }

        if(MainPreferences.endPoint != null) {
            endPoint = MainPreferences.endPoint
            fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.endPointMultiText).setText(endPoint!!.stationName)
        }

        // A restored Samara-type endpoint turns the Samara option on, so lookups and searches take
        // the Samara branch.
        if (startPoint?.stationType == STATION_TYPE.samara) {
            fragment.findViewById<View>(R.id.topBarLayout).findViewById<LinearLayout>(R.id.optionsView).findViewById<CheckBox>(R.id.hasSamaraCheckBox).isChecked = true
        } else if (endPoint?.stationType == STATION_TYPE.samara) {
            fragment.findViewById<View>(R.id.topBarLayout).findViewById<LinearLayout>(R.id.optionsView).findViewById<CheckBox>(R.id.hasSamaraCheckBox).isChecked = true
        }

        // The count views drive the presenter: each text change is parsed to Int and stored, then
        // onChangePassCount runs. The subscription emits the current text at once, so the
        // presenter starts with the displayed values.
        val adult = RxTextView.textChanges(fragment.findViewById<View>(R.id.topBarLayout).findViewById(R.id.adultCount))
            .map {
                routePresenter.adultCount = it.toString().toInt()
                routePresenter.onChangePassCount()
            }
            .subscribe { }

        val child = RxTextView.textChanges(fragment.findViewById<View>(R.id.topBarLayout).findViewById(R.id.childCount))
            .map {
                routePresenter.childCount = it.toString().toInt()
                routePresenter.onChangePassCount()
            }
            .subscribe { }

        val babyWithPlace = RxTextView.textChanges(fragment.findViewById<View>(R.id.topBarLayout).findViewById(R.id.babyWithPlaceCount))
            .map {
                routePresenter.babyWithPlace = it.toString().toInt()
                routePresenter.onChangePassCount()
            }
            .subscribe { }

        val babyWithoutPlace = RxTextView.textChanges(fragment.findViewById<View>(R.id.topBarLayout).findViewById(R.id.babyWithoutPlaceCount))
            .map {
                routePresenter.babyWithoutPlace = it.toString().toInt()
                routePresenter.onChangePassCount()
            }
            .subscribe { }

        // The four count subscriptions are handed to the presenter's viewDisposables.
        routePresenter.viewDisposables.addAll(adult, child, babyWithPlace, babyWithoutPlace)

        checkRoute()
    }

    /**
     * The dialog reports back through onSelectSort. The !! requires the fragment to be attached.
     */
    fun onSortRoutesClick () {

        SortRoutesDialogFragment(this, sortType, sortAscend).show(fragmentManager!!, null)
    }

     /**
      * Each clear fires that field's text watcher, so checkRoute runs once per cleared field.
      */
     fun clearRoundFields() {

         fragment.findViewById<View>(R.id.topBarLayout).findViewById<DatePickerEditText>(R.id.dateStartEditText).text?.clear()
         fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatEditText>(R.id.timeStartFromEditText).text?.clear()
         fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatEditText>(R.id.timeStartToEditText).text?.clear()
         fragment.findViewById<View>(R.id.topBarLayout).findViewById<DatePickerEditText>(R.id.dateEndEditText).text?.clear()
         fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatEditText>(R.id.timeEndFromEditText).text?.clear()
         fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatEditText>(R.id.timeEndToEditText).text?.clear()
    }

    /**
     * Type 0 fills the start and type 1 fills the end; any other value is ignored. Otherwise it
     * follows the same rules as picking a suggestion.
     */
    fun onSuccessGetQRCode(model: StationInterface, type: Int) {

        val startPointView = fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.startPointMultiText)
        val endPointView = fragment.findViewById<View>(R.id.topBarLayout).findViewById<AutoCompleteTextView>(R.id.endPointMultiText)

        when (type) {
            0 -> {

                startPoint = model
                startPointView.setText(startPoint?.stationName)

                if (endPoint != null && !endPointView.text.isNullOrBlank()) {

                    checkRoute()
                    startPointView.clearFocus()

                    val imm = fragment.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(startPointView.windowToken, 0)

                } else
                    endPointView.requestFocus()
            }
            1 -> {

                endPoint = model
                endPointView.setText(endPoint?.stationName)

                if (startPoint != null && !startPointView.text.isNullOrBlank()) {

                    checkRoute()
                    endPointView.clearFocus()

                    val imm = fragment.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(endPointView.windowToken, 0)

                } else
                    startPointView.requestFocus()
            }
        }
    }

    /**
     * Hides both lookup spinners, because the result may belong to either field. It then refreshes
     * the suggestions and tries the search again.
     */
    override fun onSuccessGetStation() {

        requireView().findViewById<ProgressBar>(R.id.firstStationProgressBar).visibility =
            View.GONE

        requireView().findViewById<ProgressBar>(R.id.secondStationProgressBar).visibility =
            View.GONE

        listStationAdapter!!.notifyDataSetChanged()

        checkRoute()
    }

    /**
     * Decides whether the inputs form a complete query and, if so, asks the presenter for routes.
     * It returns true only when a request was sent. Both stations are required and are saved to
     * preferences first. Then exactly one branch applies: Samara needs selDate and one Samara
     * station, round trip needs all six fields with a start date no later than the end date, and
     * one-way needs selDate.
     */
    private fun checkRoute(): Boolean {
        if (startPoint != null && endPoint != null) {
            // Stored as the stations' toString output, whatever format those classes produce.
            mainPreferences.saveData("start_point", startPoint.toString())
            mainPreferences.saveData("end_point", endPoint.toString())

            val isIMRoute = fragment.findViewById<View>(R.id.topBarLayout).findViewById<LinearLayout>(R.id.optionsView).findViewById<CheckBox>(R.id.hasSamaraCheckBox).isChecked

            if (isIMRoute) {

                // The Samara search always uses the single date, even if round-trip fields are
                // filled.
                if (selDate == null)
                    return false

                logEvent("find_im_routes")

                // exactly one of the stations has to be a Samara station
                if (!(startPoint!!.stationType == STATION_TYPE.samara && endPoint!!.stationType != STATION_TYPE.samara)) {
                    // The outer test already accepts a Samara start with a non-Samara end. Inside
                    // it, a Samara start means both ends are Samara, and a non-Samara end means
                    // neither is. Both cases are rejected, which leaves only a non-Samara start
                    // with a Samara end.
                    if (startPoint!!.stationType == STATION_TYPE.samara) {
                        clearDateFocus()
                        showMessage("Одна из станций должна быть в Самаре")
                        return false
                    }

                    if (endPoint!!.stationType != STATION_TYPE.samara) {
                        clearDateFocus()
                        showMessage("Одна из станций должна быть в Самаре")
                        return false
                    }
                }

                routePresenter.getIMRoutes(startPoint!!, endPoint!!, getTransportsFilter(), selDate!!)
                return true
            } else {
                // Focuses the first empty field in display order and sends nothing. The next edit
                // to any of these fields repeats this check.
                if (fragment.findViewById<View>(R.id.topBarLayout).findViewById<LinearLayout>(R.id.optionsView)
                        .findViewById<CheckBox>(
                            R.id.isRoundCheckBox
                        ).isChecked
                ) {

                    if (fragment.findViewById<View>(R.id.topBarLayout)
                            .findViewById<DatePickerEditText>(R.id.dateStartEditText).text.toString().isEmpty()
                    )
                        fragment.findViewById<View>(R.id.topBarLayout)
                            .findViewById<DatePickerEditText>(R.id.dateStartEditText).requestFocus()
                    else if (fragment.findViewById<View>(R.id.topBarLayout)
                            .findViewById<AppCompatEditText>(
                                R.id.timeStartFromEditText
                            ).text.toString().isEmpty()
                    )
                        fragment.findViewById<View>(R.id.topBarLayout)
                            .findViewById<AppCompatEditText>(R.id.timeStartFromEditText).requestFocus()
                    else if (fragment.findViewById<View>(R.id.topBarLayout)
                            .findViewById<AppCompatEditText>(
                                R.id.timeStartToEditText
                            ).text.toString().isEmpty()
                    )
                        fragment.findViewById<View>(R.id.topBarLayout)
                            .findViewById<AppCompatEditText>(R.id.timeStartToEditText).requestFocus()
                    else if (fragment.findViewById<View>(R.id.topBarLayout)
                            .findViewById<DatePickerEditText>(R.id.dateEndEditText).text.toString().isEmpty()
                    )
                        fragment.findViewById<View>(R.id.topBarLayout)
                            .findViewById<DatePickerEditText>(R.id.dateEndEditText).requestFocus()
                    else if (fragment.findViewById<View>(R.id.topBarLayout)
                            .findViewById<AppCompatEditText>(
                                R.id.timeEndFromEditText
                            ).text.toString().isEmpty()
                    )
                        fragment.findViewById<View>(R.id.topBarLayout)
                            .findViewById<AppCompatEditText>(R.id.timeEndFromEditText).requestFocus()
                    else if (fragment.findViewById<View>(R.id.topBarLayout)
                            .findViewById<AppCompatEditText>(
                                R.id.timeEndToEditText
                            ).text.toString().isEmpty()
                    )
                        fragment.findViewById<View>(R.id.topBarLayout)
                            .findViewById<AppCompatEditText>(R.id.timeEndToEditText).requestFocus()
                    else {

                        // Both dates are parsed as dd.MM.yyyy. Equal dates pass, so a same-day
                        // return is allowed.
                        if (fragment.findViewById<View>(R.id.topBarLayout).findViewById<DatePickerEditText>(R.id.dateStartEditText).text.toString().parseDate("dd.MM.yyyy").time <=
                            fragment.findViewById<View>(R.id.topBarLayout).findViewById<DatePickerEditText>(R.id.dateEndEditText).text.toString().parseDate("dd.MM.yyyy").time) {

                            logEvent("find_routes_round")

                            // Dates are sent as typed. getTime reduces each time field to its
                            // hour, so "с 14:00" is sent as "14".
                            routePresenter.getRoundRoute(
                                startPoint!!,
                                endPoint!!,
                                getTransportsFilter(),
                                fragment.findViewById<View>(R.id.topBarLayout).findViewById<DatePickerEditText>(R.id.dateStartEditText).text.toString(),
                                getTime(fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatEditText>(R.id.timeStartFromEditText).text!!).toString(),
                                getTime(fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatEditText>(R.id.timeStartToEditText).text!!).toString(),
                                fragment.findViewById<View>(R.id.topBarLayout).findViewById<DatePickerEditText>(R.id.dateEndEditText).text.toString(),
                                getTime(fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatEditText>(R.id.timeEndFromEditText).text!!).toString(),
                                getTime(fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatEditText>(R.id.timeEndToEditText).text!!).toString()
                            )

                            return true
                        } else {
                            showMessage("Некорректно выбраны даты")
                            fragment.findViewById<View>(R.id.topBarLayout)
                                .findViewById<DatePickerEditText>(R.id.dateStartEditText).requestFocus()
                        }
                    }

                } else if (selDate != null) {

                    // Logs the bucketed date before the generic search event.
                    logEventFindRoutes(selDate!!)
                    logEvent("find_routes")

                    routePresenter.getRoute(startPoint!!, endPoint!!, getTransportsFilter(), selDate!!)

                    return true
                }
            }
        }
        return false
    }

    /**
     * Buckets the date by comparing formatted strings with today and with now plus one day in
     * milliseconds, so the time of day does not affect the result.
     */
    private fun logEventFindRoutes(date: Date) {

        if (date.format() == Date().format())
            logEvent("find_routes_today")
        else if (date.format() == Date().apply { time += MILLISEC_IN_DAY }.format())
            logEvent("find_routes_tomorrow")
        else
            logEvent("find_routes_date")
    }

    /**
     * Concatenates the comma-separated tags of every checked box. For example, checked tags "a,b"
     * and "c" give "a,b,c", and with nothing checked the result is empty.
     */
    private fun getTransportsFilter(): String {

        val list = arrayListOf<String>()

        checkBoxesTransportFilter.forEach {
            if (it.isChecked)
                // Each tag must be a String, or the cast throws.
                list.addAll((it.tag as String).split(","))
        }

        return list.joinToString(",")
    }

    override fun onFailGetStation() {

        requireView().findViewById<ProgressBar>(R.id.firstStationProgressBar).visibility =
            View.GONE

        requireView().findViewById<ProgressBar>(R.id.secondStationProgressBar).visibility =
            View.GONE
    }

    /**
     * Renders the presenter's current routes and returns early if setupView has not built the
     * adapter yet. The list is sorted in place, then a new adapter carrying the round flag is
     * attached. An empty result shows the error state and the banners; otherwise the banners are
     * hidden.
     */
    override fun onSuccessGetRoute(isRound: Boolean) {

        if (!this@RouteFragment::listRouteAdapter.isInitialized)
            return

        sortRoutes()

        listRouteAdapter.isRoundRoutes = isRound

        // The new adapter wraps the same presenter list that sortRoutes just reordered.
        listRouteAdapter = RouteAdapter(routePresenter.routes, fragment.context, this)
        listRouteAdapter.isRoundRoutes = isRound
        fragment.findViewById<EmptyRecyclerView>(R.id.recyclerRoutes).adapter = listRouteAdapter

        listRouteAdapter.notifyDataSetChanged()

        if (routePresenter.routes.isEmpty()) {
            showRoutesEmptyView(ItemState.ErrorRoutes)
            fragment.findViewById<View>(R.id.layBanner).visibility = View.VISIBLE
        } else
            fragment.findViewById<View>(R.id.layBanner).visibility = View.GONE
    }

    /**
     * Only the empty-state text changes. The old adapter and banner visibility stay as they were.
     */
    override fun onFailGetRoute() {
        showRoutesEmptyView(ItemState.ErrorRoutes)
    }

    /**
     * Stores the list for the layout listener and rebuilds the pager with a new adapter. The pager
     * follows this fragment's lifecycle and scrolls automatically every 5 seconds.
     */
    override fun onGetBanners(banners: ArrayList<BannerApiModel>) {

        this.banners = banners

        val adapter = BannerAdapter().apply { context = requireContext() }
        fragment.findViewById<BannerViewPager<BannerApiModel>>(R.id.viewBanner).apply {
            setAdapter(adapter)
            setLifecycleRegistry(lifecycle)
            setInterval(5 * 1000)
        }.create(banners)
    }

    override fun showMessage(mess: String) {
        Toast.makeText(context, mess, Toast.LENGTH_LONG).show()
    }

    /**
     * Stores the choice and re-renders through onSuccessGetRoute with the current round flag, so
     * the presenter is not queried again.
     */
    override fun onSelectSort(sortType: SortRoutesType, ascend: Boolean) {
        logEvent("sort_by_${sortType.eventPostfix}")

        this.sortType = sortType
        this.sortAscend = ascend

        onSuccessGetRoute(isRound = listRouteAdapter.isRoundRoutes)
    }

    /**
     * Each route is a list of segments. A key is computed per route for the chosen sort type, and
     * the shared list is sorted in place in either direction. Cost sums price plus commission over
     * all segments and rounds, so 100 + 5 and 200 + 10 give 315. Transport type and departure come
     * from the first segment, arrival from the last, and transfers from the segment count.
     */
    private fun sortRoutes () {

        when {

            sortAscend -> routePresenter.routes.sortBy {

                when (sortType) {

                    SortRoutesType.COST -> it.sumByDouble { route -> route.price + route.commission }.roundToLong()
                    SortRoutesType.TRANSPORT_TYPE -> it.first().transportType.toLong()
                    SortRoutesType.TIME_FROM -> it.first().dateFrom.parseDate().time
                    SortRoutesType.TIME_TO -> it.last().dateTo.parseDate().time
                    SortRoutesType.TRANSFER_COUNT -> it.size.toLong()
                }
            };

            else -> routePresenter.routes.sortByDescending {

                when (sortType) {

                    SortRoutesType.COST -> it.sumByDouble { route -> route.price + route.commission }.roundToLong()
                    SortRoutesType.TRANSPORT_TYPE -> it.first().transportType.toLong()
                    SortRoutesType.TIME_FROM -> it.first().dateFrom.parseDate().time
                    SortRoutesType.TIME_TO -> it.last().dateTo.parseDate().time
                    SortRoutesType.TRANSFER_COUNT -> it.size.toLong()
                }
            }
        }
    }

    override fun showProgress() {
        fragment.findViewById<View>(R.id.layLoading).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        fragment.findViewById<View>(R.id.layLoading).visibility = View.GONE
    }

    /**
     * Builds an order from the presenter's passenger counts and the tapped route and opens the
     * detail screen. Samara searches also pass the endpoints that are AddressApiModel, with any
     * other type becoming null, and the direction taken from startPoint.
     */
    override fun onItemClicked(isRound: Boolean, route: ArrayList<RouteApiModel>) {

        val fillOrModel = OrderInternalModel().apply {
            adultCount = routePresenter.adultCount
            childCount = routePresenter.childCount
            babyWithPlaceCount = routePresenter.babyWithPlace
            babyWithoutPlaceCount = routePresenter.babyWithoutPlace
            this.isRound = isRound
            trip = route
        }

        if (requireView().findViewById<CheckBox>(R.id.hasSamaraCheckBox).isChecked) {

            fillOrModel.startSamaraStation = startPoint as? AddressApiModel
            fillOrModel.endSamaraStation = endPoint as? AddressApiModel
            fillOrModel.isSamaraRoute = requireView().findViewById<CheckBox>(R.id.hasSamaraCheckBox).isChecked
            fillOrModel.isFromSamara = startPoint is PlaceInterface
        }

        RouteDetailActivity.newInstance(requireActivity(), fillOrModel)
    }

    /**
     * Purchase path. Without a stored user key, only the activity's registration flow starts.
     * Otherwise the order goes to the Samara constructor for Samara searches, to the tariff screen
     * when any segment is by air, and to passenger input in every other case.
     */
    override fun onButtonClicked(isRound: Boolean, route: ArrayList<RouteApiModel>) {

        if (MainPreferences.keyUser.isNullOrBlank()) {
            (activity as MainActivity).needRegister()
        } else {

            val fillOrModel = OrderInternalModel().apply {
                adultCount = routePresenter.adultCount
                childCount = routePresenter.childCount
                babyWithPlaceCount = routePresenter.babyWithPlace
                babyWithoutPlaceCount = routePresenter.babyWithoutPlace
                this.isRound = isRound
                trip = route
            }

            logEvent("buy_button_click")

            if (requireView().findViewById<CheckBox>(R.id.hasSamaraCheckBox).isChecked) {

                fillOrModel.startSamaraStation = startPoint as? AddressApiModel
                fillOrModel.endSamaraStation = endPoint as? AddressApiModel
                fillOrModel.isSamaraRoute = requireView().findViewById<CheckBox>(R.id.hasSamaraCheckBox).isChecked
                fillOrModel.isFromSamara = startPoint is PlaceInterface

                IMRouteConstructorActivity.newInstance(fragment.context, fillOrModel)
            } else {

                val isAviaRoute = route.any { it.transportType == TRANSPORT_TYPE.AVIA.type }

                if (isAviaRoute) {

                    TariffActivity.newInstance(fragment.context, fillOrModel)
                } else {

                    InputPassengerActivity.newInstance(fragment.context, fillOrModel)
                }
            }
        }
    }

    /**
     * The presenter is cast to the base generic type the superclass expects; the warning is
     * suppressed because the type arguments cannot be checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BasicPresenter<BasicView> = routePresenter as BasicPresenter<BasicView>

    /**
     * Each time field opens an hour-only picker preset to the hour already in the field, or the
     * current hour if the field has fewer than two digits. The tag passed to show tells onTimeSet
     * which field to fill. Both date fields use dd.MM.yyyy and allow today through 119 days ahead.
     */
    private fun setupPickers() {
        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatEditText>(R.id.timeStartFromEditText)
            .setOnClickListener { view: View ->

                timePickerDialog = TimePickerDialog.newInstance(
                    this as TimePickerDialog.OnTimeSetListener,
                    getTime(
                        requireView().findViewById<AppCompatEditText>(R.id.timeStartFromEditText)
                            .text!!
                    ),
                    0,
                    true
                )

                timePickerDialog.enableMinutes(false)
                timePickerDialog.show(requireFragmentManager(), "timeStartFrom")
            }

        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatEditText>(R.id.timeStartToEditText)
            .setOnClickListener { view: View ->

                timePickerDialog = TimePickerDialog.newInstance(
                    this as TimePickerDialog.OnTimeSetListener,
                    getTime(requireView().findViewById<AppCompatEditText>(R.id.timeStartToEditText).text!!),
                    0,
                    true
                )

                timePickerDialog.enableMinutes(false)
                timePickerDialog.show(requireFragmentManager(), "timeStartTo")
            }

        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatEditText>(R.id.timeEndFromEditText).setOnClickListener { view: View ->

            timePickerDialog = TimePickerDialog.newInstance(
                this as TimePickerDialog.OnTimeSetListener,
                getTime(requireView().findViewById<AppCompatEditText>(R.id.timeEndFromEditText).text!!),
                0,
                true
            )

            timePickerDialog.enableMinutes(false)
            timePickerDialog.show(requireFragmentManager(), "timeEndFrom")
        }

        fragment.findViewById<View>(R.id.topBarLayout).findViewById<AppCompatEditText>(R.id.timeEndToEditText).setOnClickListener { view: View ->

            timePickerDialog = TimePickerDialog.newInstance(
                this as TimePickerDialog.OnTimeSetListener,
                getTime(requireView().findViewById<AppCompatEditText>(R.id.timeEndToEditText).text!!),
                0,
                true
            )

            timePickerDialog.enableMinutes(false)
            timePickerDialog.show(requireFragmentManager(), "timeEndTo")
        }

        fragment.findViewById<View>(R.id.topBarLayout).findViewById<DatePickerEditText>(R.id.dateStartEditText).setDateFormat("dd.MM.yyyy")
        fragment.findViewById<View>(R.id.topBarLayout).findViewById<DatePickerEditText>(R.id.dateEndEditText).setDateFormat("dd.MM.yyyy")

        dateAndTime = Calendar.getInstance()

        val dateStartEditText = fragment.findViewById<View>(R.id.topBarLayout).findViewById<DatePickerEditText>(R.id.dateStartEditText)
        // The bounds are passed as dd/MM/yyyy strings, unlike the dd.MM.yyyy display format set
        // just above.
        dateStartEditText.setMinDate(dateAndTime.time.format("dd/MM/yyyy"))

        val dateEndEditText = fragment.findViewById<View>(R.id.topBarLayout).findViewById<DatePickerEditText>(R.id.dateEndEditText)
        dateEndEditText.setMinDate(dateAndTime.time.format("dd/MM/yyyy"))

        // Shifting only after both minimum dates are set makes the maximum 119 days after today.
        dateAndTime.add(Calendar.DATE, 119)

        val dateStartEditText1 =  fragment.findViewById<View>(R.id.topBarLayout).findViewById<DatePickerEditText>(R.id.dateStartEditText)
        dateStartEditText1.setMaxDate(dateAndTime.time.format("dd/MM/yyyy"))

        val dateEndEditText1 = fragment.findViewById<View>(R.id.topBarLayout).findViewById<DatePickerEditText>(R.id.dateEndEditText)
        dateEndEditText1.setMaxDate(dateAndTime.time.format("dd/MM/yyyy"))
    }

    // Extracts the hour from text like "с 14:00"; falls back to the current hour
    fun getTime(rowData: Editable): Int {
        // Keeps only the digits and drops the last two, which are the minutes. For example, "до
        // 9:00" gives "900", then "9".
        val digits = rowData.filter { it.isDigit() }
        return if (digits.length >= 2)
            digits.subSequence(0, digits.length - 2).toString().toInt()
        else
            Date().hours
    }

    /**
     * The dialog's tag from show selects the field, and any unknown or null tag is ignored.
     * Writing the text fires that field's watcher and so reruns checkRoute.
     */
    override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {
        when (view?.tag) {
            "timeStartFrom" -> requireView().findViewById<AppCompatEditText>(R.id.timeStartFromEditText).setText(
                "с $hourOfDay:00"
            )
            "timeStartTo" -> requireView().findViewById<AppCompatEditText>(R.id.timeStartToEditText).setText(
                "до $hourOfDay:00"
            )
            "timeEndFrom" -> requireView().findViewById<AppCompatEditText>(R.id.timeEndFromEditText).setText(
                "с $hourOfDay:00"
            )
            "timeEndTo" -> requireView().findViewById<AppCompatEditText>(R.id.timeEndToEditText).setText(
                "до $hourOfDay:00"
            )
        }
    }

    companion object {

        /**
         * Added to the current time in logEventFindRoutes to get tomorrow's date.
         */
        private const val MILLISEC_IN_DAY = 86400000
        /**
         * Creates the fragment with no arguments; all setup happens in onCreateView.
         */
        fun newInstance() = RouteFragment()
    }

}
