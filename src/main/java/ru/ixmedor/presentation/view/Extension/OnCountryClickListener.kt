/*
 * Callback that receives the country chosen from a list.
 */
package ru.ixmedor.presentation.view.Extension

import ru.ixmedor.data.repository.api.model.CountryApiModel

interface OnCountryClickListener {
    fun onSelectCountry(country: CountryApiModel)
}
