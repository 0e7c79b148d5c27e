/*
 * Shows service names as rows with a label and an icon. Each name is looked up as a CarService to
 * get its display text and icon resource.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import java.util.ArrayList

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.CarService

class ServiceInfoAdapter(context: Context,
                         private val layoutResource: Int, val services: ArrayList<String>)
    : ArrayAdapter<String>(context, layoutResource, services), Filterable {

    override fun getCount(): Int {
        return services.size
    }

    override fun getItem(position: Int): String {
        return services[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        if (convertView == null) {
            // Inflates the layoutResource given to the constructor, which must contain
            // serviceTypeDesc and serviceTypeIcon.
            convertView = inflater.inflate(layoutResource, parent, false)
        }

        // A name with no matching CarService yields null. The label is then set to null text, and
        // the icon is set only when a service was found.
        val service = CarService.safeValueOf(services[position])
        convertView!!.findViewById<TextView>(R.id.serviceTypeDesc).text =
                service?.type
        if (service != null) {
            convertView.findViewById<ImageView>(R.id.serviceTypeIcon)
                    .setImageResource(service.icon)
        }
        return convertView
    }

}
