/*
 * Serves order history either from the server or from the local database, and writes server
 * results back into that database. Each read that takes fromLocal selects the database data source
 * when it is true and the API data source otherwise. Local reads subscribe on the main thread,
 * remote reads subscribe on Schedulers.io(), and both deliver on the main thread. Store, update,
 * download and remote action methods add no schedulers, so they run on, or are subscribed from,
 * whatever thread the caller uses.
 */
package ru.ixmedor.data.repository

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

import retrofit2.Response

import ru.ixmedor.data.model.BarcodeModel
import ru.ixmedor.data.model.CityOrderModel
import ru.ixmedor.data.model.HistoryModel
import ru.ixmedor.data.model.OrderModel
import ru.ixmedor.data.repository.api.datasource.HistoryApiDataSource
import ru.ixmedor.data.repository.api.model.BaseResponseApiModel
import ru.ixmedor.data.repository.api.provider.ApiDownloadProvider
import ru.ixmedor.data.repository.api.provider.ApiServiceProvider
import ru.ixmedor.data.repository.datasourceInterface.FetchResult
import ru.ixmedor.data.repository.db.datasource.HistoryDbDatasource
import ru.ixmedor.data.repository.db.model.BarcodeType

class HistoryRepository {

    /**
     * The API data source gets both a service provider and a download provider, and both are
     * created anew for each repository instance.
     */
    private val historyApiDataSource = HistoryApiDataSource(ApiServiceProvider.create(), ApiDownloadProvider.create())
    private val historyDbDataSource = HistoryDbDatasource()

    /**
     * The local branch subscribes on the main thread, so whatever the DB source does when
     * subscribed runs on the UI thread; the remote branch moves that work to io.
     */
    fun ordersList(fromLocal: Boolean) : Single<HistoryModel> {
        return if(fromLocal) {
            historyDbDataSource.getOrders()
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
        } else {
            historyApiDataSource.getOrders()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Runs synchronously on the calling thread, with no Single or Observable involved.
     */
    fun clearOrders() {
        historyDbDataSource.clearOrders()
    }

    fun storeCityOrder(order: CityOrderModel) {
        historyDbDataSource.saveCityOrder(order)
    }

    /**
     * These four return whatever the DB source returns, with the type inferred, and apply no
     * threading.
     */
    fun updateInsuranceReturnStatus(insuranceId: Long) = historyDbDataSource.updateInsuranceReturnStatus(insuranceId)
    fun updateOrderReturnStatus(tripId: Long, blankIds: String) = historyDbDataSource.updateOrderReturnStatus(tripId, blankIds)
    fun updateOrderTransitStatus(ticketId: Long, transitPermission: String) = historyDbDataSource.updateOrderTransitStatus(ticketId, transitPermission)
    fun updateOrderRegistrationStatus(tripId: Long, ticketCode: String, set: Int) = historyDbDataSource.updateOrderRegistrationStatus(tripId, ticketCode, set)

    /**
     * The flag is passed as a String here, while updateOrderRegistrationStatus takes an Int. The
     * local copy is not updated by this call.
     */
    fun setElectronicRegistration(tripTicketId: String, set: String) : Single<BaseResponseApiModel>{
        return historyApiDataSource.setElectronicRegistration(tripTicketId, set)
    }

    fun returnInsurance(insuranceId: Long) : Single<BaseResponseApiModel>{
        return historyApiDataSource.returnInsurance(insuranceId)
    }

    /**
     * Both branches wrap the order in FetchResult, so callers handle the local and remote results
     * the same way.
     */
    fun orderDetail(fromLocal: Boolean, orderId: Long) : Single<FetchResult<OrderModel>> {
        return if(fromLocal) {
            historyDbDataSource.getOrderDetail(orderId)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
        } else {
            historyApiDataSource.getOrderDetail(orderId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Hands the whole list to the DB source's checkOrders rather than a plain save.
     */
    fun storeOrders(orders: List<OrderModel>) {
        historyDbDataSource.checkOrders(orders)
    }

    fun storeCityOrders(cityOrders: List<CityOrderModel>) {
        historyDbDataSource.saveCityOrders(cityOrders)
    }

    fun storeDetail(order: OrderModel) {
        historyDbDataSource.checkDetails(order)
    }

    fun getBarCodeFromLocal(id: Long, type: BarcodeType): Single<List<BarcodeModel>> {
        return historyDbDataSource.getBarcode(id, type)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The when has no else branch, so BarcodeType has exactly the entries BASIC and AVIA, and each
     * one picks its own download endpoint.
     */
    fun getBarCode(id: Long, type: BarcodeType): Observable<Response<ResponseBody>> {
        return when(type) {
            BarcodeType.BASIC -> historyApiDataSource.downloadBarcode(id)
            BarcodeType.AVIA -> historyApiDataSource.downloadAviaBarcode(id)
        }
    }

    fun saveBarCode(barcode: BarcodeModel) {
        historyDbDataSource.storeBarcode(barcode)
    }

    fun getPdf(id: Long): Observable<Response<ResponseBody>> {
        return historyApiDataSource.downloadPdf(id)
    }

    fun getAviaPdf(id: Long): Observable<Response<ResponseBody>> {
        return historyApiDataSource.downloadAviaPdf(id)
    }

    fun getInsurancePDF(insuranceId: Long): Observable<Response<ResponseBody>> {
        return historyApiDataSource.downloadInsurancePDF(insuranceId)
    }

    /**
     * Returns the Boolean reported by the DB source; type and id are forwarded unchanged.
     */
    fun savePdf(type:Int, id : Long, pdf: ByteArray) : Boolean{
        return historyDbDataSource.storeExternalPdf(type, id, pdf)
    }

    /**
     * The String id is converted with toLong() only on the local branch. A non-numeric id throws
     * NumberFormatException at call time, before any Single exists.
     */
    fun getCityOrderDetail(fromLocal: Boolean, cityOrderId: String): Single<CityOrderModel> {
        return if(fromLocal) {
            historyDbDataSource.getCityOrder(cityOrderId.toLong())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
        } else {
            historyApiDataSource.getCityOrderDetail(cityOrderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * The local branch uses the same getOrderDetail query as orderDetail. The remote branch turns
     * the Long id into a String, so 42 is sent as "42".
     */
    fun getIMCityOrderDetail(fromLocal: Boolean, imCityOrderId: Long): Single<FetchResult<OrderModel>> {
        return if(fromLocal) {
            historyDbDataSource.getOrderDetail(imCityOrderId)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
        } else {
            historyApiDataSource.getIMCityOrderDetail(imCityOrderId.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
