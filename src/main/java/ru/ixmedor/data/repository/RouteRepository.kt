/*
 * Forwards route search, station lookup, carriage and fare data, favourite routes, air order
 * parameters and banners to a private RouteDataSource built from ApiServiceProvider.create().
 * Every method passes its arguments through in the same order and returns the data source's stream
 * unchanged, with no mapping, caching or scheduling. The route searches return a list of lists of
 * RouteApiModel as given. This class builds its own data source, so it shares none with
 * OrderRepository, which creates another.
 */
package ru.ixmedor.data.repository

import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import ru.ixmedor.data.repository.api.datasource.RouteDataSource
import ru.ixmedor.data.repository.api.model.AirOrderParamsApiModel
import ru.ixmedor.data.repository.api.model.AirTariffApiModel
import ru.ixmedor.data.repository.api.model.BannerApiModel
import ru.ixmedor.data.repository.api.model.BaseResponseApiModel
import ru.ixmedor.data.repository.api.model.CarriageApiModel
import ru.ixmedor.data.repository.api.model.FareInfoApiModel
import ru.ixmedor.data.repository.api.model.FavRouteApiModel
import ru.ixmedor.data.repository.api.model.ListRouteApiModel
import ru.ixmedor.data.repository.api.model.PlacesListApiModel
import ru.ixmedor.data.repository.api.model.RouteApiModel
import ru.ixmedor.data.repository.api.model.RouteParamsApiModel
import ru.ixmedor.data.repository.api.model.RouteSchemeInfoApiModel
import ru.ixmedor.data.repository.api.model.StationApiModel
import ru.ixmedor.data.repository.api.model.StationCityApiModel
import ru.ixmedor.data.repository.api.provider.ApiServiceProvider

class RouteRepository {

    private val routeDataSource = RouteDataSource(ApiServiceProvider.create())

    /**
     * Returns the raw Retrofit Response with its ResponseBody instead of a parsed model, so the
     * caller handles the status and the body. An OkHttp ResponseBody has to be consumed or closed
     * by whoever reads it.
     */
    fun getCarriageScheme(routeSchemeInfo: RouteSchemeInfoApiModel): Single<Response<ResponseBody>> {
        return routeDataSource.getCarriageScheme(routeSchemeInfo);
    }

    /**
     * routeType is forwarded unchecked as a plain Int. getIMStation, by contrast, takes only the
     * station text.
     */
    fun getStation(station: String, routeType: Int): Observable<StationCityApiModel> =
            routeDataSource.getStation(station, routeType);

    /**
     * The ten parameters go to the data source by position in the same order. startType, endType,
     * startCode, endCode and date are all Strings, so a swapped pair still compiles and only shows
     * up as a wrong query. Passenger counts are not validated, so zero or negative values reach
     * the data source unchanged.
     */
    fun getTrainRoutes(transports: String,
                       adultCount: Int,
                       childCount: Int,
                       babyWithPlaceCount: Int,
                       babyWithoutPlaceCount: Int,
                       startType: String,
                       endType: String,
                       startCode: String,
                       endCode: String,
                       date: String): Observable<ArrayList<ArrayList<RouteApiModel>>> {
        return routeDataSource.getTrainRoutes(transports, adultCount, childCount, babyWithPlaceCount, babyWithoutPlaceCount, startType, endType, startCode, endCode, date);
    }

    /**
     * Same parameter list and result type as getTrainRoutes but a different data source method, so
     * keep the two signatures aligned when adding search fields.
     */
    fun getRoutes(transports: String,
                  adultCount: Int,
                  childCount: Int,
                  babyWithPlaceCount: Int,
                  babyWithoutPlaceCount: Int,
                  startType: String,
                  endType: String,
                  startCode: String,
                  endCode: String,
                  date: String): Observable<ArrayList<ArrayList<RouteApiModel>>> {
        return routeDataSource.getRoutes(
                transports,
                adultCount,
                childCount,
                babyWithPlaceCount,
                babyWithoutPlaceCount,
                startType,
                endType,
                startCode,
                endCode,
                date);
    }

