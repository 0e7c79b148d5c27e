package ru.ixmedor.presentation.view

import android.view.View
import android.view.ViewGroup

/**whether the view is a view group*/
internal object AddChildIsViewGroup : (View)->Boolean {

  /**
   * True for any ViewGroup subclass, since only these can hold child views.
   */
  override operator fun invoke(it:View):Boolean = it is ViewGroup
}
