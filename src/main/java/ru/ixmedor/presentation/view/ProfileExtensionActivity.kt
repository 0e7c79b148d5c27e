/*
 * Runs sign-up, email confirmation and password recovery on one screen, switching between them by
 * showing and hiding layout sections. onCreate picks the starting section from the "type" extra,
 * then setupView attaches input masks, the document spinner handler and the button handlers. Each
 * button checks its input locally, showing a toast on the first problem, and then calls
 * ProfileExtensionPresenter. The presenter answers through the onSuccess and onFail callbacks,
 * which swap sections or open MainActivity and finish. A chosen country comes back from
 * CountryActivity, is queued in activityResults by onActivityResult, and is applied in onResume.
 */
package ru.ixmedor.presentation.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.redmadrobot.inputmask.MaskedTextChangedListener

import kotlinx.android.synthetic.main.activity_profile_extension.*
import kotlinx.android.synthetic.main.activity_profile_extension.view.*

import ru.ixmedor.AllMask
import ru.ixmedor.CUSTOM_NOTATIONS
import ru.ixmedor.Documents
import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.data.model.PassengerModel
import ru.ixmedor.data.repository.api.model.CountryApiModel
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.ProfileExtensionPresenter
import ru.ixmedor.presentation.view.Extension.ValidateController

import unnamed.PhoneType
import unnamed.trimText
import unnamed.parsePhone
import unnamed.replaceAllSpaces

class ProfileExtensionActivity : BaseActivity(), ProfileExtensionPresenter.ProfileExtensionPresenterView {