    /**
     * Round-trip search adds a return leg. startDate with timeStartFrom and timeStartTo describe
     * the outbound part, and endDate with timeEndFrom and timeEndTo describe the return. All six
     * are Strings passed in that order, and no format is checked here.
     */
    fun getRoundRoutes(transports: String,
                       adultCount: Int,
                       childCount: Int,
                       babyWithPlaceCount: Int,
                       babyWithoutPlaceCount: Int,
                       startType: String,
                       endType: String,
                       startCode: String,
                       endCode: String,
                       startDate: String,
                       timeStartFrom: String,
                       timeStartTo: String,
                       endDate: String,
                       timeEndFrom: String,
                       timeEndTo: String): Observable<ArrayList<ArrayList<RouteApiModel>>> =
            routeDataSource.getRoundRoutes(
                    transports,
                    adultCount,
                    childCount,
                    babyWithPlaceCount,
                    babyWithoutPlaceCount,
                    startType,
                    endType,
                    startCode,
                    endCode,
                    startDate,
                    timeStartFrom,
                    timeStartTo,
                    endDate,
                    timeEndFrom,
                    timeEndTo)


    /**
     * getRouteDetail and getOrderInfo both take a ListRouteApiModel and yield a list of
     * RouteApiModel, the first as an Observable and the second as a Single.
     */
    fun getRouteDetail(list_route: ListRouteApiModel): Observable<ArrayList<RouteApiModel>> {
        return routeDataSource.getRouteDetail(list_route);
    }

    fun findPlaces(request: String): Observable<PlacesListApiModel> {
        return routeDataSource.findPlaces(request);
    }

    fun getTrainInfo(routeParams: RouteParamsApiModel): Observable<ArrayList<CarriageApiModel>> =
        routeDataSource.getTrainInfo(routeParams);


    /**
     * Looks up both express codes in one call and returns them in one list; this class does not
     * check that two stations came back.
     */
    fun getTwoStationsByExpressCode(st1Code:String, st2Code: String): Observable<ArrayList<StationApiModel>> =
            routeDataSource.getTwoStationsByExpressCode(st1Code, st2Code);


    fun getOrderInfo(trip: ListRouteApiModel): Single<ArrayList<RouteApiModel>> {
        return routeDataSource.getOrderInfo(trip);
    }

    /**
     * createFavRoute returns the stored FavRouteApiModel, and deleteFavRoute takes its id as a
     * String and yields a BaseResponseApiModel.
     */
    fun createFavRoute(favRoute:FavRouteApiModel): Single<FavRouteApiModel> =
            routeDataSource.createFavRoute(favRoute);

    fun getFavRoutes(): Single<ArrayList<FavRouteApiModel>> =
        routeDataSource.getFavRoutes();

    fun deleteFavRoute(id: String): Single<BaseResponseApiModel> =
            routeDataSource.deleteFavRoute(id);

    fun getIMStation(station: String): Observable<StationCityApiModel> =
            routeDataSource.getIMStation(station);

    /**
     * Unlike getRoutes, this search takes a single type and station plus fromCity as an Int
     * instead of separate start and end codes. The arguments go through in the same order.
     */
    fun getIMRoutes(transports: String,
                    adultCount: Int,
                    childCount: Int,
                    babyWithPlaceCount: Int,
                    babyWithoutPlaceCount: Int,
                    type: String, station: String, date: String, fromCity: Int): Observable<ArrayList<ArrayList<RouteApiModel>>> =
            routeDataSource.getIMRoutes(
                    transports,
                    adultCount,
                    childCount,
                    babyWithPlaceCount,
                    babyWithoutPlaceCount,
                    type,
                    station,
                    date,
                    fromCity);

    /**
     * Tariffs are requested with the same four passenger counts as the route searches, plus the
     * chosen ListRouteApiModel.
     */
    fun getAirTariffs(
            adultCount: Int,
            childCount: Int,
            babyWithPlaceCount: Int,
            babyWithoutPlaceCount: Int,
            listRoute: ListRouteApiModel
    ): Single<ArrayList<AirTariffApiModel>> =
            routeDataSource.getAirTariffs(adultCount, childCount, babyWithPlaceCount, babyWithoutPlaceCount, listRoute)

    /**
     * flightIndex is forwarded unchecked; matching it against listRoute is left to the data
     * source.
     */
    fun getFareInfoByRoutes(flightIndex: Int, listRoute: ListRouteApiModel): Single<FareInfoApiModel> =
        routeDataSource.getFareInfoByRoutes(flightIndex, listRoute)

    /**
     * Sends air order parameters for orderId and returns an AirOrderParamsApiModel as the result.
     */
    fun setAirParams(orderId: String, orderParams: AirOrderParamsApiModel): Single<AirOrderParamsApiModel> =
            routeDataSource.setAirParams(orderId, orderParams)

    fun getBanners(): Single<ArrayList<BannerApiModel>> = routeDataSource.getBanners()

}
