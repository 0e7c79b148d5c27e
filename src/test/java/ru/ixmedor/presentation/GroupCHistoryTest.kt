package ru.ixmedor.presentation

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.widget.ImageView
import android.widget.TextView
import android.view.ViewGroup
import java.io.File
import java.time.DayOfWeek
import ru.ixmedor.presentation.view.InsuranceActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.ixmedor.data.model.OrderModel
import ru.ixmedor.data.repository.db.datasource.HistoryDbDatasource
import ru.ixmedor.data.repository.db.model.BarcodeType
import ru.ixmedor.presentation.view.BarcodeActivity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.ixmedor.AppHost
import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.presentation.GroupCOrders.buy
import ru.ixmedor.presentation.GroupCOrders.buyCity
import ru.ixmedor.presentation.view.CityOrderDetailActivity
import ru.ixmedor.presentation.GroupCOrders.texts
import ru.ixmedor.presentation.view.MainActivity
import ru.ixmedor.presentation.view.OrderDetailActivity

/**
 * Checks the history tab and the order detail screens under Robolectric. Orders are bought through
 * GroupCOrders, and the app is started and stepped through AppHost.Host (launch, next, idle); each
 * test taps from the list into an order. Results are read from the shown texts, from files under
 * external storage, from the local history database through HistoryDbDatasource, and from the
 * backend's own answers. history() lays out the list and sets main, which openOrder() and the list
 * tests then rely on.
 */
@RunWith(RobolectricTestRunner::class)
class GroupCHistoryTest {
    /**
     * Made anew for each test in installed().
     */
    private lateinit var host: AppHost.Host
    /**
     * Set only by history(), so it is read only after that call.
     */
    private lateinit var main: MainActivity

    /** An install that has its client key and accepted the public offer before. */
    @Before
    fun installed() {
        // Clears the static MainPreferences instance through reflection before the host is made,
        // so no instance from the previous test is kept.
        MainPreferences::class.java.getDeclaredField("mainPreferences").apply { isAccessible = true }.set(null, null)
        host = AppHost.Host()
        // Its requests build their URLs from the ru.ixmedor.api_url system property, which has to
        // be set by this point.
        GroupCOrders.installed()
    }

    /** The app started as a user starts it, then its history tab with the list shown. */
    private fun history(): RecyclerView {
        main = host.launch() as MainActivity
        // Selecting the bottom bar item switches tabs as a tap would; the idle lets the orders
        // load.
        main.findViewById<BottomNavigationView>(R.id.bottom_bar).selectedItemId = R.id.bottom_navigation_item_history
        host.idle(1500)
        // A RecyclerView creates its rows only during layout, so it is measured and laid out by
        // hand at 1080 by 4000 px before rows are read.
        return main.findViewById<RecyclerView>(R.id.recyclerOrders).also { it.measure(0, 0); it.layout(0, 0, 1080, 4000) }
    }

    /** The first order of the history tab opened by a tap, storage access granted. */
    private fun openOrder(): OrderDetailActivity {
        // Storage access is granted before the detail screen opens, as its downloads are written
        // under external storage.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        history().getChildAt(0).performClick()
        // The idle after host.next() lets the detail screen load its order.
        return (host.next() as OrderDetailActivity).also { host.idle(1500) }
    }

