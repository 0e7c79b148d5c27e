// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_route_map (Activity receiver).
package kotlinx.android.synthetic.main.activity_route_map

import android.app.Activity
import com.yandex.mapkit.mapview.MapView
import ru.ixmedor.R

val Activity.mapView: MapView get() = findViewById(R.id.mapView)
