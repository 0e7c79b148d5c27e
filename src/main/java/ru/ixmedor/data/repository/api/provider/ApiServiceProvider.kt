/*
 * Declares the backend's HTTP API as a Retrofit interface and builds a working implementation of
 * it. Each method's annotations give the HTTP verb, a path relative to API_URL, headers, path
 * segments, query parameters and an optional body. The companion Factory wires an OkHttp client,
 * Gson for JSON bodies and the RxJava2 adapter, then has Retrofit generate a proxy. Callers
 * subscribe to the returned Observable or Single to send the request and get the parsed reply.
 * Apart from getClient, every method sends the caller's key-client and key-user values as headers,
 * so callers need both before using them.
 */
package ru.ixmedor.data.repository.api.provider

import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import ru.ixmedor.API_URL
import ru.ixmedor.data.model.PassengerModel
import ru.ixmedor.data.repository.api.model.AddressApiModel
import ru.ixmedor.data.repository.api.model.AirLineRefApiModel
import ru.ixmedor.data.repository.api.model.AirOrderParamsApiModel
import ru.ixmedor.data.repository.api.model.AirTariffApiModel
import ru.ixmedor.data.repository.api.model.AncillaryMessageApiModel
import ru.ixmedor.data.repository.api.model.AutoExchangeVariantApiModel
import ru.ixmedor.data.repository.api.model.AviaAutoExchangeRequestApiModel
import ru.ixmedor.data.repository.api.model.AviaReturnTicketsRequestApiModel
import ru.ixmedor.data.repository.api.model.AviaStationApiModel
import ru.ixmedor.data.repository.api.model.BannerApiModel
import ru.ixmedor.data.repository.api.model.BaseResponseApiModel
import ru.ixmedor.data.repository.api.model.BaseResponseTypeApiModel
import ru.ixmedor.data.repository.api.model.CarriageApiModel
import ru.ixmedor.data.repository.api.model.CityOrderApiModel
import ru.ixmedor.data.repository.api.model.CityPayRequestApiModel
import ru.ixmedor.data.repository.api.model.CityRefApiModel
import ru.ixmedor.data.repository.api.model.CountryApiModel
import ru.ixmedor.data.repository.api.model.CountryRefApiModel
import ru.ixmedor.data.repository.api.model.CreateOrderApiModel
import ru.ixmedor.data.repository.api.model.ExtraOrderApiModel
import ru.ixmedor.data.repository.api.model.FareInfoApiModel
import ru.ixmedor.data.repository.api.model.FavRouteApiModel
import ru.ixmedor.data.repository.api.model.HistoryApiModel
import ru.ixmedor.data.repository.api.model.ListKrIdsApiModel
import ru.ixmedor.data.repository.api.model.ListRouteApiModel
import ru.ixmedor.data.repository.api.model.ListTripTicketApiModel
import ru.ixmedor.data.repository.api.model.MapTransportApiModel
import ru.ixmedor.data.repository.api.model.NotificationApiModel
import ru.ixmedor.data.repository.api.model.OrderApiModel
import ru.ixmedor.data.repository.api.model.PlacesListApiModel
import ru.ixmedor.data.repository.api.model.ReferenceInfoApiModel
import ru.ixmedor.data.repository.api.model.ReturnOrderApiModel
import ru.ixmedor.data.repository.api.model.RouteApiModel
import ru.ixmedor.data.repository.api.model.RouteMultiModalVariantApiModel
import ru.ixmedor.data.repository.api.model.RouteParamsApiModel
import ru.ixmedor.data.repository.api.model.RouteSchemeInfoApiModel
import ru.ixmedor.data.repository.api.model.SendAncillaryMessageApiModel
import ru.ixmedor.data.repository.api.model.ServiceAviaReturnRequestApiModel
import ru.ixmedor.data.repository.api.model.StationApiModel
import ru.ixmedor.data.repository.api.model.StationCityApiModel
import ru.ixmedor.data.repository.api.model.StopApiModel
import ru.ixmedor.data.repository.api.model.TripTicketApiModel
import ru.ixmedor.data.repository.api.model.UserApiModel
import ru.ixmedor.data.repository.api.model.UserClientApiModel
import ru.ixmedor.data.repository.api.model.YandexMultiModalRouteApiModel

/**
 * Retrofit reads these annotations by reflection when a method is first invoked. Every path here
 * starts without a slash, so it is appended to the base URL's path rather than replacing it.
 * Streams from RxJava2CallAdapterFactory.create() are cold and run the call synchronously on the
 * subscribing thread, so each subscription sends a fresh request and callers pick the thread with
 * subscribeOn. Disposing a subscription cancels its call. A non-2xx status ends the stream with an
 * HttpException unless the declared type wraps Response.
 */
