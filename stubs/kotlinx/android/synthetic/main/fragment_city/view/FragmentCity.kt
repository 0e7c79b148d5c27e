// Stand-in for the Kotlin Android Extensions synthetic accessors of layout fragment_city (View receiver).
package kotlinx.android.synthetic.main.fragment_city.view

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.yandex.mapkit.mapview.MapView
import ru.ixmedor.R

/**
 * Because every getter declares a non-null view type, reading one whose id is absent from the view
 * throws, whereas Kotlin Android Extensions' View accessors return null for it.
 */
val View.backButton: ImageButton get() = findViewById(R.id.backButton)
val View.endSearchBar: LinearLayout get() = findViewById(R.id.endSearchBar)
val View.endSearchEditText: EditText get() = findViewById(R.id.endSearchEditText)
val View.hideRouteListButton: FloatingActionButton get() = findViewById(R.id.hideRouteListButton)
val View.layLoading: FrameLayout get() = findViewById(R.id.layLoading)
val View.layRoutes: LinearLayout get() = findViewById(R.id.layRoutes)
val View.mapView: MapView get() = findViewById(R.id.mapView)
val View.recyclerRoutes: RecyclerView get() = findViewById(R.id.recyclerRoutes)
val View.resultsListView: ListView get() = findViewById(R.id.resultsListView)
val View.resultsView: LinearLayout get() = findViewById(R.id.resultsView)
val View.routeListButton: ImageButton get() = findViewById(R.id.routeListButton)
val View.searchEditText: EditText get() = findViewById(R.id.searchEditText)
val View.searchProgressBar: ProgressBar get() = findViewById(R.id.searchProgressBar)
val View.startSearchEditText: EditText get() = findViewById(R.id.startSearchEditText)
val View.swapStationsButton: ImageButton get() = findViewById(R.id.swapStationsButton)
val View.userLocation: ImageButton get() = findViewById(R.id.userLocation)
val View.zoomInButton: AppCompatButton get() = findViewById(R.id.zoomInButton)
val View.zoomOutButton: AppCompatButton get() = findViewById(R.id.zoomOutButton)
