// Stand-in for BannerViewPager (not served): a ViewPager2 showing the adapter's pages, turning to the next one every interval while its lifecycle is resumed.
package com.zhpan.bannerview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.viewpager2.widget.ViewPager2

/**
 * When it passes the last page, the timer turns back to the first by scrolling across all the
 * pages between, instead of looping on endlessly as BannerViewPager does by default.
 */
class BannerViewPager<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val viewPager = ViewPager2(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
    private var bannerAdapter: BaseBannerAdapter<T>? = null
    private var interval = 3000
    private var lifecycle: Lifecycle? = null
    private var playing = false
    private val handler = Handler(Looper.getMainLooper())
    private val turnPage = object : Runnable {
        override fun run() {
            val count = bannerAdapter?.itemCount ?: 0
            if (count > 1) viewPager.currentItem = (viewPager.currentItem + 1) % count
            handler.postDelayed(this, interval.toLong())
        }
    }
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> startLoop()
            Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_DESTROY -> stopLoop()
            else -> {}
        }
    }

    val adapter: BaseBannerAdapter<T>
        get() = bannerAdapter ?: throw IllegalStateException("setAdapter() has not been called")

    /** The page shown now. */
    val currentItem: Int get() = viewPager.currentItem

    fun setAdapter(adapter: BaseBannerAdapter<T>): BannerViewPager<T> {
        bannerAdapter = adapter
        return this
    }

    /** Pages turn while [lifecycle] is resumed. */
    fun setLifecycleRegistry(lifecycle: Lifecycle): BannerViewPager<T> {
        this.lifecycle?.removeObserver(lifecycleObserver)
        this.lifecycle = lifecycle
        lifecycle.addObserver(lifecycleObserver)
        return this
    }

    /** Milliseconds between page turns. */
    fun setInterval(interval: Int): BannerViewPager<T> {
        this.interval = interval
        return this
    }

    /** Shows [data], one page per item, from the first page. */
    fun create(data: List<T>) {
        val adapter = adapter
        adapter.data = data.toList()
        viewPager.adapter = adapter
        adapter.notifyDataSetChanged()
        viewPager.setCurrentItem(0, false)
        stopLoop()
        if (lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) != false) startLoop()
    }

    private fun startLoop() {
        if (playing || bannerAdapter == null) return
        playing = true
        handler.postDelayed(turnPage, interval.toLong())
    }

    private fun stopLoop() {
        playing = false
        handler.removeCallbacks(turnPage)
    }

    override fun onDetachedFromWindow() {
        stopLoop()
        super.onDetachedFromWindow()
    }
}
