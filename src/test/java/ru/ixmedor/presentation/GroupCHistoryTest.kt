package ru.ixmedor.presentation

import android.content.Intent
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
import ru.ixmedor.presentation.GroupCOrders.texts
import ru.ixmedor.presentation.view.MainActivity
import ru.ixmedor.presentation.view.OrderDetailActivity

@RunWith(RobolectricTestRunner::class)
class GroupCHistoryTest {
    private lateinit var host: AppHost.Host
    private lateinit var main: MainActivity

    /** An install that has its client key and accepted the public offer before. */
    @Before
    fun installed() {
        MainPreferences::class.java.getDeclaredField("mainPreferences").apply { isAccessible = true }.set(null, null)
        host = AppHost.Host()
        GroupCOrders.installed()
    }

    /** The app started as a user starts it, then its history tab with the list shown. */
    private fun history(): RecyclerView {
        main = host.launch() as MainActivity
        main.findViewById<BottomNavigationView>(R.id.bottom_bar).selectedItemId = R.id.bottom_navigation_item_history
        host.idle(1500)
        return main.findViewById<RecyclerView>(R.id.recyclerOrders).also { it.measure(0, 0); it.layout(0, 0, 1080, 4000) }
    }

    @Test
    fun historyListsOrdersAndOpensOne() {
        val id = buy("4", "2024010", "2000003", "009Й", car = "02")
        val list = history()
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        assertTrue(texts(main).contains("Самара"))
        row.performClick()
        val detail = host.next() as OrderDetailActivity
        host.idle(1500)
        val shown = texts(detail)
        assertTrue(shown, shown.contains("Сидоров0 Иван Петрович"))
        assertTrue(shown, shown.contains("№009Й"))
        assertEquals(id, detail.presenter.order.id)
    }
}