interface ApiServiceProvider {
    /**
     * This is the only endpoint here sent without the key-client and key-user headers. It posts a
     * UserClientApiModel, and Gson parses the reply into the same type.
     */
    @POST("mobile_client")
    fun getClient(@Body user: UserClientApiModel): Observable<UserClientApiModel>

    /**
     * Sends the same body type as getClient, but with both key headers attached. The reply is
     * parsed into a UserClientApiModel as well.
     */
    @POST("app_info")
    fun getAppInfo(@Header("key-client") keyClient: String,
                   @Header("key-user") keyUser: String,
                   @Body user: UserClientApiModel): Observable<UserClientApiModel>

    /**
     * Posts the user model with both keys and gets a UserApiModel back. createUser below posts the
     * same body type but answers only with a BaseResponseTypeApiModel.
     */
    @POST("mobile_user/auth")
    fun authUser(@Header("key-client") keyClient: String,
                       @Header("key-user") keyUser: String,
                       @Body user: UserApiModel) : Observable<UserApiModel>

    @POST("mobile_user")
    fun createUser(@Header("key-client") keyClient: String,
                   @Header("key-user") keyUser: String,
                   @Body user: UserApiModel) : Observable<BaseResponseTypeApiModel>

    @POST("mobile_user/delete")
    fun deleteUser(@Header("key-client") keyClient: String,
                   @Header("key-user") keyUser: String) : Observable<BaseResponseTypeApiModel>

    @POST("mobile_user/confirm")
    fun confirmUser(@Header("key-client") keyClient: String,
                    @Header("key-user") keyUser: String,
                    @Body user: UserApiModel) : Observable<UserApiModel>


    /**
     * The request step of this pair answers with a generic BaseResponseTypeApiModel.
     * forgetConfirmUser below posts the same body type and answers with a full UserApiModel.
     */
    @POST("mobile_user/forget/request")
    fun forgetRequestUser(@Header("key-client") keyClient: String,
                          @Header("key-user") keyUser: String,
                          @Body user: UserApiModel) : Observable<BaseResponseTypeApiModel>

    @POST("mobile_user/forget/confirm")
    fun forgetConfirmUser(@Header("key-client") keyClient: String,
                          @Header("key-user") keyUser: String,
                          @Body user: UserApiModel) : Observable<UserApiModel>

    /**
     * A Single emits exactly one parsed HistoryApiModel or one error, so there is no case where it
     * completes without a value.
     */
    @GET("history")
    fun orderList(@Header("key-client") keyClient: String,
                  @Header("key-user") keyUser: String): Single<HistoryApiModel>

    /**
     * Retrofit percent-encodes path values because encoded defaults to false. An id containing a
     * slash therefore stays inside one segment: for example, cityOrderId "ab/c" yields
     * history/city/ab%2Fc.
     */
    @GET("history/city/{cityOrderId}")
    fun getCityOrderDetail(@Header("key-client") keyClient: String,
                           @Header("key-user") keyUser: String,
                           @Path("cityOrderId") cityOrderId: String): Single<CityOrderApiModel>

    @GET("history/im_city/{imCityOrderId}")
    fun getIMCityOrderDetail(@Header("key-client") keyClient: String,
                             @Header("key-user") keyUser: String,
                             @Path("imCityOrderId") imCityOrderId: String): Single<OrderApiModel>

    /**
     * orderId is a Long here, and Retrofit writes it with toString, so 1234L gives history/1234.
     * The other order endpoints take the id as a String and insert it as given, apart from
     * encoding.
     */
    @GET("history/{orderId}")
    fun orderDetail(@Header("key-client") keyClient: String,
                    @Header("key-user") keyUser: String,
                    @Path("orderId") orderId: Long): Single<OrderApiModel>

    /**
     * Gson builds a new ArrayList from the JSON array in the reply. An empty array yields an empty
     * list, not an error.
     */
    @GET("fav_route")
    fun getFavRoutes(@Header("key-client") keyClient: String,
                     @Header("key-user") keyUser: String): Single<ArrayList<FavRouteApiModel>>

    @POST("fav_route/delete/{id}")
    fun deleteFavRoute(@Header("key-client") keyClient: String,
                       @Header("key-user") keyUser: String,
                        @Path("id") id: String): Single<BaseResponseApiModel>

    /**
     * The reply is parsed as a JSON array of ReturnOrderApiModel. returnOrder below posts to
     * order/return with the same id and returns the same reply type.
     */
    @GET("order/return_amount/{orderId}")
    fun getOrderReturnAmount(@Header("key-client") keyClient: String,
                             @Header("key-user") keyUser: String,
                             @Path("orderId") orderId: String): Single<List<ReturnOrderApiModel>>

