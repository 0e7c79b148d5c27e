/*
 * Binds a list of multimodal route variants to rows inflated from the city route layout, and hands
 * each row its item and the click listener through CityRouteViewHolder. The adapter reads items on
 * every bind, so replacing or changing the list only shows after a notify call.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.RouteMultiModalVariantApiModel

class CityRouteAdapter(val context: Context, var items: ArrayList<RouteMultiModalVariantApiModel>, private val itemClickListener: OnCityRouteClickListener) : RecyclerView.Adapter<CityRouteViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityRouteViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.city_route_item, parent, false)
        return CityRouteViewHolder(context = context, itemView = view)
    }

    override fun onBindViewHolder(holder: CityRouteViewHolder, position: Int) {
        holder.bind(items[position], itemClickListener)
    }

}
