/*
 * Shows the user's notification list. onCreate builds a NotificationPresenter with this activity
 * as its view, then setupView binds a NotificationAdapter to the recycler and asks the presenter
 * to load. The presenter reports back through showProgress, hideProgress, showMessage and
 * onSuccessLoadNotifications, which copies presenter.notifications into the adapter and toggles
 * the empty view. Tapping an item turns the notification's type and params into a string,
 * FirebaseMessagingService maps that string to activity intents, and the last intent is started.
 */
package ru.ixmedor.presentation.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_notifications.*

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.NotificationApiModel
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.NotificationPresenter
import ru.ixmedor.presentation.view.Extension.NotificationAdapter
import ru.ixmedor.presentation.view.Extension.NotificationClickListener
import ru.ixmedor.services.FirebaseMessagingService

class NotificationsActivity : BaseActivity(), NotificationPresenter.NotificationPresenterView,
    NotificationClickListener {
    lateinit var adapter: NotificationAdapter
    lateinit var presenter: NotificationPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notifications)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        title = "Уведомления"
        // Must run before setupView, which reads presenter.notifications; the lateinit field would
        // throw otherwise.
        presenter = NotificationPresenter(this)
        logEvent("notifications")
        setupView()
    }

    override fun onSuccessLoadNotifications() {
        // Replaces the adapter's list wholesale, so a full notifyDataSetChanged is used rather
        // than item-level updates.
        adapter.items = presenter.notifications
        adapter.notifyDataSetChanged()
        emptyView.visibility = if (adapter.items.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onErrorLoadNotifications() {
    }

    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BasicPresenter<BasicView> = presenter as BasicPresenter<BasicView>

    override fun showMessage(mess: String) {
        Toast.makeText(this, mess, Toast.LENGTH_SHORT).show()
    }

    override fun showProgress() {
        loadLay.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        loadLay.visibility = View.GONE
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    fun setupView() {
        adapter = NotificationAdapter(presenter.notifications, this, this)
        notificationsRecycler.layoutManager = (LinearLayoutManager(this))
        notificationsRecycler.adapter = adapter
        // Loading starts only after the adapter exists, because the success callback writes into
        // it.
        presenter.getNotificationList()
    }

    override fun onItemClick(notification: NotificationApiModel) {
        // The param entries are added after type, so a param key named type overrides it; the
        // map's toString form, such as {type=x, id=5}, is what gets passed.
        FirebaseMessagingService.getActivityWithParams(this, (mapOf(Pair("type", notification.type)) + notification.param).toString())
            .apply {
                if (!this.isNullOrEmpty() && this.last() != null) {
                    startActivity(last())
                }
            }
    }

    companion object {
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, NotificationsActivity::class.java))
        }
    }
}
