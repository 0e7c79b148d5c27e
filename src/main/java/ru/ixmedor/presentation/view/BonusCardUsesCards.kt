package ru.ixmedor.presentation.view

import android.view.View
import android.widget.RelativeLayout
import android.widget.Spinner
import ru.ixmedor.R

/**selected card type of a bonus card row*/
internal object BonusCardUsesCards : (View)->String {

  override operator fun invoke(it:View):String {
    // Throws unless the row is a RelativeLayout whose spinner has a String selected.
    return (it as RelativeLayout).findViewById<Spinner>(R.id.spinnerCardType).selectedItem as String
  }
}
