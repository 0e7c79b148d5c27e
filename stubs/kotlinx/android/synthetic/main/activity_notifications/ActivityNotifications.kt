// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_notifications (Activity receiver).
package kotlinx.android.synthetic.main.activity_notifications

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import ru.ixmedor.R

val Activity.emptyView: LinearLayout get() = findViewById(R.id.emptyView)
val Activity.loadLay: FrameLayout get() = findViewById(R.id.loadLay)
val Activity.notificationsRecycler: RecyclerView get() = findViewById(R.id.notificationsRecycler)
