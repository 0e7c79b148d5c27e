/*
 * Shows reference entries in a RecyclerView. Each row is inflated from ref_item, and binding hands
 * the entry plus the shared listener to ReferenceViewHolder, which sets up the click.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.ReferenceInfoApiModel

/**
 * Адаптер для списка справочников
 */
class ReferenceAdapter(
        var items: ArrayList<ReferenceInfoApiModel>,
        val context: Context,
        val listener: ReferenceListener
) : RecyclerView.Adapter<ReferenceViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReferenceViewHolder =
            ReferenceViewHolder(LayoutInflater.from(context).inflate(R.layout.ref_item, parent, false))

    /**
     * The count follows whatever list items holds at call time, since the property is public and
     * reassignable.
     */
    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ReferenceViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, listener)
    }

}
