/*
 * Forwards order operations to one RouteDataSource: creating, checking and cancelling orders,
 * payment links, ticket and order returns, avia returns and exchanges, additional-service returns,
 * extra orders and ancillary messages. Each method passes its arguments straight through and
 * returns the data source's stream unchanged. Only the two ancillary-message methods first turn
 * their Boolean flag into an entity type string. Main and IM order checks, cancelling and payment
 * calls yield Observable streams, while return, transit, avia, service, message and extra-order
 * calls yield Single results. Nothing here subscribes, schedules or caches, so threading and
 * errors stay with the caller.
 */
package ru.ixmedor.data.repository

import io.reactivex.Observable
import io.reactivex.Single
import ru.ixmedor.data.model.OrderModel
import ru.ixmedor.data.repository.api.datasource.RouteDataSource
import ru.ixmedor.data.repository.api.model.AncillaryMessageApiModel
import ru.ixmedor.data.repository.api.model.AutoExchangeVariantApiModel
import ru.ixmedor.data.repository.api.model.AviaAutoExchangeRequestApiModel
import ru.ixmedor.data.repository.api.model.AviaReturnTicketsRequestApiModel
import ru.ixmedor.data.repository.api.model.AviaStationApiModel
import ru.ixmedor.data.repository.api.model.BaseResponseApiModel
import ru.ixmedor.data.repository.api.model.CreateOrderApiModel
import ru.ixmedor.data.repository.api.model.ExtraOrderApiModel
import ru.ixmedor.data.repository.api.model.ListTripTicketApiModel
import ru.ixmedor.data.repository.api.model.OrderApiModel
import ru.ixmedor.data.repository.api.model.ReturnOrderApiModel
import ru.ixmedor.data.repository.api.model.SendAncillaryMessageApiModel
import ru.ixmedor.data.repository.api.model.ServiceAviaReturnRequestApiModel
import ru.ixmedor.data.repository.api.model.TripTicketApiModel
import ru.ixmedor.data.repository.api.provider.ApiServiceProvider

class OrderRepository {

    /**
     * Built once per OrderRepository instance from a fresh ApiServiceProvider.create() result. It
     * is public, so outside code can reach the data source directly.
     */
    val routeDataSource: RouteDataSource = RouteDataSource(ApiServiceProvider.create())

    fun checkOrderComplete(order: CreateOrderApiModel): Observable<OrderModel> {
        return routeDataSource.checkOrderComplete(order)
    }

    fun checkOrder(orderId:String): Observable<OrderModel> {
        return routeDataSource.checkOrder(orderId);
    }

    fun cancelOrder(orderId: String): Observable<BaseResponseApiModel> {
        return routeDataSource.cancelOrder(orderId);
    }

    /**
     * getPayUrl and googlePay take the same order id and ticket list and differ only in the data
     * source method they call. getIMPayUrl and googlePayIM form a parallel pair with their own
     * data source methods.
     */
    fun getPayUrl(id: String, tripTickets: ListTripTicketApiModel): Observable<OrderModel> {
        return routeDataSource.getPayUrl(id, tripTickets)
    }

    fun googlePay(id: String, tripTickets: ListTripTicketApiModel): Observable<OrderModel> {
        return routeDataSource.googlePay(id, tripTickets)
    }

    /**
     * The two amount queries and the matching returnTicket and returnOrder calls share one result
     * type, a Single list of ReturnOrderApiModel. The ticket variants take a trip ticket id, and
     * the order variants take an order id.
     */
    fun getTicketReturnAmount(tripTicketId: String): Single<List<ReturnOrderApiModel>> {
        return routeDataSource.getTicketReturnAmount(tripTicketId)
    }

    fun getOrderReturnAmount(orderId: String): Single<List<ReturnOrderApiModel>> {
        return routeDataSource.getOrderReturnAmount(orderId)
    }

    fun returnTicket(tripTicketId: String): Single<List<ReturnOrderApiModel>> {
        return routeDataSource.returnTicket(tripTicketId)
    }

    fun returnOrder(orderId: String): Single<List<ReturnOrderApiModel>> {
        return routeDataSource.returnOrder(orderId)
    }

    fun checkTransitPermission(tripTicketId: String): Single<TripTicketApiModel> {
        return routeDataSource.checkTransitPermission(tripTicketId)
    }

    fun checkCompleteIMOrder(listOrder: CreateOrderApiModel): Observable<OrderModel> {
        return routeDataSource.checkCompleteIMOrder(listOrder)
    }

