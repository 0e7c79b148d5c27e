/*
 * Only BABY_WITHOUT_PLACE sets withPlace to false; every other passenger type defaults to true.
 */
package ru.ixmedor.presentation.view

enum class PassengerType(val withPlace: Boolean = true) {
    ADULT, CHILD, BABY_WITH_PLACE, BABY_WITHOUT_PLACE(false)
}
