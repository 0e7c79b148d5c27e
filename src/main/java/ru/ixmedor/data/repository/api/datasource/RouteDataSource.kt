/*
 * Forwards route search, station lookup, order, payment, return, exchange, favourite-route,
 * message and banner requests to the injected routeApi, putting MainPreferences.keyClient and
 * MainPreferences.keyUser first in every call. Each method is a thin pass-through. It reads both
 * keys when it is invoked and hands them, with its own arguments, to the routeApi method of the
 * same or a close name. It returns that method's Observable or Single without subscribing or
 * applying a scheduler. Ten of the calls pass their result through the one shared orderApiMapper
 * to return OrderModel. The rest, including several that return OrderApiModel, hand back the API
 * models untouched. Apart from that mapper no state is kept, so the methods can be called in any
 * order and any sequencing of order steps is up to the caller.
 */
package ru.ixmedor.data.repository.api.datasource

import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import ru.ixmedor.MainPreferences
import ru.ixmedor.data.model.OrderModel
import ru.ixmedor.data.repository.api.mapper.OrderApiMapper
import ru.ixmedor.data.repository.api.model.AirOrderParamsApiModel
import ru.ixmedor.data.repository.api.model.AirTariffApiModel
import ru.ixmedor.data.repository.api.model.AncillaryMessageApiModel
import ru.ixmedor.data.repository.api.model.AutoExchangeVariantApiModel
import ru.ixmedor.data.repository.api.model.AviaAutoExchangeRequestApiModel
import ru.ixmedor.data.repository.api.model.AviaReturnTicketsRequestApiModel
import ru.ixmedor.data.repository.api.model.AviaStationApiModel
import ru.ixmedor.data.repository.api.model.BannerApiModel
import ru.ixmedor.data.repository.api.model.BaseResponseApiModel
import ru.ixmedor.data.repository.api.model.CarriageApiModel
import ru.ixmedor.data.repository.api.model.CreateOrderApiModel
import ru.ixmedor.data.repository.api.model.ExtraOrderApiModel
import ru.ixmedor.data.repository.api.model.FareInfoApiModel
import ru.ixmedor.data.repository.api.model.FavRouteApiModel
import ru.ixmedor.data.repository.api.model.ListRouteApiModel
import ru.ixmedor.data.repository.api.model.ListTripTicketApiModel
import ru.ixmedor.data.repository.api.model.OrderApiModel
import ru.ixmedor.data.repository.api.model.PlacesListApiModel
import ru.ixmedor.data.repository.api.model.ReturnOrderApiModel
import ru.ixmedor.data.repository.api.model.RouteApiModel
import ru.ixmedor.data.repository.api.model.RouteParamsApiModel
import ru.ixmedor.data.repository.api.model.RouteSchemeInfoApiModel
import ru.ixmedor.data.repository.api.model.SendAncillaryMessageApiModel
import ru.ixmedor.data.repository.api.model.ServiceAviaReturnRequestApiModel
import ru.ixmedor.data.repository.api.model.StationApiModel
import ru.ixmedor.data.repository.api.model.StationCityApiModel
import ru.ixmedor.data.repository.api.model.TripTicketApiModel
import ru.ixmedor.data.repository.api.provider.ApiServiceProvider

/**
 * Every request goes through the routeApi passed to the constructor. The class adds only the two
 * preference keys and, for some calls, a mapping step.
 */
