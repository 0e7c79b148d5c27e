/*
 * Insurance row callbacks: load the PDF, press the return button, or tap a row carrying an id
 * array.
 */
package ru.ixmedor.presentation.view.Extension

interface OnInsuranceClickListener {
    fun onLoadInsurancePDF(insuranceId: Long)
    fun onReturnButtonClick(insuranceId: Long)
    fun onItemClick(id: LongArray)
}
