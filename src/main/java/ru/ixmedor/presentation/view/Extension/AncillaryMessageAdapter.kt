/*
 * Shows ancillary messages in a RecyclerView, picking one of two row layouts per item and handing
 * each item to AncillaryMessageViewHolder to fill. The public items list is read directly on every
 * count, type and bind call.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.AncillaryMessageApiModel

class AncillaryMessageAdapter(
    var items: ArrayList<AncillaryMessageApiModel>,
    val context: Context
) : RecyclerView.Adapter<AncillaryMessageViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AncillaryMessageViewHolder =
        AncillaryMessageViewHolder(
            LayoutInflater.from(context).inflate(if(viewType == 0) R.layout.item_messages_user else R.layout.item_messages_system,parent,false)
        )

    /**
     * Incoming messages get type 1 and so the system layout in onCreateViewHolder; all others get
     * 0 and the user layout.
     */
    override fun getItemViewType(position: Int): Int = if(items[position].isIncoming) 1 else 0

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: AncillaryMessageViewHolder, position: Int) {
        val elem: AncillaryMessageApiModel = items[position]
        holder.bind(elem)
    }

}
