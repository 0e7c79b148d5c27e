// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_list_air_param (Activity receiver).
package kotlinx.android.synthetic.main.activity_list_air_param

import android.app.Activity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import ru.ixmedor.R

val Activity.addServiceList: AppCompatButton get() = findViewById(R.id.addServiceList)
val Activity.serviceList: LinearLayout get() = findViewById(R.id.serviceList)
