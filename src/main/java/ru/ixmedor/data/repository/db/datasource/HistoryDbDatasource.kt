/*
 * Keeps the order history in Realm: it maps stored database models to app models for reading, maps
 * app models back for writing, and patches single ticket or insurance fields in place. Every
 * method uses the one Realm instance taken at construction, so under Realm's thread rule, calls
 * must come from the thread that built the datasource. Each write opens and commits its own
 * transaction, so bulk saves commit order by order. Reads wrap already computed results in
 * Single.just, so queries run at call time, not at subscription. PDFs bypass Realm and go to
 * external storage.
 */
package ru.ixmedor.data.repository.db.datasource

import android.os.Environment
import android.util.Log

import io.reactivex.Single
import io.realm.Realm
import io.realm.Sort

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import ru.ixmedor.data.model.BarcodeModel
import ru.ixmedor.data.model.CityOrderModel
import ru.ixmedor.data.model.HistoryModel
import ru.ixmedor.data.model.OrderModel
import ru.ixmedor.data.repository.datasourceInterface.FetchResult
import ru.ixmedor.data.repository.datasourceInterface.OrderInterface
import ru.ixmedor.data.repository.db.mapper.BarcodeDbMapper
import ru.ixmedor.data.repository.db.mapper.CityOrderDbMapper
import ru.ixmedor.data.repository.db.mapper.OrderDbMapper
import ru.ixmedor.data.repository.db.model.BarcodeDbModel
import ru.ixmedor.data.repository.db.model.BarcodeType
import ru.ixmedor.data.repository.db.model.CityOrderDbModel
import ru.ixmedor.data.repository.db.model.CityOrderTicketDbModel
import ru.ixmedor.data.repository.db.model.DescriptionUrlDbModel
import ru.ixmedor.data.repository.db.model.InsuranceDbModel
import ru.ixmedor.data.repository.db.model.OrderDBModel
import ru.ixmedor.data.repository.db.model.OrderPassengerDbModel
import ru.ixmedor.data.repository.db.model.ProductDescriptionDbModel
import ru.ixmedor.data.repository.db.model.TripDBModel
import ru.ixmedor.data.repository.db.model.TripTicketDbModel
import ru.ixmedor.presentation.presenter.PDF_TYPE

import unnamed.toArrayList

class HistoryDbDatasource : OrderInterface {

    private var realm: Realm = Realm.getDefaultInstance()
    private val mOrderDbMapper = OrderDbMapper()
    private val mBarcodeDbMapper = BarcodeDbMapper()
    private val cityOrderDbMapper = CityOrderDbMapper()

    /**
     * Builds three lists: orders whose cityPassCount is null, city orders from their own table,
     * and orders with cityPassCount above zero. An order with cityPassCount 0 falls into neither
     * order list. Both queries sort newest first by createdAt.
     */
    override fun getOrders(): Single<HistoryModel> {
        val parsedOrders = mOrderDbMapper.map(getOrdersFromRealm())
        //separate for different types of tickets
        val orders = parsedOrders.filter { it.cityPassCount == null }.toArrayList()
        val cityOrders = cityOrderDbMapper.map(getCityOrdersFromRealm()).toArrayList()
        val cityPassOrders = parsedOrders.filter { it.cityPassCount ?: 0 > 0 }.toArrayList()
        return Single.just(HistoryModel(orders, cityOrders, cityPassOrders))
    }

    /**
     * Scans all stored orders, newest first, for the id; a miss yields a successful Single holding
     * a FetchResult with only an Error set.
     */
    override fun getOrderDetail(orderId: Long): Single<FetchResult<OrderModel>> {
        val order: OrderDBModel? = getOrdersFromRealm().firstOrNull {
            it.id == orderId
        }
        return if (order != null) {
            Single.just(FetchResult(mOrderDbMapper.map(order), null))
        } else Single.just(FetchResult(null, Error("No Such element")))
    }

    /**
     * copyToRealmOrUpdate replaces a row with the same primary key, so saving the same order twice
     * keeps one copy.
     */
    fun saveHistoryCityOrder(order: CityOrderModel) {
        realm.beginTransaction()
        realm.copyToRealmOrUpdate(CityOrderDbMapper().reverseMap(order))
        realm.commitTransaction()
    }

