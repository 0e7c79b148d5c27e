/*
 * Fills one route row with a strip of transport icons and their route numbers, a transfer count, a
 * total cost, a stop count with a plural suffix, and a span from the first stop to the last. A tap
 * on the row passes the whole route model to the listener.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.RouteMultiModalVariantApiModel
import ru.ixmedor.presentation.view.TransportCity

import unnamed.formatCost

class CityRouteViewHolder(val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

    val countOfRoutesTextView: TextView = itemView.findViewById<TextView?>(R.id.labelChangesTransport)
    val countOfStopsTextView: TextView = itemView.findViewById<TextView?>(R.id.labelStopsCount)
    val amountTextView: TextView = itemView.findViewById<TextView?>(R.id.labelCost)
    val routeTextView: TextView = itemView.findViewById<TextView?>(R.id.labelRoute)
    val trIconArray: LinearLayout = itemView.findViewById<LinearLayout?>(R.id.imageArrayView)

    fun bind(mmRoute: RouteMultiModalVariantApiModel, clickListener: OnCityRouteClickListener) {

        // Rows are recycled, so icons left from a previously bound route are cleared before this
        // route's icons are added.
        trIconArray.removeAllViews()

        mmRoute.routeVariants.forEach {
            val view = LayoutInflater.from(context).inflate(R.layout.tr_icon, null, false)
            val city = TransportCity.from(it.transportType)
            view.findViewById<ImageView>(R.id.trIcon).setImageResource(city.icon)
            view.findViewById<TextView>(R.id.labelTransportNumbers).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.labelTransportNumbers).text = "№" + it.routeList.joinToString(", ")

            trIconArray.addView(view)
        }

        // Transfers are the variant count minus one, so one variant gives no transfers and three
        // give "2 пересадки".
        if(mmRoute.routeVariants.size == 1){
            countOfRoutesTextView.text = "без пересадок"
        }else if (mmRoute.routeVariants.size == 2){
            countOfRoutesTextView.text = "1 пересадка"
        }else if (mmRoute.routeVariants.size >= 3){
            countOfRoutesTextView.text = "${mmRoute.routeVariants.size - 1} пересадки"
        }

        amountTextView.text = "${mmRoute.routeVariants.map { it.cost }.sum().formatCost()}"
        // Stops are summed across all variants with no de-duplication, so variants with 4 and 3
        // stops give 7.
        val stopsCount = mmRoute.routeVariants.flatMap { it.stops }.size
        // The suffix follows Russian plural rules: 21 ends in 1 but not in 11, so it takes the
        // first form, while 12 ends in 2 but falls in 12..14, so it takes the last.
        countOfStopsTextView.text = "$stopsCount " + when {
            stopsCount % 10 == 1 && stopsCount % 100 != 11 -> "остановка"
            stopsCount % 10 in 2..4 && stopsCount % 100 !in 12..14 -> "остановки"
            else -> "остановок"
        }
        // Expects at least one variant, with stops in both the first and the last variant, because
        // first() and last() throw on an empty list.
        routeTextView.text = "${mmRoute.routeVariants.first().stops.first().title} - ${mmRoute.routeVariants.last().stops.last().title}"

        itemView.setOnClickListener{
            clickListener.onItemClicked(mmRoute)
        }

    }

}
