/*
 * Binds a country's code and name to a row, shows the accessory mark only when the code equals the
 * selected one, and reports a tap with that country.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.CountryApiModel

class CountryViewHolder(val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

    val titleTextView: TextView = itemView.findViewById<TextView?>(R.id.title)
    val subTitleTextView: TextView = itemView.findViewById<TextView?>(R.id.subTitle)
    val accessoryView: ImageView = itemView.findViewById<ImageView?>(R.id.accessory_view)

    fun bind(country: CountryApiModel, selected: String, listener: OnCountryClickListener) {

        titleTextView.text = "${country.code}"
        subTitleTextView.text = "${country.name}"

        // Visibility is set in both branches because a recycled holder may still show the mark
        // from an earlier country.
        if(country.code == selected) accessoryView.visibility = View.VISIBLE
        else accessoryView.visibility = View.GONE

        itemView.setOnClickListener {
            listener.onSelectCountry(country)
        }
    }
}
