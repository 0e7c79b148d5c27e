/*
 * Shows air tariffs in a RecyclerView and marks the one equal to selected. Each row comes from
 * tab_tariff_item, and the holder receives the tariff, its selected state and the click listener.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.AirTariffApiModel

/**
 * Адаптер для списка тарифов самолетов
 */
class TariffAdapter(
        val context: Context,
        var items: ArrayList<AirTariffApiModel>,
        var selected: AirTariffApiModel,
        private val itemClickListener: OnTariffCLickListener
) : RecyclerView.Adapter<TariffViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TariffViewHolder {
        return TariffViewHolder(context, LayoutInflater.from(context).inflate(R.layout.tab_tariff_item, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: TariffViewHolder, position: Int) {
        // Selection uses ==, which calls equals on the model. Reassigning selected changes only
        // rows bound afterwards.
        holder.bind(items[position], selected == items[position], itemClickListener)
    }

}