    fun saveCityOrder(order: CityOrderModel) {
        realm.beginTransaction()
        val model = CityOrderDbMapper().reverseMap(order)
        realm.copyToRealmOrUpdate(model)
        realm.commitTransaction()
    }

    fun getCityOrder(cityOrderId: Long): Single<CityOrderModel> {
        // With no matching row, the elvis return leaves the method with a NoSuchElementException
        // before Single.just is built; for example, id 7 with no stored row yields Single.error.
        val dbModel = Single.just(realm.where(CityOrderDbModel::class.java).equalTo("id", cityOrderId).findFirst() ?: return Single.error(NoSuchElementException("No Such element")))
        return dbModel.map { cityOrderDbMapper.map(it) }
    }

    /**
     * Deletes bottom up (stops, then each route, then the tickets, then the order) because a
     * deleted Realm object can no longer be read, which would make its children unreachable. A
     * null order just opens and commits an empty transaction.
     */
    fun deleteCityOrderFromRealm(order: CityOrderDbModel?) {
        realm.beginTransaction()
        order?.let {
            it.tickets?.let {
                it.forEach {
                    it.route?.stops?.deleteAllFromRealm()
                    it.route?.deleteFromRealm()
                }
            }
        }
        order?.tickets?.deleteAllFromRealm()
        order?.deleteFromRealm()
        realm.commitTransaction()
    }

    /**
     * Barcodes and CityOrderDbModel rows with their tickets are kept.
     */
    fun clearOrders() {
        realm.beginTransaction()
        // City tickets are reached only through each order, so they are deleted before the order
        // table is emptied below.
        realm.where(OrderDBModel::class.java).findAll().forEach { it.cityTickets?.deleteAllFromRealm() }
        realm.delete(OrderDBModel::class.java)
        realm.delete(TripDBModel::class.java)
        realm.delete(TripTicketDbModel::class.java)
        realm.delete(InsuranceDbModel::class.java)

        realm.delete(ProductDescriptionDbModel::class.java)
        realm.delete(DescriptionUrlDbModel::class.java)
        realm.delete(OrderPassengerDbModel::class.java)
        realm.commitTransaction()
    }

    fun clearCityOrders() {
        realm.beginTransaction()
        realm.delete(CityOrderDbModel::class.java)
        realm.delete(CityOrderTicketDbModel::class.java)
        realm.commitTransaction()
    }

    fun saveCityOrders(orders: List<CityOrderModel>) {
        orders.forEach { saveHistoryCityOrder(it) }
    }

    /**
     * Sets status "return" on every insurance row linked to the trip ticket; with no match,
     * nothing changes.
     */
    fun updateInsuranceReturnStatus(tripTicketId: Long) {
        realm.beginTransaction()
        val result = realm.where(InsuranceDbModel::class.java)
                .equalTo("idTripTicket", tripTicketId)
                .findAll()

        result.forEach { item ->
            item.status = "return"
        }

        realm.commitTransaction()
    }

    /**
     * Matches on both tripId and the exact blankIds string, so a blankIds value written in another
     * order or format matches no rows.
     */
    fun updateOrderReturnStatus(tripId: Long, blankIds: String) {
        realm.beginTransaction()
        val result = realm.where(TripTicketDbModel::class.java)
                .equalTo("tripId", tripId)
                .equalTo("blankIds", blankIds)
                .findAll()

        result.forEach { item ->
            item.canReturn = 0
            item.returned = 1
            item.returnedOrderItemId = "1"
        }

        realm.commitTransaction()
    }

    /**
     * Overwrites transitPermission on tickets with this id; an unknown id changes nothing.
     */
    fun updateOrderTransitStatus(ticketId: Long, transitPermission: String) {
        realm.beginTransaction()
        val result = realm.where(TripTicketDbModel::class.java)
                .equalTo("id", ticketId)
                .findAll()

        result.forEach { item ->
            item.transitPermission = transitPermission
        }

        realm.commitTransaction()
    }

    /**
     * set is written as given to electronicRegistration on tickets matching both tripId and
     * ticketCode.
     */
    fun updateOrderRegistrationStatus(tripId: Long, ticketCode: String, set: Int) {
        realm.beginTransaction()
        val result = realm.where(TripTicketDbModel::class.java)
                .equalTo("tripId", tripId)
                .equalTo("ticketCode", ticketCode)
                .findAll()

        result.forEach { item ->
            item.electronicRegistration = set
        }

        realm.commitTransaction()
    }

