/*
 * Predicate that is true for every view except the place layout passed to the constructor, handy
 * for filtering.
 */
package ru.ixmedor.presentation.view

import android.view.View
import android.view.ViewGroup

internal class OtherThanPlaceLayout(private val placeLayout: ViewGroup) : Function1<View,Boolean>{
    override fun invoke(it: View): Boolean {
        return it != placeLayout
    }

};
