/*
 * Looks up reference cities by a text query for two separate inputs, the issue place and the city,
 * and keeps a result list and a pending request for each. Each call cancels and clears only the
 * chosen input's previous request and list. It then fetches on the IO scheduler and fills that
 * list on the main thread. The view is told which input changed through the same flag, and reads
 * the matching public list.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.data.repository.RefRepository
import ru.ixmedor.data.repository.api.model.CityRefApiModel

class InputVisaPresenter(override var view: InputVisaPresenterView): BasicPresenter<InputVisaPresenter.InputVisaPresenterView>() {
    var refRepository = RefRepository()
    var issuePlaceList = arrayListOf<CityRefApiModel>()
    var cityList = arrayListOf<CityRefApiModel>()
    /**
     * Holds the latest pending issue-place request so a newer query can cancel it before stale
     * results arrive.
     */
    private var issuePlaceRequest: Disposable? = null
    private var cityRequest: Disposable? = null

    interface InputVisaPresenterView: BasicView{
        fun onGetRefCity(isForIssuePlace: Boolean)
    }

    fun getRefCity(isForIssuePlace: Boolean,query: String){
        // Disposing first means only the newest query for a field can fill its list, while the
        // other field's request keeps running.
        if (isForIssuePlace) issuePlaceRequest?.dispose() else cityRequest?.dispose()
        if (isForIssuePlace) issuePlaceList.clear() else cityList.clear()

        val disposable = refRepository.getRefCity(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { list ->
                            if (isForIssuePlace) issuePlaceList.addAll(list) else cityList.addAll(list)
                            view.onGetRefCity(isForIssuePlace)
                        }
                        , { error ->
                            error.printStackTrace()
                            // The view is notified on error as well, and then reads an empty list
                            // because it was cleared before the request.
                            view.onGetRefCity(isForIssuePlace)
                        }
                )

        // The handle is saved after subscribe so the next call for this field can dispose it.
        if (isForIssuePlace) issuePlaceRequest = disposable else cityRequest = disposable
        disposables.add(disposable)
    }
}
