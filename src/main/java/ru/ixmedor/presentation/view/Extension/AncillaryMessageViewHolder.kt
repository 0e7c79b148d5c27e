/*
 * Fills one message row with the message text and its creation time, reformatted to the pattern d
 * MMM HH:mm.
 */
package ru.ixmedor.presentation.view.Extension

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.AncillaryMessageApiModel

import unnamed.format
import unnamed.parseDate

class AncillaryMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind (message: AncillaryMessageApiModel) {

        // Both layouts used by AncillaryMessageAdapter must contain labelMessage and labelDate, or
        // findViewById returns null and the assignment throws.
        itemView.findViewById<AppCompatTextView>(R.id.labelMessage).text = message.text

        itemView.findViewById<AppCompatTextView>(R.id.labelDate).text = message.created.parseDate().format("d MMM HH:mm")

    }

}
