/*
 * Hosts the main screen with bottom navigation: each tab fragment is created once, added to the
 * container under a tag made from its menu item id, and switched by hiding the active fragment and
 * showing the chosen one. Selecting the routes tab only opens a route-type picker overlay, and
 * picking a type is what shows the route tab and sets its type. Activity results are queued in
 * onActivityResult and passed to the fragments in onResume. On creation it also registers a
 * notification channel and passes the first push token it receives to UserRepository.getAppInfo.
 */
package ru.ixmedor.presentation.view

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.yandex.metrica.YandexMetrica

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ru.ixmedor.ClientInfoObject
import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.data.repository.UserRepository
import ru.ixmedor.data.repository.api.model.CountryApiModel
import ru.ixmedor.data.repository.api.model.StationInterface
import ru.ixmedor.data.repository.api.model.UserClientApiModel

class MainActivity : AppCompatActivity() {


    /**
     * The tab fragments are fields, so every tab switch reuses the same instances and each
     * fragment keeps its state while hidden.
     */
    private val routeFragment = RouteFragment()
    private val historyFragment = HistoryFragment()
    private val profileFragment = ProfileFragment()
    private val townFragment = CityFragment()
    private val preferencesFragment = PreferencesFragment()

    /**
     * This is the fragment that the next showFragment call hides. It starts as the route tab
     * before any fragment has been added.
     */
    var activeFragment: Fragment = routeFragment

    lateinit var mainSettings: MainPreferences
    private val fm: FragmentManager = supportFragmentManager
    /**
     * onActivityResult fills this queue and onResume empties it, so each result reaches its
     * fragment after the activity has resumed.
     */
    var activityResults: ArrayList<ActivityResult> = arrayListOf()
    /**
     * The first back press sets this flag, and a callback posted 2000 ms later clears it.
     */
    private var doubleBackToExitPressedOnce = false

