/*
 * Robolectric tests that drive the app's screens through an AppHost harness against the backend,
 * covering push notifications, the notification list, reference documents, the complaint form, the
 * about screen and background ticket loading. Each test first runs start(), which clears the
 * cached preferences, launches the app, accepts the licence screen if it appears and keeps the
 * MainActivity in main. The settings() and complaintForm() helpers depend on main, and they open
 * screens by switching to the settings tab and clicking a row. In every test, host.next() takes
 * the activity started most recently and host.idle() runs pending work, with idle(1500) used after
 * steps that call the backend. Orders come from GroupCOrders.buy, and the results are checked in
 * the backend's Store and OrderApi records.
 */
package ru.ixmedor.presentation

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.OrderApi
import backend.Store
import io.realm.Realm
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.ixmedor.AppHost
import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.presentation.GroupCOrders.buy
import ru.ixmedor.presentation.GroupCOrders.texts
import ru.ixmedor.presentation.view.AboutActivity
import ru.ixmedor.presentation.view.CityFragment
import ru.ixmedor.presentation.view.LicenceActivity
import ru.ixmedor.presentation.view.MainActivity
import ru.ixmedor.presentation.view.NotificationsActivity
import ru.ixmedor.presentation.view.OrderDetailActivity
import ru.ixmedor.presentation.view.ReferenceInfoActivity
import ru.ixmedor.presentation.view.ReportActivity
import ru.ixmedor.data.model.PassengerModel
import ru.ixmedor.data.repository.PassengerRepository
import ru.ixmedor.data.repository.db.model.BarcodeDbModel
import ru.ixmedor.data.repository.db.model.BarcodeType
import ru.ixmedor.services.FirebaseMessagingService
import ru.ixmedor.services.TicketsLoadService

/** Jobs 62-68: push, the notification list, reference documents, the complaint form, the about screen, tickets loaded in the background. */
@RunWith(RobolectricTestRunner::class)
class J15Test {
    /**
     * Both fields are set again for each test in start(), so no activity or host is carried from
     * one test to the next.
     */
    private lateinit var host: AppHost.Host
    private lateinit var main: MainActivity

    @Before
    fun start() {
        // The static "mainPreferences" field is set to null through reflection so that a
        // preferences instance cached by an earlier test is not reused; set(null, null) works only
        // because the field is static.
        MainPreferences::class.java.getDeclaredField("mainPreferences").apply { isAccessible = true }.set(null, null)
        host = AppHost.Host()
        var screen = host.launch()
        // If the launch lands on the licence screen, its web page is loaded and the confirm button
        // is clicked, and the next started activity is used instead; the cast on the line below
        // fails the test unless that activity is a MainActivity.
        if (screen is LicenceActivity) {
            host.loadPage(screen.findViewById(R.id.webView))
            screen.findViewById<View>(R.id.btnConfirm).performClick()
            screen = host.next()!!
        }
        main = screen as MainActivity
        // Runs the main screen's pending startup work before any test looks up its views.
        host.idle()
    }

    /** The settings tab, then the row [button]: the screen it opens. */
    private fun settings(button: Int): Activity {
        // Switches to the preferences tab; the idle() call after it lets that switch finish before
        // the row is looked up and clicked.
        main.findViewById<BottomNavigationView>(R.id.bottom_bar).selectedItemId = R.id.bottom_navigation_item_preferences
        host.idle()
        main.findViewById<View>(button).performClick()
        // The !! fails the test if the row started nothing, and idle(1500) lets the new screen
        // finish its backend calls.
        return host.next()!!.also { host.idle(1500) }
    }

