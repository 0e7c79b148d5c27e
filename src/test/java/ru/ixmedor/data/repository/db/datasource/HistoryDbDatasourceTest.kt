/*
 * Runs HistoryDbDatasource under Robolectric against orders built in memory, where every child id
 * is derived from its order id: order 2 owns trip 20 and passenger 20, and its tickets point at
 * trip 20. The tests store orders with checkOrders or checkDetails. They then read them back with
 * blockingGet on getOrders and getOrderDetail, so every assertion sees the stored state after the
 * write has finished. One test marks a single ticket returned by its blank ids. Another writes a
 * PDF to external storage and reads the bytes back from the path.
 */
package ru.ixmedor.data.repository.db.datasource

import android.os.Environment
import com.google.gson.Gson
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.ixmedor.data.model.OrderModel
import ru.ixmedor.data.model.OrderPassengerModel
import ru.ixmedor.data.model.TripModel
import ru.ixmedor.data.model.TripTicketModel
import ru.ixmedor.data.repository.api.mapper.TripTicketApiMapper
import ru.ixmedor.data.repository.api.model.TripTicketApiModel
import unnamed.format

/**
 * Robolectric supplies the Android classes the datasource and the PDF test touch, such as the
 * external storage directory from Environment.
 */
@RunWith(RobolectricTestRunner::class)
class HistoryDbDatasourceTest {

    /**
     * Only id and orderId vary between trips. The four date strings are two station times followed
     * by two local times, and the first test expects the 11:30 local departure back from dateFrom.
     */
    private fun trip(id: Long, orderId: Long) = TripModel(
        id, orderId, 1, 0, 1, "ФПК", "t$id", "020У", "Россия", null, 1, 1, "2000000", "2004000",
        "Москва", "Санкт-Петербург", null, null, "2024-05-01 10:00:00", "2024-05-01 18:00:00",
        "2024-05-01 11:30:00", "2024-05-01 19:30:00", 0, 0, 0, null, null
    )

    // As the backend sends it: Gson reads the untyped insurance list as numbers of its own kind.
    private fun ticket(id: Long, tripId: Long, blankIds: String) = TripTicketApiMapper().map(Gson().fromJson(
        """{"id":$id,"id_trip":$tripId,"id_passenger":1$id,"carriage_num":"05","place_num":"12","ett":"",
           "ticket_code":"T$id","ticket_type_text":"Полный","cost":3500.5,"commission":120.0,"insurance":[7],
           "transit_permission":"","can_return":1,"blank_ids":"$blankIds"}""",
        TripTicketApiModel::class.java
    ))

    /**
     * Fixed personal data; only the passenger id and its order id vary.
     */
    private fun passenger(id: Long, orderId: Long) = OrderPassengerModel(
        id, orderId, "Иван", "Иванович", "Иванов", "01.01.1990", 1, "RussianPassport",
        "4500123456", null, "a@b.ru", "+79990000000"
    )

    /**
     * Each order gets exactly one trip and one passenger, both with id 10 × the order id, so order
     * 3 holds trip 30. cityPassCount stays null unless given, and the first test expects a
     * non-null count to put the order in imCityOrders.
     */
    private fun order(id: Long, createdAt: String, cityPassCount: Int? = null, tickets: List<TripTicketModel> = listOf()) =
        OrderModel(
            id, "a@b.ru", 0, cityPassCount, null, null, "2024-05-01", null, null, null, createdAt,
            listOf(trip(10 * id, id)), listOf(passenger(10 * id, id)), tickets,
            listOf(), listOf(), listOf(), listOf(), listOf(), listOf(), listOf(), listOf()
        )

    @Test
    fun storedHistoryReadsBackNewestFirstWithTripsTicketsAndPassengers() {
        val datasource = HistoryDbDatasource()
        // Creation times rise by a day from order 1 to order 3; only order 3 has a city pass
        // count, and it has no tickets.
        datasource.checkOrders(listOf(
            order(1, "2024-04-01 09:00:00", tickets = listOf(ticket(11, 10, "b11"))),
            order(2, "2024-04-02 09:00:00", tickets = listOf(ticket(21, 20, "b21"))),
            order(3, "2024-04-03 09:00:00", cityPassCount = 2)
        ))

        // Orders 1 and 2 come back newest first by createdAt, while order 3 appears only in the
        // city list.
        val history = datasource.getOrders().blockingGet()
        assertEquals(listOf(2L, 1L), history.orders.map { it.id })
        assertEquals(listOf(3L), history.imCityOrders.map { it.id })

        val order = history.orders.first()
        val trip = order.trips!!.single()
        assertEquals(20L, trip.id)
        assertEquals("Санкт-Петербург", trip.st2Name)
        // Local times win over the station times.
        assertEquals("01.05.2024 11:30", trip.dateFrom.format("dd.MM.yyyy HH:mm"))
        val ticket = order.tripTickets!!.single()
        assertEquals(21L, ticket.id)
        assertEquals(20L, ticket.tripId)
        assertEquals("12", ticket.placeNum)
        assertEquals(3500.5, ticket.cost, 0.0)
        // The insurance read from JSON as [7] must compare equal to a list holding 7L after the
        // store-and-read round trip.
        assertEquals(listOf(7L), ticket.insurance)
        assertEquals(1, ticket.canReturn)
        // A ticket that never went through a return reads back with returnInProcess null.
        assertNull(ticket.returnInProcess)
        val passenger = order.passengers!!.single()
        assertEquals("Иванов", passenger.lastname)
        assertEquals("4500123456", passenger.documentNum)

        // getOrderDetail answers with a wrapper: value for a stored id, error for an id such as 99
        // that no stored order has.
        assertEquals(1L, datasource.getOrderDetail(1).blockingGet().value!!.id)
        assertNotNull(datasource.getOrderDetail(99).blockingGet().error)
    }

    @Test
    fun returnMarksOnlyTheTicketWithThoseBlanks() {
        val datasource = HistoryDbDatasource()
        // Both tickets belong to trip 20 and differ only in their blank ids.
        datasource.checkDetails(order(2, "2024-04-02 09:00:00", tickets = listOf(ticket(21, 20, "b21"), ticket(22, 20, "b22"))))

        // Trip 20 together with blank ids "b21" matches ticket 21 alone.
        datasource.updateOrderReturnStatus(20, "b21")

        val tickets = datasource.getOrderDetail(2).blockingGet().value!!.tripTickets!!.associateBy { it.id }
        assertEquals(1, tickets.getValue(21).returned)
        assertEquals(0, tickets.getValue(21).canReturn)
        assertEquals("1", tickets.getValue(21).returnedOrderItemId)
        // The neighbour on the same trip keeps returned 0 and canReturn 1.
        assertEquals(0, tickets.getValue(22).returned)
        assertEquals(1, tickets.getValue(22).canReturn)
    }

    @Test
    fun ticketPdfIsSavedUnderTheNameOrderDetailOpens() {
        // The second argument, 42, becomes the file name; true reports that the bytes were
        // written.
        assertTrue(HistoryDbDatasource().storeExternalPdf(0, 42, byteArrayOf(1, 2, 3)))

        // The file lands in mypdf under external storage, named after the id with a .pdf suffix.
        val saved = File(Environment.getExternalStorageDirectory(), "mypdf/42.pdf")
        assertArrayEquals(byteArrayOf(1, 2, 3), saved.readBytes())
    }
}