    /**
     * Stored in onCreateOptionsMenu. Until then it is null, so the safe calls that toggle menu
     * items do nothing.
     */
    var menu: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Tab fragments restored by the system are dropped so the tab fields above are added
            // in their place, and so is a sort dialog, whose listener was the old route tab.
            val tabTags = listOf(
                R.id.bottom_navigation_item_routes,
                R.id.bottom_navigation_item_town,
                R.id.bottom_navigation_item_history,
                R.id.bottom_navigation_item_profile,
                R.id.bottom_navigation_item_preferences
            ).map { it.toString() }
            val transaction = fm.beginTransaction()
            fm.fragments.filter { it.tag in tabTags || it is SortRoutesDialogFragment }.forEach { transaction.remove(it) }
            // commitNow finishes the removal before checkStartTab runs replaceFragment. Otherwise
            // checkFragment could still find the old tag and skip adding the new field instance.
            transaction.commitNow()
        }
        setContentView(R.layout.activity_main)
        // The result is asserted non-null. It must be set before setupNotify, because the token
        // callback saves data through it.
        mainSettings = MainPreferences.getInstance(applicationContext)!!
        setupNotify()
        setBottomBar()
        // This must run after setBottomBar, because setting selectedItemId only opens a tab once
        // the selection listener is registered.
        checkStartTab()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menu = menu
        menuInflater.inflate(R.menu.fav_routes_menu, menu)
        // The menu can be created after a tab is already showing, so both buttons are synced to
        // whether the route tab is active.
        showOptionsButton(activeFragment is RouteFragment)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.addFavRoute -> {
                // A blank keyUser opens the profile tab instead of the favourite-route dialog.
                if (MainPreferences.keyUser.isNotBlank()) {
                    FavRoutesFragment().show(supportFragmentManager, null)
                } else {
                    findViewById<BottomNavigationView>(R.id.bottom_bar).selectedItemId =
                        R.id.bottom_navigation_item_profile
                }
                true
            }
            R.id.sortRoutes -> {
                routeFragment.onSortRoutesClick()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showOptionsButton(isVisible: Boolean = false) {
        menu?.findItem(R.id.addFavRoute)?.isVisible = isVisible
        menu?.findItem(R.id.sortRoutes)?.isVisible = isVisible
    }

    override fun onBackPressed() {
        if (activeFragment is CityFragment) {
            // The city tab's view is asserted non-null. If its search results are visible, back
            // closes the search instead of counting toward exit.
            if ((activeFragment as CityFragment).view?.findViewById<LinearLayout>(R.id.resultsView)!!.visibility == View.VISIBLE) {
                (activeFragment as CityFragment).setSearchState(CityFragment.SearchState.INACTIVE)
            } else {
                doubleBackClick()
            }
        } else {
            doubleBackClick()
        }
    }

    private fun doubleBackClick() {
        // For example, a second press within 2000 ms of the first reaches super and leaves. If the
        // flag has already reset, two more presses are needed.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }
        this.doubleBackToExitPressedOnce = true
        Toast.makeText(this, "Нажмите еще раз для выхода", Toast.LENGTH_SHORT).show()
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }

    fun setupNotify() {
        // Notification channels exist only from API 26. On older versions only the extras logging
        // and token fetch run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = getString(R.string.default_notification_channel_id)
            val channelName = getString(R.string.default_notification_channel_name)
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
            )
        }
        intent.extras?.keySet()?.forEach { key ->
            Log.d("MAAS1", "Key: $key Value: ${intent.extras?.get(key)}")
        }
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("MAAS1", "Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }
            task.result.run {
                // Only the first token is stored. Once pushToken is non-blank, later tokens are
                // ignored, even if they differ.
                if (MainPreferences.pushToken.isBlank()
                    && MainPreferences.pushToken != this
                ) {
                    // The result is asserted non-null on a successful task. It is saved both in
                    // the static field and in preferences under "push_token".
                    MainPreferences.pushToken = this!!
                    logEvent("accept_push")
                    mainSettings.saveData(
                        "push_token",
                        MainPreferences.pushToken
                    )
                    Log.d("MAAS1", "New Firebase Token = $this")
                    val model = UserClientApiModel()
                    model.brand = ClientInfoObject.brand
                    model.pushToken = MainPreferences.pushToken
                    // The request runs on the io scheduler and its outcome comes back on the main
                    // thread, where both success and error are only logged.
                    UserRepository().getAppInfo(model)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            Log.d("AppInfo", "${it.pushToken}}")
                        }, {
                            Log.d("AppInfo", "${it.localizedMessage}")
                        })
                }
            }
        }
    }

    fun logEvent(
        name: String,
        params: Bundle? = null,
    ) {
        // Only Error is caught, so an Exception from either analytics call still propagates to the
        // caller.
        try {
            FirebaseAnalytics.getInstance(applicationContext).logEvent(name, params)
            YandexMetrica.reportEvent(name)
        } catch (er: Error) {
            er.printStackTrace()
        }
    }


    /**
     * Hide and show keep both fragments attached. commit is asynchronous, but activeFragment is
     * updated immediately.
     */
    private fun showFragment(fragment: Fragment) {
        fm.beginTransaction().hide(activeFragment).show(fragment).commit()
        activeFragment = fragment
    }

    /**
     * Looks a fragment up by the tag that replaceFragment derives from the bottom menu item id.
     */
    private fun checkFragment(fragment: String): Boolean {
        return fm.findFragmentByTag(fragment) != null
    }

    /**
     * The fragment is added hidden, so the showFragment call that follows is what reveals it.
     */
    private fun addFragment(fragment: Fragment, tag: String) {
        fm.beginTransaction().add(R.id.fragment_container, fragment, tag).hide(fragment).commit()
    }

    private fun replaceFragment(fragment: Fragment) {
        // The route tab gets no title here; the route-type picker in setBottomBar sets it.
        showOptionsButton(fragment is RouteFragment)
        val tag = when {
            fragment is RouteFragment -> R.id.bottom_navigation_item_routes
            fragment is CityFragment -> {
                title = "Город"
                R.id.bottom_navigation_item_town
            }
            fragment is HistoryFragment -> {
                title = "История заказов"
                R.id.bottom_navigation_item_history
            }
            fragment is ProfileFragment -> {
                title = "Профиль"
                R.id.bottom_navigation_item_profile
            }
            fragment is PreferencesFragment -> {
                title = "Настройки"
                R.id.bottom_navigation_item_preferences
            }
            else -> null
        }
        // The tag is the item id as a string, for example
        // R.id.bottom_navigation_item_profile.toString() for ProfileFragment. This is the same
        // string onCreate removes after restore, so each tab is added only once.
        if (!checkFragment(tag.toString())) {
            addFragment(fragment, tag.toString())
        }
        showFragment(fragment)
    }

    private fun setBottomBar() {
        //exit from selection menu
        findViewById<RelativeLayout>(R.id.selectRouteLayout).setOnClickListener {
            findViewById<RelativeLayout>(R.id.selectRouteLayout).visibility = View.GONE
        }
        val routesTypeList = arrayListOf<LinearLayout>(
            findViewById(R.id.mmLayout),
            findViewById(R.id.rzdLayout),
            findViewById(R.id.suburbanLayout)
        )
        // Each picker row closes the overlay, shows the route tab, and after a 300 ms delay sets
        // the route type, title and favourite button.
        routesTypeList.forEach {
            it.setOnClickListener { view ->
                findViewById<RelativeLayout>(R.id.selectRouteLayout).visibility = View.GONE
                replaceFragment(routeFragment)
                it.postDelayed({
                    routeFragment.setRouteType(
                        when (view.id) {
                            // The clicked view's id picks the type. rzdLayout gives RZD,
                            // suburbanLayout gives SUBURBAN, and any other row, mmLayout here,
                            // gives MULTI_MODAL.
                            findViewById<LinearLayout>(R.id.rzdLayout).id -> RouteType.RZD
                            findViewById<LinearLayout>(R.id.suburbanLayout).id -> RouteType.SUBURBAN
                            else -> RouteType.MULTI_MODAL
                        }
                    )
                    // The title is read from routeFragment.routeType after setRouteType, so it
                    // reflects the type the fragment actually holds.
                    title = when (routeFragment.routeType) {
                        RouteType.MULTI_MODAL -> "Маршруты с пересадками"
                        RouteType.RZD -> "Ж/Д Дальнее"
                        RouteType.SUBURBAN -> "Ж/Д Пригород"
                    }
                    // Only the add-favourite item depends on the type. The sort item keeps the
                    // visibility replaceFragment gave it.
                    menu?.findItem(R.id.addFavRoute)?.isVisible =
                        routeFragment.routeType == RouteType.MULTI_MODAL
                }, 300)
            }
        }
        // Returning true marks the item selected, even for routes, where only the overlay appears
        // until a type is picked.
        findViewById<BottomNavigationView>(R.id.bottom_bar).setOnNavigationItemSelectedListener { menuItem ->
            showFragmentById(menuItem.itemId)
            true
        }
    }

    private fun showFragmentById(destinationId: Int) {
        when (destinationId) {
            R.id.bottom_navigation_item_routes -> {
                // No fragment is switched here; the switch happens when a row in the overlay is
                // clicked.
                findViewById<RelativeLayout>(R.id.selectRouteLayout).visibility = View.VISIBLE
            }
            R.id.bottom_navigation_item_town -> {
                findViewById<RelativeLayout>(R.id.selectRouteLayout).visibility = View.GONE
                replaceFragment(townFragment)
            }
            R.id.bottom_navigation_item_preferences -> {
                findViewById<RelativeLayout>(R.id.selectRouteLayout).visibility = View.GONE
                replaceFragment(preferencesFragment)
            }
            R.id.bottom_navigation_item_profile -> {
                findViewById<RelativeLayout>(R.id.selectRouteLayout).visibility = View.GONE
                replaceFragment(profileFragment)
            }
            R.id.bottom_navigation_item_history -> {
                findViewById<RelativeLayout>(R.id.selectRouteLayout).visibility = View.GONE
                replaceFragment(historyFragment)
            }
        }
    }

    private fun checkStartTab() {
        val routesButton = findViewById<BottomNavigationView>(R.id.bottom_bar)
        // Extras are asserted non-null, so starting this activity without any extras throws.
        // newInstance always puts KEY_NAVIGATE.
        routesButton.selectedItemId = intent.extras!!.getInt(KEY_NAVIGATE)
    }

    override fun onResume() {
        super.onResume()
        // Each queued result is matched by request code, and a non-OK result code is ignored.
        activityResults.forEach {
            when (it.requestCode) {
                INTENT_CODE_DETAIL -> {
                    if (it.resultCode == RESULT_OK) {
                        findViewById<BottomNavigationView>(R.id.bottom_bar).selectedItemId =
                            R.id.bottom_navigation_item_profile
                    }
                }
                SCAN_QR_CODE -> {
                    if (it.resultCode == RESULT_OK && it.data != null) {
                        // A "city" extra takes priority over "station". A missing "type" gives -1.
                        if (it.data?.getParcelableExtra<Parcelable>("city") != null) {
                            routeFragment.onSuccessGetQRCode(
                                it.data?.getParcelableExtra<Parcelable>("city") as StationInterface,
                                it.data?.getIntExtra("type", -1)!!
                            )
                        }
                        else {
                            if (it.data?.getParcelableExtra<Parcelable>("station") != null) {
                                routeFragment.onSuccessGetQRCode(
                                    it.data?.getParcelableExtra<Parcelable>("station") as StationInterface,
                                    it.data?.getIntExtra("type", -1)!!
                                )
                            }
                        }
                    }
                }

                COUNTRY_REQUEST_CODE -> {
                    if (it.resultCode == RESULT_OK && it.data != null) {
                        val model = it.data?.getParcelableExtra<CountryApiModel>(
                            "COUNTRY"
                        )
                        // model is null if the "COUNTRY" extra is absent, and it is passed on
                        // unchanged.
                        profileFragment.changeCountry(model)
                    }
                }
            }

        }
        // Clearing the queue ensures each result is handled once, even across later resumes.
        activityResults.clear()
    }

    fun needRegister() {
        findViewById<BottomNavigationView>(R.id.bottom_bar).selectedItemId =
            R.id.bottom_navigation_item_profile
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result is only recorded here and is acted on in the next onResume.
        activityResults.add(ActivityResult(requestCode, resultCode, data))
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val KEY_NAVIGATE = "key_navigate"
        const val INTENT_CODE_DETAIL = 100
        const val NEED_REG = 700
        const val SCAN_QR_CODE = 300

        /**
         * navigate is expected to be a bottom navigation item id, which checkStartTab selects.
         * With CLEAR_TOP, an existing instance has the activities above it removed.
         */
        fun newInstance(context: Context, navigate: Int) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(KEY_NAVIGATE, navigate)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }
}
