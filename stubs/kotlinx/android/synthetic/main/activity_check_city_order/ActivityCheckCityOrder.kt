// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_check_city_order (Activity receiver).
package kotlinx.android.synthetic.main.activity_check_city_order

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import ru.ixmedor.R

/**
 * Each getter here runs findViewById on every read and throws on a missing id, while Kotlin
 * Android Extensions caches an Activity's views and yields null instead.
 */
val Activity.btnAddPassCount: AppCompatButton get() = findViewById(R.id.btnAddPassCount)
val Activity.btnBuy: AppCompatButton get() = findViewById(R.id.btnBuy)
val Activity.btnDelPassCount: AppCompatButton get() = findViewById(R.id.btnDelPassCount)
val Activity.cardTypeRadioGroup: RadioGroup get() = findViewById(R.id.cardTypeRadioGroup)
val Activity.googlePayButton: LinearLayout get() = findViewById(R.id.googlePayButton)
val Activity.labelPassCount: TextView get() = findViewById(R.id.labelPassCount)
val Activity.labelTotalCost: TextView get() = findViewById(R.id.labelTotalCost)
val Activity.layError: LinearLayout get() = findViewById(R.id.layError)
val Activity.layLoading: FrameLayout get() = findViewById(R.id.layLoading)
val Activity.layRoutes: LinearLayout get() = findViewById(R.id.layRoutes)
val Activity.newCardEditText: AppCompatEditText get() = findViewById(R.id.newCardEditText)
val Activity.newCardLayout: LinearLayout get() = findViewById(R.id.newCardLayout)
val Activity.savedCardButton: RadioButton get() = findViewById(R.id.savedCardButton)
val Activity.separatorView: View get() = findViewById(R.id.separatorView)
val Activity.tryAgainButton: AppCompatImageButton get() = findViewById(R.id.tryAgainButton)
