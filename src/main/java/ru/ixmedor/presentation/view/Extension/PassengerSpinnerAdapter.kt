/*
 * Spinner adapter that shows each passenger's full name in a simple dropdown row.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import ru.ixmedor.R
import ru.ixmedor.data.model.PassengerModel

/**
 * passengerList can be replaced, but BaseAdapter views refresh only after notifyDataSetChanged.
 */
class PassengerSpinnerAdapter(context: Context, var passengerList: List<PassengerModel>
) : BaseAdapter() {
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Each call inflates a fresh row and writes the passenger's fullName into text1.
        val view = inflater.inflate(R.layout.simple_dropdown_spinner, parent, false)
        val textView: TextView = view.findViewById(android.R.id.text1)
        textView.text = passengerList[position].fullName.toString()
        return view
    }

    /**
     * The item is the position itself, not the passenger, so callers use it to look the passenger
     * up in passengerList.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getCount(): Int {
        return passengerList.count()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
