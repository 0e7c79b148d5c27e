package ru.ixmedor.presentation.presenter

/**
 * Integer codes for PDF kinds, and insurance PDFs are saved with INSURANCE.value.
 */
enum class PDF_TYPE(val value: Int) {
    TICKET(0), INSURANCE(1),AVIA_TICKET(2)
}
