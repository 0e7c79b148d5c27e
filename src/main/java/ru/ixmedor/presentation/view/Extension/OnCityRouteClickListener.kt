/*
 * Callback for a multimodal city route row that separates a tap on the row from a tap on its
 * button.
 */
package ru.ixmedor.presentation.view.Extension

import ru.ixmedor.data.repository.api.model.RouteMultiModalVariantApiModel

interface OnCityRouteClickListener {
    fun onItemClicked(mmRoute: RouteMultiModalVariantApiModel)
    fun onButtonClicked(mmRoute: RouteMultiModalVariantApiModel)
}