    private fun rows(list: RecyclerView): List<View> {
        // A RecyclerView creates row views only when it is measured and laid out; measure(0, 0)
        // passes UNSPECIFIED specs, and the 1080x4000 layout leaves room for every row these tests
        // expect, because childCount counts only the rows that were laid out.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun pushOpensTheOrderItNames() {
        // the channel the pushes go to
        val nm = host.app.getSystemService(NotificationManager::class.java)
        // The channel has to be registered under the id from default_notification_channel_id
        // before any push can be posted to it.
        assertNotNull(nm.getNotificationChannel(host.app.getString(R.string.default_notification_channel_id)))
        // the backend pushes a paid order's news: the notification shows it, its tap opens that order over the history tab
        val id = buy("4", "2024010", "2000003", "009Й", car = "02")
        // The client key read from "MaasPreferences" selects this device's notes in Store.notes;
        // with the "" default no notes are found, and the !! on the next line fails the test.
        val key = host.app.getSharedPreferences("MaasPreferences", Context.MODE_PRIVATE).getString(host.app.getString(R.string.API_CLIENT_KEY), "")
        val note = Store.notes[key]!!.last()
        // Every field of the note, and every param entry, is put into the intent as a string
        // extra, because the service receives the push only through these extras.
        val push = Intent().putExtra("title", note.title).putExtra("text", note.text).putExtra("type", note.type.toString())
        note.param.forEach { (k, v) -> push.putExtra(k, v.toString()) }
        // Creates the messaging service and delivers the push intent through startCommand with
        // flags 0 and startId 1.
        Robolectric.buildService(FirebaseMessagingService::class.java, push).create().startCommand(0, 1)
        // single() fails the test if no notification was posted, or if more than one was.
        val shown = shadowOf(nm).allNotifications.single()
        assertEquals("Заказ № $id оплачен", shadowOf(shown).contentTitle)
        assertTrue(shown.smallIcon.resId != 0)
        // the order's screen opens over the main screen's history tab
        val stack = shadowOf(shown.contentIntent).savedIntents
        // The PendingIntent holds a back stack, and its first intent opens MainActivity on the
        // history tab; the 0 default makes the check fail if the KEY_NAVIGATE extra is missing.
        assertEquals(R.id.bottom_navigation_item_history, stack.first().getIntExtra(MainActivity.KEY_NAVIGATE, 0))
        // Sending the PendingIntent starts the whole stack, and host.next() returns the top
        // activity, which is the order's detail screen.
        shown.contentIntent.send()
        val detail = host.next() as OrderDetailActivity
        host.idle(1500)
        // Checks that the detail screen's presenter loaded the order named in the push, not just
        // any order.
        assertEquals(id, detail.presenter.order.id)
    }

    @Test
    fun notificationListOpensTheScreenATapNames() {
        // The purchase gives the account its notifications; the list is expected to show three
        // rows.
        buy("4", "2024010", "2000003", "009Й", car = "02", days = 12)
        val list = settings(R.id.notificationsBtn) as NotificationsActivity
        val shown = rows(list.findViewById(R.id.notificationsRecycler))
        assertEquals(3, shown.size)
        assertTrue(texts(list).contains("Городской транспорт"))
        assertTrue(texts(list).contains("Новые рейсы"))
        // The empty placeholder stays hidden because the list has rows.
        assertEquals(View.GONE, list.findViewById<View>(R.id.emptyView).visibility)
        // The click goes to the row whose title matches; first() throws if no row has that title.
        shown.first { it.findViewById<TextView>(R.id.titleTextView).text == "Городской транспорт" }.performClick()
        // The tap opens a new MainActivity, which host.next() returns, and its active fragment has
        // to be the city fragment.
        val city = host.next() as MainActivity
        host.idle()
        assertTrue(city.activeFragment is CityFragment)
    }

