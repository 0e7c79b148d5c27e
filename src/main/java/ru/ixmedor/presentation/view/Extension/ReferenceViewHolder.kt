/*
 * Binds one reference entry to a list row, showing its title in text1 and reporting its id on tap.
 */
package ru.ixmedor.presentation.view.Extension

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.ReferenceInfoApiModel

/**
 * ViewHolder для отображения справочной информации в списке
 */
class ReferenceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(refInfo: ReferenceInfoApiModel, listener: ReferenceListener) = with(itemView) {
        findViewById<TextView>(R.id.text1).text = refInfo.title
        // Replaces any listener from an earlier bind, so a recycled row reports its current entry.
        setOnClickListener { listener.onClickItem(refInfo.id) }
    }

}
