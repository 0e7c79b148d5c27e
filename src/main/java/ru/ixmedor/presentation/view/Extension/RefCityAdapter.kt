/*
 * Feeds a list of CityRefApiModel items to an ArrayAdapter-based view. Each row uses the
 * item_station layout, with nameRu as the title and nameEn as the description. Count, items and
 * rows all come from the stationsNames field, which starts as the constructor list.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filterable
import android.widget.TextView

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.CityRefApiModel

class RefCityAdapter(context: Context,
                      private val layoutResource: Int, allStations: MutableList<CityRefApiModel>)
    : ArrayAdapter<CityRefApiModel>(
        context, layoutResource, allStations), Filterable {

    /**
     * Starts as the same list object handed to the superclass. Only this field is read by
     * getCount, getItem and getView.
     */
    private var stationsNames: MutableList<CityRefApiModel> = allStations

    override fun getCount(): Int {
        return stationsNames.size
    }

    override fun getItem(position: Int): CityRefApiModel {
        return stationsNames[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // A new row is inflated only when there is no recycled view to reuse. Either way, both
        // labels are overwritten below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_station, parent, false)

        convertView!!.findViewById<TextView>(R.id.labelTitle)
                .text = stationsNames[position].nameRu
        convertView.findViewById<TextView>(R.id.labelDesc)
                .text = stationsNames[position].nameEn

        return convertView
    }

}
