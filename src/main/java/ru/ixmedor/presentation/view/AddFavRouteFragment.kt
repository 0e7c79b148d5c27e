/*
 * A dialog for picking a departure and a destination station and saving the pair as a favourite
 * route. onCreateDialog inflates the layout into `fragment` and wraps it in an AlertDialog, and
 * onCreateView then wires listeners onto that same view, so it depends on onCreateDialog having
 * run first. Text typed into either station field is debounced and passed to presenter.getStation,
 * and onSuccessGetStation turns presenter.allStations into tappable rows. Tapping a row fills
 * whichever field has focus and sets startPoint or endPoint. Saving builds a FavRouteApiModel for
 * presenter.createFavRoute, and the search subscriptions in presenter.disposables are cleared on
 * dismiss.
 */
package ru.ixmedor.presentation.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.google.firebase.analytics.FirebaseAnalytics
import com.jakewharton.rxbinding2.widget.RxTextView
import com.yandex.metrica.YandexMetrica

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.add_fav_route_fragment.view.*
import kotlinx.android.synthetic.main.item_station.view.*

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.FavRouteApiModel
import ru.ixmedor.data.repository.api.model.StationInterface
import ru.ixmedor.presentation.presenter.AddFavRoutePresenter

import unnamed.getTrimText
import unnamed.setSizePercent

