/*
 * Lets the user pick a fare for each air segment group of an order, one group at a time, and then
 * moves on to passenger entry. onCreate reads the order from the intent, finds the first air trip
 * without a fareCode, stores its mixedIndex in the presenter and requests tariffs for it. The
 * results arrive through onSuccessLoadAirTariffs or onFailLoadAirTariffs, which rebuild the
 * horizontal tariff list and the per-flight detail cards. Picking a tab calls onSelectTariff,
 * which replaces currentTariff. The Next button writes currentTariff into the current group's
 * trips and then either opens passenger input or loads the next group.
 */
package ru.ixmedor.presentation.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_tariff.*
import kotlinx.android.synthetic.main.tariff_flight_item.view.*
import ru.ixmedor.R
import ru.ixmedor.data.model.OrderInternalModel
import ru.ixmedor.data.repository.api.model.AirTariffApiModel
import ru.ixmedor.data.repository.api.model.TRANSPORT_TYPE
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.TariffPresenter
import ru.ixmedor.presentation.view.Extension.OnTariffCLickListener
import ru.ixmedor.presentation.view.Extension.TariffAdapter
import unnamed.formatCost

class TariffActivity : BaseActivity(), TariffPresenter.TariffPresenterView, OnTariffCLickListener {

    /**
     * BaseActivity needs the presenter under its generic type; the cast is unchecked because of
     * erasure, so it only holds while TariffPresenter really is a BasicPresenter.
     */
    override fun getPresenter(): BasicPresenter<BasicView> {
        return presenter as BasicPresenter<BasicView>
    }

    /**
     * loadLay covers the screen while a request is running and is hidden again by hideProgress.
     */
    override fun showProgress() {
        loadLay.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        loadLay.visibility = View.GONE
    }

    companion object {
        const val KEY_ORDER = "order"
        /**
         * Starts the screen right away with the order as a parcelable extra under KEY_ORDER, and
         * also returns the Intent it built.
         */
        fun newInstance(context: Context, order: OrderInternalModel): Intent {
            val intent = Intent(context, TariffActivity::class.java)
            intent.putExtra(KEY_ORDER, order)
            context.startActivity(intent)
            return intent
        }
    }