    /**
     * An empty list returns early so the stored history is kept; otherwise orders, trips, tickets,
     * insurances, descriptions and passengers are cleared and replaced by the new list.
     */
    fun checkOrders(newOrders: List<OrderModel>) {
        if (newOrders.isEmpty()) return

        clearOrders()
        newOrders.forEach { storeOrder(it) }


    }

    /**
     * Upserts one order without clearing the others, so a detail refresh adds or replaces only
     * that order.
     */
    fun checkDetails(newOrder: OrderModel) {
        storeOrder(newOrder)
    }

    private fun storeOrder(order: OrderModel) {
        realm.beginTransaction()
        realm.copyToRealmOrUpdate(OrderDbMapper().reverseMap(order))
        realm.commitTransaction()
    }

    /**
     * Returns live RealmResults typed as List; callers map them right away on the same thread.
     */
    private fun getOrdersFromRealm(): List<OrderDBModel> {
        return realm.where(OrderDBModel::class.java).sort("createdAt", Sort.DESCENDING).findAll()
    }

    private fun getCityOrdersFromRealm(): List<CityOrderDbModel> {
        return realm.where(CityOrderDbModel::class.java).sort("createdAt", Sort.DESCENDING).findAll()
    }

    /**
     * checkBarcode runs first, so rows with the same id and type are removed before
     * BarcodeDbModel.create stores the new image.
     */
    fun storeBarcode(barcodeModel: BarcodeModel) {
        checkBarcode(barcodeModel)
        BarcodeDbModel.create(realm, barcodeModel.id, barcodeModel.type, barcodeModel.image)
    }

    private fun checkBarcode(barcodeModel: BarcodeModel) {
        if (realm.where(BarcodeDbModel::class.java)
                .equalTo("id", barcodeModel.id)
                .equalTo("type", barcodeModel.type)
                .findAll().size != 0) {
            realm.beginTransaction()
            realm.where(BarcodeDbModel::class.java)
                    .equalTo("id", barcodeModel.id)
                    .equalTo("type", barcodeModel.type)
                    .findAll()
                    ?.deleteAllFromRealm()
            realm.commitTransaction()
        } else {
            println(0)
        }
    }

    /**
     * Returns every stored barcode for the id and type, mapped; if none exist, the list is empty
     * rather than an error.
     */
    fun getBarcode(id: Long, type: BarcodeType): Single<List<BarcodeModel>> {
        return Single.just(getBarcodeFromRealm(id, type)).map { mBarcodeDbMapper.map(it) }
    }

    private fun getBarcodeFromRealm(id: Long, type: BarcodeType): List<BarcodeDbModel> {
        return realm.where(BarcodeDbModel::class.java).equalTo("id", id).equalTo("type", type.type).findAll()
    }

    /**
     * Writes the bytes to a mypdf folder on external storage, creating the folder if it is absent.
     * Returns true on success, or false when writing throws an IOException.
     */
    fun storeExternalPdf(type: Int, id: Long, pdf: ByteArray): Boolean {
        var pdfSavingError = false
        val state = Environment.getExternalStorageDirectory()
        val folderPath = "${state.path}/mypdf/"
        val folder = File(folderPath)
        if (!folder.exists()) folder.mkdirs()
        // Type 1 gets the insurance policy name and type 0 (a ticket) "<id>.pdf", the names the
        // screens open. Any other type gives "<type>_<id>.pdf", so type 2 with id 15 gives
        // "2_15.pdf". An existing file with that name is overwritten.
        val filePath: String = "$folderPath${if (type == PDF_TYPE.INSURANCE.value) "Страховой_полис_$id" else if (type == PDF_TYPE.TICKET.value) "$id" else "${type}_$id"}.pdf"
        val file = File(filePath)

        try {
            FileOutputStream(file)
                    .write(pdf)

            Log.w("!TicketsLoadService", "Pdf saving success. path: $filePath")
        } catch (e: IOException) {
            pdfSavingError = true
            Log.w("!TicketsLoadService", "Pdf saving error. path: $filePath")
            e.printStackTrace()
        }
        return !pdfSavingError
    }
}
