/*
 * Callback for a tap on a passenger, receiving that PassengerModel.
 */
package ru.ixmedor.presentation.view

import ru.ixmedor.data.model.PassengerModel

interface OnFavPassengerClickListener {
    fun onClickedItem(passenger: PassengerModel)
}
