/*
 * Drives the after-sales screens of a paid order under Robolectric. Each test buys an order
 * through GroupCOrders from the backend started in installed(), opens it from the history tab,
 * then walks through refunds, service returns, chat messages or an exchange with its surcharge.
 * Screens live on a hand-run stack of activity controllers: open() pushes what the app started,
 * and back() pops a finished screen and hands its result to the one below. idle() lets background
 * work and the main looper advance between taps. Assertions read the presenter's order, the shown
 * texts and the backend's journal.
 */
package ru.ixmedor.presentation

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.presentation.GroupCOrders.buy
import ru.ixmedor.presentation.GroupCOrders.texts
import android.widget.LinearLayout
import ru.ixmedor.presentation.view.AncillaryMessagesActivity
import ru.ixmedor.presentation.view.AutoExchangeAviaActivity
import ru.ixmedor.presentation.view.ExtraOrderActivity
import ru.ixmedor.presentation.view.WebPaymentActivity
import ru.ixmedor.presentation.view.AutoReturnAviaActivity
import ru.ixmedor.presentation.view.AutoReturnServiceAviaActivity
import ru.ixmedor.presentation.view.MainActivity
import ru.ixmedor.presentation.view.OrderDetailActivity
import ru.ixmedor.presentation.view.ReturnAviaActivity
import ru.ixmedor.presentation.view.ReturnTicketActivity
import unnamed.formatCost

@RunWith(RobolectricTestRunner::class)
class GroupCAfterSalesTest {
    private val app = RuntimeEnvironment.getApplication()
    /** The activity stack: what the app started, results handed back when the top one finishes. */
    private val stack = arrayListOf<ActivityController<out Activity>>()

    @Before
    fun installed() {
        // Clears the static MainPreferences instance through reflection, so no instance from the
        // previous test is kept in it.
        MainPreferences::class.java.getDeclaredField("mainPreferences").apply { isAccessible = true }.set(null, null)
        // Must come before GroupCOrders.installed(), whose requests build their URLs from this
        // property.
        System.setProperty("ru.ixmedor.api_url", Backend.start())
        // Stores this install's client key and the accepted offer, its request going to the
        // address just set.
        GroupCOrders.installed()
        // Storage access is granted before any screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun idle(ms: Long = 1500) {
        // Each round sleeps 20 ms of real time, so work on other threads can progress, then runs
        // the main looper 100 ms ahead. The default 1500 gives 15 rounds (0, 100 … 1400): 300 ms
        // real time and 1.5 s of looper time.
        for (t in 0 until ms step 100) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
    }

    private fun open(intent: Intent): Activity {
        // The current top is paused and stopped first, as when another screen covers it; it stays
        // on the stack for back().
        stack.lastOrNull()?.pause()?.stop()
        // The intent must name its component explicitly, or the !! throws; the class is loaded by
        // that name.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup() creates, starts and resumes the screen; visible() attaches its window, so its
        // views count as shown for texts().
        stack.add(Robolectric.buildActivity(cls, intent).setup().visible())
        idle()
        return stack.last().get()
    }

    /** The screen the app started last. */
    private fun next(): Activity = open(shadowOf(app).nextStartedActivity!!)

    /** The top screen has finished: its result goes to the one below, which comes back. */
    private fun back(): Activity {
        // Only open() pushes and only back() pops; at least two entries are needed, since the
        // screen below must exist.
        val top = stack.removeAt(stack.size - 1)
        // A screen that stays open fails here instead of handing on an empty result.
        assertTrue(top.get().isFinishing)
        val below = stack.last()
        // The top's own starting intent serves as the request, with the code and data the top set.
        // This is delivered before below.resume(), in the order Android uses.
        shadowOf(below.get()).receiveResult(top.intent, shadowOf(top.get()).resultCode, shadowOf(top.get()).resultIntent)
        // The top is destroyed only after its result has been read from its shadow.
        top.pause().stop().destroy()
        below.resume()
        idle()
        return below.get()
    }

    private fun click(a: Activity, id: Int) {
        // An id missing from the layout gives a null view, and the call throws.
        a.findViewById<View>(id).performClick()
        idle()
    }

