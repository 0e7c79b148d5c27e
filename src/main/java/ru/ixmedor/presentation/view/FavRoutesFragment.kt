/*
 * Shows the user's favourite routes in a dialog, where a row can be applied to the active route
 * screen, the route currently entered there can be saved, and a saved route can be deleted. The
 * dialog layout is inflated once in onCreateDialog, its buttons are wired in onCreateView, and
 * each resume asks the presenter to load routes. The presenter answers through the view callbacks,
 * which rebuild the rows. Each row keeps its FavRouteApiModel as its tag, and the row listeners
 * read the route back from it.
 */
package ru.ixmedor.presentation.view

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.DialogFragment

import com.google.firebase.analytics.FirebaseAnalytics
import com.yandex.metrica.YandexMetrica

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.CityApiModel
import ru.ixmedor.data.repository.api.model.FavRouteApiModel
import ru.ixmedor.data.repository.api.model.STATION_TYPE
import ru.ixmedor.data.repository.api.model.StationApiModel
import ru.ixmedor.presentation.presenter.FavRoutesPresenter

import unnamed.setSizePercent

class FavRoutesFragment : DialogFragment(), FavRoutesPresenter.FavRoutesPresenterView {
    /**
     * Set in onCreateDialog, which DialogFragment runs before onCreateView, so later methods find
     * the same inflated layout here.
     */
    lateinit var fragment: View
    /**
     * Kept for addFavRouteView to inflate rows. Inside onCreateView it is shadowed by that
     * method's parameter.
     */
    lateinit var inflater: LayoutInflater
    private var presenter = FavRoutesPresenter(this)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)
        inflater = activity!!.layoutInflater
        fragment = inflater.inflate(R.layout.fav_routes_fragment, null)
        builder.setView(fragment)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        if (dialog.window != null)
            // Clears the window background, so the only background shown is the one the layout
            // draws itself.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The result of super is ignored. The view already handed to the AlertDialog is returned
        // instead of a newly inflated one.
        super.onCreateView(inflater, container, savedInstanceState)

        fragment.findViewById<AppCompatImageButton>(R.id.addNewFavRoute).setOnClickListener() {
            val addFavRouteFragment = AddFavRouteFragment()
            // Passes the presenter's loaded list on to the add screen. This dialog then closes.
            addFavRouteFragment.favRoutes = presenter.favRoutes
            addFavRouteFragment.show(activity!!.supportFragmentManager, null)
            dismiss()
        }

        fragment.findViewById<AppCompatButton>(R.id.cancelButton).setOnClickListener() {
            dismiss()
        }
        return fragment
    }

    override fun onResume() {
        // Reloads on every resume, so the list is fresh after returning from the add screen.
        presenter.getFavRoutes()
        this.setSizePercent(85, 90)
        super.onResume()
    }

    override fun onDismiss(dialog: DialogInterface) {
        presenter.disposables.clear()
        super.onDismiss(dialog)
    }

    override fun onSuccessLoadFavRoutes() {
        // Assumes the activity is a MainActivity whose active fragment is a RouteFragment.
        // Otherwise the cast throws.
        val routeFragment = (activity!! as MainActivity).activeFragment as RouteFragment
        // Clears old rows so that a repeated load does not duplicate them.
        fragment.findViewById<LinearLayout>(R.id.favRoutesLayout).removeAllViews();

        //Добавим "текущий" маршрут
        if (routeFragment.startPoint?.stationType != STATION_TYPE.samara
            && routeFragment.endPoint?.stationType != STATION_TYPE.samara
            && routeFragment.startPoint != routeFragment.endPoint
            && routeFragment.startPoint != null && routeFragment.endPoint != null
        ) {
            // Reached only when both points are set, differ and neither is of type samara. For
            // example, with start station A and end city B, this model stores the enum names,
            // which the row click later matches against "city" and "station".
            val currentRoute = FavRouteApiModel(
                null,
                null,
                type1 = routeFragment.startPoint?.stationType?.name,
                code1 = routeFragment.startPoint?.stationCode ?: "",
                name1 = routeFragment.startPoint?.stationName ?: "",
                region1 = routeFragment.startPoint?.rgName,
                railwayCode1 = routeFragment.startPoint?.rwCode,
                type2 = routeFragment.endPoint?.stationType?.name,
                code2 = routeFragment.endPoint?.stationCode ?: "",
                name2 = routeFragment.endPoint?.stationName ?: "",
                region2 = routeFragment.endPoint?.rgName,
                railwayCode2 = routeFragment.endPoint?.rwCode
            )
            // The current route is compared with == against the saved ones and shown only when
            // none is equal. It then comes first in the list and carries an add button.
            if (presenter.favRoutes.firstOrNull { it == currentRoute } == null)
                addFavRouteView(currentRoute, true)

        }
        //Добавим остальные избранные маршруты
        for (f in presenter.favRoutes)
            addFavRouteView(f)
        // The progress layout is hidden only after every row has been added.
        hideProgress()
    }

    override fun onFailLoadFavRoutes() {
        // On failure the user sees a toast and the dialog closes.
        showMessage("Ошибка загрузки. Попробуйте позже.")
        dismiss()
    }

    private fun addFavRouteView(favRoute: FavRouteApiModel, addIsAvailable: Boolean = false) {
        val favRouteItem = inflater.inflate(R.layout.fav_route_item, null, false) as LinearLayout //Layout one route
        favRouteItem.findViewById<TextView>(R.id.startStationTextView).text = favRoute.name1
        favRouteItem.findViewById<TextView>(R.id.endStationTextView).text = favRoute.name2
        // The tag carries the route to the listeners below, which receive only the clicked view.
        favRouteItem.tag = favRoute
        favRouteItem.findViewById<LinearLayout>(R.id.layAddFavRoute).visibility =
            if (addIsAvailable) View.VISIBLE else View.GONE

        favRouteItem.findViewById<AppCompatButton>(R.id.addFavRouteButton).setOnClickListener() {
            // Relies on the button sitting two levels below the row, so that the grandparent's tag
            // is the route. A change to that nesting in the layout breaks the cast.
            presenter.createFavRoute((it.parent.parent as LinearLayout).tag as FavRouteApiModel)
        }

        // Only saved rows can be applied or deleted. The current-route row offers just its add
        // button.
        if (!addIsAvailable) {
            favRouteItem.setOnClickListener() {
                val route = (it.tag as FavRouteApiModel)
                val routeFragment = (activity!! as MainActivity).activeFragment as RouteFragment

                // "city" becomes a CityApiModel and "station" a StationApiModel. Any other type
                // gives null, which leaves that point empty. A missing region becomes "".
                val startStation =
                    if (route.type1 == "city") {
                        CityApiModel(
                            route.code1,
                            route.name1,
                            route.region1 ?: "",
                            route.railwayCode1
                        )
                    } else if (route.type1 == "station") {
                        StationApiModel(
                            route.code1,
                            route.name1,
                            route.region1 ?: "",
                            route.railwayCode1
                        )
                    } else null
                val endStation =
                    if (route.type2 == "city") {
                        CityApiModel(
                            route.code2,
                            route.name2,
                            route.region2 ?: "",
                            route.railwayCode2
                        )
                    } else if (route.type2 == "station") {
                        StationApiModel(
                            route.code2,
                            route.name2,
                            route.region2 ?: "",
                            route.railwayCode2
                        )
                    } else null
                routeFragment.startPoint = startStation
                // Needs the RouteFragment's view to exist. A null point clears the field's text.
                routeFragment.view!!.findViewById<AutoCompleteTextView>(R.id.startPointMultiText)
                    .setText(startStation?.stationName)
                routeFragment.endPoint = endStation
                routeFragment.view!!.findViewById<AutoCompleteTextView>(R.id.endPointMultiText)
                    .setText(endStation?.stationName)
                dismiss()
            }

            // Asks for confirmation before deleting. The route captured for this row is the one
            // passed to the presenter.
            favRouteItem.setOnLongClickListener() {
                val builder = AlertDialog.Builder(fragment.context, R.style.MyAlertDialogStyle)
                builder.setTitle("Удалить маршрут?")
                    .setMessage("Вы потеряете избранный маршрут")
                    .setNegativeButton("Отмена") { _, _ ->
                    }
                    .setPositiveButton("Удалить") { _, _ ->
                        presenter.deleteFavRoute(favRoute)
                    }
                    .show()
                // Returning true consumes the long press, so the row's ordinary click does not
                // also fire.
                return@setOnLongClickListener true
            }
        }

        fragment.findViewById<LinearLayout>(R.id.favRoutesLayout).addView(favRouteItem)
    }


    override fun showMessage(mess: String) {
        Toast.makeText(activity, mess, Toast.LENGTH_SHORT).show()
    }

    override fun showProgress() {
        fragment.findViewById<View>(R.id.loadLayout).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        fragment.findViewById<View>(R.id.loadLayout).visibility = View.GONE
    }

    /**
     * Logs to both analytics services. Params are sent only to Firebase, while YandexMetrica gets
     * just the name.
     */
    override fun logEvent(name: String, params: Bundle?) {
        FirebaseAnalytics.getInstance(this.requireContext()).logEvent(name, params)
        YandexMetrica.reportEvent(name)
    }

    /**
     * Called by the presenter once a route has been added. It records the add_fav_route event with
     * no params.
     */
    override fun onAddFavRoute() {
        logEvent("add_fav_route", null)
    }

}
