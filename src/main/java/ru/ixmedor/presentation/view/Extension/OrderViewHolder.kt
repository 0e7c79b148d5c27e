/*
 * Renders one transport order in the purchase history. bind first dims the whole row when the
 * order's last trip has already ended. It then resets and fills the transport icon rows for the
 * forward and return legs, leaving exchanged trips out of both. Finally it writes times, stations,
 * duration, purchase time, the city-pass marker and the round-trip styling, and the row's click
 * hands the bound order to OrdersListener.
 */
package ru.ixmedor.presentation.view.Extension

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import java.util.Date
import ru.ixmedor.R
import ru.ixmedor.data.model.OrderModel
import ru.ixmedor.data.repository.api.model.TRANSPORT_TYPE
import unnamed.format
import unnamed.parseDate

class OrderViewHolder(itemView: View) : ViewHolder(itemView) {
    val startTimeTextView: TextView = itemView.findViewById<TextView>(R.id.timeStartTextView)
    val endTimeTextView: TextView = itemView.findViewById<TextView>(R.id.timeEndTextView)
    val routeStartTextView: TextView = itemView.findViewById<TextView>(R.id.routeStartTextView)
    val routeEndTextView: TextView = itemView.findViewById<TextView>(R.id.routeEndTextView)
    val createdAtTextView: TextView = itemView.findViewById<TextView>(R.id.timeBuyTextView)
    val durationTextView: TextView = itemView.findViewById<TextView>(R.id.durationTextView)
    val cityView: TextView = itemView.findViewById<TextView>(R.id.hasCityView)
    /**
     * Every child of layForward must be an ImageView. Icon slots are filled by index, so a leg can
     * hold at most as many trips as there are children.
     */
    val imgTransportForwardArray: List<ImageView> =
        itemView.findViewById<LinearLayout>(R.id.layForward).children.toList() as List<ImageView>
    val imgTransportBackwardArray: List<ImageView> =
        itemView.findViewById<LinearLayout>(R.id.layBackward).children.toList() as List<ImageView>

    val layBackward = itemView.findViewById<LinearLayout>(R.id.layBackward)
    val iconBackward = itemView.findViewById<ImageView>(R.id.iconBackward)
    val labelRound = itemView.findViewById<TextView>(R.id.labelRound)

    /**
     * Recurses into groups and sets alpha only on leaf views, so a group's alpha and its
     * children's alphas never multiply.
     */
    private fun setAlphaViews(ll: List<View>, alpha: Float) {
        ll.forEach {
            if (it is ViewGroup) {
                setAlphaViews(it.children.toList(), alpha)
            } else {
                it.alpha = alpha
            }
        }
    }

    fun bind(order: OrderModel, ordersListener: OrdersListener) {
        // trips must be non-null and non-empty, and at least one non-exchanged forward trip must
        // exist, because last() and first() below throw otherwise.
        val ts = order.trips!!
        val outdated = ts.last().timeTo.parseDate("yyyy-MM-dd HH:mm:SS").time < Date().time

        setAlphaViews(arrayListOf(itemView), if (outdated) 0.3f else 1f)

        // Rows are recycled, so every icon is hidden first and only those for the current trips
        // are shown again.
        imgTransportForwardArray.forEach {
            it.visibility = View.GONE
        }

        imgTransportBackwardArray.forEach {
            it.visibility = View.GONE
        }

        // Forward and backward legs, skipping exchanged trips
        val ts1 = ts.filter { it.exchanged != 1 && it.isBack == 0 }
        val ts2 = ts.filter { it.exchanged != 1 && it.isBack == 1 }

        for (i in ts1.indices) {
            // first() throws if a transportType matches no TRANSPORT_TYPE entry.
            imgTransportForwardArray[i].setImageResource(
                TRANSPORT_TYPE.values().first { it.type == ts1[i].transportType }.historyIcon
            )
            imgTransportForwardArray[i].visibility = View.VISIBLE
        }

        for (i in ts2.indices) {
            imgTransportBackwardArray[i].setImageResource(
                TRANSPORT_TYPE.values().first { it.type == ts2[i].transportType }.historyIcon
            )
            imgTransportBackwardArray[i].visibility = View.VISIBLE
        }


        // Displayed times prefer the local departure and arrival strings and fall back to timeFrom
        // and timeTo.
        val from = (ts1.first().localDeparture ?: ts1.first().timeFrom).parseDate("yyyy-MM-dd HH:mm:SS")
        val to = (ts1.last().localArrival ?: ts1.last().timeTo).parseDate("yyyy-MM-dd HH:mm:SS")
        val createdAt = order.createdAt?.parseDate("yyyy-MM-dd HH:mm:SS")
        // Duration uses timeFrom and timeTo, not the local times. For example, 10:00 to 13:25
        // gives 12,300,000 ms, which is 205 minutes and is shown as 3 ч 25 мин.
        val durationMinutes =
            (ts1.last().timeTo.parseDate("yyyy-MM-dd HH:mm:SS").time - ts1.first().timeFrom.parseDate(
                "yyyy-MM-dd HH:mm:SS"
            ).time).toInt() / 60000
        val hours = durationMinutes / 60
        val minutes = durationMinutes % 60

        startTimeTextView.text = from.format("HH:mm dd.MM.yyyy").toString()
        endTimeTextView.text = to.format("HH:mm dd.MM.yyyy").toString()
        routeStartTextView.text = ts1.first().st1Name
        routeEndTextView.text = ts1.last().st2Name
        durationTextView.text = "${hours} ч ${minutes} мин."
        createdAtTextView.text =
            "Заказ оформлен: ${createdAt?.format("dd.MM.yy в HH:mm ")}"
        // A null cityPassCount counts as zero, which hides the marker.
        if ((order.cityPassCount ?: 0) > 0) {
            cityView.visibility = View.VISIBLE
        } else cityView.visibility = View.GONE

        val round = order.isRound

        // Only isRound == 1 counts as round; any other value shows a one-way row.
        layBackward.visibility = if (round == 1) View.VISIBLE else View.GONE
        iconBackward.visibility = if (round == 1) View.VISIBLE else View.GONE
        labelRound.text = if (round == 1) "Туда-обратно" else "Туда"
        labelRound.setBackgroundResource(
            if (round == 1) R.drawable.gray_02_rounded_bottom else R.drawable.gray_rounded_bottom
        )

        // The listener reads the order back from the view's tag and calls onClickOrder with
        // fromLoadDetail left false.
        itemView.tag = order
        itemView.setOnClickListener {
            ordersListener.onClickOrder(it.tag as OrderModel)
        }
    }
}
