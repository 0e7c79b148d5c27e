/*
 * Fetches a country's IATA codes through UserRepository on an IO thread and reports the outcome to
 * the view on the main thread. Only the newest request is kept alive: each call cancels the
 * previous one and clears countryIata before loading.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.data.repository.UserRepository
import ru.ixmedor.data.repository.api.model.CountryApiModel

/**
 * Presenter для получения IATA-кодов страны
 */
class CountryPresenter (override var view: CountryPresenterView): BasicPresenter<CountryPresenter.CountryPresenterView>(){
    private var userRepository = UserRepository()
    var countryIata = arrayListOf<CountryApiModel>()
    private var iataDisposable: Disposable? = null

    /**
     * View загрузки IATA-кодов страны
     */
    interface CountryPresenterView: BasicView{
        fun onSuccessLoadCountryIata()
        fun onFailLoadCountryIata()
    }

    /**
     * Получение IATA-кодов страны
     * @param country Страна
     */
    fun getCountryIata(country: String) {
        // Cancelling the old request first stops a late response for a previous country from
        // adding codes after the list is cleared.
        iataDisposable?.dispose()
        countryIata.clear()
        // doFinally hides progress on success, error or disposal, so a cancelled request also
        // closes the spinner.
        view.showProgress()
        val disposable = userRepository.getCountryIata(country)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view.hideProgress() }
            .subscribe(
                {iata ->
                    countryIata.addAll(iata)
                    view.onSuccessLoadCountryIata() },
                {view.onFailLoadCountryIata()}
        )

        // Kept separately so the next call can cancel it; the shared disposables also hold it for
        // bulk cleanup.
        iataDisposable = disposable
        disposables.add(disposable)
    }
}
