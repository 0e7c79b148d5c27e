/*
 * Callback invoked when a carriage's info button is clicked, receiving that carriage.
 */
package ru.ixmedor.presentation.view

import ru.ixmedor.data.repository.api.model.CarriageApiModel

interface CarriageInfoListener {
    fun onClickInfoButton(carriage : CarriageApiModel)
}
