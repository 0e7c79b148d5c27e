/*
 * Matches every view except the place layout given at construction, compared with equals.
 */
package ru.ixmedor.presentation.view

import android.view.View
import android.view.ViewGroup

internal class PlacesExcludingLayout(private val placeLayout:ViewGroup) : (View)->Boolean {

  override operator fun invoke(it:View):Boolean {
    return it != placeLayout
  }
}
