package ru.ixmedor.data.model

/**
 * The snake_case strings are kept in value. ServiceAviaModel.status is a plain String.
 */
enum class ServiceAviaStatus(val value: String) {
    PURCHASE("purchase"),
    PROCESS_RETURN("process_return"),
    PROCESS_EXCHANGE("process_exchange");
}
