/*
 * Adapts a list of StationInterface items for an ArrayAdapter-based view. Each row is rendered in
 * the item_station layout, with stationName as the title and a description built from typeString
 * and rgName.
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
import ru.ixmedor.data.repository.api.model.StationInterface

class StationAdapter(context: Context,
                                         private val layoutResource: Int, allStations: List<StationInterface>)
    : ArrayAdapter<StationInterface>(context, layoutResource, allStations), Filterable {

    /**
     * Holds the constructor list. Count, items and rows read from here rather than from the
     * superclass.
     */
    private var stationsNames: List<StationInterface> = allStations

    override fun getCount(): Int {
        return stationsNames.size
    }

    override fun getItem(position: Int): StationInterface {
        return stationsNames[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Reuses a recycled row when one is given. Both labels are rewritten, so no old text
        // stays.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_station, parent, false)

        convertView!!.findViewById<TextView>(R.id.labelTitle)
                .text = stationsNames[position].stationName
        // A non-blank rgName is appended after a comma: typeString "A" with rgName "B" gives "A,
        // B", while rgName "  " gives just "A".
        if (!stationsNames[position].rgName.isBlank())
            convertView.findViewById<TextView>(R.id.labelDesc)
                    .text = "${stationsNames[position].typeString}, ${stationsNames[position].rgName}"
        else
            convertView.findViewById<TextView>(R.id.labelDesc)
                    .text = stationsNames[position].typeString
        return convertView
    }

}
