/*
 * Loads saved passengers and route details for an order, exposes them through passengers and
 * routeList, and notifies its view on the main thread. getOrderInfo requires order to be set
 * beforehand, and it reduces the routes to the document types that every segment accepts.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ru.ixmedor.Documents
import ru.ixmedor.data.model.OrderInternalModel
import ru.ixmedor.data.model.PassengerModel
import ru.ixmedor.data.repository.PassengerRepository
import ru.ixmedor.data.repository.RouteRepository
import ru.ixmedor.data.repository.api.model.ListRouteApiModel
import ru.ixmedor.data.repository.api.model.RouteApiModel

class InputPassengerPresenter(override var view: InputPassengerPresenterView) :
    BasicPresenter<InputPassengerPresenter.InputPassengerPresenterView>() {

    private val passengerRepository = PassengerRepository()
    private val routeRepository = RouteRepository()

    /**
     * Filled by getPassengers and sorted so that greater main values come first; the stable sort
     * keeps repository order among ties.
     */
    var passengers: List<PassengerModel> = listOf()
    var order: OrderInternalModel? = null
    var routeList: List<RouteApiModel> = listOf()

    fun getPassengers(fromLocal: Boolean) {
        disposables.add(passengerRepository.passengerList(fromLocal)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                passengers = list.sortedByDescending { it.main }
                view.onSuccessReadPassengers()
            }, { e ->
                e.printStackTrace()
                view.onFailReadPassengers()
            }))
    }

    fun getOrderInfo() {
        view.showProgress()
        // Throws NullPointerException if order was not assigned before the call.
        val trip = order!!.trip

        // routeList is updated before the documents are computed, so it holds the new routes even
        // if that computation fails.
        disposables.add(routeRepository.getOrderInfo(ListRouteApiModel(trip))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hideProgress() }
                .subscribe( { list ->
                    routeList = list

                    // Only documents accepted on every route segment are offered
                    val documentList = list
                            .asSequence()
                            .map { it ->
                                val documentSet = (it.documentTypes ?: arrayListOf()).toSet()
                                // A route with null documentTypes counts as accepting none, so it
                                // empties the whole intersection.
                                documentSet
                            }
                            .reduce { acc, i -> acc.intersect(i) }
                            .map { it -> Documents.getDocumentFromName(it) }
                            .toSet()
                            .sortedBy { it.priority }

                    // For example, routes accepting {A, B} and {B, C} leave {B}. The names are
                    // then mapped to Documents, duplicates are removed, and the result is sorted
                    // by ascending priority. An empty route list makes reduce throw, and the
                    // subscriber reports that through onFailLoadOrderInfo.
                    view.onSuccessLoadOrderInfo(documentList)
                }, { e ->
                    e.printStackTrace()
                    view.onFailLoadOrderInfo()
                }))
    }

    interface InputPassengerPresenterView: BasicView {
        fun onSuccessReadPassengers()
        fun onSuccessLoadOrderInfo(documents: List<Documents>)
        fun onFailReadPassengers()
        fun onFailLoadOrderInfo()
    }
}