    @Test
    fun referenceDocumentOpensInTheBrowser() {
        val refs = settings(R.id.refInfoBtn) as ReferenceInfoActivity
        val shown = rows(refs.findViewById(R.id.refInfoRecycler))
        // The rows have to appear in exactly this order, because the next step clicks the second
        // row by its index.
        assertEquals(listOf("Правила покупки и возврата билетов", "Провоз багажа", "Городской транспорт Самары"),
            shown.map { it.findViewById<TextView>(R.id.text1).text.toString() })
        shown[1].performClick()
        // The row does not open a screen of its own; it starts an ACTION_VIEW intent for the
        // browser, which is read from the application's started-activity queue.
        val open = shadowOf(host.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        // The expected address is the API base URL from the system property followed by
        // "settings/documents/2", so the second row has to map to document 2.
        val url = System.getProperty("ru.ixmedor.api_url") + "settings/documents/2"
        assertEquals(url, open.dataString)
        // Fetches the page over real HTTP to confirm that the backend serves this document and
        // that the page holds its title.
        val page = (URL(url).openConnection() as HttpURLConnection).inputStream.reader().readText()
        assertTrue(page.contains("Провоз багажа"))
    }

    /** The host's gallery: picked images with their file paths. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(photo(uri.lastPathSegment!!).path)) }
        override fun getType(uri: Uri) = "image/jpeg"
        override fun insert(uri: Uri, v: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

        /**
         * The file is created on the first query only, from a few fixed leading bytes followed by
         * the id, so each id gets its own file with distinct contents; later queries reuse the
         * file.
         */
        private fun photo(id: String) = File(context!!.cacheDir, "IMG_$id.jpg").apply { if (!exists()) writeBytes(byteArrayOf(-1, -40, -1, -37) + id.toByteArray()) }
    }

    /** The complaint form, with the host's gallery and the storage permission granted. */
    private fun complaintForm(): ReportActivity {
        // The provider is registered under the authority "media", which is the authority of the
        // URIs that pick() returns.
        Robolectric.setupContentProvider(Gallery::class.java, "media")
        // The storage permission is granted before the form opens, so that reading the picked
        // images is not refused.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        return settings(R.id.reportBtn) as ReportActivity
    }

    /** A tap on the photo [slot], then the gallery's image [id] picked. */
    private fun pick(report: ReportActivity, slot: Int, id: Int) {
        report.findViewById<View>(slot).performClick()
        host.idle()
        // A tap on a slot has to start an ACTION_PICK activity for a result; the result is then
        // delivered by hand as RESULT_OK, with a gallery URI that ends in the id.
        val picker = shadowOf(report).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        shadowOf(report).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/$id")))
    }

    @Test
    fun complaintWithTwoPhotosIsSent() {
        val report = complaintForm()
        pick(report, R.id.img1, 11)
        pick(report, R.id.img2, 12)
        // After two photos the third slot becomes visible, so a third photo can be added.
        assertEquals(View.VISIBLE, report.findViewById<View>(R.id.img3).visibility)
        report.findViewById<EditText>(R.id.emailLabel).setText("ivan@example.ru")
        report.findViewById<EditText>(R.id.contactLabel).setText("9271234567")
        report.findViewById<EditText>(R.id.commentLabel).setText("Не пришёл билет на почту")
        // a name without the family name is refused before anything is sent
        report.findViewById<EditText>(R.id.nameEditText).setText("Иван")
        // The family-name check runs on this tap, before the form sends anything.
        report.findViewById<View>(R.id.sendReport).performClick()
        host.idle()
        // The form stays open after the refusal, so the same activity can send again once the name
        // has two words.
        assertEquals("Поле <ФИО> должно обязательно содержать имя и фамилию", ShadowToast.getTextOfLatestToast())
        assertFalse(report.isFinishing)
        report.findViewById<EditText>(R.id.nameEditText).setText("Сидоров Иван")
        report.findViewById<View>(R.id.sendReport).performClick()
        host.idle(1500)
        // The backend records every complaint it accepts, and the last one is the complaint just
        // sent.
        val sent = Store.complaints.last()
        assertEquals("Сидоров Иван", sent["name"].asString)
        assertEquals("Не пришёл билет на почту", sent["comment"].asString)
        assertEquals("ivan@example.ru", sent["email"].asString)
        // The ten digits typed in are sent formatted: 9271234567 becomes +7, then (927), then
        // 123-45-67.
        assertEquals("+7 (927) 123-45-67", sent["phone"].asString)
        // Only the number of photos is checked, and it has to equal the two photos picked.
        assertEquals(2, sent["photos"].asInt)
        assertEquals("Ваше обращение отправлено", ShadowToast.getTextOfLatestToast())
        // On success a toast is shown and the form finishes itself.
        assertTrue(report.isFinishing)
    }

