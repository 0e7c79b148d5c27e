// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_input_passenger (Activity receiver).
package kotlinx.android.synthetic.main.activity_input_passenger

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import ru.ixmedor.R

/**
 * Getters search each read, throwing on a missing id; Kotlin Android Extensions caches Activity
 * views, giving null.
 */
val Activity.addPassengerButton: AppCompatButton get() = findViewById(R.id.addPassengerButton)
val Activity.confirmPassengerInfoButton: AppCompatButton get() = findViewById(R.id.confirmPassengerInfoButton)
val Activity.emailEditText: AppCompatEditText get() = findViewById(R.id.emailEditText)
val Activity.layError: LinearLayout get() = findViewById(R.id.layError)
val Activity.layLoading: FrameLayout get() = findViewById(R.id.layLoading)
val Activity.listPassengerLay: LinearLayout get() = findViewById(R.id.listPassengerLay)
val Activity.passengerInfoScroll: ScrollView get() = findViewById(R.id.passengerInfoScroll)
val Activity.phoneEditText: AppCompatEditText get() = findViewById(R.id.phoneEditText)
val Activity.tryAgainButton: AppCompatImageButton get() = findViewById(R.id.tryAgainButton)