    lateinit var presenter: TariffPresenter
    lateinit var adapter: TariffAdapter
    /**
     * Fare shown in the detail cards and applied on Next; it is lateinit, so it must be set in
     * onCreate before updateTariffView or the Next handler read it.
     */
    lateinit var currentTariff: AirTariffApiModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tariff)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Выбор тарифа"
        presenter = TariffPresenter(this)

        // The presenter is created first so that the order and the group index can be stored on it
        // before any load starts.
        presenter.order = intent.getParcelableExtra(KEY_ORDER)
        // The order must hold at least one air trip without a fareCode, because first throws
        // otherwise; a null order or trip list leaves the index null instead.
        presenter.currentMixedIndex =
            presenter.order?.trip?.first { it.transportType == TRANSPORT_TYPE.AVIA.type && it.fareCode == null }?.mixedIndex
        // Seeds the fare from the same trip's stored brandFare, and the !! throws if that is null;
        // onFailLoadAirTariffs falls back to this value.
        currentTariff = presenter.order?.trip?.first { it.transportType == TRANSPORT_TYPE.AVIA.type && it.fareCode == null }?.flightDetail?.brandFare!!
        presenter.getAirTariffs()

        btnNext.setOnClickListener {
            // Предварительно выбранные тарифы.
            presenter.order?.trip?.map {
                // map is used only for its side effects: every air trip in the current mixedIndex
                // group gets the chosen tariff. Its fareCode comes from the tariff flight whose
                // airline code plus flight number equals transportNum, e.g. "XX" + "100" matches
                // "XX100". first throws if no flight matches.
                if (it.mixedIndex == presenter.currentMixedIndex && it.transportType == TRANSPORT_TYPE.AVIA.type) {
                    it.flightDetail!!.brandFare = currentTariff
                    it.fareCode = currentTariff.brandFareFlights.first { flight ->
                        "${flight.marketingAirlineCode}${flight.flightNumber}" == it.transportNum
                    }.fareCode
                }
            }
            // Если тариф выбран для всех перелётов — переходим к вводу пассажиров, иначе загружаем тарифы следующего.
            if (presenter.order?.trip?.none { it.transportType == TRANSPORT_TYPE.AVIA.type && it.fareCode == null } == true) {
                // Every air trip now has a fareCode, so the completed order moves on to passenger
                // input.
                InputPassengerActivity.newInstance(this, presenter.order!!)
            } else {
                // The trips of the group just handled now carry fare codes, so this lookup lands
                // on the next group still lacking one and reloads tariffs for it.
                presenter.currentMixedIndex =
                    presenter.order?.trip?.first { it.transportType == TRANSPORT_TYPE.AVIA.type && it.fareCode == null }?.mixedIndex
                presenter.getAirTariffs()
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // onBackPressed closes the screen before the default up-navigation result is returned.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    fun updateTariffView() {
        val inflater = LayoutInflater.from(this)
        // Cards are rebuilt from scratch on each selection, so old ones are cleared first or they
        // would stack up.
        layFlights.removeAllViews()
        currentTariff.brandFareFlights.forEachIndexed { index, it ->
            val layFlight =
                inflater.inflate(R.layout.tariff_flight_item, null, false) as LinearLayout
            // Inside the click lambda `it` is the clicked View, so the flight index travels in the
            // tag. currentTariff is read at click time, so the request uses the selection made
            // last.
            layFlight.btnFareInfo.tag = index
            layFlight.btnFareInfo.text =
                "${it.marketingAirlineCode}${it.flightNumber} ${it.brandName}\nПравила применения тарифа"
            layFlight.btnFareInfo.setOnClickListener {
                presenter.getFareInfoByRoutes(it.tag as Int, currentTariff)
            }
            // Each of the five info blocks (carry-on, baggage, refund, exchange, meal) follows the
            // same rule. A null block is hidden. Otherwise its description is shown, and it turns
            // red with its "no" marker visible when the indication contains "notpossible" or
            // "notincluded", ignoring case.
            if (it.carryOnBaggageInfo != null) {
                layFlight.carryOnBaggageInfo.visibility = View.VISIBLE
                layFlight.carryOnBaggageInfoDesc.text = it.carryOnBaggageInfo.description
                if (it.carryOnBaggageInfo.indication.lowercase().contains("notpossible") ||
                    it.carryOnBaggageInfo.indication.lowercase().contains("notincluded")
                ) {
                    layFlight.carryOnBaggageInfoDesc.setTextColor(
                        layFlight.resources.getColor(
                            R.color.main_red
                        )
                    )
                    layFlight.viewNoBaggage.visibility = View.VISIBLE
                } else {
                    layFlight.carryOnBaggageInfoDesc.setTextColor(
                        layFlight.resources.getColor(
                            R.color.main_black
                        )
                    )
                    layFlight.viewNoBaggage.visibility = View.GONE
                }
            } else {
                layFlight.carryOnBaggageInfo.visibility = View.GONE
            }
            if (it.baggageInfo != null) {
                layFlight.baggageInfo.visibility = View.VISIBLE
                layFlight.baggageInfoDesc.text = it.baggageInfo.description
                // Baggage also counts as missing when its description contains the Russian word
                // "без" ("without"), even if the indication says otherwise.
                if (it.baggageInfo.indication.lowercase().contains("notpossible") ||
                    it.baggageInfo.indication.lowercase().contains("notincluded") ||
                    it.baggageInfo.description.lowercase().contains("без")
                ) {
                    layFlight.baggageInfoDesc.setTextColor(
                        layFlight.resources.getColor(
                            R.color.main_red
                        )
                    )
                    layFlight.viewNoLuggage.visibility = View.VISIBLE
                } else {
                    layFlight.baggageInfoDesc.setTextColor(
                        layFlight.resources.getColor(
                            R.color.main_black
                        )
                    )
                    layFlight.viewNoLuggage.visibility = View.GONE
                }
            } else {
                layFlight.baggageInfo.visibility = View.GONE
            }
            if (it.refundInfo != null) {
                layFlight.refundInfo.visibility = View.VISIBLE
                layFlight.refundInfoDesc.text = it.refundInfo.description
                if (it.refundInfo.indication.lowercase().contains("notpossible") ||
                    it.refundInfo.indication.lowercase().contains("notincluded")
                ) {
                    layFlight.refundInfoDesc.setTextColor(
                        layFlight.resources.getColor(
                            R.color.main_red
                        )
                    )
                    layFlight.viewNoRefund.visibility = View.VISIBLE
                } else {
                    layFlight.refundInfoDesc.setTextColor(
                        layFlight.resources.getColor(
                            R.color.main_black
                        )
                    )
                    layFlight.viewNoRefund.visibility = View.GONE
                }
            } else {
                layFlight.refundInfo.visibility = View.GONE
            }
            if (it.exchangeInfo != null) {
                layFlight.exchangeInfo.visibility = View.VISIBLE
                layFlight.exchangeInfoDesc.text = it.exchangeInfo.description
                if (it.exchangeInfo.indication.lowercase().contains("notpossible") ||
                    it.exchangeInfo.indication.lowercase().contains("notincluded")
                ) {
                    layFlight.exchangeInfoDesc.setTextColor(
                        layFlight.resources.getColor(
                            R.color.main_red
                        )
                    )
                    layFlight.viewNoExchange.visibility = View.VISIBLE
                } else {
                    layFlight.exchangeInfoDesc.setTextColor(
                        layFlight.resources.getColor(
                            R.color.main_black
                        )
                    )
                    layFlight.viewNoExchange.visibility = View.GONE
                }
            } else {
                layFlight.exchangeInfo.visibility = View.GONE
            }
            if (it.mealInfo != null) {
                layFlight.mealInfo.visibility = View.VISIBLE
                layFlight.mealInfoDesc.text = it.mealInfo.description
                if (it.mealInfo.indication.lowercase().contains("notpossible") ||
                    it.mealInfo.indication.lowercase().contains("notincluded")
                ) {
                    layFlight.mealInfoDesc.setTextColor(
                        layFlight.resources.getColor(
                            R.color.main_red
                        )
                    )
                    layFlight.viewNoMeal.visibility = View.VISIBLE
                } else {
                    layFlight.mealInfoDesc.setTextColor(
                        layFlight.resources.getColor(
                            R.color.main_black
                        )
                    )
                    layFlight.viewNoMeal.visibility = View.GONE
                }
            } else {
                layFlight.mealInfo.visibility = View.GONE
            }

            // Cards are added in brandFareFlights order, matching the index stored in each
            // button's tag.
            layFlights.addView(layFlight)
        }
    }

    override fun onSelectTariff(tariff: AirTariffApiModel) {
        // The price shown is cost plus commission; for example, 1000 + 150 is formatted as 1150 by
        // formatCost.
        btnNext.text = "Оформить - ${(tariff.cost + tariff.commission).formatCost()}"
        // indexOf uses equality on the presenter's list and gives -1 when the tariff is absent.
        tariffTabs.layoutManager?.scrollToPosition(presenter.airTariffs.indexOf(tariff))
        currentTariff = tariff
        adapter.selected = tariff
        // A full refresh is used so that both the old and the new selected tab redraw their
        // highlight.
        adapter.notifyDataSetChanged()
        updateTariffView()
    }

    override fun onSuccessLoadAirTariffs() {
        // The first loaded tariff is preselected, and first throws on an empty list. A new adapter
        // and layout manager replace the previous group's ones on each load.
        currentTariff = presenter.airTariffs.first()
        adapter = TariffAdapter(this, presenter.airTariffs, currentTariff, this)
        tariffTabs.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        tariffTabs.adapter = adapter
        btnNext.visibility = View.VISIBLE
        updateTariffView()
        btnNext.text = "Оформить - ${(currentTariff.cost + currentTariff.commission).formatCost()}"
    }

    override fun onFailLoadAirTariffs() {
        // On failure, the screen falls back to the brandFare already stored on the current group's
        // trip without a fareCode, or keeps the previous currentTariff. It then becomes the only
        // tab, so the user can still press Next.
        currentTariff = presenter.order?.trip?.firstOrNull {
            it.mixedIndex == presenter.currentMixedIndex && it.transportType == TRANSPORT_TYPE.AVIA.type && it.fareCode == null
        }?.flightDetail?.brandFare ?: currentTariff
        presenter.airTariffs = arrayListOf(currentTariff)
        adapter = TariffAdapter(this, presenter.airTariffs, currentTariff, this)
        tariffTabs.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        tariffTabs.adapter = adapter
        btnNext.visibility = View.VISIBLE
        updateTariffView()
        btnNext.text = "Оформить - ${(currentTariff.cost + currentTariff.commission).formatCost()}"
    }

    override fun onLoadFareInfo(text: String) {
        // The fare rules text from getFareInfoByRoutes is opened in ViewHtmlActivity.
        ViewHtmlActivity.newInstance(this, text)
    }
}
