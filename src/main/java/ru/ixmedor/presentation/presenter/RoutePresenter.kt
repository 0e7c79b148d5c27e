/*
 * Runs station lookups and route searches for a view. Each lookup or search calls the repository
 * on the io scheduler and handles the result on the Android main thread. It fills the shared
 * allStations or routes list, then calls back into MainPresenterView so the view reads that list.
 * The passenger counts and routeType are plain fields the view sets beforehand, and each search
 * reads them when it is called. Route searches first clear the inherited disposables and the
 * routes list and show progress; doFinally then hides the progress and notifies the view, whether
 * the call succeeded or failed.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import ru.ixmedor.data.repository.RouteRepository
import ru.ixmedor.data.repository.api.model.BannerApiModel
import ru.ixmedor.data.repository.api.model.PlaceInterface
import ru.ixmedor.data.repository.api.model.RouteApiModel
import ru.ixmedor.data.repository.api.model.StationInterface
import ru.ixmedor.presentation.view.RouteType
import unnamed.parseDate

class RoutePresenter(override var view: MainPresenterView) : BasicPresenter<RoutePresenter.MainPresenterView>() {
    private val routeRepository = RouteRepository()
    /**
     * Filled by the latest station lookup, with cities listed before stations. It is cleared when
     * each lookup starts, so it stays empty while a request is in flight.
     */
    var allStations: MutableList<StationInterface> = mutableListOf()
    /**
     * Each element is one route option, held as a list of legs. Every element must hold at least
     * one leg, because sorting reads first() and would throw on an empty list.
     */
    var routes: MutableList<ArrayList<RouteApiModel>> = mutableListOf()
    /**
     * Passenger counts sent with every route search; onChangePassCount drops routes found with
     * earlier counts.
     */
    var adultCount = 1
    var childCount = 0
    var babyWithPlace = 0
    var babyWithoutPlace = 0
    var viewDisposables = CompositeDisposable()
    /**
     * Handle of the most recent station lookup, kept so the next lookup can remove it from
     * disposables before adding its own.
     */
    private var stationDisposable: Disposable? = null

    /**
     * Its code goes to the repository in getStation, it picks the repository call in getRoute, and
     * it is passed to getCode for the start and end points.
     */
    var routeType = RouteType.MULTI_MODAL

    interface MainPresenterView : BasicView{
        fun onSuccessGetStation()
        fun onFailGetStation()
        fun onSuccessGetRoute(isRound:Boolean = false)
        fun onFailGetRoute()
        fun onGetBanners(banners:ArrayList<BannerApiModel>)
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Empties routes and tells the view to refresh, so the view shows no options until a new
     * search runs with the new counts.
     */
    fun onChangePassCount(){
        disposables.clear()
        routes.clear()
        view.onSuccessGetRoute()
    }

    /**
     * Errors are only printed; the view gets no callback when loading banners fails.
     */
    fun getBanners(){
        disposables.add(
            routeRepository.getBanners()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                view.onGetBanners(it)
                            },
                            {
                                it.printStackTrace()
                            }
                    )
        )
    }

    fun getStation(station: String, isOnlyTrains: Boolean) {
        // Cleared before the request, so a failed lookup leaves the list empty rather than holding
        // the previous results.
        allStations.clear()
        stationDisposable?.let { disposables.remove(it) }
        disposables.add(
                routeRepository.getStation(station, routeType.code)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                view.hideProgress()
                                // With isOnlyTrains, entries whose RailWayCode is null or empty
                                // are dropped from both cities and stations. Both lists must be
                                // non-null in the response because of the !! operators.
                                if (isOnlyTrains) {
                                    val cities = it.cities!!.filter { c -> !c.RailWayCode.isNullOrEmpty() }
                                    val stations = it.stations!!.filter { c -> !c.RailWayCode.isNullOrEmpty() }
                                    allStations.addAll(cities + stations)
                                } else {
                                    val cities = it.cities!!
                                    val stations = it.stations!!
                                    allStations.addAll(cities + stations)
                                }
                                view.onSuccessGetStation()
                            },
                            {
                                it.printStackTrace()
                                view.hideProgress()
                                view.onFailGetStation()
                            }
                    )
                    .also { stationDisposable = it }
        )
    }

    fun getIMStations(station: String, isRequired: Boolean) {
        allStations.clear()
        stationDisposable?.let { disposables.remove(it) }
        disposables.add(
            routeRepository.getIMStation(station)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        view.hideProgress()
                        // When isRequired is set, samaraStations go between cities and stations.
                        // Every list used must be non-null in the response.
                        if (isRequired) {
                            val cities = it.cities!!
                            val samaraStations = it.samaraStations!!
                            val stations = it.stations!!
                            allStations.addAll(cities + samaraStations + stations)
                        } else {
                            val cities = it.cities!!
                            val stations = it.stations!!
                            allStations.addAll(cities + stations)
                        }
                        view.onSuccessGetStation()
                    },
                    {
                        // Unlike getStation, this error handler does not print the error.
                        view.hideProgress()
                        view.onFailGetStation()
                    }
                )
                .also { stationDisposable = it }
        )
    }

    fun getIMRoutes(
        startPoint: StationInterface,
        endPoint: StationInterface,
        transports: String,
        date: Date
    ) {
        disposables.clear()
        routes.clear()

        view.showProgress()

        // The flag is 1 when the start is a place and 0 otherwise. It decides which point's codes
        // are sent and is also passed to the repository as the last argument.
        val placeFlag = if (startPoint is PlaceInterface) {
            1
        } else {
            0
        }

        // When the start is a place, the search is keyed by the end point
        val obs = if (placeFlag == 1) {
            routeRepository.getIMRoutes(
                transports,
                adultCount,
                childCount,
                babyWithPlace,
                babyWithoutPlace,
                endPoint.typeCode,
                endPoint.stationCode,
                getTargetDate(date),
                placeFlag
            )
        } else {
            routeRepository.getIMRoutes(
                transports,
                adultCount,
                childCount,
                babyWithPlace,
                babyWithoutPlace,
                startPoint.typeCode,
                startPoint.stationCode,
                getTargetDate(date),
                placeFlag
            )
        }

        disposables.add(obs
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                view.hideProgress()
                view.onSuccessGetRoute()
            }
            .subscribe(
                {
                    if (it.isNotEmpty()) {

                        routes.addAll(it)

                        // Two stable sorts: first by the first leg's departure, then by leg count,
                        // so options end up ordered by fewest legs with ties broken by earliest
                        // departure. For example, A (2 legs, 10:00), B (1 leg, 12:00) and C (1
                        // leg, 09:00) become C, A, B after the first sort and C, B, A after the
                        // second.
                        if (routes.size > 1) {
                            routes.sortBy {
                                it.first().dateFrom.parseDate("yyyy-MM-dd'T'HH:mm:ss")
                            }
                        }

                        if (routes.size > 1) {
                            routes.sortBy {
                                it.size
                            }
                        }
                    } else {
                        // An empty result shows a not-found message, and the doFinally callback
                        // still refreshes the view.
                        view.showMessage("Не удалось найти маршруты по заданному запросу")
                    }
                },
                {
                    view.showMessage("Ошибка поиска маршрутов")
                }
            )
        )
    }

    /**
     * Searches one date between two points. It uses the multimodal repository call when routeType
     * is MULTI_MODAL and the train call otherwise; both take codes from getCode(routeType) and the
     * date formatted by getTargetDate.
     */
    fun getRoute(
        startPoint: StationInterface,
        endPoint: StationInterface,
        transports: String,
        date: Date
    ) {
        disposables.clear()
        routes.clear()

        view.showProgress()

        val obs = if (routeType == RouteType.MULTI_MODAL) {
            routeRepository.getRoutes(
                transports, adultCount, childCount, babyWithPlace, babyWithoutPlace, startPoint.typeCode,
                endPoint.typeCode, startPoint.getCode(routeType),
                endPoint.getCode(routeType), getTargetDate(date)
            )
        } else {
            routeRepository.getTrainRoutes(
                transports, adultCount, childCount, babyWithPlace, babyWithoutPlace, startPoint.typeCode,
                endPoint.typeCode, startPoint.getCode(routeType),
                endPoint.getCode(routeType), getTargetDate(date)
            )
        }


        disposables.add(obs
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                view.hideProgress()
                view.onSuccessGetRoute()
            }
            .subscribe(
                {
                    if (it.isNotEmpty()) {

                        routes.addAll(it)

                        // Same two-step ordering as getIMRoutes: fewest legs first, with ties
                        // broken by earliest first-leg departure.
                        if (routes.size > 1) {
                            routes.sortBy {
                                it.first().dateFrom.parseDate("yyyy-MM-dd'T'HH:mm:ss")
                            }
                        }

                        if (routes.size > 1) {
                            routes.sortBy {
                                it.size
                            }
                        }
                    } else {
                        view.showMessage("На указанную дату маршрутов не найдено, попробуйте другую")
                    }
                },
                {
                    it.printStackTrace()
                    view.showMessage("Ошибка поиска маршрутов")
                }
            )
        )
    }

    /**
     * Searches outbound and return trips. The dates and time windows are passed to the repository
     * unchanged as strings, and the codes come from getCode with its second argument set to true.
     */
    fun getRoundRoute(
            startPoint: StationInterface,
            endPoint: StationInterface,
            transports: String,
            startDate : String,
            timeStartFrom: String,
            timeStartTo: String,
            endDate : String,
            timeEndFrom: String,
            timeEndTo: String
    ) {
        disposables.clear()
        routes.clear()

        view.showProgress()

        val obs  = routeRepository.getRoundRoutes(
                transports, adultCount, childCount, babyWithPlace, babyWithoutPlace, startPoint.typeCode,
                endPoint.typeCode, startPoint.getCode(routeType, true),
                endPoint.getCode(routeType, true), startDate, timeStartFrom, timeStartTo, endDate, timeEndFrom, timeEndTo
        )

        disposables.add(obs
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view.hideProgress()
                    // Unlike the one-way searches, this notification marks the result as a round
                    // trip.
                    view.onSuccessGetRoute(true)
                }
                .subscribe(
                        {

                            if(it.isNotEmpty()){
                                routes.addAll(it)

                                // Sorted only by first-leg departure; leg count plays no part
                                // here.
                                if (routes.size > 1) {
                                    routes.sortBy {
                                        it.first().dateFrom.parseDate("yyyy-MM-dd'T'HH:mm:ss")
                                    }
                                }
                            }else{
                                view.showMessage("На указанную дату маршрутов не найдено, попробуйте другую")
                            }

                        },
                        {
                            view.showMessage("Ошибка поиска маршрутов")
                        }
                )
        )
    }

    /**
     * Produces dd-MM-yyyy in the default time zone. A new formatter is created on each call, so no
     * instance is shared between threads.
     */
    private fun getTargetDate(date: Date): String {
        val df2 = SimpleDateFormat("dd-MM-yyyy")
        val targetDate = df2.format(date)

        return targetDate
    }
}
