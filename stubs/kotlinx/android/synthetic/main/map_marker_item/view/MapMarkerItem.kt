// Stand-in for the Kotlin Android Extensions synthetic accessors of layout map_marker_item (View receiver).
package kotlinx.android.synthetic.main.map_marker_item.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ru.ixmedor.R

/**
 * Non-null getter types make an absent id throw on read, whereas Kotlin Android Extensions' View
 * accessors return null for it.
 */
val View.busLabel: TextView get() = findViewById(R.id.busLabel)
val View.busLayout: LinearLayout get() = findViewById(R.id.busLayout)
val View.ferryLabel: TextView get() = findViewById(R.id.ferryLabel)
val View.ferryLayout: LinearLayout get() = findViewById(R.id.ferryLayout)
val View.labelPoint: TextView get() = findViewById(R.id.labelPoint)
val View.marker: ImageView get() = findViewById(R.id.marker)
val View.minibusLabel: TextView get() = findViewById(R.id.minibusLabel)
val View.minibusLayout: LinearLayout get() = findViewById(R.id.minibusLayout)
val View.suburbanLabel: TextView get() = findViewById(R.id.suburbanLabel)
val View.suburbanLayout: LinearLayout get() = findViewById(R.id.suburbanLayout)
val View.tramwayLabel: TextView get() = findViewById(R.id.tramwayLabel)
val View.tramwayLayout: LinearLayout get() = findViewById(R.id.tramwayLayout)
val View.trolleybusLabel: TextView get() = findViewById(R.id.trolleybusLabel)
val View.trolleybusLayout: LinearLayout get() = findViewById(R.id.trolleybusLayout)
val View.undergroudLabel: TextView get() = findViewById(R.id.undergroudLabel)
val View.undergroundLayout: LinearLayout get() = findViewById(R.id.undergroundLayout)
val View.walkLayout: LinearLayout get() = findViewById(R.id.walkLayout)
val View.waterLabel: TextView get() = findViewById(R.id.waterLabel)
val View.waterLayout: LinearLayout get() = findViewById(R.id.waterLayout)
