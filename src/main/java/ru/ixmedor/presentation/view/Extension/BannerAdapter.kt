/*
 * Binds banner images into a banner pager one page at a time, loading each image with Glide and,
 * on tap, opening the banner's redirect link with an ACTION_VIEW intent.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.BannerApiModel

class BannerAdapter: BaseBannerAdapter<BannerApiModel>() {

    /**
     * Must be set before the first bindData call, because Glide and the click handler both use it;
     * an unset value throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    override fun getLayoutId(viewType: Int): Int = R.layout.item_banner

    override fun bindData(
        holder: BaseViewHolder<BannerApiModel>,
        data: BannerApiModel?,
        position: Int,
        pageSize: Int
    ) {
        val imageBanner: ImageView = holder.findViewById(R.id.imageBanner)

        // A null banner throws here. When the image fails to load, Glide shows the placeholder
        // drawable instead.
        Glide.with(context).load(data!!.image).error(R.drawable.image_placeholder).into(imageBanner)

        // The tag lets the listener read the banner from the clicked view itself.
        imageBanner.tag = data

        imageBanner.setOnClickListener { view ->

            try {
                val data: BannerApiModel = view.tag as BannerApiModel
                // Any exception from parsing the link or starting the viewer is caught below, so a
                // tap on a bad link does nothing.
                val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(data.redirect))
                ContextCompat.startActivity(context, intent, null)
            } catch (e: Exception) {}

        }
    }
}
