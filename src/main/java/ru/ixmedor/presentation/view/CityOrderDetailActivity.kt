/*
 * Shows the details of one city order. It reads an order id from the launching intent and asks a
 * CityOrderDetailPresenter to load that order. When the loaded-order callback arrives, it builds
 * the screen from presenter.order. The passenger count goes into a fixed text view. Each ticket
 * then appends its own block of inflated views to layCityDetails in this order: header, space,
 * first stop, divider, last stop, space. The layLoading overlay is shown and hidden through the
 * progress callbacks.
 */
package ru.ixmedor.presentation.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import ru.ixmedor.R
import ru.ixmedor.data.model.CityOrderModel
import ru.ixmedor.data.model.CityOrderTicketModel
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.CityOrderDetailPresenter

import unnamed.formatCost

class CityOrderDetailActivity : BaseActivity(), CityOrderDetailPresenter.CityOrderDetailPresenterView {
    /**
     * The JvmName renames the property getter so that it does not clash on the JVM with the
     * overridden getPresenter() method below, which returns a different type.
     */
    @get:JvmName("getPresenter_2")
    lateinit var presenter: CityOrderDetailPresenter

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_order_detail)
        supportActionBar?.setDisplayHomeAsUpEnabled(true) //показать кнопку назад
        supportActionBar?.setDisplayShowHomeEnabled(true) //показать иконку
        supportActionBar?.title = "Детали заказа" //титул
        presenter = CityOrderDetailPresenter(this)
        // A missing "id" extra loads order 0; newIntent stores the id under this same key.
        presenter.loadCityDetails(intent.getLongExtra("id", 0L)) //загружаем детали
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun getPresenter(): BasicPresenter<BasicView> {
        // Unchecked cast of the concrete presenter to the generic base type that BaseActivity
        // expects.
        return presenter as BasicPresenter<BasicView>
    }

    override fun onLoadCityOrderDetail(order: CityOrderModel) {
        // The order argument is not read, because setupView takes the order from presenter.order,
        // so that field must already be set when this callback runs. Each call appends another set
        // of route views, since nothing removes the earlier children of layCityDetails.
        setupView()
    }

    @SuppressLint("SetTextI18n")
    override fun showProgress() {
        findViewById<View>(R.id.layLoading).visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    override fun hideProgress() {
        findViewById<View>(R.id.layLoading).visibility = View.GONE
    }

    @SuppressLint("SetTextI18n")
    private fun setupView() {
        //условие для отображения количества пассажиров
        when (presenter.order?.passCount) {
            // The Russian noun form follows the count: 1 gives "1 ПАССАЖИР", 3 gives "3
            // ПАССАЖИРА", 5 gives "5 ПАССАЖИРОВ". A null count, 0, or any value above 5 matches no
            // branch and leaves passengersCount as the layout set it.
            1 -> {
                val passengerWord = "ПАССАЖИР"
                findViewById<TextView>(R.id.passengersCount).text =  "1 " + passengerWord
            }
            in 2..4 -> {
                val passengerWord = "ПАССАЖИРА"
                findViewById<TextView>(R.id.passengersCount).text =  presenter.order?.passCount.toString() + " " + passengerWord
            }
            5 -> {
                val passengerWord = "ПАССАЖИРОВ"
                findViewById<TextView>(R.id.passengersCount).text =  "5 " + passengerWord
            }
        }
        // One application-context inflater is shared by every ticket; if tickets is null or empty,
        // no route blocks are added.
        val inflater = LayoutInflater.from(this.applicationContext)
        presenter.order?.tickets?.forEach {
            addRoute(inflater, it) //добавляем информацию по всем поездкам
        }
    }

    @SuppressLint("SetTextI18n", "InflateParams")
    private fun addRoute(inflater: LayoutInflater, ticket: CityOrderTicketModel) {
        val route = ticket.route
        val headerView = inflater.inflate(R.layout.city_route_info_transport, null, false) as LinearLayout
        // The transport icon row is inflated with the activity's own inflater and inserted at
        // index 0, so it comes before the header's existing children; the layout's own
        // imgTransportType is then hidden.
        val view = LayoutInflater.from(this).inflate(R.layout.tr_icon, null, false)
        val trCity = TransportCity.from(route.transportType)
        view.findViewById<ImageView>(R.id.trIcon).setImageResource(trCity.icon)
        headerView.findViewById<LinearLayout>(R.id.headerLay).addView(view, 0) //добавляем иконку транспорта
        headerView.findViewById<AppCompatImageView>(R.id.imgTransportType).visibility = View.GONE
        headerView.findViewById<TextView>(R.id.labelName).text = TransportCity.from(route.transportType).nameRu //выводим полное название транспорта
        // For a routeList of [12, 34] this reads "№12, 34"; an empty list gives just "№".
        headerView.findViewById<TextView>(R.id.labelNumber).text = "№" + route.routeList.joinToString(", ") //выводим номера маршрутов через запятую
        headerView.findViewById<TextView>(R.id.labelCost).text = ticket.cost.formatCost() //выводим цену для тикета
        findViewById<LinearLayout>(R.id.layCityDetails).addView(headerView) //добавляем в общий layout заголовок
        addSpace(inflater) //добавляем разделитель
        // Only the first and last stops are shown. first() and last() throw if stops is empty, and
        // with a single stop both rows show the same title.
        addStationInfo(inflater, route.stops.first().title, R.drawable.checked_route_starting_point) //добавляем в layout первую остановку
        addStationDivider(inflater) //добавляем разделитель
        addStationInfo(inflater, route.stops.last().title, R.drawable.checked_route_ending_point) //добавляем в layout последнюю остановку
        addSpace(inflater) //добавляем разделитель
    }

    @SuppressLint("SetTextI18n")
    private fun addStationInfo(inflater: LayoutInflater, name: String, icon: Int) {
        val view = inflater.inflate(R.layout.route_info_station, null, false) as RelativeLayout
        view.findViewById<TextView>(R.id.labelSt).text = name //выводим название остановки
        // The station row's time label is hidden, so only the stop name and its icon are shown.
        view.findViewById<TextView>(R.id.labelTime).visibility = View.GONE //скрываем время
        findViewById<LinearLayout>(R.id.layCityDetails).addView(view)
    }

    private fun addStationDivider(inflater: LayoutInflater) { //функция для добавления разделителя между двумя остановками
        val dividerView = inflater.inflate(R.layout.route_info_station_middle_divider, null, false)
        findViewById<LinearLayout>(R.id.layCityDetails).addView(dividerView)
    }

    private fun addSpace(inflater: LayoutInflater) { //функция для добавления разделителя между двумя маршрутами
        val spaceView = inflater.inflate(R.layout.space20, null, false)
        findViewById<LinearLayout>(R.id.layCityDetails).addView(spaceView)
    }

    companion object {
        fun newIntent(context: Context, id: Long): Intent {
            val intent = Intent(context, CityOrderDetailActivity::class.java)
            intent.putExtra("id", id)
            return intent
        }
    }
}
