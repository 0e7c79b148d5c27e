// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_tariff (Activity receiver).
package kotlinx.android.synthetic.main.activity_tariff

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import ru.ixmedor.R

val Activity.btnNext: AppCompatButton get() = findViewById(R.id.btnNext)
val Activity.layFlights: LinearLayout get() = findViewById(R.id.layFlights)
val Activity.loadLay: FrameLayout get() = findViewById(R.id.loadLay)
val Activity.tariffTabs: RecyclerView get() = findViewById(R.id.tariffTabs)
