// Stand-in for the Kotlin Android Extensions synthetic accessors of layout item_list_passengers (View receiver).
package kotlinx.android.synthetic.main.item_list_passengers.view

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import ru.ixmedor.R

/**
 * Every getter here declares a non-null view type, so reading one whose id is absent from the
 * inflated view throws, whereas Kotlin Android Extensions' View accessors return null in that
 * case.
 */
val View.birthdayEditText: EditText get() = findViewById(R.id.birthdayEditText)
val View.categoryTextView: TextView get() = findViewById(R.id.categoryTextView)
val View.countryEditText: EditText get() = findViewById(R.id.countryEditText)
val View.deletePassengerButton: AppCompatButton get() = findViewById(R.id.deletePassengerButton)
val View.documentSpinner: Spinner get() = findViewById(R.id.documentSpinner)
val View.documentValidTillEditText: EditText get() = findViewById(R.id.documentValidTillEditText)
val View.emailEditText: EditText get() = findViewById(R.id.emailEditText)
val View.ettEditText: EditText get() = findViewById(R.id.ettEditText)
val View.hasTransitDocumentCheckBox: CheckBox get() = findViewById(R.id.hasTransitDocumentCheckBox)
val View.insuranceCheckBox: CheckBox get() = findViewById(R.id.insuranceCheckBox)
val View.insuranceLicenseCheckBox: CheckBox get() = findViewById(R.id.insuranceLicenseCheckBox)
val View.layDocumentValidTill: LinearLayout get() = findViewById(R.id.layDocumentValidTill)
val View.layRzd: LinearLayout get() = findViewById(R.id.layRzd)
val View.layTransit: LinearLayout get() = findViewById(R.id.layTransit)
val View.layTranslit: LinearLayout get() = findViewById(R.id.layTranslit)
val View.nameEditText: EditText get() = findViewById(R.id.nameEditText)
val View.nameTranslitEditText: EditText get() = findViewById(R.id.nameTranslitEditText)
val View.numberOfDocumentEditText: EditText get() = findViewById(R.id.numberOfDocumentEditText)
val View.passengerSpinner: Spinner get() = findViewById(R.id.passengerSpinner)
val View.patronymicEditText: EditText get() = findViewById(R.id.patronymicEditText)
val View.patronymicTranslitEditText: EditText get() = findViewById(R.id.patronymicTranslitEditText)
val View.phoneEditText: EditText get() = findViewById(R.id.phoneEditText)
val View.rzdCheckBox: CheckBox get() = findViewById(R.id.rzdCheckBox)
val View.sexRadioGroup: RadioGroup get() = findViewById(R.id.sexRadioGroup)
val View.surnameEditText: EditText get() = findViewById(R.id.surnameEditText)
val View.surnameTranslitEditText: EditText get() = findViewById(R.id.surnameTranslitEditText)
val View.transitLicenseCheckBox: CheckBox get() = findViewById(R.id.transitLicenseCheckBox)
