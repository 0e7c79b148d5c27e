// Stand-in for the Kotlin Android Extensions synthetic accessors of layout route_info_station (View receiver).
package kotlinx.android.synthetic.main.route_info_station.view

import android.view.View
import android.widget.TextView
import ru.ixmedor.R

val View.labelSt: TextView get() = findViewById(R.id.labelSt)
val View.labelTime: TextView get() = findViewById(R.id.labelTime)
