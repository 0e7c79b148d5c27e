/*
 * Shows countries as rows inflated from the country item layout, and passes each country, the
 * selected code and the click listener to CountryViewHolder. The selected code is a val fixed at
 * construction, so marking a different country takes a new adapter.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.CountryApiModel

class CountryAdapter(val context: Context, var items: ArrayList<CountryApiModel>, val selected: String, private val itemClickListener: OnCountryClickListener) : RecyclerView.Adapter<CountryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_country, parent, false)
        return CountryViewHolder(context = context, itemView = view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        // Every row gets the same selected code, and the holder decides whether its own country
        // matches it.
        holder.bind(items[position], selected, itemClickListener)
    }
}
