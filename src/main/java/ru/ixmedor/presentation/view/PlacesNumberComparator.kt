/*
 * Orders strings by their digits read as an integer, so "3B" precedes "12A".
 */
package ru.ixmedor.presentation.view

internal object PlacesNumberComparator : Comparator<String> {

  override fun compare(o1:String,o2:String):Int {
    return compareValues(o1.filter { it.isDigit() }.toInt(),o2.filter { it.isDigit() }.toInt())
  }
}