    @GET("trip_ticket/return_amount/{tripTicketId}")
    fun getTicketReturnAmount(@Header("key-client") keyClient: String,
                              @Header("key-user") keyUser: String,
                              @Path("tripTicketId") tripTicketId: String): Single<List<ReturnOrderApiModel>>

    @GET("trip_ticket/transit/{tripTicketId}")
    fun checkTransitPermission(@Header("key-client") keyClient: String,
                              @Header("key-user") keyUser: String,
                              @Path("tripTicketId") tripTicketId: String): Single<TripTicketApiModel>

    @POST("order/return/{orderId}")
    fun returnOrder(@Header("key-client") keyClient: String,
                    @Header("key-user") keyUser: String,
                    @Path("orderId") orderId: String): Single<List<ReturnOrderApiModel>>

    @POST("trip_ticket/return/{tripTicketId}")
    fun returnTicket(@Header("key-client") keyClient: String,
                    @Header("key-user") keyUser: String,
                    @Path("tripTicketId") tripTicketId: String): Single<List<ReturnOrderApiModel>>

    /**
     * insuranceId is a Long written with toString into the path. The reply is only a
     * BaseResponseApiModel, not an updated order.
     */
    @POST("insurance/return_direct/{insuranceId}")
    fun returnInsurance(@Header("key-client") keyClient: String,
                    @Header("key-user") keyUser: String,
                    @Path("insuranceId") insuranceId: Long): Single<BaseResponseApiModel>

    /**
     * Both path segments come from Strings, so tripTicketId "55" and set "1" build
     * trip_ticket/el_reg/55/1. set is passed through exactly as the caller supplies it.
     */
    @POST("trip_ticket/el_reg/{tripTicketId}/{set}")
    fun setElectronicRegistration(@Header("key-client") keyClient: String,
                                  @Header("key-user") keyUser: String,
                                  @Path("tripTicketId") tripTicketId: String,
                                  @Path("set") set: String): Single<BaseResponseApiModel>

    /**
     * Two placeholders share one segment, joined by a literal hyphen. For example, st1Code "A1"
     * and st2Code "B2" build station/A1-B2, and the reply is a JSON array of StationApiModel.
     */
    @GET("station/{st1Code}-{st2Code}")
    fun getTwoStationsByExpressCode(@Header("key-client") keyClient: String,
                                    @Header("key-user") keyUser: String,
                                    @Path("st1Code") st1Code: String,
                                    @Path("st2Code") st2Code: String): Observable<ArrayList<StationApiModel>>

    /**
     * Gson serialises the ListRouteApiModel body to JSON and parses the reply as an array of
     * RouteApiModel. getOrderInfo below posts the same body type but returns a Single.
     */
    @POST("route/detail")
    fun getRouteDetail(@Header("key-client") keyClient: String,
                       @Header("key-user") keyUser: String,
                       @Body list_route: ListRouteApiModel): Observable<ArrayList<RouteApiModel>>

    /**
     * The flight index goes into the path while the routes travel in the body. For example,
     * flightIndex 0 posts to route/avia/fare_info_by_route/0.
     */
    @POST("route/avia/fare_info_by_route/{flightIndex}")
    fun getFareInfoByRoutes(@Header("key-client") keyClient: String,
                       @Header("key-user") keyUser: String,
                            @Path("flightIndex") flightIndex: Int,
                       @Body listRoute: ListRouteApiModel): Single<FareInfoApiModel>


    /**
     * The four passenger counts fill one segment in a fixed order: adults, children, babies with a
     * place, then babies without. For example, 2, 1, 0, 1 builds route/avia/pricing/2-1-0-1. All
     * four are Ints, so swapped arguments compile without complaint, and callers must keep this
     * order.
     */
    @POST("route/avia/pricing/{adultCount}-{childCount}-{babyWithPlaceCount}-{babyWithoutPlaceCount}")
    fun getAirTariffs(@Header("key-client") keyClient: String,
                    @Header("key-user") keyUser: String,
                      @Path("adultCount") adultCount: Int,
                      @Path("childCount") childCount: Int,
                      @Path("babyWithPlaceCount") babyWithPlaceCount: Int,
                      @Path("babyWithoutPlaceCount") babyWithoutPlaceCount: Int,
                    @Body listRoute: ListRouteApiModel): Single<ArrayList<AirTariffApiModel>>




    @POST("route/order_info")
    fun getOrderInfo(@Header("key-client") keyClient: String,
                     @Header("key-user") keyUser: String,
                     @Body listRoute: ListRouteApiModel): Single<ArrayList<RouteApiModel>>


    @GET ("station")
    fun getStation(@Header("key-client") keyClient: String,
                   @Header("key-user") keyUser: String,
                   @Query("str") station: String,
                   @Query("route_type") routeType: Int): Observable<StationCityApiModel>

