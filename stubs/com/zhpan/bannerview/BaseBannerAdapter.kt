// Stand-in for BannerViewPager's page adapter (BannerViewPager is not served): each page is inflated from the subclass's layout and bound by it.
package com.zhpan.bannerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseBannerAdapter<T> : RecyclerView.Adapter<BaseViewHolder<T>>() {
    internal var data: List<T> = emptyList()

    abstract fun getLayoutId(viewType: Int): Int

    /** Binds [data], the item of page [position] of [pageSize] pages, into [holder]. */
    protected abstract fun bindData(holder: BaseViewHolder<T>, data: T?, position: Int, pageSize: Int)

    override fun getItemCount() = data.size

    /** Pages fill the pager, as ViewPager2 requires. */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> {
        val view = LayoutInflater.from(parent.context).inflate(getLayoutId(viewType), parent, false)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return BaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        bindData(holder, data.getOrNull(position), position, data.size)
    }
}

open class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun <V : View> findViewById(id: Int): V = itemView.findViewById(id)
}
