// Stand-in for Yandex MapKit runtime's view icon source (MapKit is not served): a placemark shown as an Android view.
package com.yandex.runtime.ui_view

import android.view.View

class ViewProvider(val view: View)
