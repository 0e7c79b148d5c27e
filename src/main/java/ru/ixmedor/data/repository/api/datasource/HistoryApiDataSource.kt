/*
 * Fetches order history, order details and downloadable documents, sending every request with
 * MainPreferences.keyClient and keyUser first. Calls for lists, details, insurance returns and
 * electronic registration go to orderApi, while PDF and barcode downloads go to downloadApi.
 * Responses are converted by mapper objects that are created once per instance and reused for
 * every call.
 */
package ru.ixmedor.data.repository.api.datasource

import ru.ixmedor.MainPreferences
import ru.ixmedor.data.repository.api.mapper.CityOrderApiMapper
import ru.ixmedor.data.repository.api.mapper.HistoryModelApiMapper
import ru.ixmedor.data.repository.api.mapper.OrderApiMapper
import ru.ixmedor.data.repository.api.provider.ApiDownloadProvider
import ru.ixmedor.data.repository.api.provider.ApiServiceProvider
import ru.ixmedor.data.repository.datasourceInterface.FetchResult
import ru.ixmedor.data.repository.datasourceInterface.OrderInterface

class HistoryApiDataSource(val orderApi: ApiServiceProvider, val downloadApi: ApiDownloadProvider) : OrderInterface {

    private val apiService = ApiServiceProvider.create()
    private val mOrderApiMapper: OrderApiMapper
    private val historyOrderApiMapper: HistoryModelApiMapper
    private val cityOrderApiMapper=CityOrderApiMapper()

    init {
        mOrderApiMapper = OrderApiMapper()
        historyOrderApiMapper = HistoryModelApiMapper()
    }

    /**
     * OrderInterface entry point: the raw list response is converted by HistoryModelApiMapper.
     */
    override fun getOrders() = orderApi.orderList(MainPreferences.keyClient, MainPreferences.keyUser)
        .map { historyOrderApiMapper.map(it) }

    /**
     * The mapped order is wrapped in FetchResult with null as its second argument, the same shape
     * getIMCityOrderDetail produces.
     */
    override fun getOrderDetail(orderId: Long) = orderApi.orderDetail(MainPreferences.keyClient, MainPreferences.keyUser,
        orderId)
        .map { mOrderApiMapper.map(it) }
        .map { FetchResult(it, null) }

    fun getIMCityOrderDetail(imCityOrderId: String) = orderApi.getIMCityOrderDetail(MainPreferences.keyClient, MainPreferences.keyUser,
        imCityOrderId)
        .map { mOrderApiMapper.map(it) }
        .map { FetchResult(it, null) }

    /**
     * Unlike the other detail calls, this uses CityOrderApiMapper and returns the mapped value
     * without a FetchResult wrapper.
     */
    fun getCityOrderDetail(cityOrderId: String) = orderApi.getCityOrderDetail(MainPreferences.keyClient, MainPreferences.keyUser,
        cityOrderId)
        .map { cityOrderApiMapper.map(it)}

    fun downloadPdf(id: Long) = downloadApi.downloadPdf(MainPreferences.keyClient, MainPreferences.keyUser,
        id)

    fun downloadAviaPdf(id: Long) = downloadApi.downloadAviaPdf(MainPreferences.keyClient, MainPreferences.keyUser,
        id)

    fun downloadBarcode(id: Long) = downloadApi.downloadBarcode(MainPreferences.keyClient, MainPreferences.keyUser,
        id)

    fun downloadAviaBarcode(id: Long) = downloadApi.downloadAviaBarcode(MainPreferences.keyClient, MainPreferences.keyUser,
        id)

    /**
     * The insurance return goes through orderApi, but the matching PDF below is fetched through
     * downloadApi.
     */
    fun returnInsurance(insuranceId: Long) = orderApi.returnInsurance(MainPreferences.keyClient, MainPreferences.keyUser,
        insuranceId)

    fun downloadInsurancePDF(insuranceId: Long) = downloadApi.downloadInsurancePDF(MainPreferences.keyClient, MainPreferences.keyUser,
        insuranceId)

    /**
     * Both values are passed as strings, with set forwarded unchanged after the ticket id.
     */
    fun setElectronicRegistration(tripTicketId: String, set: String) = orderApi.setElectronicRegistration(MainPreferences.keyClient, MainPreferences.keyUser,
        tripTicketId, set)
}