    /**
     * Takes the same str query and returns the same StationCityApiModel reply as getStation. It
     * differs in using the im_city prefix and sending no route_type parameter.
     */
    @GET ("im_city/station")
    fun getIMStation(@Header("key-client") keyClient: String,
                   @Header("key-user") keyUser: String,
                   @Query("str") station: String): Observable<StationCityApiModel>


    /**
     * Unlike the two station lookups above, this one returns a Single holding a JSON array of
     * AviaStationApiModel.
     */
    @GET ("avia_station")
    fun getAviaStation(@Header("key-client") keyClient: String,
                   @Header("key-user") keyUser: String,
                   @Query("str") station: String): Single<ArrayList<AviaStationApiModel>>

    /**
     * Fills ten path values in URL order: transports, the four passenger counts joined by hyphens,
     * startType-endType, start-end, then date. For example, "t", 1,0,0,0, "s","s", "10","20" and
     * "d" build route/t/1-0-0-0/s-s/10-20/d. The reply is a JSON array of arrays, which gives one
     * inner list of RouteApiModel per entry.
     */
    @GET ("route/{transports}/{adultCount}-{childCount}-{babyWithPlaceCount}-{babyWithoutPlaceCount}/{startType}-{endType}/{start}-{end}/{date}")
    fun getRoutes(@Header("key-client") keyClient: String,
                  @Header("key-user") keyUser: String,
                  @Path("transports") transports: String,
                  @Path("adultCount") adultCount: Int,
                  @Path("childCount") childCount: Int,
                  @Path("babyWithPlaceCount") babyWithPlaceCount: Int,
                  @Path("babyWithoutPlaceCount") babyWithoutPlaceCount: Int,
                  @Path("startType") startType: String,
                  @Path("endType") endType: String,
                  @Path("start") start: String,
                  @Path("end") end: String,
                  @Path("date") date: String) : Observable<ArrayList<ArrayList<RouteApiModel>>>

    @GET ("im_city/route/{transports}/{adultCount}-{childCount}-{babyWithPlaceCount}-{babyWithoutPlaceCount}/{type}/{station}/{date}/{fromCity}")
    fun getIMRoutes(@Header("key-client") keyClient: String,
                    @Header("key-user") keyUser: String,
                    @Path("transports") transports: String,
                    @Path("adultCount") adultCount: Int,
                    @Path("childCount") childCount: Int,
                    @Path("babyWithPlaceCount") babyWithPlaceCount: Int,
                    @Path("babyWithoutPlaceCount") babyWithoutPlaceCount: Int,
                    @Path("type") startType: String,
                    @Path("station") endType: String,
                    @Path("date") date: String,
                    @Path("fromCity") fromCity: Int) : Observable<ArrayList<ArrayList<RouteApiModel>>>

    /**
     * The first part matches getRoutes. After start-end come six single segments: startDate,
     * timeStartFrom, timeStartTo, endDate, timeEndFrom and timeEndTo, which makes fifteen path
     * values in all. Each string is percent-encoded separately, so a slash inside a date or time
     * stays within its own segment.
     */
    @GET ("route_round/{transports}/{adultCount}-{childCount}-{babyWithPlaceCount}-{babyWithoutPlaceCount}/{startType}-{endType}/{start}-{end}/{startDate}/{timeStartFrom}/{timeStartTo}/{endDate}/{timeEndFrom}/{timeEndTo}")
    fun getRoundRoutes(@Header("key-client") keyClient: String,
                       @Header("key-user") keyUser: String,
                       @Path("transports") transports: String,
                       @Path("adultCount") adultCount: Int,
                       @Path("childCount") childCount: Int,
                       @Path("babyWithPlaceCount") babyWithPlaceCount: Int,
                       @Path("babyWithoutPlaceCount") babyWithoutPlaceCount: Int,
                       @Path("startType") startType: String,
                       @Path("endType") endType: String,
                       @Path("start") start: String,
                       @Path("end") end: String,
                       @Path("startDate") startDate: String,
                       @Path("timeStartFrom") timeStartFrom: String,
                       @Path("timeStartTo") timeStartTo: String,
                       @Path("endDate") endDate: String,
                       @Path("timeEndFrom") timeEndFrom: String,
                       @Path("timeEndTo") timeEndTo: String) : Observable<ArrayList<ArrayList<RouteApiModel>>>

