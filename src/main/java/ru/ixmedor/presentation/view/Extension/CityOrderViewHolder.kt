/*
 * Binds a city order row with the purchase time and a passenger count phrase, and reports taps on
 * the row to the orders listener.
 */
package ru.ixmedor.presentation.view.Extension

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.ixmedor.R
import ru.ixmedor.data.model.CityOrderModel

import unnamed.format
import unnamed.parseDate

class CityOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val buyDateTextView: TextView = itemView.findViewById<TextView>(R.id.buyDateTextView)
    val passCountTextView: TextView = itemView.findViewById<TextView>(R.id.passCountTextView)

    fun bind(order: CityOrderModel, ordersListener: OrdersListener) {
        // A null payDate throws NullPointerException here, so bind needs orders that have a pay
        // date.
        val payDate = order.payDate!!
        buyDateTextView.text = "Заказ оформлен\n" +
                payDate.parseDate(
                    "yyyy-MM-dd HH:mm:SS"
                ).format("HH:mm dd.MM.yyyy")
        // Only the counts 1 and 5 have their own wording. Every other count uses the "пассажира"
        // form; for example, 3 gives "3 пассажира".
        when (order.passCount) {
            1 -> passCountTextView.text = "1 пассажир"
            5 -> passCountTextView.text = "5 пассажиров"
            else -> passCountTextView.text = "${order.passCount} пассажира"
        }

        itemView.setOnClickListener { ordersListener.onClickCityOrder(order) }
    }
}
