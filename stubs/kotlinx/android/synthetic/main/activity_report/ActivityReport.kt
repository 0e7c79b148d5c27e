// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_report (Activity receiver).
package kotlinx.android.synthetic.main.activity_report

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import ru.ixmedor.R

/**
 * Getters search each read, throwing on a missing id; Kotlin Android Extensions caches Activity
 * views, giving null.
 */
val Activity.commentLabel: AppCompatEditText get() = findViewById(R.id.commentLabel)
val Activity.contactLabel: AppCompatEditText get() = findViewById(R.id.contactLabel)
val Activity.emailLabel: AppCompatEditText get() = findViewById(R.id.emailLabel)
val Activity.img1: ImageView get() = findViewById(R.id.img1)
val Activity.img2: ImageView get() = findViewById(R.id.img2)
val Activity.img3: ImageView get() = findViewById(R.id.img3)
val Activity.loadLay: FrameLayout get() = findViewById(R.id.loadLay)
val Activity.nameEditText: AppCompatEditText get() = findViewById(R.id.nameEditText)
val Activity.sendReport: AppCompatButton get() = findViewById(R.id.sendReport)
