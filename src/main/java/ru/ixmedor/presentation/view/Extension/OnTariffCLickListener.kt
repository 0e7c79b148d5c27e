/*
 * Callback that receives the air tariff the user selected.
 */
package ru.ixmedor.presentation.view.Extension

import ru.ixmedor.data.repository.api.model.AirTariffApiModel

interface OnTariffCLickListener {
    fun onSelectTariff(tariff: AirTariffApiModel)
}