    @Test
    fun signedInUsersNameAndEmailComeFilledIn() {
        // what signing in stored: the user's key and e-mail, the saved passengers with the main one
        MainPreferences.keyUser = "key-user-1"
        MainPreferences.email = "ivan@example.ru"
        // Of the two passengers, only the second is marked main = 1, so it is the one the form has
        // to use, even though it is not first in the list.
        PassengerRepository().storePassengers(listOf(
            PassengerModel(id = 1, firstName = "Пётр", lastName = "Петров", birthday = "01.01.1990", sex = 1, documentTypeText = "RussianPassport", main = 0),
            PassengerModel(id = 2, firstName = "Иван", middleName = "Петрович", lastName = "Сидоров", birthday = "12.03.1985", sex = 1,
                documentTypeText = "RussianPassport", main = 1)))
        val report = complaintForm()
        val name = report.findViewById<EditText>(R.id.nameEditText)
        val email = report.findViewById<EditText>(R.id.emailLabel)
        // The name is expected in family, first, middle order; trim() allows leading or trailing
        // spaces.
        assertEquals("Сидоров Иван Петрович", name.text.toString().trim())
        assertEquals("ivan@example.ru", email.text.toString())
        // The assertion fails if either field is enabled, so signed-in users cannot edit them.
        assertFalse(name.isEnabled || email.isEnabled)
    }

    @Test
    fun complaintChecksAndPhotoRemoval() {
        val report = complaintForm()
        // The count before sending shows later whether a refused send added a complaint.
        val sentBefore = Store.complaints.size
        // Fills all three photo slots, so a free slot can only come from removing a photo.
        listOf(R.id.img1 to 21, R.id.img2 to 22, R.id.img3 to 23).forEach { (slot, id) -> pick(report, slot, id) }
        report.findViewById<EditText>(R.id.nameEditText).setText("Сидоров Иван")
        report.findViewById<EditText>(R.id.emailLabel).setText("ivan@example.ru")
        // a phone number short of a digit is refused
        report.findViewById<EditText>(R.id.contactLabel).setText("927123456")
        // The number typed in has nine digits, one fewer than the ten accepted in the earlier
        // test.
        report.findViewById<View>(R.id.sendReport).performClick()
        host.idle()
        assertEquals("Неправильно заполнено поле для телефона", ShadowToast.getTextOfLatestToast())
        // The refused send must not add anything to the backend's complaints.
        assertEquals(sentBefore, Store.complaints.size)
        // an empty complaint: the backend refuses it and the form stays
        report.findViewById<EditText>(R.id.contactLabel).setText("9271234567")
        // The comment field was never filled, so the form passes its own checks and the backend
        // refuses the complaint.
        report.findViewById<View>(R.id.sendReport).performClick()
        host.idle(1500)
        assertEquals("Ошибка отправки обращения", ShadowToast.getTextOfLatestToast())
        assertFalse(report.isFinishing)
        // loadLay has to be hidden again after the failure, so the form is left usable.
        assertEquals(View.GONE, report.findViewById<View>(R.id.loadLay).visibility)
        // a tap on the first photo removes it: the other two move up, the last slot is free again
        report.findViewById<View>(R.id.img1).performClick()
        // Slot three now starts the picker instead of removing a photo, which shows it is free; no
        // result is delivered for it, so the complaint keeps two photos.
        report.findViewById<View>(R.id.img3).performClick()
        host.idle()
        assertEquals(Intent.ACTION_PICK, shadowOf(report).nextStartedActivityForResult.intent.action)
        report.findViewById<EditText>(R.id.commentLabel).setText("Не открывается билет")
        report.findViewById<View>(R.id.sendReport).performClick()
        host.idle(1500)
        // Two of the three photos remain after the removal.
        assertEquals(2, Store.complaints.last()["photos"].asInt)
        assertTrue(report.isFinishing)
    }

