/*
 * Address callbacks: choose a place, or add it to search.
 */
package ru.ixmedor.presentation.view.Extension

import ru.ixmedor.data.repository.api.model.AddressApiModel

interface PlaceClickListener {
    fun onSelectPlace(place: AddressApiModel)
    fun addToSearch(place: AddressApiModel)
}
