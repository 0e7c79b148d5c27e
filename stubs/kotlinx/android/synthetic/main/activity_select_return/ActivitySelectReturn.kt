// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_select_return (Activity receiver).
package kotlinx.android.synthetic.main.activity_select_return

import android.app.Activity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatButton
import ru.ixmedor.R

/**
 * Lookups run on every read and throw for an absent id; Kotlin Android Extensions caches Activity
 * views and returns null.
 */
val Activity.btnAuto: AppCompatButton get() = findViewById(R.id.btnAuto)
val Activity.btnExchange: AppCompatButton get() = findViewById(R.id.btnExchange)
val Activity.btnNext: AppCompatButton get() = findViewById(R.id.btnNext)
val Activity.btnReturn: AppCompatButton get() = findViewById(R.id.btnReturn)
val Activity.btnServices: AppCompatButton get() = findViewById(R.id.btnServices)
val Activity.btnTickets: AppCompatButton get() = findViewById(R.id.btnTickets)
val Activity.editComment: EditText get() = findViewById(R.id.editComment)
val Activity.layEntityType: LinearLayout get() = findViewById(R.id.layEntityType)
val Activity.layLoading: FrameLayout get() = findViewById(R.id.layLoading)
val Activity.layReason: RadioGroup get() = findViewById(R.id.layReason)
val Activity.layScroll: LinearLayout get() = findViewById(R.id.layScroll)
val Activity.radioVoluntary: RadioButton get() = findViewById(R.id.radioVoluntary)
