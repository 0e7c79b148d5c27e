/*
 * Renders an HTML string passed in the launch intent in a WebView, under a fixed title with an up
 * arrow. newInstance is the entry point: it puts the HTML under KEY_HTML and starts the activity.
 * onCreate reads the HTML back from that key.
 */
package ru.ixmedor.presentation.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import ru.ixmedor.R

/**
 * Shows the HTML text it is given (the fare rules from TariffActivity).
 */
class ViewHtmlActivity : AppCompatActivity() {

    companion object {
        const val KEY_HTML = "html"

        fun newInstance(context: Context, html: String) {
            val intent = Intent(context, ViewHtmlActivity::class.java)
            intent.putExtra(KEY_HTML, html)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_html)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Правила применения тарифа"

        // A missing extra loads an empty page instead of failing. The null base URL gives relative
        // links in the HTML no base to resolve against.
        findViewById<WebView>(R.id.webView)
            .loadDataWithBaseURL(null, intent.getStringExtra(KEY_HTML) ?: "", "text/html", "utf-8", null)
    }

    /**
     * Up acts like back, closing this screen and returning to the one that started it.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
