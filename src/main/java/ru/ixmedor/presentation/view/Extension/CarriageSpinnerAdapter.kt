/*
 * Builds the rows of a carriage picker: the closed spinner row and each drop-down row both come
 * from one routine that fills a newly inflated layout from the carriage at that position. That
 * routine sets the car number and description, the badges for electronic registration, dynamic
 * pricing and the special car notes, the local arrival time, up to six service icons and the
 * minimum price. Taps on a row's info button are passed to the listener with that carriage.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.CarService
import ru.ixmedor.data.repository.api.model.CarType
import ru.ixmedor.data.repository.api.model.CarriageApiModel
import ru.ixmedor.presentation.view.CarriageInfoListener

import unnamed.format
import unnamed.formatCost
import unnamed.parseDate

class CarriageSpinnerAdapter(
    context: Context,
    @LayoutRes private val layoutResource: Int,
    val carriages: List<CarriageApiModel>,
    val listener: CarriageInfoListener
) : ArrayAdapter<CarriageApiModel>(context, layoutResource, carriages) {

    /**
     * The count comes from the same list that was given to the superclass.
     */
    override fun getCount(): Int {
        return carriages.size
    }

    /**
     * The closed and drop-down rows differ only in the layout they inflate, so both go through
     * getCustomView.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent, R.layout.carriage_item)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent, R.layout.carriage_drop_down_item)
    }

    private fun getCustomView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
        layout: Int
    ): View {
        // Each call inflates a new row from the given layout, so nothing has to be reset from a
        // previous carriage.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(layout, parent, false)

        val serviceImages = arrayListOf<ImageView>().also {
            it.add(view.findViewById(R.id.service1))
            it.add(view.findViewById(R.id.service2))
            it.add(view.findViewById(R.id.service3))
            it.add(view.findViewById(R.id.service4))
            it.add(view.findViewById(R.id.service5))
            it.add(view.findViewById(R.id.service6))
        }
        // All six icon slots start hidden, so a slot with no matching service stays hidden.
        serviceImages.forEach { it.visibility = View.GONE }
        view.findViewById<TextView>(R.id.labelCarNumber).text =
            "Вагон №${this.carriages[position].carNumber}"
        view.findViewById<TextView>(R.id.labelCarDesc).text =
            "${this.carriages[position].carDesc ?: ""}"
        // The nullable flag must be exactly true; null or false hides the label. The same holds
        // for the dynamic price label below.
        view.findViewById<TextView>(R.id.labelElReg).apply {
            visibility =
                if (carriages[position].hasElectronicRegistration == true) View.VISIBLE else View.GONE
        }


        // A blank local arrival string hides the label instead of being parsed. A non-blank one is
        // shown on a second line after the local time caption, in the form dd.MM.yy HH:mm.
        if (carriages[position].localArrivalDateTime.isNotBlank()) {
            view.findViewById<TextView>(R.id.arrivalTime)
                .apply {
                    visibility = View.VISIBLE
                    text = "Местное время\nПриб. ${
                        carriages[position].localArrivalDateTime.parseDate()
                            .format("dd.MM.yy HH:mm")
                    }"
                }
        } else view.findViewById<TextView>(R.id.arrivalTime).apply { visibility = View.GONE }

        // The type name is shown only when carType matches a CarType enum name exactly. Then the
        // label reads "<type> | <serviceClass>"; any other carType gives the service class alone.
        if (CarType.values().map { it.name }.contains(this.carriages[position].carType)) {
            view.findViewById<TextView>(R.id.labelCarType).apply {
                text = "${CarType.safeValueOf(this@CarriageSpinnerAdapter.carriages[position].carType)?.type} | ${
                    this@CarriageSpinnerAdapter.carriages[position].serviceClass
                }"
            }
        } else view.findViewById<TextView>(R.id.labelCarType).apply {
            text = this@CarriageSpinnerAdapter.carriages[position].serviceClass
        }
        // Only one note is shown, and "Soft" is checked first. The VIP note needs both the Russian
        // class name and the reservation type "FourPlacesAtOnce" to match; otherwise the label is
        // hidden.
        if (carriages[position].carType == "Soft") {
            view.findViewById<TextView>(R.id.labelCarInfo).apply {
                visibility = View.VISIBLE
                text = context.getString(R.string.luxury_car_info)
            }
        } else if (carriages[position].serviceClassNameRu == "VIР-КУПЕ" && carriages[position].placeReservationType == "FourPlacesAtOnce") {
            view.findViewById<TextView>(R.id.labelCarInfo).apply {
                visibility = View.VISIBLE
                text = context.getString(R.string.vip_car_info)
            }
        } else {
            view.findViewById<TextView>(R.id.labelCarInfo).visibility = View.GONE
        }

        view.findViewById<TextView>(R.id.labelDynamicPrice).apply {
            visibility = if (carriages[position].hasDynamicPricing == true) View.VISIBLE else View.GONE
        }

        // The lambda captures position, so the listener gets the carriage this row was built for.
        view.findViewById<ImageView>(R.id.carriageInfoButton).setOnClickListener {
            listener.onClickInfoButton(this.carriages[position])
        }
        // Services whose names aren't CarService names are dropped before indices are counted, so
        // the known services fill the slots from the first one with no gaps. For example, [known,
        // unknown, known] fills slots 0 and 1. Any known service past the sixth gets no slot.
        carriages[position].services
            .filter { it in CarService.values().map { cariageService -> cariageService.name } }
            .forEachIndexed { index, s ->
                if (index < serviceImages.size) {
                    serviceImages[index].visibility = View.VISIBLE
                    CarService.safeValueOf(s)?.let {
                        serviceImages[index].setImageResource(it.icon)
                    }
                }
            }
        // The minimum price is shown after a capitalised "from" prefix and formatted by
        // formatCost.
        view.findViewById<TextView>(R.id.labelMinCost).text =
            "ОТ ${carriages[position].minPrice.formatCost()}"
        return view
    }
}
