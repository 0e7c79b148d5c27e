// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_profile_extension (Activity receiver).
package kotlinx.android.synthetic.main.activity_profile_extension

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import ru.ixmedor.R

/**
 * Every getter repeats findViewById on each read and, with its non-null type, throws when the id
 * is absent, whereas Kotlin Android Extensions caches an Activity's views and returns null for one
 * that is absent.
 */
val Activity.canselConfirmSignButton: AppCompatButton get() = findViewById(R.id.canselConfirmSignButton)
val Activity.canselForgetButton: AppCompatButton get() = findViewById(R.id.canselForgetButton)
val Activity.canselForgetConfirmButton: AppCompatButton get() = findViewById(R.id.canselForgetConfirmButton)
val Activity.canselSignUpButton: AppCompatButton get() = findViewById(R.id.canselSignUpButton)
val Activity.confirmButton: AppCompatButton get() = findViewById(R.id.confirmButton)
val Activity.confirmCodeEmailEditText: AppCompatEditText get() = findViewById(R.id.confirmCodeEmailEditText)
val Activity.confirmEditText: AppCompatEditText get() = findViewById(R.id.confirmEditText)
val Activity.confirmEmailButton: AppCompatButton get() = findViewById(R.id.confirmEmailButton)
val Activity.confirmEmailEditText: AppCompatEditText get() = findViewById(R.id.confirmEmailEditText)
val Activity.emailSignUpEditText: AppCompatEditText get() = findViewById(R.id.emailSignUpEditText)
val Activity.layConfirm: LinearLayout get() = findViewById(R.id.layConfirm)
val Activity.layConfirmRecoveryPass: LinearLayout get() = findViewById(R.id.layConfirmRecoveryPass)
val Activity.layRecoveryPass: LinearLayout get() = findViewById(R.id.layRecoveryPass)
val Activity.laySignUp: LinearLayout get() = findViewById(R.id.laySignUp)
val Activity.loadLay: FrameLayout get() = findViewById(R.id.loadLay)
val Activity.newPassEditText: AppCompatEditText get() = findViewById(R.id.newPassEditText)
val Activity.newSignUpButton: AppCompatButton get() = findViewById(R.id.newSignUpButton)
val Activity.passSignUpEditText: AppCompatEditText get() = findViewById(R.id.passSignUpEditText)
val Activity.passengerLayout: LinearLayout get() = findViewById(R.id.passengerLayout)
val Activity.repeatNewPassEditText: AppCompatEditText get() = findViewById(R.id.repeatNewPassEditText)
val Activity.setNewPassButton: AppCompatButton get() = findViewById(R.id.setNewPassButton)