    /** The history tab of the main screen, its first order opened. */
    private fun openOrder(): OrderDetailActivity {
        // MainActivity gets the history item's id under KEY_NAVIGATE.
        val main = open(Intent(app, MainActivity::class.java).putExtra(MainActivity.KEY_NAVIGATE, R.id.bottom_navigation_item_history))
        // A RecyclerView creates its rows only during layout, so it is measured and laid out by
        // hand at 1080 by 4000 px before its first row is tapped.
        main.findViewById<RecyclerView>(R.id.recyclerOrders).apply { measure(0, 0); layout(0, 0, 1080, 4000) }.getChildAt(0).performClick()
        return next() as OrderDetailActivity
    }

    @Test
    fun trainTicketReturned() {
        // Transports "4", train 009Й, car 03; buy() returns only after the order is paid.
        buy("4", "2024010", "2000003", "009Й", car = "03")
        var detail = openOrder()
        val ticket = detail.presenter.order.tripTickets!!.first()
        click(detail, R.id.btnReturn)
        // The refund label is checked against the fare. A fare of 1234.56 gives round(111110.4) =
        // 111110, then 1111.10: 90% rounded to the kopeck.
        val screen = next() as ReturnTicketActivity
        // The refund before departure: the fare less 10%
        assertEquals((Math.round(ticket.cost * 90) / 100.0).formatCost(), screen.findViewById<TextView>(R.id.labelReturnCost).text)
        // Confirming finishes the return screen; back() delivers its result and the detail screen
        // is read again.
        click(screen, R.id.returnButton)
        detail = back() as OrderDetailActivity
        // The ticket is marked returned (1), the returned block is shown and the return button is
        // gone.
        assertEquals(1, detail.presenter.order.tripTickets!!.first().returned)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.returnedLayout).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btnReturn).visibility)
    }

    /** Avia order's return screen from the detail menu, the first ticket ticked. */
    private fun aviaReturnScreen(fare: String = "YOW"): ReturnAviaActivity {
        // Transports "7", KUF to SVO on SU1202. services = true sets each air service to checkout
        // before payment, so the order has services that can be returned.
        buy("7", "KUF", "SVO", "SU1202", fare = fare, services = true)
        val detail = openOrder()
        shadowOf(detail).clickMenuItem(R.id.return_avia_item)
        val screen = next() as ReturnAviaActivity
        // The first CheckBox with this id is the first ticket's, since findViewById takes the
        // first match.
        screen.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        return screen
    }

    @Test
    fun aviaReturnRequestedThenDiscussed() {
        val screen = aviaReturnScreen()
        screen.findViewById<EditText>(R.id.editComment).setText("Отмена поездки")
        // Next finishes the return screen, so back() leads to the detail screen, which must show
        // the return in progress.
        click(screen, R.id.btnNext)
        val detail = back() as OrderDetailActivity
        assertTrue(texts(detail).contains("Процесс возврата"))
        click(detail, R.id.btnMessages)
        val chat = next() as AncillaryMessagesActivity
        assertTrue(texts(chat).contains("Заявка на возврат"))
        chat.findViewById<EditText>(R.id.editMessage).setText("Когда вернут деньги?")
        // The chat must show the sent message and empty its input.
        click(chat, R.id.btnSend)
        assertTrue(texts(chat).contains("Когда вернут деньги?"))
        assertEquals("", chat.findViewById<EditText>(R.id.editMessage).text.toString())
    }

    @Test
    fun aviaServiceReturnRequestedThenDiscussed() {
        val screen = aviaReturnScreen()
        // The ticket is unticked so that only the service is returned; btnServices brings up the
        // service checkbox before it is ticked.
        screen.findViewById<CheckBox>(R.id.checkBox).isChecked = false
        click(screen, R.id.btnServices)
        screen.findViewById<CheckBox>(R.id.checkBoxService).isChecked = true
        screen.findViewById<EditText>(R.id.editComment).setText("Не нужен багаж")
        click(screen, R.id.btnNext)
        // back() hands the return screen's result to the detail screen, whose service messages
        // button is then tapped.
        click(back(), R.id.btnServiceMessages)
        assertTrue(texts(next() as AncillaryMessagesActivity).contains("Заявка на возврат услуги"))
    }

    @Test
    fun aviaTicketReturnedAutomatically() {
        val screen = aviaReturnScreen("COW")
        click(screen, R.id.btnAuto)
        val auto = next() as AutoReturnAviaActivity
        // The business fare refunds the ticket in full
        assertTrue(texts(auto).contains(screen.presenter.order.tripTicketsAvia!!.first().cost.formatCost()))
        click(auto, R.id.btnConfirm)
        // The first back() returns to the return screen, which by then must be finishing itself,
        // as back() asserts; the second reaches the detail screen.
        back()
        val detail = back() as OrderDetailActivity
        assertTrue(texts(detail).contains("Возврат завершен"))
    }

    @Test
    fun aviaTicketExchangedThenSurchargePaid() {
        val screen = aviaReturnScreen()
        click(screen, R.id.btnExchange)
        // After switching to exchange, the first ticket is ticked again before the automatic
        // exchange.
        screen.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        click(screen, R.id.btnAuto)
        val exchange = next() as AutoExchangeAviaActivity
        click(exchange, R.id.btnSearch)
        val variants = exchange.findViewById<LinearLayout>(R.id.layVariants)
        assertTrue(variants.childCount > 0)
        // The last offered variant is bought; its buy button sits inside that variant's own
        // layout.
        variants.getChildAt(variants.childCount - 1).findViewById<View>(R.id.btnBuy).performClick()
        idle()
        // Two back() calls unwind the exchange and return screens.
        back()
        var detail = back() as OrderDetailActivity
        assertTrue(texts(detail).contains("Обмен завершен"))
        // single() demands exactly one extra order, the surcharge; its id is kept to find it after
        // the order reloads.
        val extra = detail.presenter.order.extraOrders!!.single()
        click(detail, R.id.btnExtraOrderDetail)
        val surcharge = next() as ExtraOrderActivity
        click(surcharge, R.id.btnPay)
        val pay = next() as WebPaymentActivity
        // The web engine's part: the page's pay button posts its form, which lands on the page's end
        val web = pay.webView
        // Robolectric's web view loads nothing, so the end page is fetched from the backend
        // through GroupCOrders (the path after "/api/"), then reported to the app's web client as
        // started.
        val ok = shadowOf(web).lastLoadedUrl + "/pay_ok.html"
        GroupCOrders.page("GET", ok.substringAfter("/api/"))
        shadowOf(web).webViewClient.onPageStarted(web, ok, null)
        // The payment and surcharge screens finish in turn, and the detail screen shows the
        // reloaded order.
        back()
        detail = back() as OrderDetailActivity
        assertEquals("success", detail.presenter.order.extraOrders!!.first { it.id == extra.id }.status)
        // Some ticket must be the new one: not exchanged, in basic status, with a non-zero ticket
        // code.
        assertTrue(detail.presenter.order.tripTicketsAvia!!.any { it.exchanged == 0 && it.status == "basic" && it.ticketCode != 0L })
    }

    @Test
    fun aviaServicesReturnedAutomatically() {
        val screen = aviaReturnScreen()
        screen.findViewById<CheckBox>(R.id.checkBox).isChecked = false
        click(screen, R.id.btnServices)
        // The service list is taken before any return, for comparing name and id later.
        val services = screen.presenter.order.servicesAvia!!
        screen.findViewById<CheckBox>(R.id.checkBoxService).isChecked = true
        screen.findViewById<EditText>(R.id.editComment).setText("Не нужен багаж")
        click(screen, R.id.btnAuto)
        // Leaving the amounts without confirming cancels the return
        (next() as AutoReturnServiceAviaActivity).onBackPressed()
        idle()
        // Leaving the amounts screen must send the cancel request, which the backend's journal
        // records as method and path.
        assertTrue(Backend.journal.contains("POST service_avia/auto_return/cancel"))
        // back() reopens the return screen, still set for the service, and the automatic return is
        // asked for again.
        click(back(), R.id.btnAuto)
        val auto = next() as AutoReturnServiceAviaActivity
        assertTrue(texts(auto).contains(services.first().name))
        click(auto, R.id.btnConfirm)
        back()
        val detail = back() as OrderDetailActivity
        // The same service, found by id, is marked returned (1).
        assertEquals(1, detail.presenter.order.servicesAvia!!.first { it.id == services.first().id }.returned)
        assertTrue(texts(detail).contains("Возврат завершен"))
    }
}
