// Stand-in for the Kotlin Android Extensions synthetic accessors of layout add_fav_route_fragment (View receiver).
package kotlinx.android.synthetic.main.add_fav_route_fragment.view

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatButton
import ru.ixmedor.R

/**
 * A missing id throws here because each type is non-null; Kotlin Android Extensions' View
 * accessors return null instead.
 */
val View.changeButton: ImageButton get() = findViewById(R.id.changeButton)
val View.closeButton: AppCompatButton get() = findViewById(R.id.closeButton)
val View.emptyView: LinearLayout get() = findViewById(R.id.emptyView)
val View.endPointMultiText: AutoCompleteTextView get() = findViewById(R.id.endPointMultiText)
val View.firstStationProgressBar: ProgressBar get() = findViewById(R.id.firstStationProgressBar)
val View.loadLayout: FrameLayout get() = findViewById(R.id.loadLayout)
val View.saveNewFavRoute: AppCompatButton get() = findViewById(R.id.saveNewFavRoute)
val View.scrollView: ScrollView get() = findViewById(R.id.scrollView)
val View.secondStationProgressBar: ProgressBar get() = findViewById(R.id.secondStationProgressBar)
val View.startPointMultiText: AutoCompleteTextView get() = findViewById(R.id.startPointMultiText)
val View.stationsLayout: LinearLayout get() = findViewById(R.id.stationsLayout)
