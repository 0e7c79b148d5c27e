// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_barcode (Activity receiver).
package kotlinx.android.synthetic.main.activity_barcode

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import ru.ixmedor.R

val Activity.barcodeImageView: ImageView get() = findViewById(R.id.barcodeImageView)
val Activity.layPermissions: LinearLayout get() = findViewById(R.id.layPermissions)
val Activity.transImageView: ImageView get() = findViewById(R.id.transImageView)
