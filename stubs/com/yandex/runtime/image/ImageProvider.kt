// Stand-in for Yandex MapKit runtime's image source (MapKit is not served): an icon taken from a drawable resource.
package com.yandex.runtime.image

import android.content.Context

class ImageProvider private constructor(val context: Context?, val resourceId: Int) {
    companion object {
        @JvmStatic
        fun fromResource(context: Context?, resourceId: Int) = ImageProvider(context, resourceId)
    }
}
