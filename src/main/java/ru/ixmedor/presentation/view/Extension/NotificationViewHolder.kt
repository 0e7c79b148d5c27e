/*
 * Binds one notification to a list row: title and text go straight into their TextViews, and
 * tapping the row hands the same notification back to the listener. Each holder keeps its own
 * timeFormatter.
 */
package ru.ixmedor.presentation.view.Extension

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.NotificationApiModel
import unnamed.parseDate

class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val timeFormatter = SimpleDateFormat("HH:mm | dd MMM yyyy")

    fun bind(
        notification: NotificationApiModel, listener: NotificationClickListener
    ) {
        itemView.findViewById<TextView>(R.id.titleTextView).text = notification.title
        itemView.findViewById<TextView>(R.id.textView).text = notification.text
        // createdAt is parsed with parseDate and re-rendered by timeFormatter, so the row shows
        // the time first, then day, month and year.
        itemView.findViewById<TextView>(R.id.dateTextView).text =
            timeFormatter.format(notification.createdAt.parseDate("yyyy-MM-dd HH:mm:SS"))

        itemView.setOnClickListener {
            listener.onItemClick(notification)
        }
    }
}
