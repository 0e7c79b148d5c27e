/*
 * Fills one trip card from a route. It sets the transport icon and name, the number, and the
 * departure and arrival times. It then shows either the passengers' seat rows, when a place has
 * been selected, or a not-selected block for the rail types. Tapping the card hands the route back
 * to the listener.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.ArrayList

import ru.ixmedor.R
import ru.ixmedor.data.model.PassengerModel
import ru.ixmedor.data.repository.api.model.RouteApiModel
import ru.ixmedor.data.repository.api.model.TRANSPORT_TYPE

import unnamed.format
import unnamed.parseDate

class ChoiceTrainHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    /**
     * Every view is set on both branches of each condition, so a recycled holder keeps nothing
     * from the route it showed before.
     */
    fun bind(
        route: RouteApiModel,
        isRound: Boolean,
        passengers: ArrayList<PassengerModel>,
        clickListener: OnRouteChoiceClickListener,
        context: Context
    ) {
        val trInfo = itemView.findViewById<View>(R.id.trInfo)
        // first throws NoSuchElementException if no TRANSPORT_TYPE has the route's type. The same
        // lookup is repeated for the name.
        trInfo.findViewById<ImageView>(R.id.imgTransportType)
            .setImageResource(TRANSPORT_TYPE.values().first { it.type == route.transportType }.icon)

        trInfo.findViewById<TextView>(R.id.labelComission).visibility = View.GONE

        trInfo.findViewById<TextView>(R.id.labelName).text =
            TRANSPORT_TYPE.values().first { it.type == route.transportType }.strName

        trInfo.findViewById<TextView>(R.id.labelNumber).text =
            "№${route.transportNum}"


        // Local times are used only when both are non-null. Otherwise both labels fall back to
        // dateFrom and dateTo, so the two times always come from the same pair.
        if (route.localDepartureDateTime != null && route.localArrivalDateTime != null) {
            trInfo.findViewById<TextView>(R.id.labelTimeFrom).text =
                "${route.localDepartureDateTime.parseDate().format("dd.MM.yyyy | HH:mm")}"
            trInfo.findViewById<TextView>(R.id.labelTimeTo).text =
                "${route.localArrivalDateTime.parseDate().format("dd.MM.yyyy | HH:mm")}"
        } else {
            trInfo.findViewById<TextView>(R.id.labelTimeFrom).text =
                "${route.dateFrom.parseDate().format("dd.MM.yyyy | HH:mm")}"
            trInfo.findViewById<TextView>(R.id.labelTimeTo).text =
                "${route.dateTo.parseDate().format("dd.MM.yyyy | HH:mm")}"
        }

        trInfo.findViewById<TextView>(R.id.labelNumber).visibility = if (route.transportNum.isBlank()) View.GONE else View.VISIBLE
        itemView.findViewById<TextView>(R.id.isRoundTripLabel).visibility =
            if (isRound) View.VISIBLE else View.GONE

        if (route.placeSelected) {
            itemView.findViewById<RelativeLayout>(R.id.checkedTrainLayout).visibility = View.VISIBLE
            // Rows below the header row are replaced by one passenger_item row per passenger.
            itemView.findViewById<LinearLayout>(R.id.passengerInfo).apply { removeViews(1, childCount - 1) }
            // One row is inflated per passenger. The seat is the first of the passenger's places
            // whose routeId equals this route's transportId. When there is none, the car, seat and
            // compartment labels show "-".
            passengers.forEach { passenger ->
                val placeDetailView =
                    LayoutInflater.from(context).inflate(R.layout.passenger_item, null, false)
                val place = passenger.places?.firstOrNull { it.routeId == route.transportId }
                val dataFormater = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                // Age is measured at departure, using the local departure time when it is
                // non-empty and dateFrom otherwise. This parse needs the yyyy-MM-dd'T'HH:mm:ss
                // form, and the birthday needs dd.MM.yyyy. A mismatch throws ParseException.
                val dateFrom =
                    if (route.localDepartureDateTime.isNullOrEmpty()) dataFormater.parse(route.dateFrom) else dataFormater.parse(
                        route.localDepartureDateTime
                    )
                val birthDate = SimpleDateFormat("dd.MM.yyyy").parse(passenger.birthday)
                // A passenger more than five whole years old at departure gets the name alone. For
                // example, someone four years old gets the name plus a second line marked
                // "(необязательно)", and so does someone exactly five, because the test is
                // strictly greater than 5.
                placeDetailView.findViewById<AppCompatTextView>(R.id.fullnameLabel).text =
                    "${passenger.fullName}${if (ValidateController.getDiffYears(
                            birthDate,
                            dateFrom
                        ) > 5
                    ) "" else "\n(необязательно)"}"
                placeDetailView.findViewById<TextView>(R.id.carLabel).text =
                    place?.carNumber ?: "-"
                placeDetailView.findViewById<TextView>(R.id.placeLabel).text =
                    place?.placeNumber ?: "-"
                placeDetailView.findViewById<TextView>(R.id.compartmentLabel).text =
                    place?.compartmentNumber ?: "-"
                itemView.findViewById<LinearLayout>(R.id.passengerInfo).addView(placeDetailView)
            }
            itemView.findViewById<RelativeLayout>(R.id.notCheckedTrainLayout).visibility = View.GONE
        } else {
            itemView.findViewById<RelativeLayout>(R.id.checkedTrainLayout).visibility = View.GONE
            // An unselected route shows the not-selected block only for the RZD and PRIG_COMF
            // types, and hides it for all others.
            if (route.transportType == TRANSPORT_TYPE.RZD.type || route.transportType == TRANSPORT_TYPE.PRIG_COMF.type) {
                itemView.findViewById<RelativeLayout>(R.id.notCheckedTrainLayout).visibility =
                    View.VISIBLE
            } else {
                itemView.findViewById<RelativeLayout>(R.id.notCheckedTrainLayout).visibility =
                    View.GONE
            }
        }

        itemView.setOnClickListener {
            clickListener.onItemClicked(route)
        }
    }

}
