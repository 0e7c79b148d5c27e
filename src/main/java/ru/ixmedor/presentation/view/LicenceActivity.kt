/*
 * Shows the public offer page from the server in a WebView and requires acceptance before moving
 * on. The confirm button stays disabled until a page load finishes. Pressing it stores
 * licence_agree in preferences and in the static flag, opens MainActivity on the history tab on
 * first launch or the routes tab otherwise, and finishes. Load errors reveal a repeat button that
 * reloads the same URL.
 */
package ru.ixmedor.presentation.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import ru.ixmedor.API_URL
import ru.ixmedor.MainPreferences
import ru.ixmedor.R

class LicenceActivity : AppCompatActivity() {

    private lateinit var mainSettings: MainPreferences


    companion object {
        fun newInstance(context: Context) {
            val intent = Intent(context, LicenceActivity::class.java)
            // Activities above an existing instance of this screen in the task are cleared.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_licence)

        supportActionBar?.setTitle("Публичная оферта")

        setupView()
    }

    private fun repeatLoad() {
        findViewById<ImageButton>(R.id.repeatButton).visibility = View.INVISIBLE
        findViewById<WebView>(R.id.webView).loadUrl(API_URL + "settings/documents/license")
    }

    fun setupView() {

        // Stays disabled until onPageFinished runs, so the offer cannot be accepted before a load
        // completes.
        findViewById<AppCompatButton>(R.id.btnConfirm).isEnabled = false
        val context = this
        findViewById<AppCompatButton>(R.id.btnConfirm).setOnClickListener {
            mainSettings.saveData("licence_agree", true)
            MainPreferences.licenceAgree = true
            MainActivity.newInstance(context, if (MainPreferences.firstLaunch) R.id.bottom_navigation_item_history else R.id.bottom_navigation_item_routes)
            finish()
        }
        // Assigned after the click listener is attached but before any click can run it. The !!
        // throws if getInstance returns null.
        mainSettings = MainPreferences.getInstance(this)!!

        findViewById<ImageButton>(R.id.repeatButton).setOnClickListener {
            repeatLoad()
        }

        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                // Enabled on any finished load; WebView also calls this after a failed load.
                findViewById<AppCompatButton>(R.id.btnConfirm).isEnabled = true
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // repeatLoad hides this button again before reloading.
                findViewById<ImageButton>(R.id.repeatButton).visibility = View.VISIBLE
                Toast.makeText(this@LicenceActivity, "Ошибка при загрузке страницы. Попробуйте ещё раз.", Toast.LENGTH_LONG).show()
                super.onReceivedError(view, request, error)
            }
        }

        findViewById<WebView>(R.id.webView).loadUrl(API_URL + "settings/documents/license")

    }

    /**
     * Back is ignored, so the screen is left only by confirming or through the home button.
     */
    override fun onBackPressed() {}

}
