/*
 * Shows the app's about screen: opening it sets up the Up button and title, inflates the layout,
 * reports an "about" analytics event, then fills in the version label and wires up the review
 * button. The review button tries the store app first and falls back to the store page in a
 * browser.
 */
package ru.ixmedor.presentation.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.google.firebase.analytics.FirebaseAnalytics
import com.yandex.metrica.YandexMetrica

import ru.ixmedor.ClientInfoObject
import ru.ixmedor.R

class AboutActivity : AppCompatActivity() {

    companion object {
        /**
         * Starts the screen from any Context, with no extras.
         */
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, AboutActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        title = "О приложении"
        setContentView(R.layout.activity_about)
        logEvent("about")
        setupView()
    }

    /**
     * Sends the same event name to both analytics services, but only the first one gets the
     * params. If either one throws an Error, it is printed and the screen carries on.
     */
    fun logEvent(name: String, params: Bundle? = null) {
        try {
            FirebaseAnalytics.getInstance(applicationContext).logEvent(name, params)
            YandexMetrica.reportEvent(name)
        } catch (error: Error) {
            error.printStackTrace()
        }
    }

    fun setupView() {
        findViewById<TextView>(R.id.versionLabel).text = "Версия ${ClientInfoObject.appVersion} от 05.02.2024"
        findViewById<AppCompatButton>(R.id.reviewBtn).setOnClickListener {
            val goToMarket = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            // NO_HISTORY keeps the store screen from staying in the history stack once the user
            // leaves it.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                // No market app installed: open the store page in a browser
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
        }
    }

    /**
     * Up acts like Back and closes this screen, then the default handling runs.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