    private fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        host.idle(1500)
    }

    @Test
    fun historyListsOrdersAndOpensOne() {
        val id = buy("4", "2024010", "2000003", "009Й", car = "02")
        val list = history()
        // The one bought order is the only row.
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        assertTrue(texts(main).contains("Самара"))
        row.performClick()
        val detail = host.next() as OrderDetailActivity
        host.idle(1500)
        val shown = texts(detail)
        // The whole screen text is the failure message, so a miss shows what was on screen; the
        // surname carries the passenger index 0 from buy().
        assertTrue(shown, shown.contains("Сидоров0 Иван Петрович"))
        assertTrue(shown, shown.contains("№009Й"))
        assertEquals(id, detail.presenter.order.id)
    }

    @Test
    fun ticketPdfIsDownloadedThenOpenedFromTheDevice() {
        buy("4", "2024010", "2000003", "009Й", car = "02")
        val detail = openOrder()
        val ticket = detail.presenter.order.tripTickets!!.first()
        click(detail, R.id.btnPdfBlank)
        // The ticket is saved as mypdf/<ticket id>.pdf, and its first five bytes must be the PDF
        // header.
        val file = File(Environment.getExternalStorageDirectory(), "mypdf/${ticket.id}.pdf")
        assertTrue(file.readBytes().decodeToString(0, 5) == "%PDF-")
        val viewer = shadowOf(host.app).nextStartedActivity
        // The viewer is asked to show the file through ACTION_VIEW as application/pdf.
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals("application/pdf", viewer.type)
        // The second tap finds the saved ticket: no second download
        file.setLastModified(0)
        // The modified time was set to 0 just before this tap; a new download would change it, so
        // 0 afterwards proves the file was not rewritten.
        click(detail, R.id.btnPdfBlank)
        // nextStartedActivity hands each started intent out once, so this is the second tap's
        // viewer.
        assertEquals("application/pdf", shadowOf(host.app).nextStartedActivity.type)
        assertEquals(0, file.lastModified())
    }

    @Test
    fun ticketBarcodeShownFullScreen() {
        buy("4", "2024010", "2000003", "009Й", car = "02")
        val detail = openOrder()
        click(detail, R.id.btnQRCode)
        val barcode = host.next() as BarcodeActivity
        val image = barcode.findViewById<ImageView>(R.id.barcodeImageView).drawable as BitmapDrawable
        // The barcode is drawn as a bitmap; a width above 0 shows that one was made.
        assertTrue(image.bitmap.width > 0)
        // The barcode shown belongs to the first ticket.
        assertEquals(detail.presenter.order.tripTickets!!.first().id, barcode.barcode!!.id)
    }

    @Test
    fun refreshAllTicketsDownloadsThemAgain() {
        // Two documents mean two passengers, so two tickets are refreshed.
        buy("4", "2024010", "2000003", "009Й", car = "02", docs = listOf("RussianPassport", "RussianPassport"))
        val detail = openOrder()
        shadowOf(detail).clickMenuItem(R.id.update_item)
        host.idle(2000)
        detail.presenter.order.tripTickets!!.forEach { t ->
            assertTrue(File(Environment.getExternalStorageDirectory(), "mypdf/${t.id}.pdf").exists())
            // After the refresh, every ticket has its PDF and exactly one BASIC barcode in the
            // database.
            assertEquals(1, HistoryDbDatasource().getBarcode(t.id, BarcodeType.BASIC).blockingGet().size)
        }
    }

    @Test
    fun electronicRegistrationSetAndRemoved() {
        buy("4", "2024010", "2000003", "009Й", car = "02")
        val detail = openOrder()
        val label = detail.findViewById<TextView>(R.id.labelRegistration)
        assertEquals("нет", label.text)
        click(detail, R.id.btnSetRegistration)
        assertEquals("установлена", detail.findViewById<TextView>(R.id.labelRegistration).text)
        // Setting registration updates both the label and the ticket's flag (1); unsetting
        // restores the label.
        assertEquals(1, detail.presenter.order.tripTickets!!.first().electronicRegistration)
        click(detail, R.id.btnUnSetRegistration)
        assertEquals("нет", detail.findViewById<TextView>(R.id.labelRegistration).text)
    }

    @Test
    fun transitPermissionChecked() {
        // weekday makes day() move the date onto one of these days, since buy() needs the train on
        // that date and its first{} throws otherwise. There is one foreign passport, in car 08.
        buy("4", "2000001", "2058001", "029Ч", weekday = setOf(DayOfWeek.MONDAY, DayOfWeek.WEDNESDAY, DayOfWeek.FRIDAY, DayOfWeek.SUNDAY),
            docs = listOf("RussianForeignPassport"), car = "08")
        val detail = openOrder()
        assertEquals("Ответ не получен", detail.findViewById<TextView>(R.id.labelTransit).text)
        click(detail, R.id.btnCheckTransit)
        assertEquals("Разрешение получено", detail.findViewById<TextView>(R.id.labelTransit).text)
        // Once permission is received, the check button is hidden.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btnCheckTransit).visibility)
    }

    @Test
    fun insurancePolicyOpenedThenReturned() {
        // insured = true makes buy() attach each ticket's first insurance offer, so the order
        // holds exactly one policy.
        buy("4", "2024010", "2000003", "009Й", car = "02", insured = true)
        var detail = openOrder()
        val policy = detail.presenter.order.insurance!!.single()
        click(detail, R.id.downloadInsurancePdf)
        // The policy is saved under a name built from its id, and the viewer opens it as a PDF.
        assertTrue(File(Environment.getExternalStorageDirectory(), "mypdf/Страховой_полис_${policy.id}.pdf").exists())
        assertEquals("application/pdf", shadowOf(host.app).nextStartedActivity.type)
        (detail.findViewById<View>(R.id.insuranceCardView) as ViewGroup).getChildAt(0).performClick()
        // Tapping the insurance card's first child opened this screen.
        val screen = host.next() as InsuranceActivity
        host.idle(1500)
        // Laid out by hand so its rows exist before the return button is looked up and tapped.
        screen.findViewById<RecyclerView>(R.id.insuranceRecycler).apply { measure(0, 0); layout(0, 0, 1080, 4000) }
        click(screen, R.id.returnInsurance)
        assertTrue(screen.isFinishing)
        // The backend itself must now report the policy's status as return, read back through
        // GroupCOrders.http.
        assertEquals("return", GroupCOrders.http("GET", "history/${detail.presenter.order.id}").asJsonObject["insurance"].asJsonArray[0].asJsonObject["status"].asString)
    }

    @Test
    fun cityOrderOpened() {
        // Two passengers on bus 41 at 35 each, so the detail shows 70.00 ₽ and the title of the
        // last stop.
        buyCity(2)
        history().getChildAt(0).performClick()
        val detail = host.next() as CityOrderDetailActivity
        host.idle(1500)
        val shown = texts(detail)
        assertTrue(shown, shown.contains("2 ПАССАЖИР"))
        assertTrue(shown, shown.contains("№41"))
        assertTrue(shown, shown.contains("70.00 ₽"))
        assertTrue(shown, shown.contains("Последняя"))

        // Storing a new order, as a purchase does, keeps the city order's tickets on the device
        HistoryDbDatasource().checkOrders(listOf(OrderModel(1, null, 0, null, null, null, null, null, null, null, null,
            tripsAvia = null, tripTicketsAvia = null, tripPassengerServicesAvia = null, servicesAvia = null, extraOrders = null, extraOrderItems = null)))
        // An order with id 1 and every other field null has just been stored; the city order is
        // opened again by its own id and must still show its number.
        detail.startActivity(CityOrderDetailActivity.newIntent(detail, detail.presenter.order!!.id!!))
        // host.next() yields the screen started just above.
        val again = host.next()!!.also { host.idle() }
        assertTrue(texts(again).contains("№41"))

        // One not stored yet, as a notice may open it, says that it failed to load
        again.startActivity(CityOrderDetailActivity.newIntent(again, 999))
        host.next(); host.idle()
        // A missing order is reported as a toast.
        assertEquals("Ошибка загрузки заказов", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun historyKeepsRegularAndCityTransportOrdersOnTheDevice() {
        val regular = buy("4", "2024010", "2000003", "009Й", car = "02")
        val im = buy("4", "2024010", "2000003", "009Й", car = "02", im = true)
        // A regular order and a city-linked one give two rows.
        assertEquals(2, history().adapter!!.itemCount)
        val stored = HistoryDbDatasource().getOrders().blockingGet()
        // The database keeps them apart, in orders and imCityOrders, with the two ids between
        // them.
        assertEquals(setOf(regular, im), (stored.orders + stored.imCityOrders).map { it.id }.toSet())

        // The Samara-connected order carries the city mark and opens as one
        val list = main.findViewById<RecyclerView>(R.id.recyclerOrders)
        (0 until list.childCount).map { list.getChildAt(it) }.single { it.findViewById<View>(R.id.hasCityView).visibility == View.VISIBLE }.performClick()
        val detail = host.next() as OrderDetailActivity
        assertTrue(detail.presenter.isImCityOrder)
        assertEquals(im, detail.presenter.order.id)
    }
}
