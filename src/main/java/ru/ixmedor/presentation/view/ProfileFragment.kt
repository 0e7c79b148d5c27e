/*
 * Shows either a login form or the signed-in user's personal area, choosing by whether
 * MainPreferences.keyUser is blank, and lets the user edit their own passenger record, list saved
 * passengers, log out or delete the account. onCreateView creates the ProfilePresenter, inflates
 * the layout and wires every listener in setupView before checkLogIn starts loading data. The
 * presenter answers through the ProfilePresenterView callbacks: a login or a save refills the form
 * from presenter.passenger via updateProfileInfo, and a passenger load rebuilds the row list from
 * presenter.listSource. The document-type spinner and updateProfileInfo share state kept in view
 * tags: the number field's tag holds its mask formatter, and the spinner's tag holds the enum name
 * of the last applied document type.
 */
package ru.ixmedor.presentation.view

import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout

import com.github.pinball83.maskededittext.MaskedEditText
import com.redmadrobot.inputmask.MaskedTextChangedListener

import ru.ixmedor.AllMask
import ru.ixmedor.CUSTOM_NOTATIONS
import ru.ixmedor.Documents
import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.data.model.PassengerModel
import ru.ixmedor.data.repository.api.model.CountryApiModel
import ru.ixmedor.presentation.base.BaseFragment
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.ProfilePresenter
import ru.ixmedor.presentation.view.Extension.ValidateController

import unnamed.PhoneType
import unnamed.getTrimText
import unnamed.parsePhone
import unnamed.replaceAllSpaces
import unnamed.setPosition

/**
 * Acts as the presenter's view and as the click listener for saved-passenger rows, so the
 * presenter and the rows call back into the overrides below.
 */