class RouteDataSource(
        private val routeApi: ApiServiceProvider
) {

    /**
     * Init blocks and property initialisers run in declaration order, so this call happens on each
     * construction before orderApiMapper exists. Nothing below depends on its result.
     */
    init {
        // The created service is not kept; the injected routeApi is used for all requests
        ApiServiceProvider.create()
    }

    /**
     * A single mapper instance is created per RouteDataSource and reused by every method ending in
     * .map(orderApiMapper::map). The bound reference captures this instance when each chain is
     * built.
     */
    private val orderApiMapper = OrderApiMapper()

    /**
     * routeType is passed as given with no range check, so any Int value reaches routeApi
     * unchanged.
     */
    fun getStation(station: String, routeType: Int): Observable<StationCityApiModel> {
        // The keys are read as arguments when this method runs, not when the Observable is
        // subscribed. A stream built before the keys change keeps the old values; this holds for
        // every method here.
        return this.routeApi.getStation(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                station,
                routeType
        )
    }

    /**
     * The ListRouteApiModel is sent whole. The reply arrives as a single ArrayList emission rather
     * than as a stream of routes.
     */
    fun getOrderInfo(trip: ListRouteApiModel): Single<ArrayList<RouteApiModel>> {
        return this.routeApi.getOrderInfo(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                trip
        )
    }

    /**
     * Returns the raw retrofit Response rather than a parsed model, so an HTTP error status does
     * not fail the Single. The caller must check the status, read the body bytes itself and close
     * the ResponseBody.
     */
    fun getCarriageScheme(routeSchemeInfo: RouteSchemeInfoApiModel): Single<Response<ResponseBody>> {
        return this.routeApi.getCarriageScheme(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                routeSchemeInfo
        )
    }

    /**
     * Takes exactly the same ten arguments and result shape as getRoutes and differs only in the
     * routeApi method it calls. Passenger counts go out as given, so zero or negative values are
     * not filtered here.
     */
    fun getTrainRoutes(
            transports: String,
            adultCount: Int,
            childCount: Int,
            babyWithPlaceCount: Int,
            babyWithoutPlaceCount: Int,
            startType: String,
            endType: String,
            startCode: String,
            endCode: String,
            date: String
    ): Observable<ArrayList<ArrayList<RouteApiModel>>> {
        // Arguments are positional and must stay in this order. startCode and endCode are both
        // Strings, so swapping them would still compile and would reverse the search.
        return this.routeApi.getTrainRoutes(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                transports,
                adultCount,
                childCount,
                babyWithPlaceCount,
                babyWithoutPlaceCount,
                startType,
                endType,
                startCode,
                endCode,
                date
        )
    }

    /**
     * Each emission is a list of lists of RouteApiModel, passed on without flattening or
     * reordering.
     */
    fun getRoutes(
            transports: String,
            adultCount: Int,
            childCount: Int,
            babyWithPlaceCount: Int,
            babyWithoutPlaceCount: Int,
            startType: String,
            endType: String,
            startCode: String,
            endCode: String,
            date: String
    ): Observable<ArrayList<ArrayList<RouteApiModel>>> {
        // Example: a search for 2 adults and 1 child with no infants sends adultCount 2,
        // childCount 1, babyWithPlaceCount 0 and babyWithoutPlaceCount 0, right after the two
        // keys.
        return this.routeApi.getRoutes(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                transports,
                adultCount,
                childCount,
                babyWithPlaceCount,
                babyWithoutPlaceCount,
                startType,
                endType,
                startCode,
                endCode,
                date
        )
    }

    /**
     * Extends the one-way search with a second date and a from/to time window for each leg. All
     * six date and time values are Strings sent unparsed, so their format is whatever routeApi
     * expects.
     */
    fun getRoundRoutes(
            transports: String,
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
            timeEndTo: String
    ): Observable<ArrayList<ArrayList<RouteApiModel>>> {
        // Seventeen positional arguments go out here, and the six date and time Strings share one
        // type, so a misordered pair compiles silently.
        return this.routeApi.getRoundRoutes(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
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
                timeEndTo
        )
    }

    /**
     * Unlike getOrderInfo, which takes the same argument type, this returns an Observable rather
     * than a Single.
     */
    fun getRouteDetail(
            list_route: ListRouteApiModel
    ): Observable<ArrayList<RouteApiModel>> {
        return this.routeApi.getRouteDetail(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                list_route
        )
    }

    /**
     * The routeApi method is named checkCompleteOrder. An exception thrown inside the mapper
     * surfaces as onError on the returned Observable instead of escaping to the caller.
     */
    fun checkOrderComplete(
            order: CreateOrderApiModel
    ): Observable<OrderModel> {
        return this.routeApi.checkCompleteOrder(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                order
        ).map(orderApiMapper::map)
    }

    /**
     * The reply is returned as BaseResponseApiModel without mapping, unlike the order-checking
     * calls around it.
     */
    fun cancelOrder(
            orderId: String
    ): Observable<BaseResponseApiModel> {
        return this.routeApi.cancelOrder(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                orderId
        )
    }

    /**
     * The order id and the ticket list are sent together. The reply goes through the same mapper
     * as checkOrder, so both return the same OrderModel type.
     */
    fun getPayUrl(
            id: String,
            tripTickets: ListTripTicketApiModel
    ): Observable<OrderModel> {
        return this.routeApi.getPayUrl(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                id,
                tripTickets
        ).map(orderApiMapper::map)
    }

    /**
     * Takes only the order id and no ticket list. Mapping failures arrive as onError, as in
     * checkOrderComplete.
     */
    fun checkOrder(
            orderId: String
    ): Observable<OrderModel> {
        return this.routeApi.checkOrder(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                orderId
        ).map(orderApiMapper::map)
    }

    /**
     * Same arguments and mapping as getPayUrl; only the routeApi method differs.
     */
    fun googlePay(
            id: String,
            tripTickets: ListTripTicketApiModel
    ): Observable<OrderModel> {
        return this.routeApi.googlePay(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                id,
                tripTickets
        ).map(orderApiMapper::map)
    }

    /**
     * Returns a list of CarriageApiModel for the given RouteParamsApiModel, unmapped.
     */
    fun getTrainInfo(
            routeParams: RouteParamsApiModel
    ): Observable<ArrayList<CarriageApiModel>> {
        return this.routeApi.getTrainInfo(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                routeParams
        )
    }

    /**
     * Shares its argument and result type with returnTicket. Nothing here ensures this amount
     * query runs before returnTicket is called.
     */
    fun getTicketReturnAmount(
        tripTicketId: String
    ): Single<List<ReturnOrderApiModel>> {
        return this.routeApi.getTicketReturnAmount(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                tripTicketId
        )
    }

    /**
     * Shares its argument and result type with returnOrder, with the same absence of ordering
     * between the two.
     */
    fun getOrderReturnAmount(
        orderId: String
    ): Single<List<ReturnOrderApiModel>> {
        return this.routeApi.getOrderReturnAmount(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                orderId
        )
    }

    /**
     * Each call is sent afresh. Calling it twice for one tripTicketId sends two requests, and any
     * handling of repeats is left to the server.
     */
    fun returnTicket(
            tripTicketId: String
    ): Single<List<ReturnOrderApiModel>> {
        return this.routeApi.returnTicket(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                tripTicketId
        )
    }

    /**
     * Whole-order counterpart of returnTicket, taking an orderId instead of a trip ticket id.
     */
    fun returnOrder(
            orderId: String
    ): Single<List<ReturnOrderApiModel>> {
        return this.routeApi.returnOrder(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                orderId
        )
    }

    /**
     * Emits one TripTicketApiModel for the given ticket id rather than a list.
     */
    fun checkTransitPermission(
            tripTicketId: String
    ): Single<TripTicketApiModel> {
        return this.routeApi.checkTransitPermission(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                tripTicketId
        )
    }

    /**
     * The free-text request String is sent as given. Trimming or skipping an empty query is left
     * to the caller.
     */
    fun findPlaces(
            request: String
    ): Observable<PlacesListApiModel> {
        return this.routeApi.findPlaces(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                request
        )
    }

    /**
     * Both codes go out in one request. Nothing here checks that the ArrayList holds two entries
     * or that the station for st1Code comes first.
     */
    fun getTwoStationsByExpressCode(
            st1Code: String,
            st2Code: String
    ): Observable<ArrayList<StationApiModel>> {
        return this.routeApi.getTwoStationsByExpressCode(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                st1Code,
                st2Code
        )
    }

    /**
     * The returned model comes from the server's reply, not from the favRoute argument.
     */
    fun createFavRoute(
            favRoute: FavRouteApiModel
    ): Single<FavRouteApiModel> {
        return this.routeApi.createFavRoute(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                favRoute
        )
    }

    /**
     * Needs no arguments besides the two preference keys.
     */
    fun getFavRoutes(): Single<ArrayList<FavRouteApiModel>> {
        return this.routeApi.getFavRoutes(
                MainPreferences.keyClient,
                MainPreferences.keyUser
        )
    }

    /**
     * The server's reply is returned as BaseResponseApiModel. The id is sent unchecked, so an
     * empty or unknown id still produces a request.
     */
    fun deleteFavRoute(
            id: String
    ): Single<BaseResponseApiModel> {
        return this.routeApi.deleteFavRoute(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                id
        )
    }

    /**
     * Unlike getStation, this takes no routeType and returns an Observable of StationCityApiModel.
     */
    fun getIMStation(
            station: String
    ): Observable<StationCityApiModel> {
        return this.routeApi.getIMStation(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                station
        )
    }

    /**
     * Unlike getRoutes, this takes one station with a type String and a fromCity Int instead of
     * start and end pairs.
     */
    fun getIMRoutes(
            transports: String,
            adultCount: Int,
            childCount: Int,
            babyWithPlaceCount: Int,
            babyWithoutPlaceCount: Int,
            type: String,
            station: String,
            date: String,
            fromCity: Int
    ): Observable<ArrayList<ArrayList<RouteApiModel>>> {
        return this.routeApi.getIMRoutes(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                transports,
                adultCount,
                childCount,
                babyWithPlaceCount,
                babyWithoutPlaceCount,
                type,
                station,
                date,
                fromCity
        )
    }

    /**
     * IM counterpart of checkOrderComplete. It maps through the same orderApiMapper, so both
     * return OrderModel.
     */
    fun checkCompleteIMOrder(
        listOrder: CreateOrderApiModel
    ): Observable<OrderModel> {
        return this.routeApi.checkCompleteIMOrder(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                listOrder
        ).map(orderApiMapper::map)
    }

    /**
     * Same argument pair and mapping as getPayUrl, sent to the IM endpoint.
     */
    fun getIMPayUrl(
            id: String,
            listTripTickets: ListTripTicketApiModel
    ): Observable<OrderModel> {
        return this.routeApi.getIMPayUrl(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                id,
                listTripTickets
        ).map(orderApiMapper::map)
    }

    /**
     * Same argument pair and mapping as googlePay, sent to the IM endpoint.
     */
    fun googlePayIM(
            id: String,
            listTripTickets: ListTripTicketApiModel
    ): Observable<OrderModel> {
        return this.routeApi.googlePayIM(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                id,
                listTripTickets
        ).map(orderApiMapper::map)
    }

    /**
     * IM counterpart of checkOrder, mapped to OrderModel in the same way.
     */
    fun checkIMOrder(
            orderId: String
    ): Observable<OrderModel> {
        return this.routeApi.checkIMOrder(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                orderId
        ).map(orderApiMapper::map)
    }

    /**
     * The four passenger counts come before listRoute, the reverse of the route searches where the
     * counts follow transports.
     */
    fun getAirTariffs(
        adultCount: Int,
        childCount: Int,
        babyWithPlaceCount: Int,
        babyWithoutPlaceCount: Int,
        listRoute: ListRouteApiModel
    ): Single<ArrayList<AirTariffApiModel>> {
        return this.routeApi.getAirTariffs(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                adultCount,
                childCount,
                babyWithPlaceCount,
                babyWithoutPlaceCount,
                listRoute
        )
    }

    /**
     * flightIndex is passed unchecked, so a negative or out-of-range index reaches routeApi as
     * given.
     */
    fun getFareInfoByRoutes(
            flightIndex: Int,
            listRoute: ListRouteApiModel
    ): Single<FareInfoApiModel> {
        return this.routeApi.getFareInfoByRoutes(
            MainPreferences.keyClient,
            MainPreferences.keyUser,
            flightIndex,
            listRoute
        )
    }

    /**
     * Returns the AirOrderParamsApiModel from the reply rather than the orderParams argument.
     */
    fun setAirParams(
        orderId: String,
        orderParams: AirOrderParamsApiModel
    ): Single<AirOrderParamsApiModel> {
        return this.routeApi.setAirParams(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                orderId,
                orderParams
        )
    }

    /**
     * Returns OrderApiModel unmapped, while aviaAutoReturn maps to OrderModel, so callers of the
     * two receive different types.
     */
    fun aviaReturnRequest(
            orderId: String,
            request: AviaReturnTicketsRequestApiModel
    ): Single<OrderApiModel> {
        return this.routeApi.aviaReturnRequest(
            MainPreferences.keyClient,
            MainPreferences.keyUser,
            orderId,
            request
        )
    }

    /**
     * Takes the same request type as aviaReturnRequest. The request object itself does not show
     * which operation it is for.
     */
    fun aviaExchangeInitiate(
            orderId: String,
            request: AviaReturnTicketsRequestApiModel
    ): Single<OrderApiModel> {
        return this.routeApi.aviaExchangeInitiate(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                orderId,
                request
        )
    }

    /**
     * Sends the order id with the service request and returns OrderApiModel unmapped.
     */
    fun returnAdditionalServicesRequest(
            orderId: String,
            request: ServiceAviaReturnRequestApiModel
    ): Single<OrderApiModel> {
        return this.routeApi.returnAdditionalServicesRequest(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                orderId,
                request
        )
    }

    /**
     * Returns a list of ReturnOrderApiModel, while the Complete and Cancel calls below take the
     * same request type and return OrderApiModel.
     */
    fun additionalServiceAutoReturn(
            request: ServiceAviaReturnRequestApiModel
    ): Single<ArrayList<ReturnOrderApiModel>> {
        return this.routeApi.additionalServiceAutoReturn(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                request
        )
    }

    /**
     * Nothing here links this call to an earlier additionalServiceAutoReturn. The caller passes
     * whatever request it built.
     */
    fun additionalServiceAutoReturnComplete(
            request: ServiceAviaReturnRequestApiModel
    ): Single<OrderApiModel> {
        return this.routeApi.additionalServiceAutoReturnComplete(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                request
        )
    }

    /**
     * Same request type and result as the Complete call; only the routeApi method differs.
     */
    fun additionalServiceAutoReturnCancel(
            request: ServiceAviaReturnRequestApiModel
    ): Single<OrderApiModel> {
        return this.routeApi.additionalServiceAutoReturnCancel(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                request
        )
    }

    /**
     * entityType is a free String and entityId a Long, both passed unchecked.
     */
    fun getAncillaryMessageList(
            entityType: String,
            entityId: Long
    ): Single<ArrayList<AncillaryMessageApiModel>> {
        return this.routeApi.getAncillaryMessageList(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                entityType,
                entityId
        )
    }

    /**
     * Returns the message list from the reply, so callers receive a list after sending.
     */
    fun sendAncillaryMessage(
            entityType: String,
            entityId: Long,
            request: SendAncillaryMessageApiModel
    ): Single<ArrayList<AncillaryMessageApiModel>> {
        return this.routeApi.sendAncillaryMessage(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                entityType,
                entityId,
                request
        )
    }

    /**
     * Takes a Long id, unlike the String order ids used by the order and IM payment calls.
     */
    fun getExtraOrderPayUrl(
            extraOrderId: Long
    ): Single<ExtraOrderApiModel> {
        return this.routeApi.getExtraOrderPayUrl(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                extraOrderId
        )
    }

    /**
     * Same Long id and result type as getExtraOrderPayUrl.
     */
    fun checkExtraOrder(
            extraOrderId: Long
    ): Single<ExtraOrderApiModel> {
        return this.routeApi.checkExtraOrder(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                extraOrderId
        )
    }

    /**
     * Written as an expression body without this, but it behaves like the block-bodied methods and
     * reads the keys on each call.
     */
    fun getAviaStation(station: String): Single<ArrayList<AviaStationApiModel>> =
        routeApi.getAviaStation(
            MainPreferences.keyClient,
            MainPreferences.keyUser,
            station
        )

    /**
     * Returns a list of exchange variants. Nothing here passes a chosen variant on to
     * aviaCheckoutAutoExchange.
     */
    fun aviaCalculateAutoExchange(
            request: AviaAutoExchangeRequestApiModel
    ): Single<ArrayList<AutoExchangeVariantApiModel>> {
        return this.routeApi.aviaCalculateAutoExchange(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                request
        )
    }

    /**
     * Uses the same request type as aviaCalculateAutoExchange and maps the reply to OrderModel.
     * Mapper exceptions arrive as onError on the Single.
     */
    fun aviaCheckoutAutoExchange(
            request: AviaAutoExchangeRequestApiModel
    ): Single<OrderModel> {
        return this.routeApi.aviaCheckoutAutoExchange(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                request
        ).map(orderApiMapper::map)
    }

    /**
     * Returns a list of ReturnOrderApiModel for the request, unmapped.
     */
    fun aviaAutoReturnAmount(
            request: AviaReturnTicketsRequestApiModel
    ): Single<ArrayList<ReturnOrderApiModel>> {
        return this.routeApi.aviaAutoReturnAmount(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                request
        )
    }

    /**
     * Takes the same request type as aviaAutoReturnAmount and maps the reply to OrderModel.
     */
    fun aviaAutoReturn(
            request: AviaReturnTicketsRequestApiModel
    ): Single<OrderModel> {
        return this.routeApi.aviaAutoReturn(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                request
        ).map(orderApiMapper::map)
    }

    /**
     * Needs only the two keys. The ArrayList of BannerApiModel is returned exactly as received.
     */
    fun getBanners(): Single<ArrayList<BannerApiModel>> {
        return this.routeApi.getBanners(
                MainPreferences.keyClient,
                MainPreferences.keyUser
        )
    }

}