class AddFavRouteFragment : DialogFragment(), AddFavRoutePresenter.AddFavRoutePresenterView {
    /**
     * Created together with the fragment and given this view so it can call the callbacks below;
     * its disposables also hold this fragment's text subscriptions.
     */
    private val presenter = AddFavRoutePresenter(this)
    /**
     * Root of the inflated dialog layout, assigned in onCreateDialog and used by every other
     * method, so touching it before onCreateDialog throws.
     */
    lateinit var fragment: View
    lateinit var inflater: LayoutInflater

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)
        inflater = activity!!.layoutInflater
        // Inflated with a null root because the AlertDialog, not a parent view, becomes the
        // layout's container.
        fragment = inflater.inflate(R.layout.add_fav_route_fragment, null)

        builder.setView(fragment)
        val alertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.setCancelable(true)
        // The window background is made transparent so that only the inflated layout's own
        // background shows.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return alertDialog
    }

    /**
     * Chosen stations, set only by tapping a search result or by the swap button; null means that
     * side is not chosen yet.
     */
    var startPoint: StationInterface? = null
    var endPoint: StationInterface? = null
    /**
     * Compared against by the save button to reject a route that already exists; nothing in this
     * class adds to it.
     */
    var favRoutes = arrayListOf<FavRouteApiModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The superclass result is ignored and the view already built in onCreateDialog is
        // returned instead.
        super.onCreateView(inflater, container, savedInstanceState)
        fragment.emptyView.findViewById<TextView>(R.id.titleTextView).text = "Пусто"
        fragment.emptyView.findViewById<TextView>(R.id.descTextView).text =
            "Выберете станцию отправления и назначения для добавления в избранные маршруты"

        // The route is rejected when startPoint equals endPoint, which includes both being null.
        // Missing codes and names become empty strings, while type, region and rw code stay
        // nullable.
        fragment.saveNewFavRoute.setOnClickListener { view ->
            if (startPoint != endPoint) {
                val fr = FavRouteApiModel(
                    null,
                    null,
                    startPoint?.stationType?.name,
                    startPoint?.stationCode ?: "",
                    startPoint?.stationName ?: "",
                    startPoint?.rgName,
                    startPoint?.rwCode,
                    endPoint?.stationType?.name,
                    endPoint?.stationCode ?: "",
                    endPoint?.stationName ?: "",
                    endPoint?.rgName,
                    endPoint?.rwCode
                )
                // The duplicate check relies on FavRouteApiModel equality, and both new models
                // carry the same leading nulls.
                if (!favRoutes.contains(fr))
                    presenter.createFavRoute(
                        fr
                )
                else
                    showMessage("Такой маршрут уже существует")
            } else {
                showMessage("Некорректный маршрут")
            }
        }
        fragment.closeButton.setOnClickListener {
            dismissAddFavRouteFragment()
        }

        // When both points are set, texts and stations are exchanged. When only one is set, it
        // moves to the other side, the emptied field is cleared and focused. When neither is set,
        // nothing happens.
        fragment.changeButton.setOnClickListener {
            val tempPoint = startPoint
            if (tempPoint != null && endPoint != null) {
                // The start text is saved before it is overwritten, so it can be written into the
                // end field afterwards.
                val tempS = fragment.startPointMultiText.getTrimText().toString()
                fragment.startPointMultiText.setText(fragment.endPointMultiText.getTrimText().toString())
                startPoint = endPoint
                fragment.endPointMultiText.setText(tempS)

                endPoint = tempPoint
                // Focus is cleared so that the debounced text listeners, which need focus, do not
                // start a search for the swapped text.
                fragment.startPointMultiText.clearFocus()
                fragment.endPointMultiText.clearFocus()
            } else {
                if (tempPoint == null && endPoint != null) {
                    startPoint = endPoint
                    endPoint = null
                    fragment.startPointMultiText.setText(fragment.endPointMultiText.getTrimText())
                    fragment.endPointMultiText.text.clear()
                    // Focusing the now-empty field lets the next typed text and the next tapped
                    // result go to it.
                    fragment.endPointMultiText.requestFocus()

                } else if (tempPoint != null && endPoint == null) {
                    endPoint = tempPoint
                    startPoint = null
                    fragment.endPointMultiText.setText(fragment.startPointMultiText.getTrimText())
                    fragment.startPointMultiText.text.clear()
                    fragment.startPointMultiText.requestFocus()
                }
            }

        }
        // текстовое поле старта
        presenter.disposables.add(RxTextView.textChanges(fragment.startPointMultiText)
            .map { it.toString() }
            .debounce(500, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .map { station: String ->
                if (station.length > 1 && fragment.startPointMultiText.hasFocus()) {
                    // This step runs on the main thread 500 ms after typing stops, and only for a
                    // changed value. A search starts only for two or more characters in the
                    // focused field, so "a" is ignored and "ab" is searched.
                    fragment.firstStationProgressBar.visibility = View.VISIBLE
                    presenter.getStation(station)
                }
            }.subscribe { ex: Unit ->
                Log.e("Error", ex.toString())
            })
        // текстовое поле энда
        presenter.disposables.add(RxTextView.textChanges(fragment.endPointMultiText)
            .map { it.toString() }
            .debounce(500, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .map { station: String ->
                if (station.length > 1 && fragment.endPointMultiText.hasFocus()) {
                    // Same rule as the start field; the focus check also keeps programmatic
                    // setText calls from re-triggering a search.
                    fragment.secondStationProgressBar.visibility = View.VISIBLE
                    presenter.getStation(station)
                }
            }.subscribe { ex: Unit ->
                Log.e("Error", ex.toString())
            })
        return fragment
    }

    /**
     * Clearing the disposables stops both text subscriptions before the dialog goes away.
     */
    override fun onDismiss(dialog: DialogInterface) {
        presenter.disposables.clear()
        super.onDismiss(dialog)
    }

    override fun onResume() {
        // Sizing is applied on every resume, before the superclass call, so the dialog keeps its
        // 85 by 90 percent size after returning.
        this.setSizePercent(85, 90)
        super.onResume()
    }

    /**
     * Each event goes to two analytics services; only Firebase receives the parameters.
     */
    override fun logEvent(name: String, params: Bundle?) {
        FirebaseAnalytics.getInstance(requireContext()).logEvent(name, params)
        YandexMetrica.reportEvent(name)
    }

    /**
     * The favourite routes list is shown first in a new dialog, then this dialog is dismissed;
     * activity must still be attached or the !! throws.
     */
    override fun dismissAddFavRouteFragment() {
        logEvent("add_fav_route")
        val al = FavRoutesFragment()
        al.show(activity!!.supportFragmentManager, null)
        dismiss()
    }

    /**
     * Both spinners are hidden because the callback does not say which field started the search.
     */
    override fun onSuccessGetStation() {
        fragment.firstStationProgressBar.visibility = View.GONE
        fragment.secondStationProgressBar.visibility = View.GONE

        fragment.stationsLayout.removeAllViews()
        // An empty result shows the empty view instead of the list; otherwise the list replaces
        // it.
        fragment.scrollView.visibility = if (presenter.allStations.isEmpty()) View.GONE else View.VISIBLE
        fragment.emptyView.visibility = if (presenter.allStations.isEmpty()) View.VISIBLE else View.GONE

        // Each station becomes one inflated row whose tag carries the station object, read back in
        // the click handler.
        presenter.allStations.forEachIndexed { indexR, b ->
            val stationView: LinearLayout =
                inflater.inflate(
                    R.layout.item_station,
                    null,
                    false
                ) as LinearLayout
            stationView.labelTitle.text = b.stationName
            stationView.labelDesc.text = b.rgName
            stationView.tag = b
            stationView.setOnClickListener { view ->
                val station = view.tag as StationInterface
                fragment.scrollView.visibility = View.GONE
                fragment.emptyView.visibility = View.VISIBLE
                // The field that still has focus receives the station. Clearing focus and hiding
                // the keyboard afterwards means that at most one field is updated per tap.
                if (fragment.startPointMultiText.hasFocus()) {
                    fragment.startPointMultiText.setText(station.stationName)
                    startPoint = station
                    fragment.startPointMultiText.clearFocus()
                    val imm: InputMethodManager =
                        fragment.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(fragment.startPointMultiText.windowToken, 0)
                }
                if (fragment.endPointMultiText.hasFocus()) {
                    fragment.endPointMultiText.setText(station.stationName)
                    endPoint = station
                    fragment.endPointMultiText.clearFocus()
                    val imm: InputMethodManager =
                        fragment.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(fragment.endPointMultiText.windowToken, 0)
                }
                // Results are removed after a pick, while the empty view shown above stays
                // visible.
                fragment.stationsLayout.removeAllViews()
            }
            fragment.stationsLayout.addView(stationView)
        }
    }

    /**
     * Old rows are removed even though scrollView may stay visible when an earlier non-empty
     * result is still held in allStations.
     */
    override fun onFailGetStation() {
        fragment.firstStationProgressBar.visibility = View.GONE
        fragment.secondStationProgressBar.visibility = View.GONE
        fragment.scrollView.visibility = if (presenter.allStations.isEmpty()) View.GONE else View.VISIBLE
        fragment.emptyView.visibility = if (presenter.allStations.isEmpty()) View.VISIBLE else View.GONE
        fragment.stationsLayout.removeAllViews()
        showMessage("Ошибка поиска станции")
    }

    /**
     * Uses activity as the context, so the message is for when the dialog is still attached.
     */
    override fun showMessage(mess: String) {
        Toast.makeText(activity, mess, Toast.LENGTH_SHORT).show()
    }

    /**
     * loadLayout is the whole-dialog loading overlay, separate from the per-field spinners used
     * for station search.
     */
    override fun showProgress() {
        fragment.loadLayout.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        fragment.loadLayout.visibility = View.GONE
    }
}
