/*
 * Tests whether a place value is present, that is, non-null.
 */
package ru.ixmedor.presentation.view

internal object CheckPassengersCount2 : (String?)->Boolean {

  override operator fun invoke(it:String?):Boolean {
    return it != null
  }
}
