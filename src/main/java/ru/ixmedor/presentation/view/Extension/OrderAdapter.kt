/*
 * Shows a mixed purchase history list in a RecyclerView. Each item's own type value picks the row
 * layout and holder. Binding then casts the item to the model that holder expects and passes the
 * shared OrdersListener along, so row taps reach it.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import ru.ixmedor.R
import ru.ixmedor.data.model.CityOrderModel
import ru.ixmedor.data.model.OrderBuyInterface
import ru.ixmedor.data.model.OrderModel

class OrderAdapter(
    val items: List<OrderBuyInterface>, val context: Context,
    val ordersListener: OrdersListener
) : Adapter<ViewHolder>() {

    companion object {
        private const val TYPE_ORDER = 0
        private const val TYPE_CITY_ORDER = 1
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        // onCreateViewHolder accepts only 0 and 1; any other type makes it throw.
        return items[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            TYPE_ORDER -> OrderViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_history, parent, false)
            )

            TYPE_CITY_ORDER -> CityOrderViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_city_history, parent, false)
            )

            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The casts rely on type 0 items being OrderModel and type 1 items being CityOrderModel; a
        // mismatch throws ClassCastException.
        when (holder) {
            is OrderViewHolder -> holder.bind(items[position] as OrderModel, ordersListener)
            is CityOrderViewHolder -> holder.bind(items[position] as CityOrderModel, ordersListener)
        }
    }
}