    fun getIMPayUrl(id: String, listTripTickets: ListTripTicketApiModel): Observable<OrderModel> {
        return routeDataSource.getIMPayUrl(id, listTripTickets)
    }

    fun googlePayIM(id: String, listTripTickets: ListTripTicketApiModel): Observable<OrderModel> {
        return routeDataSource.googlePayIM(id, listTripTickets)
    }

    fun checkIMOrder(orderId:String): Observable<OrderModel> {
        return routeDataSource.checkIMOrder(orderId);
    }

    /**
     * aviaReturnRequest and aviaExchangeInitiate take the same order id and request model and
     * differ only in the data source method. Both resolve to an OrderApiModel rather than the
     * OrderModel used by the stream methods above.
     */
    fun aviaReturnRequest(orderId: String, request: AviaReturnTicketsRequestApiModel): Single<OrderApiModel> =
            routeDataSource.aviaReturnRequest(orderId, request)

    fun aviaExchangeInitiate(orderId: String, request: AviaReturnTicketsRequestApiModel): Single<OrderApiModel> =
        routeDataSource.aviaExchangeInitiate(orderId, request)

    fun returnAdditionalServicesRequest(orderId: String, request: ServiceAviaReturnRequestApiModel): Single<OrderApiModel> =
            routeDataSource.returnAdditionalServicesRequest(orderId, request)

    /**
     * The three additional-service auto-return calls take the same
     * ServiceAviaReturnRequestApiModel. This one yields a list of ReturnOrderApiModel, while the
     * complete and cancel variants yield an OrderApiModel.
     */
    fun additionalServiceAutoReturn(request: ServiceAviaReturnRequestApiModel): Single<ArrayList<ReturnOrderApiModel>> =
            routeDataSource.additionalServiceAutoReturn(request)

    fun additionalServiceAutoReturnComplete(request: ServiceAviaReturnRequestApiModel): Single<OrderApiModel> =
            routeDataSource.additionalServiceAutoReturnComplete(request)

    fun additionalServiceAutoReturnCancel(request: ServiceAviaReturnRequestApiModel): Single<OrderApiModel> =
            routeDataSource.additionalServiceAutoReturnCancel(request)

    /**
     * Maps the flag to an entity type: true sends "service_avia" and false sends "trip_ticket".
     * For example, (42, true) queries service_avia 42, so entityId must belong to that kind of
     * entity. sendAncillaryMessage repeats this mapping, so change both together.
     */
    fun getAncillaryMessageList(entityId: Long, isService: Boolean): Single<ArrayList<AncillaryMessageApiModel>> =
            routeDataSource.getAncillaryMessageList(if (isService) "service_avia" else "trip_ticket", entityId)

    fun sendAncillaryMessage(entityId: Long, isService: Boolean, request: SendAncillaryMessageApiModel): Single<ArrayList<AncillaryMessageApiModel>> =
            routeDataSource.sendAncillaryMessage(if (isService) "service_avia" else "trip_ticket", entityId, request)

    fun getExtraOrderPayUrl(extraOrderId: Long): Single<ExtraOrderApiModel> = routeDataSource.getExtraOrderPayUrl(extraOrderId)

    fun checkExtraOrder(extraOrderId: Long): Single<ExtraOrderApiModel> = routeDataSource.checkExtraOrder(extraOrderId)

    fun getAviaStation(station: String): Single<ArrayList<AviaStationApiModel>> = routeDataSource.getAviaStation(station)

    /**
     * aviaCalculateAutoExchange and aviaCheckoutAutoExchange take the same
     * AviaAutoExchangeRequestApiModel. The first yields a list of AutoExchangeVariantApiModel, and
     * the second yields an OrderModel.
     */
    fun aviaCalculateAutoExchange(request: AviaAutoExchangeRequestApiModel): Single<ArrayList<AutoExchangeVariantApiModel>> = routeDataSource.aviaCalculateAutoExchange(request)

    fun aviaCheckoutAutoExchange(request: AviaAutoExchangeRequestApiModel): Single<OrderModel> = routeDataSource.aviaCheckoutAutoExchange(request)

    /**
     * Auto return follows the same pattern: the amount call gives a list of ReturnOrderApiModel
     * and aviaAutoReturn gives an OrderModel. Both take only the request, with no separate order
     * id.
     */
    fun aviaAutoReturnAmount(request: AviaReturnTicketsRequestApiModel): Single<ArrayList<ReturnOrderApiModel>> = routeDataSource.aviaAutoReturnAmount(request)

    fun aviaAutoReturn(request: AviaReturnTicketsRequestApiModel): Single<OrderModel> = routeDataSource.aviaAutoReturn(request)

}
