/*
 * Shows the user's past orders in a pull-to-refresh list and opens their detail screens. A refresh
 * turns the spinner on and asks the presenter to load; the presenter then calls onLoadOrders,
 * which stops the spinner and builds a new adapter. A tap on an order whose passengers or tickets
 * are missing asks the presenter for details. Its detail callback passes the loaded order back
 * through the same click handler, which opens the screen once that data is present. The presenter
 * and root view are created in onCreateView, before onViewCreated starts the first load.
 */
package ru.ixmedor.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.data.model.CityOrderModel
import ru.ixmedor.data.model.CityOrderTicketModel
import ru.ixmedor.data.model.OrderModel
import ru.ixmedor.extensions.EmptyRecyclerView
import ru.ixmedor.presentation.base.BaseFragment
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.HistoryPresenter
import ru.ixmedor.presentation.view.Extension.OrderAdapter
import ru.ixmedor.presentation.view.Extension.OrdersListener

class HistoryFragment : BaseFragment(), HistoryPresenter.MainPresenterView, OrdersListener {

    companion object {
        fun newInstance(): HistoryFragment {
            return HistoryFragment()
        }
    }

    /**
     * Every view lookup goes through this root, so any callback that runs before onCreateView
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var fragment: View
    private lateinit var historyPresenter: HistoryPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        historyPresenter = HistoryPresenter(this)
        fragment = inflater.inflate(R.layout.history_fragment, container, false)
        fragment.findViewById<EmptyRecyclerView>(R.id.recyclerOrders).layoutManager = LinearLayoutManager(fragment.context)
        fragment.findViewById<EmptyRecyclerView>(R.id.recyclerOrders).setEmptyView(fragment.findViewById<LinearLayout>(R.id.emptyView))
        return fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        fragment.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener { refreshAction() }
        // Runs on every view creation, so the list is reloaded each time the view is rebuilt.
        refreshAction()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun refreshAction() {
        fragment.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = true
        historyPresenter.loadOrders(false)
    }

    override fun onLoadOrders() {
        fragment.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
        // Joins three presenter lists into one list, newest buyDate first, so an order bought
        // later is listed above an older city order.
        val adapter = OrderAdapter(historyPresenter.orders
                .plus(historyPresenter.cityOrders)
                .plus(historyPresenter.imCityOrders).sortedByDescending {
                    it.buyDate
                }, context!!, this)
        fragment.findViewById<EmptyRecyclerView>(R.id.recyclerOrders).adapter = adapter
        adapter.notifyDataSetChanged()
    }

    override fun onClickOrder(order: OrderModel, fromLoadDetail: Boolean) {
        // A null cityPassCount counts as 0, so only a positive count picks the IM city details
        // path.
        val isCityPass = (order.cityPassCount ?: 0) > 0
        val passengers = order.passengers
        // Without passengers the order details have to be loaded first
        if (passengers.isNullOrEmpty()) {
            if (isCityPass) {
                // A null id is sent as 0.
                historyPresenter.loadIMCityDetails(fromLoadDetail, order.id ?: 0)
            } else {
                historyPresenter.loadDetails(fromLoadDetail, order.id ?: 0)
            }
        } else {
            OrderDetailActivity.newInstance(context!!, isCityPass, order.id ?: 0)
        }
    }

    override fun onClickCityOrder(order: CityOrderModel) {
        // Null tickets are treated as an empty list, so both null and empty lead to a detail load;
        // a null id throws in either branch.
        if ((order.tickets ?: arrayListOf<CityOrderTicketModel>())
                        .isEmpty() == false) {
            startActivity(CityOrderDetailActivity.newIntent(context!!, order.id!!))
        } else {
            historyPresenter.loadCityDetails(true, order.id!!)
        }
    }

    /**
     * Sends the loaded order back through onClickOrder with fromLoadDetail set to true; if it
     * still has no passengers, details are requested again.
     */
    override fun onLoadOrderDetail(order: OrderModel) {
        onClickOrder(order, true)
    }

    override fun onLoadCityOrderDetail(order: CityOrderModel) {
        onClickCityOrder(order)
    }

    override fun getPresenter(): BasicPresenter<BasicView> {
        return historyPresenter as BasicPresenter<BasicView>
    }

    override fun showMessage(mess: String) {
        Toast.makeText(context, mess, Toast.LENGTH_LONG).show()
    }

    override fun showProgress() {
        // The loading overlay is shown only when keyUser is not blank, while hideProgress always
        // hides it.
        if (MainPreferences.keyUser.isNotBlank()) {
            fragment.findViewById<View>(R.id.layLoading).visibility = View.VISIBLE
        }
    }

    override fun hideProgress() {
        fragment.findViewById<View>(R.id.layLoading).visibility = View.GONE
    }
}
