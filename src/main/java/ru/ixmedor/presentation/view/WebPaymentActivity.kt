/*
 * Runs a payment page in a full-screen WebView and reports the outcome to the calling activity as
 * its result. newInstance starts it for result with CODE_WEB_PAY, and onCreate loads the passed
 * URL. The WebViewClient sends SBP links to an outside app. When a page URL contains a success or
 * error marker, checkUrlForStopLoading sets the result and finishes, and the load flag halts
 * further resource loading. Back leaves only after the user confirms, with RESULT_CANCELED.
 */
package ru.ixmedor.presentation.view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import ru.ixmedor.R

class WebPaymentActivity : AppCompatActivity() {


    companion object {
        private const val KEY_PAY_URL = "pay_url"
        /**
         * Markers are matched as substrings anywhere in the full URL, so a query string containing
         * them matches too.
         */
        private val URL_PAY_SUCCESS = arrayListOf("/pay_ok.html")
        private val URL_PAY_ERROR = arrayListOf("/pay_error.html")
        private val PREFIX_SBP_URL = "https://qr.nspk.ru"

        fun newInstance(activity : Activity, payUrl: String) {
            activity.startActivityForResult(Intent(activity, WebPaymentActivity::class.java).apply {
                putExtra(KEY_PAY_URL, payUrl)
            }, CODE_WEB_PAY)
        }

        const val CODE_WEB_PAY = 200
    }

    var load = true
    lateinit var webView: WebView
    lateinit var payUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra leaves an empty URL, which is still passed to loadUrl.
        payUrl = intent.getStringExtra(KEY_PAY_URL) ?: ""
        webView = WebView(this).apply { settings.javaScriptEnabled = true }
        setUpView()
        setContentView(webView)
        title = "Оплата"
        webView.loadUrl(payUrl)
    }

    /**
     * The platform back handling is never called, so back never closes the screen directly; the
     * negative button only dismisses the dialog.
     */
    override fun onBackPressed() {
        MaterialAlertDialogBuilder(this, R.style.MyAlertDialogStyle).setTitle("Отменить оплату?")
            .setMessage("Вы потеряете созданный заказ")
            .setNegativeButton("Отмена") { _, _ -> }
            .setPositiveButton("Выход") { _, _ ->
                setResult(Activity.RESULT_CANCELED)
                finish()
            }.show()
    }

    private fun setUpView() {
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Returning true keeps an SBP link out of the WebView once it has been sent to
                // another app. A null URL throws.
                return checkUrlForSBP(url!!)
            }


            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                if (checkUrlForStopLoading(url!!)) {
                    // Set once a result page starts; from then on onLoadResource stops every
                    // further load.
                    load = false
                } else {
                    super.onPageStarted(view, url, favicon)
                }
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                if (load) {
                    super.onLoadResource(view, url)
                } else {
                    webView.stopLoading()
                }
            }
        }
    }

    fun checkUrlForSBP(url: String): Boolean {
        val uri = Uri.parse(url)
        val sbpUri = Uri.parse(PREFIX_SBP_URL)
        // Scheme and host are compared ignoring case, so the same host in upper case matches,
        // while a plain http link does not.
        if (uri.scheme.equals(sbpUri.scheme, ignoreCase = true) &&
            uri.host.equals(sbpUri.host, ignoreCase = true)) {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
            return true
        }
        return false
    }


    fun checkUrlForStopLoading(url: String): Boolean {
        var isUrlPayError = false
        for (urlPayError in URL_PAY_ERROR) {
            if (url.contains(urlPayError))
                isUrlPayError = true
        }
        var isUrlPaySuccess = false
        for (urlPaySuccess in URL_PAY_SUCCESS) {
            if (url.contains(urlPaySuccess))
                isUrlPaySuccess = true
        }
        // Success is checked first, so a URL containing both markers finishes with RESULT_OK. The
        // error result uses the custom code 404, which differs from RESULT_OK and RESULT_CANCELED.
        return if (isUrlPaySuccess) {
            setResult(Activity.RESULT_OK)
            finish()
            true
        } else {
            if (isUrlPayError) {
                setResult(404)
                finish()
                true
            } else {
                false
            }
        }
    }

}
