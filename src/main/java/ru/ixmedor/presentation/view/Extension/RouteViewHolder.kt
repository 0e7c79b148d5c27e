/*
 * Fills one row of a route list from a sequence of travel legs. bind chooses between a single
 * block and a forward plus return block, passes each block its legs through showViewData, then
 * writes the price of all legs through showBuyData. showViewData writes the endpoint times and
 * stations, the transfer label, up to five transport slots and a total travel time. The companion
 * helpers receive the views they fill as arguments and keep no state between calls. Because
 * RecyclerView reuses holders, each call resets slot visibility before filling it.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.text.SimpleDateFormat

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.RouteApiModel
import ru.ixmedor.data.repository.api.model.TRANSPORT_TYPE

import unnamed.formatCost
import unnamed.toArrayList

/**
 * Has no fields of its own; every view is looked up through itemView.findViewById on each bind.
 */
class RouteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * For a round trip, legs with isBack == false go to the forward block and legs with isBack ==
     * true go to the return block, so a leg whose isBack is null appears in neither. Each filtered
     * list must be non-empty, because showViewData calls first() and last() on it. A one-way trip
     * passes every leg with isForward null, so its label gets no direction prefix.
     */
    fun bind(context: Context, isRoundRoutes: Boolean, routes: ArrayList<RouteApiModel>){
        if(isRoundRoutes) {
            itemView.findViewById<TextView>(R.id.labelRound).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.layBackward).visibility = View.VISIBLE
            showViewData(context, itemView.findViewById(R.id.layForward), true, routes.filter { it.isBack == false }.toArrayList())
            showViewData(context, itemView.findViewById(R.id.layBackward), false, routes.filter { it.isBack == true }.toArrayList())
        } else {
            itemView.findViewById<TextView>(R.id.labelRound).visibility = View.GONE
            itemView.findViewById<View>(R.id.layBackward).visibility = View.GONE
            showViewData(context, itemView.findViewById(R.id.layForward), null, routes)
        }
        // Uses the unfiltered list, so a round trip's price covers both directions; the cast
        // throws if the row's root view is not a LinearLayout.
        showBuyData(itemView as LinearLayout, routes)
    }

    companion object {
        fun create(view: View): RouteViewHolder = RouteViewHolder(view)

        /**
         * routes must hold at least one leg, since first() and last() throw NoSuchElementException
         * on an empty list; isForward true, false or null selects the "туда", "обратно" or empty
         * prefix.
         */
        fun showViewData(context: Context, itemView: LinearLayout, isForward: Boolean?, routes: ArrayList<RouteApiModel>) {

            itemView.findViewById<TextView>(R.id.directIsLocalTime)
                .text = Html.fromHtml("<u>время местное</u>")

            // The pattern has no zone part, so parsing and formatting both use the device's
            // default zone and locale, and the wall-clock time is printed as received.
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

            val formatterTime = SimpleDateFormat("dd MMM HH:mm")


            // Departure comes from the first leg and arrival from the last. The local timestamp is
            // preferred, and dateFrom or dateTo is used when it is null or empty. parse throws
            // ParseException if the text does not match the pattern.
            val time1 = routes.first().localDepartureDateTime.let { localDepartureDateTime -> if(localDepartureDateTime.isNullOrEmpty()) formatter.parse(routes.first().dateFrom) else formatter.parse(localDepartureDateTime) }
            val time2 = routes.last().localArrivalDateTime.let {localArrivalDateTime -> if(localArrivalDateTime.isNullOrEmpty()) formatter.parse(routes.last().dateTo) else formatter.parse(localArrivalDateTime) }
            itemView.findViewById<TextView>(R.id.directTimeFrom)
                .text = formatterTime.format(time1)
            // Shows "name (city)" when the city is present, otherwise the bare station name; the
            // destination below follows the same rule.
            if(routes.firstOrNull()?.st1City != null) {
                itemView.findViewById<TextView>(R.id.directStationFrom).text =
                    "${routes.firstOrNull()!!.st1Name} (${routes.firstOrNull()!!.st1City!!})"
            } else {
                itemView.findViewById<TextView>(R.id.directStationFrom).text =
                    routes.firstOrNull()!!.st1Name
            }
            itemView.findViewById<TextView>(R.id.directTimeTo)
                .text = formatterTime.format(time2)
            if(routes.lastOrNull()?.st2City != null) {
                itemView.findViewById<TextView>(R.id.directStationTo).text =
                    "${routes.lastOrNull()?.st2Name} (${routes.lastOrNull()!!.st2City!!})"
            } else {
                itemView.findViewById<TextView>(R.id.directStationTo).text = routes.lastOrNull()?.st2Name
            }
            // Only the first leg's local departure value decides whether the local-time note is
            // shown; the arrival side is not checked.
            itemView.findViewById<TextView>(R.id.directIsLocalTime).visibility =
                if(routes.first().localDepartureDateTime.let {localDepartureDateTime -> localDepartureDateTime.isNullOrEmpty() }) View.GONE else View.VISIBLE

            // Receives the number of legs, not transfers: three legs give "2 пересадки".
            val labelTransferText = getTransferCountText(routes.size)
            val labelDir = if(isForward == true) "туда, " else if(isForward == false) "обратно, " else ""

            itemView.findViewById<TextView>(R.id.labelTransfer).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.labelTransfer).text =
                labelDir + labelTransferText

            // These five lists are parallel, so index i in each of them refers to the slot of leg
            // i.
            val viewColors = mutableListOf<View>(
                itemView.findViewById(R.id.viewColor1),
                itemView.findViewById(R.id.viewColor2),
                itemView.findViewById(R.id.viewColor3),
                itemView.findViewById(R.id.viewColor4),
                itemView.findViewById(R.id.viewColor5)
            )

            val viewTransports = mutableListOf<View>(
                itemView.findViewById(R.id.layTransport1),
                itemView.findViewById(R.id.layTransport2),
                itemView.findViewById(R.id.layTransport3),
                itemView.findViewById(R.id.layTransport4),
                itemView.findViewById(R.id.layTransport5)
            )

            val viewTransportIcons = mutableListOf<ImageView>(
                itemView.findViewById<View>(R.id.layTransport1).findViewById(R.id.iconTransport),
                itemView.findViewById<View>(R.id.layTransport2).findViewById(R.id.iconTransport),
                itemView.findViewById<View>(R.id.layTransport3).findViewById(R.id.iconTransport),
                itemView.findViewById<View>(R.id.layTransport4).findViewById(R.id.iconTransport),
                itemView.findViewById<View>(R.id.layTransport5).findViewById(R.id.iconTransport)
            )

            val viewAirLineIcons = mutableListOf<ImageView>(
                itemView.findViewById<View>(R.id.layTransport1).findViewById(R.id.iconAirline),
                itemView.findViewById<View>(R.id.layTransport2).findViewById(R.id.iconAirline),
                itemView.findViewById<View>(R.id.layTransport3).findViewById(R.id.iconAirline),
                itemView.findViewById<View>(R.id.layTransport4).findViewById(R.id.iconAirline),
                itemView.findViewById<View>(R.id.layTransport5).findViewById(R.id.iconAirline)
            )

            val viewTransportLabels = mutableListOf<TextView>(
                itemView.findViewById<View>(R.id.layTransport1).findViewById(R.id.labelTransport),
                itemView.findViewById<View>(R.id.layTransport2).findViewById(R.id.labelTransport),
                itemView.findViewById<View>(R.id.layTransport3).findViewById(R.id.labelTransport),
                itemView.findViewById<View>(R.id.layTransport4).findViewById(R.id.labelTransport),
                itemView.findViewById<View>(R.id.layTransport5).findViewById(R.id.labelTransport)
            )

            // Hiding every slot first clears what a previous bind left behind; slots beyond
            // routes.size stay hidden.
            viewTransports.forEach {
                it.visibility = View.GONE
            }

            viewColors.forEach {
                it.visibility = View.GONE
            }

            viewAirLineIcons.forEach {
                it.visibility = View.GONE
            }

            // Holds airline names, not URLs, so each airline's logo appears only on its first air
            // leg in this block and is hidden on later ones.
            val airLineUrls = mutableListOf<String>()

            // Установка информации для каждого перевозчика
            for (i in 0 until routes.size) {
                // Проверяем порядковый номер перевозчика. У нас максимум 5 перевозчиков. Больше показать некуда
                if(viewTransports.size - 1 >= i) {
                    // определяем данные перевозчика по справочнику. Если не найден, будет выброшено исключение.
                    TRANSPORT_TYPE.values().first { it.type == routes[i].transportType }.also { type ->
                        // устанавливаем иконку и цвет
                        viewTransportIcons[i].setImageResource(type.routeIcon)
                        // context.getColor resolves the type's colour resource.
                        viewColors[i].setBackgroundColor(context.getColor(type.color))
                        viewColors[i].visibility = View.VISIBLE
                        viewTransports[i].visibility = View.VISIBLE

                        // Air legs always show their number, and flightDetail must be non-null for
                        // them because it is dereferenced with !!.
                        if(type == TRANSPORT_TYPE.AVIA) {
                            viewTransportLabels[i].text = "№${routes[i].transportNum}"

                            // попытка установка логотипа авиакомпании
                            if(!airLineUrls.contains(routes[i].flightDetail!!.airline.name)) {
                                viewAirLineIcons[i].visibility = View.VISIBLE
                                Glide.with(context)
                                    .load(routes[i].flightDetail?.airline?.icon)
                                    .placeholder(R.drawable.image_placeholder)
                                    .error(R.drawable.image_placeholder)
                                    .into(viewAirLineIcons[i])
                                airLineUrls.add(routes[i].flightDetail!!.airline.name)
                            } else {
                                viewAirLineIcons[i].visibility = View.GONE
                            }
                        } else {
                            // A ground leg with a blank number shows "-".
                            viewTransportLabels[i].text = if(routes[i].transportNum.isNotBlank()) "№${routes[i].transportNum}" else "-"
                        }
                    }
                }
            }

            // Установка длительности пути

            var hour = 0
            // hour and minute accumulate the total shown in directDuration.
            var minute = 0
            // Ground time runs from the first non-air leg's departure to the last non-air leg's
            // arrival, so waits between ground legs are included. Air legs outside that span are
            // added afterwards from their own duration.
            routes.firstOrNull { it.transportType != TRANSPORT_TYPE.AVIA.type }?.also {
                val dateFrom = formatter.parse(it.dateFrom)
                routes.lastOrNull { it.transportType != TRANSPORT_TYPE.AVIA.type }?.also {
                    val dateTo = formatter.parse(it.dateTo)
                    val diff: Long = dateTo.time - dateFrom.time
                    // Dividing milliseconds by 60000 gives whole minutes despite the variable's
                    // name: 5,400,000 ms becomes 90, which adds 1 hour and 30 minutes.
                    val seconds: Int = (diff / 60000).toInt()
                    hour += seconds / 60
                    minute += seconds % 60
                }
            }

            // Air legs contribute only through their own duration string, and only when they fall
            // outside the ground span already measured above.
            val airPart = routes.any { it.transportType == TRANSPORT_TYPE.AVIA.type }
            if(airPart) {
                val firstGround = routes.indexOfFirst { it.transportType != TRANSPORT_TYPE.AVIA.type }
                val lastGround = routes.indexOfLast { it.transportType != TRANSPORT_TYPE.AVIA.type }
                // With no ground legs, both indices are -1, so i > -1 holds for every leg and all
                // air durations are summed; with ground legs at indices 1..3, only air legs at
                // index 0 or from 4 on are added.
                val airRoutes = routes.filterIndexed { i, r -> r.transportType == TRANSPORT_TYPE.AVIA.type && (i < firstGround || i > lastGround) }
                airRoutes.forEach{
                    // Expects "H:MM"; a null duration or a missing part counts as 0, and a
                    // non-numeric part makes toInt throw.
                    val durations = it.duration?.split(":") ?: emptyList()
                    minute += durations.getOrNull(1)?.toInt() ?: 0
                    // Minutes are normalised before the hour part is added: minute 50 plus "2:25"
                    // gives 75, then hour +1, minute 15, and hour +2 from the duration; both
                    // branches add the hour part.
                    if(minute >= 60) {
                        hour += minute / 60
                        minute %= 60
                        hour += durations.getOrNull(0)?.toInt() ?: 0
                    }else {
                        hour += durations.getOrNull(0)?.toInt() ?: 0
                    }

                }
            }

            // Minutes are always below 60 after an air leg; with ground legs only, the remainder
            // of division by 60 also keeps them below 60.
            itemView.findViewById<TextView>(R.id.directDuration).text = "${hour} ч ${minute} мин"
        }

        /**
         * Maps a leg count to transfer text. One leg means no transfer, and two to five legs have
         * fixed phrases. Any other count uses the generic form, so six legs give "5 пересадок".
         */
        private fun getTransferCountText(transferCount: Int): String {
            return when(transferCount) {
                1 -> "без пересадок"
                2 -> "1 пересадка"
                3 -> "2 пересадки"
                4 -> "3 пересадки"
                5 -> "4 пересадки"
                else -> "${transferCount-1} пересадок"
            }
        }

        /**
         * Sums price over every leg passed in. formatCost gets a flag that is true when any leg is
         * of type AVIA, RZD, BUS or BUS_RZD.
         */
        fun showBuyData(itemView: LinearLayout, routes: ArrayList<RouteApiModel>) {
            val sum = routes.sumOf { it.price }
            itemView.findViewById<TextView>(R.id.labelCost).text = sum.formatCost(routes.any { it.transportType == TRANSPORT_TYPE.AVIA.type
                    || it.transportType == TRANSPORT_TYPE.RZD.type
                    || it.transportType == TRANSPORT_TYPE.BUS.type
                    || it.transportType == TRANSPORT_TYPE.BUS_RZD.type })
        }
    }
}
