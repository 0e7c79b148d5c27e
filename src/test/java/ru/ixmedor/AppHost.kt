// Run host: starts the backend stand-in and the app's launcher under Robolectric, lets the splash pass and shows the screen it lands on.
package ru.ixmedor

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import backend.Backend
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.ixmedor.presentation.view.LicenceActivity

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppHost {

    @Test
    fun run() {
        val host = Host()
        var screen = host.launch()
        if (screen is LicenceActivity) {
            val web = screen.findViewById<WebView>(R.id.webView)
            val confirm = screen.findViewById<View>(R.id.btnConfirm)
            println("Public offer: ${shadowOf(web).lastLoadedUrl} loaded: ${host.loadPage(web)}; confirm enabled: ${confirm.isEnabled}")
            // A tap on a disabled button does nothing on a device
            if (confirm.isEnabled) {
                confirm.performClick()
                screen = host.next()!!
            }
        }
        println(describe(screen))
        println("Screenshot: " + screenshot(screen, File("target/screen.png")).absolutePath)
    }

    /** Android's part: starts the activities the app asks for from their intents, runs the main looper and the clock. */
    class Host {
        val app: Application = RuntimeEnvironment.getApplication()
        /** The task's activities, the top one resumed, the others stopped. */
        val stack = arrayListOf<ActivityController<out Activity>>()
        val current get() = stack.lastOrNull()

        init {
            System.setProperty("ru.ixmedor.api_url", Backend.start())
            // The content providers of the manifest, which Android starts with the app
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
                Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
            }
        }

        /** Starts the launcher activity from its MAIN/LAUNCHER intent in a new task and returns the screen shown once the splash has passed. */
        fun launch(): Activity {
            while (stack.isNotEmpty()) close()
            start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            return next()!!
        }

        /** Runs the app (up to [maxMs] of app time) until it starts an activity, then starts it. */
        fun next(maxMs: Long = 15_000): Activity? {
            for (t in 0 until maxMs step 100) {
                shadowOf(app).nextStartedActivity?.let { if (it.component != null) return start(it) else println("Outside the app: $it") }
                step()
            }
            return null
        }

        /** Lets the app run for [ms] of app time, the background work included. */
        fun idle(ms: Long = 500) {
            for (t in 0 until ms step 100) step()
        }

        /** 100 ms of the main looper and the clock; a finished top activity gives way to the one below, which gets its result. */
        private fun step() {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val top = current ?: return
            if (!top.get().isFinishing || stack.size < 2) return
            close()
            runCatching { shadowOf(current!!.get()).receiveResult(top.get().intent, shadowOf(top.get()).resultCode, shadowOf(top.get()).resultIntent) }
            current!!.restart().resume()
        }

        /** Ends the top activity. */
        private fun close() {
            val c = stack.removeAt(stack.size - 1)
            if ((c.get() as LifecycleOwner).lifecycle.currentState == Lifecycle.State.RESUMED) c.pause().stop()
            c.destroy()
        }

        private fun start(intent: Intent): Activity {
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val below = stack.indexOfFirst { it.get().javaClass == cls }
            if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 && below >= 0) while (stack.size > below) close()
            current?.let { if (it.get().isFinishing) close() else it.pause().stop() }
            return Robolectric.buildActivity(cls, intent).setup().visible().also { stack.add(it) }.get()
        }

        /** The web engine's part: fetches the page the WebView was given and tells its client it started and finished; true when it came. */
        fun loadPage(web: WebView): Boolean {
            val url = shadowOf(web).lastLoadedUrl
            val conn = URL(url).openConnection() as HttpURLConnection
            val ok = conn.responseCode == 200 && conn.inputStream.use { it.readBytes().isNotEmpty() }
            if (ok) shadowOf(web).webViewClient.run { onPageStarted(web, url, null); onPageFinished(web, url) }
            shadowOf(Looper.getMainLooper()).idle()
            return ok
        }
    }

    companion object {
        /** The activity, its title and the texts on screen. */
        fun describe(a: Activity): String = buildString {
            appendLine("Screen: ${a.javaClass.simpleName} \"${a.title}\"")
            fun walk(v: View) {
                if (!v.isShown) return
                if (v is TextView && v.text.isNotBlank()) appendLine("  " + v.text.toString().replace('\n', ' '))
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(a.window.decorView)
        }

        fun screenshot(a: Activity, file: File): File {
            val root = a.window.decorView
            val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            file.parentFile?.mkdirs()
            file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return file
        }
    }
}
