/*
 * Lists address search results as rows from stop_search_result, each with a title, a description
 * and an add button. Tapping the add button passes the place to PlaceClickListener.addToSearch,
 * while tapping elsewhere on the row passes it to onSelectPlace. Count, items and rows come from
 * the places field, which starts as the constructor list.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filterable
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.AddressApiModel

class StopSearchAdapter(context: Context,
                         private val layoutResource: Int, results: MutableList<AddressApiModel>,
                         private val listener: PlaceClickListener)
    : ArrayAdapter<AddressApiModel>(context, layoutResource, results), Filterable {

    private var places: MutableList<AddressApiModel> = results

    override fun getCount(): Int {
        return places.size
    }

    override fun getItem(position: Int): AddressApiModel {
        return places[position]
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.stop_search_result, parent, false)
        }

        convertView!!.findViewById<TextView>(R.id.titleTextView).text = places[position].placeTitle
        // The description and the add button are made visible on every bind. Their state therefore
        // depends neither on the layout default nor on what a recycled row last showed.
        convertView.findViewById<TextView>(R.id.descTextView).visibility = View.VISIBLE
        convertView.findViewById<TextView>(R.id.descTextView).text = places[position].placeDesc

        convertView.findViewById<AppCompatButton>(R.id.addSearchButton).visibility = View.VISIBLE
        convertView.findViewById<AppCompatButton>(R.id.addSearchButton)
                .setOnClickListener {
                    listener.addToSearch(places[position])
                }

        // Reassigned on each bind, so a recycled row reports its current place.
        convertView.setOnClickListener {
            listener.onSelectPlace(places[position])
        }

        return convertView
    }
}