    /**
     * Uses the same ten-value path shape and nested-list reply as getRoutes, under the train_route
     * prefix.
     */
    @GET ("train_route/{transports}/{adultCount}-{childCount}-{babyWithPlaceCount}-{babyWithoutPlaceCount}/{startType}-{endType}/{start}-{end}/{date}")
    fun getTrainRoutes(@Header("key-client") keyClient: String,
                       @Header("key-user") keyUser: String,
                       @Path("transports") transports: String,
                       @Path("adultCount") adultCount: Int,
                       @Path("childCount") childCount: Int,
                       @Path("babyWithPlaceCount") babyWithPlaceCount: Int,
                       @Path("babyWithoutPlaceCount") babyWithoutPlaceCount: Int,
                       @Path("startType") startType: String,
                       @Path("endType") endType: String,
                       @Path("start") start: String,
                       @Path("end") end: String,
                       @Path("date") date: String) : Observable<ArrayList<ArrayList<RouteApiModel>>>

    /**
     * The order id fills the path, and the ticket list goes as the JSON body. googlePayIM,
     * getPayUrl and getIMPayUrl use this same parameter shape and OrderApiModel reply, and differ
     * only in their paths.
     */
    @POST ("order/token/google_pay/{id}")
    fun googlePay(@Header("key-client") keyClient: String,
               @Header("key-user") keyUser: String,
               @Path("id") id: String,
               @Body list_tripTickets: ListTripTicketApiModel) : Observable<OrderApiModel>

    @POST ("im_city_order/token/google_pay/{id}")
    fun googlePayIM(@Header("key-client") keyClient: String,
                  @Header("key-user") keyUser: String,
                  @Path("id") id: String,
                  @Body list_tripTickets: ListTripTicketApiModel) : Observable<OrderApiModel>

    /**
     * Both city payment calls post a CityPayRequestApiModel and parse a CityOrderApiModel.
     * cityGooglePay and getCityPayUrl below differ only in path.
     */
    @POST ("city/order/token/google_pay")
    fun cityGooglePay(@Header("key-client") keyClient: String,
                    @Header("key-user") keyUser: String,
                    @Body cityPayRequest: CityPayRequestApiModel) : Observable<CityOrderApiModel>

    @POST ("city/order/pay")
    fun getCityPayUrl(@Header("key-client") keyClient: String,
                      @Header("key-user") keyUser: String,
                      @Body cityPayRequest: CityPayRequestApiModel) : Observable<CityOrderApiModel>

    /**
     * Sent as a bodiless POST. It answers with the CityOrderApiModel for the id in the path.
     */
    @POST("city/order/success/{cityOrderId}")
    fun checkCityOrder(@Header("key-client") keyClient: String,
                       @Header("key-user") keyUser: String,
                       @Path("cityOrderId") cityOrderId: String): Observable<CityOrderApiModel>


    /**
     * Posts the parameters for the order in the path and parses the reply back into the same
     * AirOrderParamsApiModel type.
     */
    @POST("order/avia_param/{orderId}")
    fun setAirParams(@Header("key-client") keyClient: String,
                               @Header("key-user") keyUser: String,
                               @Path("orderId") orderId: String,
                               @Body orderParams: AirOrderParamsApiModel) : Single<AirOrderParamsApiModel>

    @POST ("order/pay/{id}")
    fun getPayUrl(@Header("key-client") keyClient: String,
                  @Header("key-user") keyUser: String,
                  @Path("id") id: String,
                  @Body list_tripTickets: ListTripTicketApiModel) : Observable<OrderApiModel>

    @POST ("im_city_order/pay/{id}")
    fun getIMPayUrl(@Header("key-client") keyClient: String,
                  @Header("key-user") keyUser: String,
                  @Path("id") id: String,
                  @Body list_tripTickets: ListTripTicketApiModel) : Observable<OrderApiModel>

    /**
     * Both check_complete calls post a CreateOrderApiModel and return an OrderApiModel; the
     * im_city variant below differs only in its prefix.
     */
    @POST ("order/check_complete")
    fun checkCompleteOrder(@Header("key-client") keyClient: String,
                           @Header("key-user") keyUser: String,
                           @Body list_order: CreateOrderApiModel): Observable<OrderApiModel>

    @POST ("im_city_order/check_complete")
    fun checkCompleteIMOrder(@Header("key-client") keyClient: String,
                           @Header("key-user") keyUser: String,
                           @Body list_order: CreateOrderApiModel): Observable<OrderApiModel>

    /**
     * The free-text address is placed in the path, so spaces and slashes are percent-encoded. For
     * example, "Main St 5/2" becomes city/address_location/Main%20St%205%2F2.
     */
    @GET("city/address_location/{address}")
    fun getAddressLocation(@Header("key-client") keyClient: String,
                           @Header("key-user") keyUser: String,
                           @Path("address") address: String): Observable<AddressApiModel>

