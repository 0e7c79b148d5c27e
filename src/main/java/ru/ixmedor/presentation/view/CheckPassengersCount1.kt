/*
 * Reads a row's place spinner selection, null when absent or not a String.
 */
package ru.ixmedor.presentation.view

import android.view.View
import android.widget.Spinner
import ru.ixmedor.R

internal object CheckPassengersCount1 : (View)->String? {

  override operator fun invoke(it:View):String? =
      it.findViewById<Spinner>(R.id.placeSpinner).selectedItem as? String
}