    lateinit var mainSettings: MainPreferences
    /**
     * Queue of results from started activities, filled in onActivityResult and drained and cleared
     * in onResume, so each result is applied once while the views are active.
     */
    var activityResults: ArrayList<ActivityResult> = ArrayList()
    private lateinit var validateController: ValidateController
    lateinit var presenter: ProfileExtensionPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_extension)

        presenter = ProfileExtensionPresenter(this)
        validateController = ValidateController(applicationContext)

        title = "Профиль"
        // The !! makes onCreate throw if getInstance returns null.
        mainSettings = MainPreferences.getInstance(applicationContext)!!

        // Any other value, or a missing extra, leaves both sections at their layout-default
        // visibility; newIntent does not set this extra, so callers must add it themselves.
        when (intent.getStringExtra("type")) {
            "SignUp" -> laySignUp.visibility = View.VISIBLE
            "RecoveryPass" -> layRecoveryPass.visibility = View.VISIBLE
        }

        setupView()
    }

    private fun setupView() {
        // format date of birthdate
        var mask = AllMask.date.mask
        var formatWatcher = MaskedTextChangedListener(mask, laySignUp.passengerLayout.birthdayEditText)
        laySignUp.passengerLayout.birthdayEditText.addTextChangedListener(formatWatcher)
        laySignUp.passengerLayout.birthdayEditText.onFocusChangeListener = formatWatcher

        // handle sign up mode
        laySignUp.passengerLayout.insuranceCheckBox.visibility = View.GONE
        // The sign-up form hides these controls, yet rzdCheckBox.isChecked is still passed to
        // validation below.
        laySignUp.passengerLayout.layRzd.visibility = View.GONE

        this.spinnersSORGSignUp()

        canselSignUpButton.setOnClickListener { finish() }

        newSignUpButton.setOnClickListener {
            // Looked up at click time; if no sex is chosen, selectedRB is null and the final
            // branch sends nothing and shows no message.
            val rgId = passengerLayout.sexRadioGroup.checkedRadioButtonId
            val selectedRB = passengerLayout.sexRadioGroup.findViewById<RadioButton>(rgId)

            // Checks run in this order and stop at the first failure: blank email, password
            // shorter than 8 characters after trimming, email not matching the pattern, then
            // validation of the passenger fields.
            when {
                emailSignUpEditText.trimText.toString().isBlank() -> {
                    Toast.makeText(
                        applicationContext,
                        "Введите email!",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                passSignUpEditText.trimText.length < 8 -> {
                    Toast.makeText(
                        applicationContext,
                        "Пароль должен содержать не менее 8 символов!",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                !(isEmailValid(emailSignUpEditText.trimText.toString())) -> {
                    Toast.makeText(
                        applicationContext,
                        "Некорректный Email!",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                isEmailValid(emailSignUpEditText.trimText.toString()) -> {
                    val isValid = validateController.checkValidFields(
                        0,
                        passengerLayout.nameEditText,
                        passengerLayout.surnameEditText,
                        passengerLayout.patronymicEditText,
                        passengerLayout.birthdayEditText,
                        passengerLayout.numberOfDocumentEditText,
                        passengerLayout.documentValidTillEditText,
                        passengerLayout.ettEditText,
                        passengerLayout.sexRadioGroup,
                        passengerLayout.countryEditText,
                        passengerLayout.documentSpinner,
                        passengerLayout.emailEditText,
                        passengerLayout.phoneEditText,
                        true,
                        passengerLayout.rzdCheckBox.isChecked
                    )

                    if (isValid && selectedRB != null) {
                        // The radio button's tag must hold an integer string, otherwise toInt
                        // throws.
                        val sex = selectedRB.tag.toString().toInt()
                        val firstName = passengerLayout.nameEditText.trimText.toString().replaceAllSpaces()
                        val middleName = passengerLayout.patronymicEditText.trimText.toString().replaceAllSpaces()
                        val lastName = passengerLayout.surnameEditText.trimText.toString().replaceAllSpaces()
                        val birthDate = passengerLayout.birthdayEditText.trimText.toString()
                        val citizenship = passengerLayout.countryEditText.trimText.toString()
                        // selectedItem is cast to String, which holds because spinnersSORGSignUp
                        // fills the adapter with Documents.documentsName.
                        val documentType = Documents.getDocumentFromNameRU(passengerLayout.documentSpinner.selectedItem as String).name
                        // Removes the spaces that the document mask inserts, so only the raw
                        // number is sent.
                        val documentNumber = passengerLayout.numberOfDocumentEditText.trimText.toString().replace(" ", "")
                        val documentExpire = passengerLayout.documentValidTillEditText.trimText.toString().replaceAllSpaces()
                        val ettCode = passengerLayout.ettEditText.trimText.toString()
                        val email = passengerLayout.emailEditText.trimText.toString()
                        val phone = passengerLayout.phoneEditText.trimText.toString().parsePhone(PhoneType.formated)


                        val passenger = PassengerModel(
                            null,
                            firstName,
                            middleName,
                            lastName,
                            birthDate,
                            sex,
                            citizenship,
                            documentType,
                            documentNumber,
                            documentExpire,
                            ettCode,
                            main = null,
                            insurance = 0,
                            email = email,
                            phone = phone
                        )

                        // The account email and password come from the sign-up fields, not from
                        // the passenger's own email field; the result arrives through
                        // onSuccessSign or onFailSign.
                        presenter.createUser(
                            emailSignUpEditText.trimText.toString(),
                            passSignUpEditText.trimText.toString(),
                            passenger
                        )
                    }
                }
            }
        }

        // Phone mask
        mask = AllMask.cellPhone.mask
        formatWatcher = MaskedTextChangedListener(mask, passengerLayout.phoneEditText)
        passengerLayout.phoneEditText.addTextChangedListener(formatWatcher)
        passengerLayout.phoneEditText.onFocusChangeListener = formatWatcher

        // format date of birthdate
        mask = AllMask.date.mask
        formatWatcher = MaskedTextChangedListener(mask, passengerLayout.birthdayEditText)
        passengerLayout.birthdayEditText.addTextChangedListener(formatWatcher)
        passengerLayout.birthdayEditText.onFocusChangeListener = formatWatcher

        // format date of validTill
        mask = AllMask.date.mask
        formatWatcher = MaskedTextChangedListener(mask, passengerLayout.documentValidTillEditText)
        passengerLayout.documentValidTillEditText.addTextChangedListener(formatWatcher)
        passengerLayout.documentValidTillEditText.onFocusChangeListener = formatWatcher

        // format number of passport
        formatWatcher = MaskedTextChangedListener("", passengerLayout.numberOfDocumentEditText)
        // The primary mask starts empty, and the spinner handler sets the real mask for the
        // selected document. Storing the listener in the view's tag lets that handler find it
        // again.
        formatWatcher.customNotations = CUSTOM_NOTATIONS
        passengerLayout.numberOfDocumentEditText.tag = formatWatcher
        passengerLayout.numberOfDocumentEditText.addTextChangedListener(formatWatcher)
        passengerLayout.numberOfDocumentEditText.onFocusChangeListener = formatWatcher

        // set anable or disable ETT
        passengerLayout.rzdCheckBox.setOnCheckedChangeListener { _, _ ->
            checkNeedETT(passengerLayout.rzdCheckBox, passengerLayout.ettEditText)
        }

        // set and handle docSpinner
        passengerLayout.documentSpinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapter: AdapterView<*>?,
                v: View?,
                position: Int,
                id: Long
            ) {
                // Maps the shown Russian document name back to a Documents entry, which supplies
                // the mask, the name and the needValidTill flag.
                val selectedItem =
                    Documents.getDocumentFromNameRU((v as TextView).text.toString())

                // Expects the spinner's parent to be a LinearLayout holding
                // numberOfDocumentEditText and layDocumentValidTill; another parent type throws
                // ClassCastException.
                val tmpLayout = (adapter?.parent) as LinearLayout
                val editText = tmpLayout.findViewById<EditText>(R.id.numberOfDocumentEditText)
                // This is the listener that was stored in the tag during setup.
                val listener = editText.tag as MaskedTextChangedListener

                val editDocumentRUText = tmpLayout.findViewById<Spinner>(R.id.documentSpinner)
                // The spinner tag remembers the last applied document name, so the number is
                // cleared only when the type really changes. On the first selection the tag is
                // still null, so the field is cleared then as well. Reselecting the same type
                // keeps what was typed.
                if (editDocumentRUText.tag != selectedItem.name) {
                    editText.text.clear()
                }

                // Changing the mask here changes how later input in the number field is formatted.
                listener.primaryFormat = selectedItem.mask

                editDocumentRUText.tag = selectedItem.name

                if (selectedItem.needValidTill) {
                    tmpLayout.findViewById<RelativeLayout>(R.id.layDocumentValidTill).visibility = View.VISIBLE
                } else {
                    tmpLayout.findViewById<RelativeLayout>(R.id.layDocumentValidTill).visibility =
                        View.GONE
                }

            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}
        }

        // handle click for show countries list for appCompatEditCountry
        passengerLayout.countryEditText.setOnClickListener {
            // Passes the current country text to CountryActivity; the result is handled in
            // onActivityResult and onResume.
            val intent = CountryActivity.newIntent(this@ProfileExtensionActivity, (it as TextView).text.toString())
            this@ProfileExtensionActivity.startActivityForResult(intent, COUNTRY_REQUEST_CODE)
        }

        confirmButton.setOnClickListener {
            when {
                // The confirmation step reuses the email and password still held in the sign-up
                // fields, which stay filled while laySignUp is only hidden.
                confirmEditText.trimText.toString().isBlank() -> {
                    Toast.makeText(
                        applicationContext,
                        "Введите код из Email!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                confirmEditText.trimText.toString().isBlank().not() -> {
                    presenter.confirmUser(
                        emailSignUpEditText.trimText.toString(),
                        passSignUpEditText.trimText.toString(),
                        confirmEditText.trimText.toString()
                    )
                }
            }

        }

        confirmEmailButton.setOnClickListener {
            when {
                confirmEmailEditText.trimText.toString().isBlank() -> {
                    Toast.makeText(
                        applicationContext,
                        "Введите email",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                !(isEmailValid(confirmEmailEditText.trimText.toString())) -> {
                    Toast.makeText(
                        applicationContext,
                        "Некорректный Email!",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
            }
            // The request is sent only when neither check above returned early.
            if (confirmEmailEditText.trimText.toString().isBlank().not() || isEmailValid(confirmEmailEditText.trimText.toString())) {
                presenter.forgetRequestUser(confirmEmailEditText.trimText.toString())
            }
        }

        // Checks run in order: code present, new password at least 8 characters, repeat at least 8
        // characters, then equality. Only a match sends the request.
        setNewPassButton.setOnClickListener {
            when {
                confirmCodeEmailEditText.trimText.toString().isBlank() -> {
                    Toast.makeText(
                        applicationContext,
                        "Введите код из Email!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                newPassEditText.trimText.length < 8 -> {
                    Toast.makeText(
                        applicationContext,
                        "Новый пароль должен содержать не менее 8 символов!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                repeatNewPassEditText.trimText.length < 8 -> {
                    Toast.makeText(
                        applicationContext,
                        "Повторите новый пароль!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                newPassEditText.trimText.toString() == repeatNewPassEditText.trimText.toString() -> {
                    // The email comes from the earlier recovery step's field, which keeps its text
                    // after that section is hidden.
                    presenter.forgetConfirmUser(
                        confirmEmailEditText.trimText.toString(),
                        repeatNewPassEditText.trimText.toString(),
                        confirmCodeEmailEditText.trimText.toString()
                    )
                }
                else -> {
                    Toast.makeText(
                        applicationContext,
                        "Пароли не сопадают!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        // Goes back to the sign-up form with its fields still filled, so the user can edit them
        // and submit again.
        canselConfirmSignButton.setOnClickListener {
            laySignUp.visibility = View.VISIBLE
            layConfirm.visibility = View.GONE
        }

        canselForgetButton.setOnClickListener { finish() }

        canselForgetConfirmButton.setOnClickListener {
            layRecoveryPass.visibility = View.VISIBLE
            layConfirmRecoveryPass.visibility = View.GONE
        }
    }

    /**
     * Uses the platform's EMAIL_ADDRESS pattern, which must match the whole string.
     */
    private fun isEmailValid(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    private fun spinnersSORGSignUp() {
        // set docSpinner when start activity
        val docSpinner = passengerLayout.documentSpinner
        val docAdapter = ArrayAdapter(
            applicationContext,
            R.layout.simple_dropdown_spinner,
            Documents.documentsName
        )
        // The closed spinner uses the app's own layout, while the open list uses the platform
        // dropdown item.
        docAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        docSpinner.adapter = docAdapter
    }

    /**
     * Unchecking also clears the ETT field, so a hidden old code is not read into ettCode at
     * sign-up.
     */
    private fun checkNeedETT(rzdCheckBox: CheckBox, ettEditText: EditText) {
        if (!rzdCheckBox.isChecked) {
            ettEditText.setText("")
            ettEditText.visibility = View.GONE
        } else
            ettEditText.visibility = View.VISIBLE
    }

    /**
     * Stores whatever MainPreferences.email holds at this point under the API_USER_EMAIL key, then
     * shows the code-entry section.
     */
    override fun onSuccessSign() {
        logEvent("sign_up_success")
        mainSettings.saveData(getString(R.string.API_USER_EMAIL), MainPreferences.email)
        laySignUp.visibility = View.GONE
        layConfirm.visibility = View.VISIBLE
    }

    /**
     * Stores MainPreferences.keyUser under the API_USER_KEY key and opens the profile tab of
     * MainActivity. finish removes this screen from the back stack.
     */
    override fun onSuccessConfirm() {
        mainSettings.saveData(getString(R.string.API_USER_KEY), MainPreferences.keyUser)
        MainActivity.newInstance(this@ProfileExtensionActivity, R.id.bottom_navigation_item_profile)
        finish()
    }

    /**
     * Shows the section for the code and the new password; the email field from this step is
     * reused there.
     */
    override fun onSuccessForgetRequest() {
        layRecoveryPass.visibility = View.GONE
        layConfirmRecoveryPass.visibility = View.VISIBLE
    }

    override fun onSuccessForgetConfirm() {
        mainSettings.saveData(getString(R.string.API_USER_KEY), MainPreferences.keyUser)
        MainActivity.newInstance(this@ProfileExtensionActivity, R.id.bottom_navigation_item_profile)
        finish()
    }

    /**
     * A null country leaves the field without the previous code.
     */
    private fun changeCountry(country: CountryApiModel?) {
        passengerLayout.countryEditText.setText(country?.code)
    }

    override fun onResume() {
        super.onResume()

        // Only results for COUNTRY_REQUEST_CODE with RESULT_OK and a non-null Intent are applied;
        // all others are dropped by the clear below.
        for (item in activityResults) {
            when (item.requestCode) {
                COUNTRY_REQUEST_CODE -> {
                    if (item.resultCode == Activity.RESULT_OK) {
                        val bundle = item.data
                        if (bundle != null) {
                            changeCountry(bundle.getParcelableExtra("COUNTRY"))
                        }
                    }
                }
            }
        }
        activityResults.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only queues the result; onResume, which runs after this when returning to the screen,
        // applies it.
        activityResults.add(ActivityResult(requestCode, resultCode, data))

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onFailSign() {
        Toast.makeText(applicationContext, "Ошибка регистрации!", Toast.LENGTH_SHORT).show()
    }

    override fun onFailConfirm() {
        Toast.makeText(applicationContext, "Ошибка подтверждения!", Toast.LENGTH_SHORT).show()
    }

    override fun onFailForgetRequest() {
        Toast.makeText(
            applicationContext,
            "Ошибка восстановления пароля!",
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun onFailForgetConfirm() {
        Toast.makeText(applicationContext, "Ошибка подтверждения пароля!", Toast.LENGTH_SHORT).show()
    }

    /**
     * loadLay acts as the loading indicator that the presenter shows and hides around its
     * requests.
     */
    override fun showProgress() {
        loadLay.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        loadLay.visibility = View.GONE
    }

    override fun getPresenter(): BasicPresenter<BasicView> {
        return presenter as BasicPresenter<BasicView>
    }

    companion object {
        /**
         * Builds an Intent with no "type" extra, so the caller must set it to choose the sign-up
         * or recovery section.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, ProfileExtensionActivity::class.java)
        }
    }

}
