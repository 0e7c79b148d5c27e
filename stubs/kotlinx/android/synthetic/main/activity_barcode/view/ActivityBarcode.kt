// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_barcode (View receiver).
package kotlinx.android.synthetic.main.activity_barcode.view

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import ru.ixmedor.R

val View.btnRequestPermission: AppCompatButton get() = findViewById(R.id.btnRequestPermission)
