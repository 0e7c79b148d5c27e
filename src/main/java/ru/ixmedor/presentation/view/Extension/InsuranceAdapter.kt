/*
 * Lists insurance packages as rows inflated from the insurance item layout, and binds each one
 * through InsuranceHolder together with the claimed ids, the history flag and the listener. The id
 * array is a var, so the caller can replace it and rebind to change which rows show as claimed.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.ixmedor.R
import ru.ixmedor.data.model.InsuranceModel

class InsuranceAdapter(var id: LongArray?,
                       private val isHistory: Boolean,
                       private val items: ArrayList<InsuranceModel>,
                       private val context: Context,
                       private val itemClickListener: OnInsuranceClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.insurance_item, parent, false)
        return InsuranceHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as InsuranceHolder).bind(isHistory, id, items[position], LayoutInflater.from(context), itemClickListener)
    }
}
