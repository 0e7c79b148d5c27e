/*
 * Drives the carriage scheme WebView for PlaceChoiceActivity by reloading each requested URL into
 * the same WebView. It shows the progress bar from the WebView's parent when a page starts, and
 * hides it when the page finishes or fails. After a finished load, it forwards the place chosen in
 * root's placeSpinner to the activity's selectJSPlace. Load errors are reported through the
 * activity's showMessage.
 */
package ru.ixmedor.presentation.view

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import ru.ixmedor.R

class PlaceChoiceCarriageSchemeWebViewClient(private val root: LinearLayout, private val activity: PlaceChoiceActivity) : WebViewClient() {

    @Override
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url: String = request?.url.toString()
        view?.loadUrl(url)
        return super.shouldOverrideUrlLoading(view, request)
    }

    @Override
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // The progress bar is looked up under the WebView's parent. The layout must keep it in
        // that same parent, and all three callbacks depend on this.
        val parent = view?.getParent() as ViewGroup
        val progressBar = parent.findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
        super.onPageStarted(view, url, favicon)
    }

    @Override
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        val parent = view?.getParent() as ViewGroup
        val progressBar = parent.findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.INVISIBLE

        // as? String yields null when nothing is selected, so a missing or empty selection skips
        // the call to selectJSPlace.
        var placeNum = root.findViewById<Spinner>(R.id.placeSpinner).selectedItem as? String
        if (!placeNum.isNullOrEmpty()) {
            this.activity.selectJSPlace(root.findViewById<Spinner>(R.id.placeSpinner).selectedItem as String)
        }
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        var parent = view.parent as RelativeLayout
        val progressBar = parent.findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.INVISIBLE
        // The message embeds the toString text of the WebResourceError.
        val errorStr = "Got Error! $error"
        this.activity.showMessage(errorStr)
        super.onReceivedError(view, request, error)
    }
}
