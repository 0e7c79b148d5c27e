/*
 * Fills one insurance row with the package and supplier text, amount, compensation, a claimed mark
 * and a list of description links. The history flag and the claimed id array decide which actions
 * respond: in history only the return button works, and otherwise a tap on an unclaimed row
 * reports its id.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.res.ColorStateList
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import ru.ixmedor.R
import ru.ixmedor.data.model.InsuranceModel

class InsuranceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(isHistory: Boolean,
             ls: LongArray?,
             insurance: InsuranceModel,
             inflater: LayoutInflater,
             listener: OnInsuranceClickListener
    ) {

        // A null array means no insurance is claimed.
        val isClaimed = ls?.contains(insurance.id) ?: false

        // Link views from an earlier bind are removed so that a recycled row does not stack them.
        itemView.findViewById<LinearLayout>(R.id.descLayout).removeAllViews()

        // Requires productDescription to be non-null, because the !! throws otherwise.
        itemView.findViewById<TextView>(R.id.insuranceSupplierTextView).text =
            "${insurance.packageName}\n\n${insurance.productDescription!!.insuranceSupplier}"

        itemView.findViewById<TextView>(R.id.amountTextView).text = "${insurance.amount}"

        itemView.findViewById<TextView>(R.id.compensationTextView).text = "${insurance.compensation}"

        itemView.findViewById<AppCompatButton>(R.id.returnInsurance).visibility = if(isHistory) View.VISIBLE else View.GONE

        if (isClaimed) {
            itemView.findViewById<View>(R.id.infoIcon).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.infoIcon).background = itemView.context.resources.getDrawable(R.drawable.checkmark)
            itemView.findViewById<View>(R.id.infoIcon).backgroundTintList = ColorStateList.valueOf(itemView.context.resources.getColor(R.color.colorAccent))
        }
        else {
            itemView.findViewById<View>(R.id.infoIcon).visibility = View.GONE
        }

        val productDescription = insurance.productDescription

        itemView.findViewById<LinearLayout>(R.id.descLayout).visibility = View.VISIBLE
        productDescription!!.descriptionUrls?.forEach { descUrl ->
            val descView = inflater.inflate(R.layout.description_item, null)
            descView.findViewById<AppCompatTextView>(R.id.descTextView).movementMethod = LinkMovementMethod.getInstance()
            // Each url becomes an underlined anchor, LinkMovementMethod makes it tappable, and the
            // tag keeps the raw url on the view.
            descView.findViewById<AppCompatTextView>(R.id.descTextView).text = Html.fromHtml("<u><a href=\"${descUrl.url}\">${descUrl.description}</a></u>")
            descView.findViewById<AppCompatTextView>(R.id.descTextView).tag = descUrl.url
            itemView.findViewById<LinearLayout>(R.id.descLayout).addView(descView)
        }

        itemView.setOnClickListener {
            // The id is sent wrapped in a one-element array.
            if (!isHistory && !isClaimed) listener.onItemClick(longArrayOf(insurance.id))
        }

        // The check repeats the visibility rule, so the return action fires only for history rows.
        itemView.findViewById<AppCompatButton>(R.id.returnInsurance).setOnClickListener {
            if(isHistory) listener.onReturnButtonClick(insurance.id)
        }

    }
}
