// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_train_choice (Activity receiver).
package kotlinx.android.synthetic.main.activity_train_choice

import android.app.Activity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import ru.ixmedor.R

val Activity.nextButton: AppCompatButton get() = findViewById(R.id.nextButton)
val Activity.nextButtonLayout: LinearLayout get() = findViewById(R.id.nextButtonLayout)
val Activity.trainRecycler: RecyclerView get() = findViewById(R.id.trainRecycler)
