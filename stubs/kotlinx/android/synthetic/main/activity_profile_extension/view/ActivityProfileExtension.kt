// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_profile_extension (View receiver).
package kotlinx.android.synthetic.main.activity_profile_extension.view

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Spinner
import ru.ixmedor.R

/**
 * Each getter declares a non-null type, so a missing id throws on read, whereas Kotlin Android
 * Extensions' View accessors return null for it.
 */
val View.birthdayEditText: EditText get() = findViewById(R.id.birthdayEditText)
val View.countryEditText: EditText get() = findViewById(R.id.countryEditText)
val View.documentSpinner: Spinner get() = findViewById(R.id.documentSpinner)
val View.documentValidTillEditText: EditText get() = findViewById(R.id.documentValidTillEditText)
val View.emailEditText: EditText get() = findViewById(R.id.emailEditText)
val View.ettEditText: EditText get() = findViewById(R.id.ettEditText)
val View.insuranceCheckBox: CheckBox get() = findViewById(R.id.insuranceCheckBox)
val View.layRzd: LinearLayout get() = findViewById(R.id.layRzd)
val View.nameEditText: EditText get() = findViewById(R.id.nameEditText)
val View.numberOfDocumentEditText: EditText get() = findViewById(R.id.numberOfDocumentEditText)
val View.passengerLayout: LinearLayout get() = findViewById(R.id.passengerLayout)
val View.patronymicEditText: EditText get() = findViewById(R.id.patronymicEditText)
val View.phoneEditText: EditText get() = findViewById(R.id.phoneEditText)
val View.rzdCheckBox: CheckBox get() = findViewById(R.id.rzdCheckBox)
val View.sexRadioGroup: RadioGroup get() = findViewById(R.id.sexRadioGroup)
val View.surnameEditText: EditText get() = findViewById(R.id.surnameEditText)
