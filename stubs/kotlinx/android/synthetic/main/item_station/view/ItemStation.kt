// Stand-in for the Kotlin Android Extensions synthetic accessors of layout item_station (View receiver).
package kotlinx.android.synthetic.main.item_station.view

import android.view.View
import android.widget.TextView
import ru.ixmedor.R

val View.labelDesc: TextView get() = findViewById(R.id.labelDesc)
val View.labelTitle: TextView get() = findViewById(R.id.labelTitle)