    /**
     * The Doubles are written with toString, so 55.75 becomes "55.75". Very small magnitudes
     * switch to scientific notation, so 0.0001 is sent as "1.0E-4".
     */
    @GET("city/location_address/{lat}/{lon}")
    fun getLocationAddress(@Header("key-client") keyClient: String,
                           @Header("key-user") keyUser: String,
                           @Path("lat") lat: Double,
                           @Path("lon") lon: Double): Observable<AddressApiModel>

    @POST("city/transport/map")
    fun getMapTransport(@Header("key-client") keyClient: String,
                        @Header("key-user") keyUser: String,
                        @Body listKrIds: ListKrIdsApiModel): Observable<ArrayList<MapTransportApiModel>>

    /**
     * The body is a bare list, which Gson writes as a top-level JSON array, so an empty list sends
     * []. The reply is parsed as an array of RouteMultiModalVariantApiModel.
     */
    @POST("city/ya_route")
    fun getRouteVariants(@Header("key-client") keyClient: String,
                          @Header("key-user") keyUser: String,
                          @Body yandexMultiModalRouteApiModels: ArrayList<YandexMultiModalRouteApiModel>): Observable<ArrayList<RouteMultiModalVariantApiModel>>

    /**
     * The search text goes in the path and is percent-encoded the same way as getAddressLocation.
     */
    @GET("city/find_places/{request}")
    fun findPlaces(@Header("key-client") keyClient: String,
                   @Header("key-user") keyUser: String,
                   @Path("request") request: String): Observable<PlacesListApiModel>

    @GET("city/stops")
    fun getCityStops(@Header("key-client") keyClient: String,
                     @Header("key-user") keyUser: String): Observable<ArrayList<StopApiModel>>

    @POST("route/carriages_params")
    fun getTrainInfo(@Header("key-client") keyClient: String,
                     @Header("key-user") keyUser: String,
                     @Body routeParams: RouteParamsApiModel): Observable<ArrayList<CarriageApiModel>>

    /**
     * Declaring Response<ResponseBody> skips Gson. The caller gets the status, headers and raw
     * bytes, and a non-2xx reply arrives as a value rather than an error. The body streams from
     * the connection, so it can be read only once and should be closed after reading.
     */
    @POST("route/carriage_scheme")
    fun getCarriageScheme(@Header("key-client") keyClient: String,
                          @Header("key-user") keyUser: String,
                          @Body routeSchemeInfo: RouteSchemeInfoApiModel): Single<Response<ResponseBody>>

    /**
     * Posts the return request and gets the updated order back. aviaAutoReturnAmount below takes
     * the same request type but returns a list of ReturnOrderApiModel.
     */
    @POST("trip_ticket_avia/return")
    fun aviaAutoReturn(@Header("key-client") keyClient: String,
                       @Header("key-user") keyUser: String,
                       @Body request: AviaReturnTicketsRequestApiModel): Single<OrderApiModel>

    @POST("trip_ticket_avia/return_amount")
    fun aviaAutoReturnAmount(@Header("key-client") keyClient: String,
                       @Header("key-user") keyUser: String,
                       @Body request: AviaReturnTicketsRequestApiModel): Single<ArrayList<ReturnOrderApiModel>>

    /**
     * Both extra-order calls take a Long id written with toString into the path and parse an
     * ExtraOrderApiModel. The pay call and the success check below differ only in path.
     */
    @POST("extra_order/pay/{extraOrderId}")
    fun getExtraOrderPayUrl(@Header("key-client") keyClient: String,
                            @Header("key-user") keyUser: String,
                            @Path("extraOrderId") extraOrderId: Long): Single<ExtraOrderApiModel>

    @POST("extra_order/success/{extraOrderId}")
    fun checkExtraOrder(@Header("key-client") keyClient: String,
                        @Header("key-user") keyUser: String,
                        @Path("extraOrderId") extraOrderId: Long): Single<ExtraOrderApiModel>

    /**
     * Sent as a bodiless POST with the order id in the path. checkOrder below does the same under
     * the order prefix.
     */
    @POST("im_city_order/success/{orderId}")
    fun checkIMOrder(@Header("key-client") keyClient: String,
                   @Header("key-user") keyUser: String,
                   @Path("orderId") orderId: String): Observable<OrderApiModel>

    @POST("order/success/{orderId}")
    fun checkOrder(@Header("key-client") keyClient: String,
                   @Header("key-user") keyUser: String,
                   @Path("orderId") orderId: String): Observable<OrderApiModel>

    @POST("order/cancel/{orderId}")
    fun cancelOrder(@Header("key-client") keyClient: String,
                    @Header("key-user") keyUser: String,
                    @Path("orderId") orderId: String): Observable<BaseResponseApiModel>