class ProfileFragment :
    BaseFragment(),
    ProfilePresenter.ProfilePresenterView,
    OnFavPassengerClickListener {

    /**
     * Assigned only in onCreateView. getPresenter and onResume read it, and because it is
     * lateinit, reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: ProfilePresenter
    /**
     * Root view inflated in onCreateView. Every lookup in this class searches down from it, mostly
     * through layPersonalArea and then inputFormProfileLayout.
     */
    lateinit var fragment: View
    /**
     * Persists the user key, email and phone across launches. It is written on login and on
     * logout.
     */
    lateinit var mainSettings: MainPreferences
    lateinit var validateController: ValidateController
    /**
     * Taken from the root view's context in setupView and used only to inflate saved-passenger
     * rows, so setupView must run before any row is added.
     */
    lateinit var inflater: LayoutInflater

    /**
     * The order matters. The presenter must exist before setupView wires listeners that call it,
     * and setupView must run before checkLogIn, because updateProfileInfo casts the number field's
     * tag to the formatter that setupView stores there.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        presenter = ProfilePresenter(this)

        fragment = inflater.inflate(R.layout.profile_fragment, container, false)

        this.validateController = ValidateController(fragment.context)

        // The !! makes a null instance fail right here rather than at the first saveData call.
        this.mainSettings = MainPreferences.getInstance(fragment.context)!!

        setupView()

        checkLogIn()

        return fragment
    }

    /**
     * A blank key means no one is signed in: only the login form is shown and no data is
     * requested. Otherwise it asks for passengers and the main passenger, then fills the form from
     * whatever presenter.passenger holds at that moment; if that is still null, updateProfileInfo
     * leaves the form as it is.
     */
    private fun checkLogIn() {
        if (MainPreferences.keyUser.isBlank()) {
            fragment.findViewById<ConstraintLayout>(R.id.layLogin).visibility = View.VISIBLE
            fragment.findViewById<LinearLayout>(R.id.layPersonalArea).visibility = View.GONE
            return
        } else {
            // Passes false here, while onResume and onSuccessGetFavPassengers pass true.
            presenter.getPassengers(false)

            presenter.getMainPassenger()

            updateProfileInfo()
        }
    }

    private fun setupView() {
        // Set in code, so this text replaces whatever the layout declares for the label.
        this.fragment.findViewById<TextView>(R.id.labelFioTranslit).text = "ФИО латиницей (необязательно):"

        this.inflater = LayoutInflater.from(this.fragment.context)

        // The layRzd block starts hidden here, and updateProfileInfo hides it again when it fills
        // the form.
        fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
            .findViewById<View>(R.id.inputFormProfileLayout)
            .findViewById<LinearLayout>(R.id.layRzd).visibility = View.GONE

        val spinnerDoc = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
            .findViewById<View>(R.id.inputFormProfileLayout)
            .findViewById<Spinner>(R.id.documentSpinner)

        val ettEditText = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
            .findViewById<View>(R.id.inputFormProfileLayout)
            .findViewById<EditText>(R.id.ettEditText)

        // Installs the selection listener and adapter on the document spinner; the spinner's
        // selection then drives the document mask and the visibility of the valid-till and
        // translit rows.
        setupSpinners(spinnerDoc, ettEditText)

        // Each change runs checkNeedETT. It shows the ETT field when the box is checked, and
        // clears and hides it when the box is unchecked.
        fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
            .findViewById<View>(R.id.inputFormProfileLayout)
            .findViewById<CheckBox>(R.id.rzdCheckBox).setOnCheckedChangeListener { view, isChecked ->
                val rzdCheckBox = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                    .findViewById<View>(R.id.inputFormProfileLayout)
                    .findViewById<CheckBox>(R.id.rzdCheckBox)
                val ett = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                    .findViewById<View>(R.id.inputFormProfileLayout)
                    .findViewById<EditText>(R.id.ettEditText)
                checkNeedETT(rzdCheckBox, ett)
            }

        // Starts with an empty primary format. The real mask is set later through primaryFormat,
        // either by the spinner's onItemSelected or by updateProfileInfo, once a document type is
        // known.
        val editedMaskDoc = MaskedTextChangedListener(
            "",
            this.fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById(R.id.numberOfDocumentEditText),
        )
        // Lets the per-document masks use the extra notation characters defined in
        // CUSTOM_NOTATIONS.
        editedMaskDoc.customNotations = CUSTOM_NOTATIONS
        // The formatter is parked in the field's tag so that setupSpinners and updateProfileInfo
        // can reach it and swap its mask; both cast the tag back, so this must happen before
        // either runs.
        this.fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
            .findViewById<View>(R.id.inputFormProfileLayout)
            .findViewById<EditText>(R.id.numberOfDocumentEditText).tag = editedMaskDoc
        // The same listener is added both as a text watcher and as a focus listener. This lets it
        // format the text while typing and also when focus changes.
        this.fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
            .findViewById<View>(R.id.inputFormProfileLayout)
            .findViewById<EditText>(R.id.numberOfDocumentEditText).addTextChangedListener(editedMaskDoc)
        this.fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
            .findViewById<View>(R.id.inputFormProfileLayout)
            .findViewById<EditText>(R.id.numberOfDocumentEditText).onFocusChangeListener = editedMaskDoc

        // The phone field gets a fixed mask from AllMask.cellPhone, unlike the document number,
        // whose mask depends on the selected type.
        val editedMaskPhone = MaskedTextChangedListener(
            AllMask.cellPhone.mask,
            this.fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<EditText>(R.id.phoneEditText),
        )
        this.fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
            .findViewById<View>(R.id.inputFormProfileLayout)
            .findViewById<EditText>(R.id.phoneEditText).addTextChangedListener(editedMaskPhone)
        this.fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
            .findViewById<View>(R.id.inputFormProfileLayout)
            .findViewById<EditText>(R.id.phoneEditText).onFocusChangeListener = editedMaskPhone

        // Birthday and document validity share the AllMask.date mask, and each gets its own
        // listener instance.
        val editedMaskDate = MaskedTextChangedListener(
            AllMask.date.mask,
            this.fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<MaskedEditText>(R.id.birthdayEditText),
        )
        this.fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
            .findViewById<View>(R.id.inputFormProfileLayout)
            .findViewById<MaskedEditText>(R.id.birthdayEditText).addTextChangedListener(editedMaskDate)
        this.fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
            .findViewById<View>(R.id.inputFormProfileLayout)
            .findViewById<MaskedEditText>(R.id.birthdayEditText).onFocusChangeListener = editedMaskDate

        val editedMaskDateValidTill = MaskedTextChangedListener(
            AllMask.date.mask,
            this.fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<MaskedEditText>(R.id.documentValidTillEditText),
        )
        this.fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
            .findViewById<View>(R.id.inputFormProfileLayout)
            .findViewById<MaskedEditText>(R.id.documentValidTillEditText).addTextChangedListener(editedMaskDateValidTill)
        this.fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
            .findViewById<View>(R.id.inputFormProfileLayout)
            .findViewById<MaskedEditText>(R.id.documentValidTillEditText).onFocusChangeListener = editedMaskDateValidTill

        fragment.findViewById<AppCompatButton>(R.id.loginButton).setOnClickListener {
            if (fragment.findViewById<EditText>(R.id.emailLoginEditText).getTrimText().toString().isBlank()) {
                Toast.makeText(context, "Введите email!", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            } else if (fragment.findViewById<EditText>(R.id.passLoginEditText).getTrimText().length < 8) {
                Toast.makeText(context, "Введите пароль!", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            } else if (!isEmailValid(fragment.findViewById<EditText>(R.id.emailLoginEditText).getTrimText().toString())) {
                Toast.makeText(context, "Некорректный Email!", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // This branch is reached only when all three checks above passed, so authUser always
            // gets a non-blank, pattern-valid email and a password of at least 8 characters.
            if (fragment.findViewById<EditText>(R.id.emailLoginEditText).getTrimText().toString().isNotBlank() &&
                fragment.findViewById<EditText>(R.id.passLoginEditText).getTrimText().length >= 8 &&
                isEmailValid(fragment.findViewById<EditText>(R.id.emailLoginEditText).getTrimText().toString())
            ) {
                presenter.authUser(
                    fragment.findViewById<EditText>(R.id.emailLoginEditText).getTrimText().toString(),
                    fragment.findViewById<EditText>(R.id.passLoginEditText).getTrimText().toString(),
                )
                return@setOnClickListener
            }
        }

        // Opens the country picker, seeded with the field's current text.
        fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
            .findViewById<View>(R.id.inputFormProfileLayout)
            .findViewById<AppCompatEditText>(R.id.countryEditText).setOnClickListener {
                val intent = CountryActivity.newIntent(
                    context!!,
                    fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<AppCompatEditText>(R.id.countryEditText)
                        .getTrimText().toString(),
                )

                // Started through the host activity with its !!, so a detached fragment throws
                // here, and the result goes to the activity rather than to this fragment.
                // changeCountry is the method that writes a chosen country's code back into the
                // field.
                activity!!.startActivityForResult(intent, COUNTRY_REQUEST_CODE)
            }

        // Clears the local database through the presenter, then blanks the in-memory values before
        // saving them, so the stored key, email and phone become empty. The screen then switches
        // back to the login form. onDeleteUser reuses this handler.
        fragment.findViewById<AppCompatButton>(R.id.logOutButton).setOnClickListener {
            presenter.clearDataBase()

            MainPreferences.keyUser = ""
            MainPreferences.email = ""
            MainPreferences.phone = ""

            mainSettings.saveData(getString(R.string.API_USER_KEY), MainPreferences.keyUser)
            mainSettings.saveData(getString(R.string.API_USER_EMAIL), MainPreferences.email)
            // The phone is stored under a literal key, while the key and email use string
            // resources.
            mainSettings.saveData("phone", MainPreferences.phone)

            fragment.findViewById<LinearLayout>(R.id.layPersonalArea).visibility = View.GONE
            fragment.findViewById<ConstraintLayout>(R.id.layLogin).visibility = View.VISIBLE
        }

        // Sign-up and password recovery open the same activity; only the "type" extra, "SignUp"
        // here or "RecoveryPass" below, differs.
        fragment.findViewById<AppCompatButton>(R.id.signUpButton).setOnClickListener {
            val intent = ProfileExtensionActivity.newIntent(context!!)
            intent.putExtra("type", "SignUp")
            startActivity(intent)
        }

        fragment.findViewById<ConstraintLayout>(R.id.layLogin).findViewById<AppCompatButton>(R.id.forgetPassButton).setOnClickListener {
            val intent = ProfileExtensionActivity.newIntent(context!!)
            intent.putExtra("type", "RecoveryPass")
            startActivity(intent)
        }

        // Starts the add-passenger screen without an "id" extra. onClickedItem opens the same
        // activity with an id to edit an existing passenger.
        fragment.findViewById<AppCompatButton>(R.id.addFavPassengerButton).setOnClickListener {
            startActivity(
                AddFavPassengerActivity.newIntent(fragment.context),
            )
        }

        // Builds the main passenger from the form and asks the presenter to save it, but only
        // after validation passes.
        this.fragment.findViewById<AppCompatButton>(R.id.saveChangesButton).setOnClickListener {
            val sexButton = this.fragment.findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<RadioGroup>(R.id.sexRadioGroup)

            val checkedId = sexButton.checkedRadioButtonId
            // When no radio button is checked, checkedRadioButtonId is View.NO_ID, findViewById
            // returns null, and the null blocks the save below.
            val radioButton: RadioButton? = sexButton.findViewById(checkedId)

            val layTranslit = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<LinearLayout>(R.id.layTranslit)

            // Translit fields are validated only while their row is visible. The spinner listener
            // and updateProfileInfo decide that from the document type.
            var needValidateTranslit = false

            if (layTranslit.visibility == View.VISIBLE) {
                needValidateTranslit = true
            }

            // Because && evaluates left to right, checkValidFields always runs first, even when no
            // sex is selected, and a missing sex button then still blocks the save. The translit
            // fields are checked only when visible and are never required here.
            if (validateController.checkValidFields(
                    transportType = 0,
                    nameEditText = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<AppCompatEditText>(R.id.nameEditText),
                    surnameEditText = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<AppCompatEditText>(R.id.surnameEditText),
                    middlenameEditText = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<AppCompatEditText>(R.id.patronymicEditText),
                    birthdayEditText = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<MaskedEditText>(R.id.birthdayEditText),
                    numberOfDocumentEditText = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<EditText>(R.id.numberOfDocumentEditText),
                    documentValidTillEditText = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<MaskedEditText>(R.id.documentValidTillEditText),
                    ettEditText = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<EditText>(R.id.ettEditText),
                    sexRadioGroup = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<RadioGroup>(R.id.sexRadioGroup),
                    countryEditText = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<AppCompatEditText>(R.id.countryEditText),
                    documentTypeSpinner = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<Spinner>(R.id.documentSpinner),
                    emailEditText = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<EditText>(R.id.emailEditText),
                    phoneEditText = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<EditText>(R.id.phoneEditText),
                    checkAge = true,
                    isRzdWorker = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<CheckBox>(R.id.rzdCheckBox)
                        .isChecked,
                    useTranslit = needValidateTranslit,
                    useTranslitRequired = false,
                    nameTranslitEditText = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<AppCompatEditText>(R.id.nameTranslitEditText),
                    surnameTranslitEditText = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<AppCompatEditText>(R.id.surnameTranslitEditText),
                    middlenameTranslitEditText = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<AppCompatEditText>(R.id.patronymicTranslitEditText),
                ) &&
                radioButton != null
            ) {
                // Radio button tags hold the sex code as text, and updateProfileInfo selects a
                // button by the same tag, so a tag that is not an integer throws
                // NumberFormatException here.
                val sex = radioButton.tag.toString().toInt()

                // id is null and main is 1 for this record. Names pass through replaceAllSpaces,
                // and spaces are stripped from the document number. The spinner's Russian label is
                // turned into the Documents enum name before it is stored, and updateProfileInfo
                // turns that name back with getDocumentFromName.
                val passenger = PassengerModel(
                    id = null,
                    firstName = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<AppCompatEditText>(R.id.nameEditText)
                        .getTrimText().toString().replaceAllSpaces(),
                    middleName = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<AppCompatEditText>(R.id.patronymicEditText)
                        .getTrimText().toString().replaceAllSpaces(),
                    lastName = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<AppCompatEditText>(R.id.surnameEditText)
                        .getTrimText().toString().replaceAllSpaces(),
                    birthday = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<MaskedEditText>(R.id.birthdayEditText)
                        .getTrimText().toString(),
                    sex = sex,
                    country = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<AppCompatEditText>(R.id.countryEditText)
                        .getTrimText().toString(),
                    documentTypeText = Documents.getDocumentFromNameRU(
                        fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                            .findViewById<View>(R.id.inputFormProfileLayout)
                            .findViewById<Spinner>(R.id.documentSpinner)
                            .selectedItem as String,
                    )
                        .name,
                    documentNum = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<EditText>(R.id.numberOfDocumentEditText)
                        .getTrimText().toString().replace(" ", ""),
                    documentValidTill = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout).findViewById<MaskedEditText>(R.id.documentValidTillEditText)
                        .getTrimText().toString(),
                    ett = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<EditText>(R.id.ettEditText)
                        .getTrimText().toString(),
                    main = 1,
                    insurance = if (fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                            .findViewById<View>(R.id.inputFormProfileLayout)
                            .findViewById<CheckBox>(R.id.insuranceCheckBox)
                            .isChecked
                    ) {
                        1
                    } else {
                        0
                    },
                    email = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                        .findViewById<View>(R.id.inputFormProfileLayout)
                        .findViewById<EditText>(R.id.emailEditText)
                        .getTrimText().toString(),
                    phone = fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                            .findViewById<View>(R.id.inputFormProfileLayout)
                            .findViewById<EditText>(R.id.phoneEditText)
                            .getTrimText().toString().parsePhone(PhoneType.formated),

                    firstNameTranslit =
                    if (layTranslit.visibility == View.VISIBLE) {
                        // Hidden translit rows save empty strings, so no stale translit text is
                        // stored for document types that do not show it.
                        fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                            .findViewById<View>(R.id.inputFormProfileLayout)
                            .findViewById<AppCompatEditText>(R.id.nameTranslitEditText)
                            .getTrimText().toString().replaceAllSpaces()
                    } else {
                        ""
                    },
                    middleNameTranslit =
                    if (layTranslit.visibility == View.VISIBLE) {
                        fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                            .findViewById<View>(R.id.inputFormProfileLayout)
                            .findViewById<AppCompatEditText>(R.id.patronymicTranslitEditText)
                            .getTrimText().toString().replaceAllSpaces()
                    } else {
                        ""
                    },
                    lastNameTranslit =
                    if (layTranslit.visibility == View.VISIBLE) {
                        fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                            .findViewById<View>(R.id.inputFormProfileLayout)
                            .findViewById<AppCompatEditText>(R.id.surnameTranslitEditText)
                            .getTrimText().toString().replaceAllSpaces()
                    } else {
                        ""
                    },
                )

                // The presenter answers through onSuccessUpdateMainPassenger or
                // onFailUpdateMainPassenger.
                presenter.updateMainPassenger(passenger)
            }
        }

        // Toggles the password field between visible and hidden input
        fragment.findViewById<AppCompatImageButton>(R.id.btnShowPass).setOnClickListener {
            val passView = this.fragment.findViewById<EditText>(R.id.passLoginEditText)
            // Only an exact match with the visible-password type switches the field back to
            // hidden. Any other current type, including the one it starts with if that differs,
            // makes the next click show the text.
            if (passView.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                passView.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            } else {
                passView.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }
        }

        // Html.fromHtml renders the u tag as underlined text on the button.
        fragment.findViewById<AppCompatButton>(R.id.btnDeleteUser).text =
            Html.fromHtml("<u>Я хочу удалить свой аккаунт</u>")
        // Asks for confirmation first. Cancel only closes the dialog, and confirm calls
        // presenter.deleteUser, after which onDeleteUser logs the user out.
        fragment.findViewById<AppCompatButton>(R.id.btnDeleteUser).setOnClickListener {
            AlertDialog.Builder(fragment.context, R.style.MyAlertDialogStyle)
                .setTitle("Удаление аккаунта")
                .setMessage("Вы действительно хотите удалить ваш аккаунт в приложении? После этого повторный вход в ваш профиль будет невозможен, все данные будут утеряны.")
                .setNegativeButton("Отмена") { _, _ ->
                }
                .setPositiveButton("Удалить") { _, _ ->
                    presenter.deleteUser()
                }.show()
        }
    }

    /**
     * Every type except the Russian foreign passport and the foreign passport shows the translit
     * row. It compares Russian display names, so callers pass nameRU, never the enum name. For
     * example, ForeignPassport.nameRU gives false.
     */
    private fun isNeedTranslitByDocumentType(documentType: String): Boolean {
        return documentType != Documents.RussianForeignPassport.nameRU &&
            documentType != Documents.ForeignPassport.nameRU
    }

    /**
     * Writes the country's code into the country field, and a null country passes null to setText,
     * which leaves the field empty.
     */
    fun changeCountry(country: CountryApiModel?) {
        this.fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
            .findViewById<View>(R.id.inputFormProfileLayout)
            .findViewById<AppCompatEditText>(R.id.countryEditText).setText(country?.code)
    }

    /**
     * ettEditText is passed in, but only documentSpinner is used below.
     */
    private fun setupSpinners(documentSpinner: Spinner, ettEditText: EditText) {
        documentSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, b: Long) {
                // The selected row view is a TextView whose text is the document's Russian name,
                // as supplied by the adapter built below.
                val tw = view as TextView

                val docType = Documents.getDocumentFromNameRU(tw.text.toString())

                // The spinner's grandparent is treated as the form container, and all later
                // lookups search inside it. Moving the spinner to another container would break
                // this cast or these lookups.
                val rootParent = parent?.parent as LinearLayout

                val numDoc = rootParent
                    .findViewById<EditText>(R.id.numberOfDocumentEditText)

                val formatterNumDoc = numDoc.tag as MaskedTextChangedListener

                // The spinner's tag keeps the enum name of the last applied type. The number is
                // cleared only when the type actually changes, so picking the same type again
                // keeps what was typed. On the first selection the tag is null unless
                // updateProfileInfo has set it, so it then differs.
                val oldDocType = rootParent.findViewById<Spinner>(R.id.documentSpinner).tag

                if (oldDocType != docType.name) {
                    numDoc.text.clear()
                }

                // Applied after the possible clear. For example, switching from one document type
                // to another empties the number and then formats new input with the new type's
                // mask.
                formatterNumDoc.primaryFormat = docType.mask

                // Recorded so the next selection can tell whether the type really changed.
                rootParent
                    .findViewById<Spinner>(R.id.documentSpinner).tag = docType.name

                val needValidTill = docType.needValidTill

                // Only types whose needValidTill is true show the validity date row.
                if (needValidTill) {
                    rootParent
                        .findViewById<RelativeLayout>(R.id.layDocumentValidTill).visibility = View.VISIBLE
                } else {
                    rootParent
                        .findViewById<RelativeLayout>(R.id.layDocumentValidTill).visibility = View.GONE
                }

                val needTranslit = isNeedTranslitByDocumentType(tw.text.toString())

                rootParent
                    .findViewById<LinearLayout>(R.id.layTranslit).visibility =
                    if (needTranslit) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }

                // Hidden translit fields are emptied, so switching back to a type that shows them
                // starts with blank fields.
                if (!needTranslit) {
                    rootParent
                        .findViewById<AppCompatEditText>(R.id.nameTranslitEditText).setText("")
                    rootParent
                        .findViewById<AppCompatEditText>(R.id.patronymicTranslitEditText).setText("")
                    rootParent
                        .findViewById<AppCompatEditText>(R.id.surnameTranslitEditText).setText("")
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

        // The same layout serves the closed spinner and its dropdown, and item text comes from
        // Documents.documentsName. updateProfileInfo uses the index from
        // Documents.getIndexDocument as a position in this list.
        val adapter = ArrayAdapter(fragment.context, R.layout.simple_dropdown_spinner, Documents.documentsName)

        adapter.setDropDownViewResource(R.layout.simple_dropdown_spinner)

        documentSpinner.adapter = adapter
    }

    /**
     * Copies presenter.passenger into the form. A null passenger leaves every field unchanged.
     */
    private fun updateProfileInfo() {
        val passenger = presenter.passenger

        if (passenger != null) {
            // The delete button is hidden because this form edits the user's own record.
            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<AppCompatButton>(R.id.deletePassengerButton).visibility = View.GONE

            // insurance is stored as 1 for yes and any other value for no, matching the 1 and 0
            // the save handler writes.
            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<CheckBox>(R.id.insuranceCheckBox).isChecked = passenger.insurance == 1

            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<LinearLayout>(R.id.layRzd).visibility = View.GONE

            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<AppCompatEditText>(R.id.nameEditText).setText(passenger.firstName)

            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<AppCompatEditText>(R.id.surnameEditText).setText(passenger.lastName)

            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<AppCompatEditText>(R.id.patronymicEditText).setText(passenger.middleName)

            // Selects the radio button whose tag equals the stored sex code. If no button has that
            // tag, findViewWithTag returns null and this line throws.
            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<RadioGroup>(R.id.sexRadioGroup).findViewWithTag<RadioButton>(passenger.sex.toString()).isChecked = true

            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<MaskedEditText>(R.id.birthdayEditText).setText(passenger.birthday)

            // The spinner is positioned from the stored enum name, which is looked up with
            // getDocumentFromName, not getDocumentFromNameRU.
            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<Spinner>(R.id.documentSpinner).setPosition(Documents.getIndexDocument(passenger.documentTypeText))

            // The tag gets the same enum name that onItemSelected will compute for this position.
            // When the listener reports the selection, it then sees no change and keeps the number
            // set below.
            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<Spinner>(R.id.documentSpinner).tag = Documents.getDocumentFromName(passenger.documentTypeText).name

            val formatterNumDoc =
                fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                    .findViewById<View>(R.id.inputFormProfileLayout)
                    .findViewById<EditText>(R.id.numberOfDocumentEditText).tag as MaskedTextChangedListener

            // The mask is set before the number is written, so the stored number is shown in that
            // type's format.
            formatterNumDoc.primaryFormat = Documents.getDocumentFromName(passenger.documentTypeText).mask

            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<AppCompatEditText>(R.id.countryEditText).setText(passenger.country)

            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<EditText>(R.id.numberOfDocumentEditText).setText(passenger.documentNum)

            // A null ETT counts as empty, leaving the box unchecked.
            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<CheckBox>(R.id.rzdCheckBox).isChecked = passenger.ett.orEmpty().isNotEmpty()

            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<EditText>(R.id.ettEditText).visibility =
                if (fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                    .findViewById<View>(R.id.inputFormProfileLayout)
                    .findViewById<CheckBox>(R.id.rzdCheckBox).isChecked
                ) View.VISIBLE else View.GONE

            // The ETT text is written even when the field is hidden.
            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<EditText>(R.id.ettEditText).setText(passenger.ett)

            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<EditText>(R.id.emailEditText).setText(passenger.email)

            // The stored phone is reformatted with parsePhone before display. A null phone passes
            // null and leaves the field empty.
            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<EditText>(R.id.phoneEditText).setText(passenger.phone?.parsePhone(PhoneType.formated))

            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<MaskedEditText>(R.id.documentValidTillEditText).setText(passenger.documentValidTill.orEmpty())

            // The visibility of the validity and translit rows follows the stored document type,
            // using the same rules the spinner listener applies.
            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<RelativeLayout>(R.id.layDocumentValidTill).visibility =
                if (Documents.getDocumentFromName(passenger.documentTypeText).needValidTill) View.VISIBLE else View.GONE

            // nameRU is passed because isNeedTranslitByDocumentType compares Russian names.
            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<LinearLayout>(R.id.layTranslit).visibility =
                if (isNeedTranslitByDocumentType(Documents.getDocumentFromName(passenger.documentTypeText).nameRU)) View.VISIBLE else View.GONE

            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<AppCompatEditText>(R.id.nameTranslitEditText).setText(passenger.firstNameTranslit.orEmpty())

            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<AppCompatEditText>(R.id.surnameTranslitEditText).setText(passenger.lastNameTranslit.orEmpty())

            fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
                .findViewById<View>(R.id.inputFormProfileLayout)
                .findViewById<AppCompatEditText>(R.id.patronymicTranslitEditText).setText(passenger.middleNameTranslit.orEmpty())
        }
    }

    /**
     * Uses the platform's Patterns.EMAIL_ADDRESS, and the whole string must match, not just a part
     * of it.
     */
    private fun isEmailValid(email: String?): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
    /**
     * Shows the ETT field when the box is checked. When it is unchecked, the field is cleared and
     * then hidden. The field to hide is found again from requireView.
     */
    private fun checkNeedETT(rzdCheckBox: CheckBox, ettEditText: EditText) {
        requireView().findViewById<View>(R.id.inputFormProfileLayout)
            .findViewById<EditText>(R.id.ettEditText).visibility =
            if (rzdCheckBox.isChecked) View.VISIBLE else { ettEditText.setText(""); View.GONE }
    }

    /**
     * Saves the current in-memory email and key, rebuilds the passenger rows, fills the form, and
     * then swaps the login form for the personal area, which undoes what the log-out handler does.
     */
    override fun onSuccessAuth() {
        mainSettings.saveData(getString(R.string.API_USER_EMAIL), MainPreferences.email)
        mainSettings.saveData(getString(R.string.API_USER_KEY), MainPreferences.keyUser)

        updateData()

        updateProfileInfo()

        fragment.findViewById<ConstraintLayout>(R.id.layLogin).visibility = View.GONE
        fragment.findViewById<LinearLayout>(R.id.layPersonalArea).visibility = View.VISIBLE
    }

    /**
     * Rebuilds the saved-passenger list from presenter.listSource.
     */
    private fun updateData() {
        val childCount = fragment.findViewById<LinearLayout>(R.id.layPersonalArea).findViewById<LinearLayout>(R.id.favPassengersListView).childCount
        println(childCount)

        // Old rows are removed first, so repeated loads do not duplicate rows.
        fragment.findViewById<LinearLayout>(R.id.layPersonalArea).findViewById<LinearLayout>(R.id.favPassengersListView).removeAllViews()

        for (passenger in presenter.listSource) {
            addFavPassengerRow(passenger)
        }
    }

    /**
     * The row layout's root must be a CheckedTextView for this cast. Its tag carries the whole
     * PassengerModel, which the click handler reads back.
     */
    private fun addFavPassengerRow(passenger: PassengerModel) {
        val view = inflater.inflate(R.layout.simple_dropdown_spinner, null, false) as CheckedTextView

        view.setLinkTextColor(context!!.getColor(R.color.main_black))
        view.text = passenger.shortName
        view.tag = passenger
        view.isClickable = true

        view.setOnClickListener { onClickedItem(it.tag as PassengerModel) }

        fragment.findViewById<LinearLayout>(R.id.layPersonalArea)
            .findViewById<LinearLayout>(R.id.favPassengersListView)
            .addView(view)
    }

    /**
     * Passes the passenger's id as a string extra, so the add-passenger screen gets an existing
     * record to work with.
     */
    override fun onClickedItem(passenger: PassengerModel) {
        val intent = AddFavPassengerActivity.newIntent(fragment.context)
        intent.putExtra("id", passenger.id.toString())
        startActivity(intent)
    }

    /**
     * Performs a click on the log-out button, so an account deletion ends in the same cleared and
     * logged-out state.
     */
    override fun onDeleteUser() {
        fragment.findViewById<AppCompatButton>(R.id.logOutButton).callOnClick()
    }

    override fun onSuccessReadPassengers() {
        updateData()
    }

    /**
     * A successful fetch of saved passengers leads to another getPassengers(true) call.
     */
    override fun onSuccessGetFavPassengers() {
        presenter.getPassengers(true)
    }

    /**
     * Refills the form after a save, and the toast appears only when the presenter asks for it.
     */
    override fun onSuccessUpdateMainPassenger(showToast: Boolean) {
        updateProfileInfo()

        if (showToast) Toast.makeText(context, "Успешно обновлены данные!", Toast.LENGTH_SHORT).show()
    }

    override fun onFailUpdateMainPassenger() {
        Toast.makeText(context, "Ошибка сохранения изменений!", Toast.LENGTH_SHORT).show()
    }

    override fun onFailGetFavPassengers() {
        Toast.makeText(context, "Ошибка загрузки пассажиров", Toast.LENGTH_SHORT).show()
    }

    override fun onFailReadPassengers() {
    }

    override fun onFailAuth() {
        Toast.makeText(context, "Ошибка авторизации!", Toast.LENGTH_SHORT).show()
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    companion object {
        fun newInstance(): ProfileFragment {
            return ProfileFragment()
        }
    }

    /**
     * Requests passengers every time the fragment resumes, for example after returning from the
     * add-passenger screen.
     */
    override fun onResume() {
        super.onResume()
        presenter.getPassengers(true)
    }

    /**
     * The cast is unchecked because of generic erasure, and the annotation silences the warning it
     * would raise.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BasicPresenter<BasicView> {
        return presenter as BasicPresenter<BasicView>
    }
}
