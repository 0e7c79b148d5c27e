/*
 * Converts any CharSequence to a String as a reusable function object.
 */
package ru.ixmedor.presentation.view

object SubscriptionStartToString: Function1<CharSequence, String> {
    override fun invoke(p1: CharSequence): String {
        return p1.toString()
    }
}