    /**
     * The body and reply use PassengerModel from data.model rather than an ApiModel class, so Gson
     * maps that class to JSON directly. getFavPassengers and updateFavPassenger below use it the
     * same way.
     */
    @POST("fav_pass/create")
    fun createFavPassenger(@Header("key-client") keyClient: String,
                            @Header("key-user") keyUser: String,
                           @Body passenger: PassengerModel): Observable<PassengerModel>

    @POST("fav_route/create")
    fun createFavRoute(@Header("key-client") keyClient: String,
                       @Header("key-user") keyUser: String,
                       @Body favRoute: FavRouteApiModel): Single<FavRouteApiModel>

    @GET("fav_pass")
    fun getFavPassengers(@Header("key-client") keyClient: String,
                         @Header("key-user") keyUser: String): Observable<List<PassengerModel>>

    /**
     * The id in the path selects the passenger, and the whole PassengerModel is sent as the body.
     */
    @POST ("fav_pass/update/{id}")
    fun updateFavPassenger(@Header("key-client") keyClient: String,
               @Header("key-user") keyUser: String,
                           @Path("id") id: String,
               @Body passenger: PassengerModel) : Observable<PassengerModel>

    @POST ("fav_pass/delete/{id}")
    fun deleteFavPassenger(@Header("key-client") keyClient: String,
                            @Header("key-user") keyUser: String,
                            @Path("id") id: String): Observable<BaseResponseTypeApiModel>

    @GET("settings/documents")
    fun getReferenceInfo(@Header("key-client") keyClient: String,
                         @Header("key-user") keyUser: String) : Single<ArrayList<ReferenceInfoApiModel>>

    /**
     * The search text goes in the path and is percent-encoded. getRefCity below follows the same
     * pattern under settings/refs/city.
     */
    @GET("settings/refs/country/{query}")
    fun getRefCountry(@Header("key-client") keyClient: String,
                      @Header("key-user") keyUser: String,
                      @Path("query") query: String) : Single<ArrayList<CountryRefApiModel>>


    @GET("settings/refs/city/{query}")
    fun getRefCity(@Header("key-client") keyClient: String,
                      @Header("key-user") keyUser: String,
                      @Path("query") query: String) : Single<ArrayList<CityRefApiModel>>

    @GET("settings/refs/airlines")
    fun getRefAirlines(@Header("key-client") keyClient: String,
                   @Header("key-user") keyUser: String) : Single<ArrayList<AirLineRefApiModel>>

    /**
     * All four service_avia calls post a ServiceAviaReturnRequestApiModel. This one adds the order
     * id to the path. auto_return answers with a list of ReturnOrderApiModel, while its complete
     * and cancel steps answer with the updated order.
     */
    @POST("service_avia/return/{orderId}")
    fun returnAdditionalServicesRequest(@Header("key-client") keyClient: String,
                          @Header("key-user") keyUser: String,
                          @Path("orderId") orderId: String,
                          @Body request: ServiceAviaReturnRequestApiModel) : Single<OrderApiModel>

    @POST("service_avia/auto_return")
    fun additionalServiceAutoReturn(@Header("key-client") keyClient: String,
                       @Header("key-user") keyUser: String,
                       @Body request: ServiceAviaReturnRequestApiModel) : Single<ArrayList<ReturnOrderApiModel>>

    @POST("service_avia/auto_return/complete")
    fun additionalServiceAutoReturnComplete(@Header("key-client") keyClient: String,
                                    @Header("key-user") keyUser: String,
                                            @Body request: ServiceAviaReturnRequestApiModel) : Single<OrderApiModel>

    @POST("service_avia/auto_return/cancel")
    fun additionalServiceAutoReturnCancel(@Header("key-client") keyClient: String,
                                            @Header("key-user") keyUser: String,
                                          @Body request: ServiceAviaReturnRequestApiModel) : Single<OrderApiModel>

    // BANNERS
    @GET("settings/banners")
    fun getBanners(@Header("key-client") keyClient: String,
                      @Header("key-user") keyUser: String): Single<ArrayList<BannerApiModel>>

    // AVIA EXCHANGE
    @POST("trip_ticket_avia/exchange/calculate")
    fun aviaCalculateAutoExchange(@Header("key-client") keyClient: String,
                                  @Header("key-user") keyUser: String,
                                  @Body request : AviaAutoExchangeRequestApiModel) : Single<ArrayList<AutoExchangeVariantApiModel>>

    /**
     * Takes the same request type as the calculate call above, which returns exchange variants.
     * This one answers with an OrderApiModel.
     */
    @POST("trip_ticket_avia/exchange/checkout")
    fun aviaCheckoutAutoExchange(@Header("key-client") keyClient: String,
                                  @Header("key-user") keyUser: String,
                                  @Body request : AviaAutoExchangeRequestApiModel) : Single<OrderApiModel>

