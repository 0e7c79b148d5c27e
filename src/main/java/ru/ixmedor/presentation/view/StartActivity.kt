/*
 * Runs the launch screen. On a run with no stored client key, it requests one through
 * StartPresenter. Otherwise it asks for app info and moves on after a fixed pause.
 * onSuccessGetClientKey and onFailGetClientKey are the presenter's callbacks for the key request.
 * navigateToMainActivity opens MainActivity only when the licence flag is set, and LicenceActivity
 * otherwise.
 */
package ru.ixmedor.presentation.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast

import java.util.Calendar

import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.StartPresenter

class StartActivity : BaseActivity(), StartPresenter.StartPresenterView {

    private lateinit var startPresenter : StartPresenter
    /**
     * Time the key request started. It stays 0 on the branch that already has a key.
     */
    var startTime: Long = 0
    lateinit var mainSettings: MainPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        startPresenter = StartPresenter(this)
        showProgress()

        mainSettings = MainPreferences.getInstance(applicationContext)!!
        if (!MainPreferences.hasClientKey()) {
            logEvent("first_run")
            startTime = System.currentTimeMillis()
            startPresenter.takeClientKeyFromApi()
            MainPreferences.firstLaunch = true
        } else {
            startPresenter.getAppInfoFromApi()
            // Navigation is scheduled right after this call rather than from a callback, so it
            // does not wait for the app info.
            showMainActivityWithDelay()
        }
    }

    private fun navigateToMainActivity() {
        if (MainPreferences.licenceAgree) {
            MainActivity.newInstance(this, R.id.bottom_navigation_item_history)
            if (MainPreferences.firstLaunch) {
            }
            finish()
        } else {
            // On this branch this method does not call finish, unlike the licence-agreed branch.
            MainPreferences.firstLaunch = true
            LicenceActivity.newInstance(this)
        }
    }

    override fun onSuccessGetClientKey() {
        mainSettings.saveData(getString(R.string.API_CLIENT_KEY), MainPreferences.keyClient)

        var diff = System.currentTimeMillis() - startTime
        val res = Calendar.getInstance()
        res.timeInMillis = diff
        // Calendar.SECOND reads only the seconds-within-minute field of diff. For example, 1500 ms
        // gives 1 and waits another 3000 ms, while 4200 ms gives 4 and navigates at once.
        val seconds = (res.get(Calendar.SECOND)).toLong()
        if (seconds < 3) {
            showMainActivityWithDelay()
        } else {
            navigateToMainActivity()
        }
    }

    private fun showMainActivityWithDelay() {
        Handler().postDelayed({
            navigateToMainActivity()
        }, 3000)
    }

    override fun onFailGetClientKey() {
        hideProgress()
        // No retry is started here, so the activity stays on the launch screen.
        Toast.makeText(this.applicationContext, "Ошибка соединения!", Toast.LENGTH_SHORT).show()
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    override fun showMessage(mess: String) {
    }

    override fun getPresenter(): BasicPresenter<BasicView> {
        return startPresenter as BasicPresenter<BasicView>
    }

    companion object {
        fun newInstance(context: Context) {
            val startActivityIntent = Intent(context, StartActivity::class.java).apply {
                // CLEAR_TOP removes any activities above an existing StartActivity in the task
                // before it is shown.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            context.startActivity(startActivityIntent)
        }
    }
}
