// Stand-in for the Kotlin Android Extensions synthetic accessors of layout route_info_transport (View receiver).
package kotlinx.android.synthetic.main.route_info_transport.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ru.ixmedor.R

/**
 * Non-null types make missing ids throw, unlike Kotlin Android Extensions' nullable accessors.
 */
val View.imgTransportType: ImageView get() = findViewById(R.id.imgTransportType)
val View.isRoundLabel: TextView get() = findViewById(R.id.isRoundLabel)
val View.labelLocalTime: TextView get() = findViewById(R.id.labelLocalTime)
val View.labelName: TextView get() = findViewById(R.id.labelName)
val View.labelNumber: TextView get() = findViewById(R.id.labelNumber)
val View.labelTimeFrom: TextView get() = findViewById(R.id.labelTimeFrom)
val View.labelTimeTo: TextView get() = findViewById(R.id.labelTimeTo)
