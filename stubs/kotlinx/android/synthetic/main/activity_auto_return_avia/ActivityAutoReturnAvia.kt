// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_auto_return_avia (Activity receiver).
package kotlinx.android.synthetic.main.activity_auto_return_avia

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import ru.ixmedor.R

val Activity.btnConfirm: AppCompatButton get() = findViewById(R.id.btnConfirm)
val Activity.layLoading: FrameLayout get() = findViewById(R.id.layLoading)
val Activity.layScroll: LinearLayout get() = findViewById(R.id.layScroll)
