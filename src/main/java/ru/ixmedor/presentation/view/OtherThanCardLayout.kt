/*
 * Predicate that is true for every view except the card layout passed to the constructor, handy
 * for filtering.
 */
package ru.ixmedor.presentation.view

import android.view.View
import android.widget.RelativeLayout

internal class OtherThanCardLayout(private val cardLayout: RelativeLayout) : Function1<View,Boolean>{
    override fun invoke(it: View): Boolean {
        return it != cardLayout
    }
};
