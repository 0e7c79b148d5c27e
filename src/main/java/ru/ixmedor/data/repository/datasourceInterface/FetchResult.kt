package ru.ixmedor.data.repository.datasourceInterface

/**
 * getOrderDetail sets exactly one of the two fields. The fields are var, so holders may change
 * them later.
 */
data class FetchResult<T>(
        var value: T?,
        var error: Throwable?
)
