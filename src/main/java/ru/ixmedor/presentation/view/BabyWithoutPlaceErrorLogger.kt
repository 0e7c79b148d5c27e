/*
 * Logs its argument's string form at error level under the tag Error.
 */
package ru.ixmedor.presentation.view

import android.util.Log

object BabyWithoutPlaceErrorLogger: Function1<Unit, Unit> {
    override fun invoke(p1: Unit) {
        Log.e("Error", p1.toString())
    }
}
