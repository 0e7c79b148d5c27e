/*
 * Draws one air tariff row. The label shows the total of cost and commission through formatCost,
 * its colours mark whether the tariff is selected, and a tap reports the tariff to the listener.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.AirTariffApiModel

import unnamed.formatCost

/**
 * ViewHolder для тарифов самолетов
 */
class TariffViewHolder(
        val context: Context,
        itemView: View
) : RecyclerView.ViewHolder(itemView) {

    fun bind(tariff: AirTariffApiModel, selected: Boolean,
             listener: OnTariffCLickListener) = with(itemView) {

        // For example, cost 1000 with commission 50 gives 1050, which formatCost turns into the
        // label text.
        findViewById<TextView>(R.id.tariffName).text = (tariff.cost + tariff.commission).formatCost()

        // Both branches set the background and text colour, so a recycled row never keeps the
        // other state's colours.
        if (selected) {
            findViewById<TextView>(R.id.tariffName).setBackgroundColor(this@TariffViewHolder.context.resources.getColor(R.color.main_grey_02))
            findViewById<TextView>(R.id.tariffName).setTextColor(this@TariffViewHolder.context.resources.getColor(R.color.white))
        } else {
            findViewById<TextView>(R.id.tariffName).setBackgroundColor(this@TariffViewHolder.context.resources.getColor(R.color.grey_lite_03))
            findViewById<TextView>(R.id.tariffName).setTextColor(this@TariffViewHolder.context.resources.getColor(R.color.main_grey_01))
        }

        setOnClickListener { listener.onSelectTariff(tariff) }
    }

}