    // AVIA RETURN REQUEST
    @POST("order/return_request/{orderId}")
    fun aviaReturnRequest(@Header("key-client") keyClient: String,
                                       @Header("key-user") keyUser: String,
                                       @Path("orderId") orderId: String,
                                       @Body request: AviaReturnTicketsRequestApiModel): Single<OrderApiModel>

    // AVIA EXCHANGE
    @POST("order/exchange_initiate/{orderId}")
    fun aviaExchangeInitiate(@Header("key-client") keyClient: String,
                          @Header("key-user") keyUser: String,
                          @Path("orderId") orderId: String,
                          @Body request: AviaReturnTicketsRequestApiModel): Single<OrderApiModel>

    /**
     * entityType fills the first segment, so one method serves several resource families. For
     * example, "order" and 7 build order/messages/7, and the Long id is written with toString.
     */
    @GET("{entityType}/messages/{entityId}")
    fun getAncillaryMessageList(@Header("key-client") keyClient: String,
                                @Header("key-user") keyUser: String,
                                @Path("entityType") entityType: String,
                                @Path("entityId") entityId: Long): Single<ArrayList<AncillaryMessageApiModel>>

    /**
     * Uses the same path as the GET above and differs only in verb. It replies with the message
     * list for that entity.
     */
    @POST("{entityType}/messages/{entityId}")
    fun sendAncillaryMessage(@Header("key-client") keyClient: String,
                             @Header("key-user") keyUser: String,
                             @Path("entityType") entityType: String,
                             @Path("entityId") entityId: Long,
                             @Body request: SendAncillaryMessageApiModel): Single<ArrayList<AncillaryMessageApiModel>>

    /**
     * The country text goes in the path and is percent-encoded. The reply is a JSON array of
     * CountryApiModel.
     */
    @GET("settings/country_iata/{country}")
    fun getCountryIata(@Header("key-client") keyClient: String,
                         @Header("key-user") keyUser: String,
                         @Path("country") country: String) : Single<ArrayList<CountryApiModel>>

    @GET("settings/push/list")
    fun getNotificationList(@Header("key-client") keyClient: String,
                      @Header("key-user") keyUser: String) : Single<ArrayList<NotificationApiModel>>

    @Multipart
    @POST("settings/complaint")
    fun complaintsAdd(@Header("key-client") keyClient: String,
                      @Header("key-user") keyUser: String,
                      @Query("name") name: String,
                      @Query("comment") comment: String,
                      @Query("email") email: String,
                      @Query("phone") phone: String,
                      @Query("os_ver") softwareVer: String,
                      @Query("app_ver") applicationVer: String,
                      @Query("device") device: String,
                      @Part photo1: MultipartBody.Part?, @Part("photo1") request1: RequestBody?,
                      @Part photo2: MultipartBody.Part?, @Part("photo2") request2: RequestBody?,
                      @Part photo3: MultipartBody.Part?, @Part("photo3") request3: RequestBody?,
                      @Query("token") token: String,
                      @Query("os_type") osType: String = "1"
    ): Single<BaseResponseApiModel>

    @POST("settings/complaint")
    fun complaintsAdd(@Header("key-client") keyClient: String,
                      @Header("key-user") keyUser: String,
                      @Query("name") name: String,
                      @Query("comment") comment: String,
                      @Query("email") email: String,
                      @Query("phone") phone: String,
                      @Query("os_ver") softwareVer: String,
                      @Query("app_ver") applicationVer: String,
                      @Query("device") device: String,
                      @Query("token") token: String,
                      @Query("os_type") osType: String = "1"
    ): Single<BaseResponseApiModel>

    companion object Factory {
        // Each call builds a new OkHttpClient and Retrofit instance, so separate results share no
        // connection pool or method cache.
        fun create(): ApiServiceProvider {
            val logging = HttpLoggingInterceptor()

            // Timeouts are 5 minutes to connect, 120 s for each read and 15 s for each write. The
            // read and write limits apply to single socket operations, not the whole call, so a
            // reply that keeps arriving can exceed 120 s overall. addInterceptor adds an
            // application interceptor, which sees each call once.
            val httpClient = OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build()

            // The adapter turns each Call into an Observable or Single, and Gson converts bodies
            // and replies. ResponseBody and RequestBody values go through Retrofit's built-in
            // converters, not Gson. baseUrl throws if API_URL is not a valid HTTP URL or its path
            // does not end in a slash.
            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .baseUrl(API_URL)
                .build()

            // Retrofit checks that the class is an interface and returns a dynamic proxy. Each
            // method's annotations are parsed on its first call, so a malformed annotation
            // surfaces only when that method is used.
            return retrofit.create(ApiServiceProvider::class.java)
        }
    }
}
