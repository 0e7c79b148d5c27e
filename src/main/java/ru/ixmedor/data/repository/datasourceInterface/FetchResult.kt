package ru.ixmedor.data.repository.datasourceInterface

/**
 * getOrderDetail sets exactly one of the two fields.
 */
data class FetchResult<T>(
        val value: T?,
        val error: Throwable?
)
