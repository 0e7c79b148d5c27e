// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_input_visa (Activity receiver).
package kotlinx.android.synthetic.main.activity_input_visa

import android.app.Activity
import android.widget.AutoCompleteTextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import ru.ixmedor.R

/**
 * Uncached, throwing on missing ids, unlike Kotlin Android Extensions' cached, nullable views.
 */
val Activity.editVisaCity: AutoCompleteTextView get() = findViewById(R.id.editVisaCity)
val Activity.editVisaDocumentNumber: AppCompatEditText get() = findViewById(R.id.editVisaDocumentNumber)
val Activity.editVisaIssueDate: AppCompatEditText get() = findViewById(R.id.editVisaIssueDate)
val Activity.editVisaIssuePlace: AutoCompleteTextView get() = findViewById(R.id.editVisaIssuePlace)
val Activity.editVisaStreet: AppCompatEditText get() = findViewById(R.id.editVisaStreet)
val Activity.saveVisa: AppCompatButton get() = findViewById(R.id.saveVisa)