    @Test
    fun aboutOpensTheWebStoreWithoutAStoreApp() {
        val about = settings(R.id.aboutBtn) as AboutActivity
        // With checkActivities(true), startActivity throws when no activity resolves the intent;
        // the only one registered here is a browser for https ACTION_VIEW, so the market: link
        // fails and the about screen has to fall back to the https store page.
        shadowOf(host.app).checkActivities(true)
        val browser = ComponentName("browser", "Browser")
        shadowOf(host.app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(host.app.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        about.findViewById<View>(R.id.reviewBtn).performClick()
        // The fallback link names the same package on the web store.
        assertEquals("https://play.google.com/store/apps/details?id=ru.ixmedor", shadowOf(host.app).nextStartedActivity.dataString)
    }

    @Test
    fun aboutShowsTheVersionAndRatesInTheStore() {
        val about = settings(R.id.aboutBtn) as AboutActivity
        // Only the "Версия " prefix is checked, because the version that follows it depends on the
        // build.
        assertTrue(about.findViewById<TextView>(R.id.versionLabel).text.startsWith("Версия "))
        about.findViewById<View>(R.id.reviewBtn).performClick()
        val store = shadowOf(host.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // Without checkActivities the market: intent is recorded as started, so the store link
        // itself is opened directly.
        assertEquals("market://details?id=ru.ixmedor", store.dataString)
    }

    @Test
    fun ticketsLoadedInTheBackgroundAreStored() {
        // The train order with two documents is expected to hold two trip tickets, and the flight
        // order holds air tickets.
        val train = OrderApi.orders[buy("4", "2024010", "2000003", "009Й", car = "02", days = 16, docs = listOf("RussianPassport", "RussianPassport"))]!!
        val flight = OrderApi.orders[buy("7", "KUF", "SVO", "SU1202", days = 16)]!!
        // The ids are copied into ArrayLists because the TicketsLoadService start actions take
        // ArrayList<Long>.
        val ids = ArrayList(train.api.tripTickets!!.map { it.id })
        val aviaIds = ArrayList(flight.api.tripTicketsAvia!!.map { it.id })
        assertEquals(2, ids.size)
        // each action runs as Android runs the service: its intent handled on the service's thread
        fun run(start: (Context, ArrayList<Long>, ArrayList<Long>) -> Unit) {
            // The start action only queues a service intent; nextStartedService fetches that
            // intent, buildIntentService runs it on this thread through handleIntent, and
            // idle(1500) lets the work it queued finish.
            start(host.app, ids, aviaIds)
            Robolectric.buildIntentService(TicketsLoadService::class.java, shadowOf(host.app).nextStartedService).create().handleIntent()
            host.idle(1500)
        }
        run(TicketsLoadService::startActionLoadPdf)
        // The PDFs are written to the "mypdf" folder of external storage, named <id>.pdf for train
        // tickets and 2_<id>.pdf for air tickets.
        val dir = File(Environment.getExternalStorageDirectory(), "mypdf")
        (ids.map { "$it.pdf" } + aviaIds.map { "2_$it.pdf" }).forEach {
            // ISO_8859_1 turns each byte into exactly one char, so the "%PDF" header can be read
            // from a binary file; the file name is the assertion message.
            assertTrue(it, File(dir, it).readText(Charsets.ISO_8859_1).startsWith("%PDF"))
        }
        run(TicketsLoadService::startActionLoadCode)
        // Barcodes are read back from the default Realm, and their type field separates train
        // (BASIC) codes from air (AVIA) codes.
        val codes = Realm.getDefaultInstance().where(BarcodeDbModel::class.java).findAll()
        assertEquals(ids.toSet(), codes.filter { it.type == BarcodeType.BASIC.type }.map { it.id }.toSet())
        // Every stored image has to be a PNG: bytes 1 to 3 of a PNG file's signature hold the
        // letters "PNG".
        assertEquals(aviaIds.toSet(), codes.filter { it.type == BarcodeType.AVIA.type }.map { it.id }.toSet())
        // a PNG each
        assertTrue(codes.all { String(it.image, 1, 3, Charsets.ISO_8859_1) == "PNG" })
    }
}
