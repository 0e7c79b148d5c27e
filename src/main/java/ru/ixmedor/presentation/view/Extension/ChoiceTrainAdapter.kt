/*
 * Lists the legs of an order as trip cards, one ChoiceTrainHolder per entry in order.trip. It
 * passes each leg the order's passengers, the click listener and a flag saying whether the order
 * is a two-leg rail round trip.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.ixmedor.R
import ru.ixmedor.data.model.OrderInternalModel
import ru.ixmedor.data.repository.api.model.RouteApiModel
import ru.ixmedor.data.repository.api.model.TRANSPORT_TYPE

class ChoiceTrainAdapter(
    val order: OrderInternalModel,
    val context: Context,
    val itemClickListener: OnRouteChoiceClickListener
) : RecyclerView.Adapter<ChoiceTrainHolder>() {

    override fun getItemCount(): Int {
        return order.trip.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceTrainHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.choice_train_item, parent, false)
        return ChoiceTrainHolder(view)
    }

    override fun onBindViewHolder(holder: ChoiceTrainHolder, position: Int) {
        // Every trip entry is cast to RouteApiModel, and an entry of another type throws
        // ClassCastException.
        val model = order.trip[position] as RouteApiModel
        // This flag is the same for every row. It is true only for a round order with exactly two
        // legs that are both RZD. If either leg is another transport type, neither card gets the
        // round-trip label.
        val isRound =
            order.isRound && order.trip.size == 2 && order.trip.all { it.transportType == TRANSPORT_TYPE.RZD.type }

        holder.bind(
            model,
            isRound,
            order.passengers,
            itemClickListener,
            context
        )
    }
}
