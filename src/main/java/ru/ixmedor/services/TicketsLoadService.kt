/*
 * Downloads ticket barcodes and ticket PDFs for lists of order ids and stores them through the
 * repository. The companion starters put a basic id list and an avia id list into an intent, along
 * with one of two actions. onHandleIntent reads the lists back and passes them to the loader for
 * that action. Each loader starts one request per id on the IO scheduler and returns without
 * waiting. When a response arrives on the main thread, its body bytes are saved with a type tag
 * chosen by the list the id came from.
 */
package ru.ixmedor.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.data.model.BarcodeModel
import ru.ixmedor.data.repository.HistoryRepository
import ru.ixmedor.data.repository.db.model.BarcodeType
import ru.ixmedor.presentation.presenter.PDF_TYPE

/**
 * onHandleIntent matches on these action strings, and the starter methods set the same constants,
 * so the two sides must change together.
 */
const val ACTION_LOAD_PDF = "ru.ixmedor.services.action.load_pdf"
const val ACTION_LOAD_CODE = "ru.ixmedor.services.action.load_code"

/**
 * Both actions read and write their id lists under these same two keys.
 */
const val EXTRA_ID = "ru.ixmedor.services.extra.id"
const val EXTRA_AVIA_ID = "ru.ixmedor.services.extra.avia_id"

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
class TicketsLoadService : IntentService("TicketsLoadService") {

    /**
     * One repository instance starts every request this service makes and also saves every result.
     */
    val historyRepository = HistoryRepository()

    /**
     * Holds the last barcode saved by any callback. Each success in handleActionLoadCode
     * overwrites it, and because results are observed on the main thread, they replace it one at a
     * time.
     */
    var barcode: BarcodeModel? = null

    /**
     * Runs on the service's worker thread, and an unknown or null action does nothing. A missing
     * id list counts as empty.
     */
    override fun onHandleIntent(intent: Intent?) {
        when (intent?.action) {
            ACTION_LOAD_PDF -> {
                // The cast checks only that the extra is an ArrayList. An extra of any other type
                // also falls back to an empty list.
                val id  = intent.getSerializableExtra(EXTRA_ID) as? ArrayList<Long> ?: arrayListOf()
                val aviaId = intent.getSerializableExtra(EXTRA_AVIA_ID) as? ArrayList<Long> ?: arrayListOf()
                handleActionLoadPdf(id, aviaId)
            }
            ACTION_LOAD_CODE -> {
                val id = intent.getSerializableExtra(EXTRA_ID) as? ArrayList<Long> ?: arrayListOf()
                val aviaId = intent.getSerializableExtra(EXTRA_AVIA_ID) as? ArrayList<Long> ?: arrayListOf()
                handleActionLoadCode(id, aviaId)
            }
        }
    }


    /**
     * Basic ids are fetched and saved with BarcodeType.BASIC and avia ids with BarcodeType.AVIA,
     * so an id present in both lists yields two separate barcodes. An empty list starts no
     * requests.
     */
    private fun handleActionLoadCode(basicIds: ArrayList<Long>, aviaIds:ArrayList<Long>) {
        for (orderId in basicIds) {
            val observable = historyRepository
                    .getBarCode(orderId , BarcodeType.BASIC)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

            // Results can finish in any order, not list order, because the requests run in
            // parallel on the IO pool. A failure only prints its stack trace and does not stop the
            // other ids.
            observable.subscribe({ successData ->
                val type = BarcodeType.BASIC.type
                val code = successData.body()!!.bytes()

                barcode = BarcodeModel(orderId, type, code)

                historyRepository.saveBarCode(barcode!!)
            }, { throwable ->
                throwable.printStackTrace()
            })
        }
        for (orderId in aviaIds) {
            val observable = historyRepository
                    .getBarCode(orderId , BarcodeType.AVIA)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

            observable.subscribe({ successData ->
                val type = BarcodeType.AVIA.type
                val code = successData.body()!!.bytes()

                barcode = BarcodeModel(orderId, type, code)

                historyRepository.saveBarCode(barcode!!)
            }, { throwable ->
                throwable.printStackTrace()
            })
        }
    }

    /**
     * Basic ids go to getPdf and are saved as PDF_TYPE.TICKET, while avia ids go to getAviaPdf and
     * are saved as PDF_TYPE.AVIA_TICKET.
     */
    private fun handleActionLoadPdf(basicIds: ArrayList<Long>, aviaIds:ArrayList<Long>) {
        for (orderId in basicIds) {
            val observable = historyRepository
                    .getPdf(orderId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

            observable.subscribe({ success ->
                val type = PDF_TYPE.TICKET.value
                val data = success.body()!!.bytes()

                historyRepository.savePdf(type, orderId, data)

            }, { throwable ->
                throwable.printStackTrace().also { System.out.print(Unit) }
            })
        }
        for (orderId in aviaIds) {
            val observable = historyRepository
                    .getAviaPdf(orderId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

            observable.subscribe({success ->
                val type = PDF_TYPE.AVIA_TICKET.value
                val data = success.body()!!.bytes()

                historyRepository.savePdf(type, orderId, data)

            }, { throwable ->
                throwable.printStackTrace().also { System.out.print(Unit) }
            })
        }

    }

    companion object {

        /**
         * Starts this service to load the barcodes of the given tickets. If
         * the service is already performing a task this action will be queued.
         *
         * @see IntentService
         */

        @JvmStatic
        fun startActionLoadCode(context: Context, basicIds: ArrayList<Long>, aviaIds: ArrayList<Long>) {
            val intent = Intent(context, TicketsLoadService::class.java).apply {
                action = ACTION_LOAD_CODE
                // The lists are stored as Serializable extras, which matches the
                // getSerializableExtra reads in onHandleIntent.
                putExtra(EXTRA_ID, basicIds)
                putExtra(EXTRA_AVIA_ID, aviaIds)
            }
            context.startService(intent)
        }

        /**
         * Starts this service to load the PDFs of the given tickets. If
         * the service is already performing a task this action will be queued.
         *
         * @see IntentService
         */

        @JvmStatic
        fun startActionLoadPdf(context: Context, basicIds: ArrayList<Long>, aviaIds: ArrayList<Long>) {
            val intent = Intent(context, TicketsLoadService::class.java).apply {
                action = ACTION_LOAD_PDF
                putExtra(EXTRA_ID, basicIds)
                putExtra(EXTRA_AVIA_ID, aviaIds)
            }
            context.startService(intent)
        }
    }
}
