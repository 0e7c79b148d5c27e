// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_im_route_constructor (Activity receiver).
package kotlinx.android.synthetic.main.activity_im_route_constructor

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.yandex.mapkit.mapview.MapView
import ru.ixmedor.R

val Activity.layLoading: FrameLayout get() = findViewById(R.id.layLoading)
val Activity.layRoutes: LinearLayout get() = findViewById(R.id.layRoutes)
val Activity.mapView: MapView get() = findViewById(R.id.mapView)
val Activity.recyclerRoutes: RecyclerView get() = findViewById(R.id.recyclerRoutes)
