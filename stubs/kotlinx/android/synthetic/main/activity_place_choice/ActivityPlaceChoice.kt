// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_place_choice (Activity receiver).
package kotlinx.android.synthetic.main.activity_place_choice

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import ru.ixmedor.R

/**
 * Uncached, throwing on missing ids, unlike Kotlin Android Extensions' cached, nullable views.
 */
val Activity.carSchemeLayout: FrameLayout get() = findViewById(R.id.carSchemeLayout)
val Activity.childsLayout: LinearLayout get() = findViewById(R.id.childsLayout)
val Activity.layLoading: FrameLayout get() = findViewById(R.id.layLoading)
val Activity.nextButton: AppCompatButton get() = findViewById(R.id.nextButton)
val Activity.nextButtonLayout: LinearLayout get() = findViewById(R.id.nextButtonLayout)
val Activity.passengersLayout: LinearLayout get() = findViewById(R.id.passengersLayout)
