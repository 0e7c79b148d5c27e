/*
 * Supplies station rows to list or dropdown widgets through ArrayAdapter, answering count, item
 * and row requests from its own stationsNames list rather than the base adapter's storage. Each
 * row shows the Russian station name and, when present, the region name.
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
import ru.ixmedor.data.repository.api.model.AviaStationApiModel

class AviaStationAdapter(
    context: Context,
    private val layoutResource: Int,
    allStations: List<AviaStationApiModel>
    ): ArrayAdapter<AviaStationApiModel?>(context, layoutResource, allStations), Filterable
    {

    // Starts as the full station list; getCount, getItem and getView all index into it, so they
    // agree only while it stays the same list.
    private var stationsNames: List<AviaStationApiModel> = allStations
    override fun getCount(): Int = stationsNames.size

    override fun getItem(position: Int): AviaStationApiModel = stationsNames[position]

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A recycled row is reused when offered, which is why both text fields are written on
        // every call.
        val rowView = convertView ?: inflater.inflate(R.layout.item_station, parent, false)
        rowView.findViewById<TextView>(R.id.labelTitle).text = stationsNames[position].nameRu

        // A region made only of spaces counts as absent. Clearing the text in that case keeps a
        // recycled row from showing a previous station's region.
        if(stationsNames[position].regionName.isNotBlank()) {
            rowView.findViewById<TextView>(R.id.labelDesc).text = "${stationsNames[position].regionName}"
        } else {
            rowView.findViewById<TextView>(R.id.labelDesc).text = ""
        }
        return rowView
    }
}
