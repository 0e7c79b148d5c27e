/*
 * Reads the card type chosen in a card view, which must be a RelativeLayout holding a
 * spinnerCardType spinner with String items.
 */
package ru.ixmedor.presentation.view

import android.view.View
import android.widget.RelativeLayout
import android.widget.Spinner
import ru.ixmedor.R

internal object CardTypeOfView : Function1<View,String>{

    override fun invoke(cardView: View): String {
        val cardView = cardView as RelativeLayout
        return cardView.findViewById<Spinner>(R.id.spinnerCardType).selectedItem as String
    }

};
