/*
 * Shows notifications as rows inflated from the notification item layout, and binds each one with
 * the click listener through NotificationViewHolder. The items list is read on every bind, so
 * changes to it appear only after a notify call.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.NotificationApiModel

class NotificationAdapter(var items: ArrayList<NotificationApiModel>, val context: Context, val listener: NotificationClickListener) : RecyclerView.Adapter<NotificationViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false)
        return NotificationViewHolder(itemView = view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }
}
