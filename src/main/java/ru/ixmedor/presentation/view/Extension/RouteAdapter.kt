/*
 * Lists found routes in a RecyclerView where each row holds a whole group of RouteApiModel values.
 * Every row uses route_round_avia_item through RouteViewHolder.create, which the cast in
 * onBindViewHolder relies on. The isRoundRoutes flag goes to the holder and to both click
 * callbacks, which receive the row's group.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.RouteApiModel

/**
 * Адаптер для отоброжения найденных маршрутов
 */
class RouteAdapter(
        val items: MutableList<ArrayList<RouteApiModel>>,
        val context: Context,
        val itemClickListener: OnItemClickedListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Read when a row is bound and again when a click fires. A change therefore shows in layouts
     * only for rows bound afterwards.
     */
    var isRoundRoutes = false


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RouteViewHolder.create(LayoutInflater.from(context)
                .inflate(R.layout.route_round_avia_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RouteViewHolder).bind(context, isRoundRoutes, items[position])

        // The buy button and the rest of the row report to different callbacks of the same
        // listener.
        holder.itemView.findViewById<LinearLayout>(R.id.btnBuy).setOnClickListener {
            itemClickListener.onButtonClicked(isRoundRoutes, items[position])
        }
        holder.itemView.setOnClickListener {
            itemClickListener.onItemClicked(isRoundRoutes, items[position])
        }
    }

}
