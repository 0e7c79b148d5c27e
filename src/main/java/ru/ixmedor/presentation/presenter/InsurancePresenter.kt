/*
 * Runs two server actions for an insurance policy by id: returning the policy and downloading its
 * PDF. Each call shows progress and runs the repository call on the IO scheduler. On the main
 * thread it hides progress and reports success or failure through the view callbacks. The PDF flow
 * removes any earlier file at the path built by clearPdf before the repository saves the new bytes
 * under the INSURANCE type code.
 */
package ru.ixmedor.presentation.presenter

import android.os.Environment
import android.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.data.repository.HistoryRepository
import java.io.File

class InsurancePresenter(override var view: InsurancePresenterView): BasicPresenter<InsurancePresenter.InsurancePresenterView>() {
    val historyRepository = HistoryRepository()

    interface InsurancePresenterView: BasicView{
        fun onSuccessReturnInsurance()
        fun onFailReturnInsurance()
        fun onSuccessLoadInsurancePDF()
        fun onFailLoadInsurancePDF()
    }

    fun returnInsurance(insuranceId: Long){
        view.showProgress()
        val disposable = historyRepository.returnInsurance(insuranceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            if (response.success == true){
                                // The return status is updated only after the server confirms, so
                                // a rejected return leaves it unchanged.
                                historyRepository.updateInsuranceReturnStatus(insuranceId)
                                view.onSuccessReturnInsurance()
                            } else {
                                // The server's description is shown when present, otherwise a
                                // fixed fallback text.
                                view.showMessage(response.description ?: "Ошибка вовзрата страхового полиса")
                                view.onFailReturnInsurance()
                            }
                            view.hideProgress()
                        }
                        , { error ->
                            view.hideProgress()
                            view.onFailReturnInsurance()
                        }
                )
        disposables.add(disposable)
    }

    fun getInsurancePDF(insuranceId: Long){
        view.showProgress()
        val disposable = historyRepository.getInsurancePDF(insuranceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            clearPdf(insuranceId)
                            // The whole response body is read into memory, and the Boolean from
                            // savePdf selects the success or failure callback.
                            if (historyRepository.savePdf(PDF_TYPE.INSURANCE.value, insuranceId, response.body()!!.bytes())) {
                                view.onSuccessLoadInsurancePDF()
                            } else {
                                view.onFailLoadInsurancePDF()
                            }
                            view.hideProgress()
                        }
                        , { error ->
                            view.hideProgress()
                            view.onFailLoadInsurancePDF()
                        }
                )
        disposables.add(disposable)
    }

    fun clearPdf(id: Long){
        // For id 42 the path is the external storage root plus "/mypdf/", the fixed file prefix,
        // "42" and ".pdf".
        val docsFolder = Environment.getExternalStorageDirectory().path.toString() + "/mypdf/"
        val file = docsFolder + "Страховой_полис_" + id + ".pdf"

        try {
            Log.w("OrderDetailActivity", "pdf path: " + file)
            val fdelete = File(file)
            // A missing file is skipped, and the result of delete is ignored.
            if (fdelete.exists()) {
                fdelete.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
