/*
 * Fetches, for a chosen route, the carriage list and a carriage's seat scheme, and hands results
 * to the view keyed by passenger id. Both requests run on the io scheduler, deliver on the Android
 * main thread, and are added to the inherited disposables. The route and passengers fields must be
 * assigned before either request is made. Carriage lists are stored on the matching passenger
 * after RoundTrip discounts are stripped.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.data.model.PassengerModel
import ru.ixmedor.data.repository.RouteRepository
import ru.ixmedor.data.repository.api.model.CarriageApiModel
import ru.ixmedor.data.repository.api.model.RouteApiModel
import ru.ixmedor.data.repository.api.model.RouteParamsApiModel
import ru.ixmedor.data.repository.api.model.RouteSchemeInfoApiModel
import unnamed.toArrayList

class PlaceChoicePresenter(override var view: PlaceChoicePresenterView) : BasicPresenter<PlaceChoicePresenter.PlaceChoicePresenterView>() {

    lateinit var passengers: ArrayList<PassengerModel>
    lateinit var route: RouteApiModel
    private val routeRepository: RouteRepository = RouteRepository()

    fun getCarriageScheme(passId: Long, carriage: CarriageApiModel) {
        // Reading route here throws if it was never assigned.
        val request = RouteSchemeInfoApiModel(route, carriage.carNumber, 1)

        val getCarriageScheme = routeRepository
            .getCarriageScheme(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val scheme: String? = response.body()?.string()
                // A missing body, or a body whose text is null, is reported as an error rather
                // than an empty scheme.
                if(scheme != null) {
                    view.onSuccessGetCarriageScheme(passId, scheme)
                } else {
                    view.onErrorGetCarriageScheme()
                }
            }, { e ->
                view.onErrorGetCarriageScheme()
                e.printStackTrace()
            })

        // Keeping the subscription in disposables lets BasicPresenter dispose it with the others.
        disposables.add(getCarriageScheme)
    }

    fun getCarriages(id: Long) {
        view.showCarriagesProgress(id)

        val getTrainInfo = routeRepository
                .getTrainInfo(RouteParamsApiModel(route))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    filterCarriages(id, list)
                    // Success is reported even when no passenger matched id, in which case nothing
                    // was stored.
                    view.onSuccessGetCarriages(id)
                }, { e ->
                    view.onErrorGetCarriages(id)
                    e.printStackTrace()
                })
        disposables.add(getTrainInfo)
    }

    private fun filterCarriages(id: Long, carriages: ArrayList<CarriageApiModel>) {
        // Only the first passenger with this id gets the list; with no match the list is dropped
        // silently.
        passengers.find { passenger -> passenger.id == id }
            ?.apply { this.carriages = carriages
                .map { carriage ->
                    carriage
                        .discounts
                        .removeAll { discount -> discount.discountType == "RoundTrip" }
                    // The removal edits each carriage's discounts in place, so the objects from
                    // the response are the ones changed.
                    carriage
                }
                .toArrayList()
            }
    }

    interface PlaceChoicePresenterView : BasicView {
        fun onSuccessGetCarriageScheme(passId: Long, html: String)
        fun onErrorGetCarriageScheme()
        fun showCarriagesProgress(passId: Long)
        fun onSuccessGetCarriages(passId: Long)
        fun onErrorGetCarriages(passId: Long)
    }

}
