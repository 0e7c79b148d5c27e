/*
 * Lets the user add, edit or delete a favourite passenger. onCreate reads an optional "id" extra
 * and creates the presenter. setupView then binds the form fields, installs the input masks and
 * wires the document spinner, and checkAddOrEdit picks add mode or edit mode from the id. The
 * action buttons validate through ValidateController, build a PassengerModel and hand it to the
 * presenter, whose success callbacks close the screen. The country is chosen in CountryActivity;
 * its result is queued in onActivityResult and applied in onResume.
 */
package ru.ixmedor.presentation.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText

import com.redmadrobot.inputmask.MaskedTextChangedListener

import java.util.ArrayList

import ru.ixmedor.AllMask
import ru.ixmedor.CUSTOM_NOTATIONS
import ru.ixmedor.Documents
import ru.ixmedor.R
import ru.ixmedor.data.model.PassengerModel
import ru.ixmedor.data.repository.api.model.CountryApiModel
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.AddFavPassengerPresenter
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.view.Extension.ValidateController

import unnamed.PhoneType
import unnamed.getTrimText
import unnamed.parsePhone
import unnamed.replaceAllSpaces
import unnamed.setPosition

/**
 * Acts as the view for AddFavPassengerPresenter. The form widgets live in lateinit fields that
 * setupView fills, so no handler may touch them before setupView has run.
 */
class AddFavPassengerActivity : BaseActivity(), AddFavPassengerPresenter.AddFavPassengerPresenterView {

	// Getter renamed on the JVM so it does not clash with getPresenter() below
	@get:JvmName("getAddFavPassengerPresenter")
	lateinit var presenter: AddFavPassengerPresenter
	/**
	 * Created in onCreate before setupView, because both button handlers call it.
	 */
	lateinit var validateController: ValidateController

	/**
	 * Null means a new passenger is being added; otherwise it is the key passed to getPassenger,
	 * updateFavPassenger and deletePassenger.
	 */
	var id: String? = null

	companion object {
		/**
		 * The intent carries no "id" extra, so the screen opens in add mode unless the caller adds
		 * one.
		 */
		fun newIntent(context: Context): Intent = Intent(context, AddFavPassengerActivity::class.java)
	}

	/**
	 * The theme is applied before super.onCreate so that it is in place when the layout is
	 * inflated.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		setTheme(R.style.AppTheme)
		super.onCreate(savedInstanceState)

		setContentView(R.layout.new_fav_passenger_activity)

		validateController = ValidateController(applicationContext)

		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setDisplayShowHomeEnabled(true)
		supportActionBar?.title = "Избранный пассажир"

		// Both id and presenter must be set before setupView, because checkAddOrEdit branches on
		// id and setupEditPassenger loads the passenger through the presenter.
		id = intent.getStringExtra("id")
		presenter = AddFavPassengerPresenter(this)

		setupView()

	}

	/**
	 * Routes the toolbar Up arrow through the normal back handling.
	 */
	override fun onSupportNavigateUp(): Boolean {
		onBackPressed()
		return super.onSupportNavigateUp()
	}


	/**
	 * Returns true for every type except the two passport types. It compares against the Russian
	 * display names, so callers must pass nameRU; setupEditPassenger first converts the stored
	 * name with getDocumentFromName(...).nameRU.
	 */
	private fun isNeedTranslitByDocumentType(documentType: String) = documentType != Documents.RussianForeignPassport.nameRU && documentType != Documents.ForeignPassport.nameRU

	private fun setupView() {
		val inputFormProfileLayout = findViewById<View>(R.id.inputFormProfileLayout)

		// The insurance checkbox is shown here and the layRzd section is hidden.
		inputFormProfileLayout.findViewById<CheckBox>(R.id.insuranceCheckBox).visibility = View.VISIBLE
		inputFormProfileLayout.findViewById<LinearLayout>(R.id.layRzd).visibility = View.GONE

		// Binds the lateinit fields. Everything later in setupView and in the add/edit setup
		// relies on these assignments.
		nameEditText = inputFormProfileLayout.findViewById(R.id.nameEditText)
		surnameEditText = inputFormProfileLayout.findViewById(R.id.surnameEditText)
		birthdayEditText = inputFormProfileLayout.findViewById(R.id.birthdayEditText)
		sexRadioGroup = inputFormProfileLayout.findViewById(R.id.sexRadioGroup)
		patronymicEditText = inputFormProfileLayout.findViewById(R.id.patronymicEditText)
		countryEditText = inputFormProfileLayout.findViewById(R.id.countryEditText)
		documentSpinner = inputFormProfileLayout.findViewById(R.id.documentSpinner)
		numberOfDocumentEditText = inputFormProfileLayout.findViewById(R.id.numberOfDocumentEditText)
		documentValidTillEditText = inputFormProfileLayout.findViewById(R.id.documentValidTillEditText)
		isRzdWorker = inputFormProfileLayout.findViewById(R.id.rzdCheckBox)
		ettEditText = inputFormProfileLayout.findViewById(R.id.ettEditText)
		emailEditText = inputFormProfileLayout.findViewById(R.id.emailEditText)
		phoneEditText = inputFormProfileLayout.findViewById(R.id.phoneEditText)

		// Keeps the ETT field's visibility in step with the worker checkbox, including when
		// setupEditPassenger checks it programmatically.
		findViewById<CheckBox>(R.id.rzdCheckBox)
				.setOnCheckedChangeListener { _, _ -> checkNeedETT() }

		// The listener below passes each entry's text to getDocumentFromNameRU, so every entry in
		// this list must resolve that way.
		val adapter = ArrayAdapter(this, R.layout.simple_dropdown_spinner, Documents.documentsName)

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

		documentSpinner.adapter = adapter

		// Each MaskedTextChangedListener is registered both as text watcher and as focus listener,
		// so it formats text while typing and on focus change.
		val phoneMask = MaskedTextChangedListener(
				AllMask.cellPhone.mask,
				phoneEditText
		)
		phoneEditText.addTextChangedListener(phoneMask)
		phoneEditText.onFocusChangeListener = phoneMask

		val dateMask = MaskedTextChangedListener(
				AllMask.date.mask,
				birthdayEditText
		)
		birthdayEditText.addTextChangedListener(dateMask)
		birthdayEditText.onFocusChangeListener = dateMask

		val documentValidTillMask = MaskedTextChangedListener(
				AllMask.date.mask,
				documentValidTillEditText
		)
		documentValidTillEditText.addTextChangedListener(documentValidTillMask)
		documentValidTillEditText.onFocusChangeListener = documentValidTillMask

		// Starts with an empty format. The real per-document mask is assigned later by the spinner
		// listener or by setupEditPassenger, both of which find this listener through the edit
		// text's tag.
		val documentNumberMask = MaskedTextChangedListener(
				"",
				numberOfDocumentEditText
		)

		documentNumberMask.customNotations = CUSTOM_NOTATIONS

		numberOfDocumentEditText.tag = documentNumberMask

		numberOfDocumentEditText.addTextChangedListener(documentNumberMask)
		numberOfDocumentEditText.onFocusChangeListener = documentNumberMask
		// Passes the current text to CountryActivity; the chosen country comes back through
		// onActivityResult and onResume.
		countryEditText.setOnClickListener {
			startActivityForResult(CountryActivity.newIntent(this, countryEditText.text.toString()), COUNTRY_REQUEST_CODE)
		}

		documentSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

				val item = (view as TextView).text.toString()

				val documentObj = Documents.getDocumentFromNameRU(item)

				// Assumes the spinner sits directly inside the LinearLayout that also holds the
				// number, valid-till and translit views.
				val onClickContainer = parent?.parent as LinearLayout

				val docNumEditText = onClickContainer.findViewById<EditText>(R.id.numberOfDocumentEditText)
				val mask = docNumEditText.tag as MaskedTextChangedListener

				// The spinner tag holds the last applied document name. The number is cleared only
				// when the type really changes. Because setupEditPassenger sets this tag to the
				// stored type, a callback for that same type keeps the loaded number.
				if (onClickContainer.findViewById<Spinner>(R.id.documentSpinner).tag != documentObj.name)
					onClickContainer.findViewById<EditText>(R.id.numberOfDocumentEditText).text.clear()

				// Swaps the number mask to the selected type's format.
				mask.primaryFormat = documentObj.mask
				onClickContainer.findViewById<Spinner>(R.id.documentSpinner).tag = documentObj.name

				if (documentObj.needValidTill) {
					onClickContainer.findViewById<RelativeLayout>(R.id.layDocumentValidTill).visibility = View.VISIBLE
				} else onClickContainer.findViewById<RelativeLayout>(R.id.layDocumentValidTill).visibility = View.GONE
				val isNeedTranslit = isNeedTranslitByDocumentType(item)
				onClickContainer.findViewById<LinearLayout>(R.id.layTranslit).visibility = if (isNeedTranslit) View.VISIBLE else View.GONE
				// Hidden translit fields are emptied so that add mode, which reads them
				// unconditionally, saves blanks for passport types.
				if (!isNeedTranslit) {
					onClickContainer.findViewById<AppCompatEditText>(R.id.nameTranslitEditText).setText("")
					onClickContainer.findViewById<AppCompatEditText>(R.id.patronymicTranslitEditText).setText("")
					onClickContainer.findViewById<AppCompatEditText>(R.id.surnameTranslitEditText).setText("")
				}
			}

			override fun onNothingSelected(parent: AdapterView<*>?) {

			}
		}
		// Runs last, because edit mode needs the mask stored in the tag and the listeners already
		// installed.
		checkAddOrEdit()
	}

	private fun checkAddOrEdit() {
		if (id == null) {
			setupNewPassenger()
		} else {
			setupEditPassenger()
		}
	}

	/**
	 * Fills the form from the stored passenger, then shows the edit and delete buttons. It is
	 * called only when id is non-null.
	 */
	private fun setupEditPassenger() {

		val passenger = presenter.getPassenger(id!!)

		val inputFormProfileLayout = findViewById<View>(R.id.inputFormProfileLayout)

		// Insurance is stored as 1 or 0 and maps to the checkbox state.
		inputFormProfileLayout.findViewById<CheckBox>(R.id.insuranceCheckBox).isChecked = passenger!!.insurance == 1

		nameEditText.setText(passenger.firstName)
		surnameEditText.setText(passenger.lastName)
		patronymicEditText.setText(passenger.middleName)

		val isNeedTranslit = isNeedTranslitByDocumentType(Documents.getDocumentFromName(passenger.documentTypeText).nameRU)

		findViewById<LinearLayout>(R.id.layTranslit).visibility = if (isNeedTranslit) View.VISIBLE else View.GONE

		findViewById<AppCompatEditText>(R.id.nameTranslitEditText).setText(passenger.firstNameTranslit ?: "")
		findViewById<AppCompatEditText>(R.id.surnameTranslitEditText).setText(passenger.lastNameTranslit ?: "")
		findViewById<AppCompatEditText>(R.id.patronymicTranslitEditText).setText(passenger.middleNameTranslit ?: "")

		birthdayEditText.setText(passenger.birthday)

		// Radio buttons are tagged with the sex value as text. For example, sex 1 finds tag "1",
		// and saving turns the tag back with toInt.
		sexRadioGroup.findViewWithTag<RadioButton>("${passenger.sex}").isChecked = true

		// The position is set first and the tag after it. The selection callback then sees a
		// matching tag and leaves the number untouched.
		documentSpinner.setPosition(Documents.getIndexDocument(passenger.documentTypeText))
		documentSpinner.tag = Documents.getDocumentFromName(passenger.documentTypeText).name

		// The mask format is set before setText so that the stored number is formatted with its
		// document's mask.
		val documentNumberMask = numberOfDocumentEditText.tag as MaskedTextChangedListener
		documentNumberMask.primaryFormat = Documents.getDocumentFromName(passenger.documentTypeText).mask

		numberOfDocumentEditText.setText(passenger.documentNum)
		documentValidTillEditText.setText(passenger.documentValidTill ?: "")
		// A null or empty ETT counts as not a worker, which leaves the checkbox unchecked.
		findViewById<CheckBox>(R.id.rzdCheckBox).isChecked = (passenger.ett ?: "").isNotEmpty()
		ettEditText.visibility = if (findViewById<CheckBox>(R.id.rzdCheckBox).isChecked) View.VISIBLE else View.GONE
		ettEditText.setText(passenger.ett)

		emailEditText.setText(passenger.email)
		// The phone goes through parsePhone(PhoneType.formated) for display; the save handler
		// applies the same call.
		phoneEditText.setText(passenger.phone?.parsePhone(PhoneType.formated))
		countryEditText.setText(passenger.country)

		if (Documents.getDocumentFromName(passenger.documentTypeText).needValidTill) findViewById<RelativeLayout>(R.id.layDocumentValidTill).visibility = View.VISIBLE
		findViewById<AppCompatButton>(R.id.editFavPassengerButton).visibility = View.VISIBLE

		findViewById<AppCompatButton>(R.id.editFavPassengerButton).setOnClickListener {
			val chosenRadioButton = sexRadioGroup.findViewById<RadioButton>(sexRadioGroup.checkedRadioButtonId)
			// Translit is needed exactly when its row is visible, and the spinner listener keeps
			// that visibility in sync with the document type.
			val isNeedTranslit = findViewById<LinearLayout>(R.id.layTranslit).visibility == View.VISIBLE

			val isRzdWorker = findViewById<CheckBox>(R.id.rzdCheckBox).isChecked

			val nameTranslitField = findViewById<AppCompatEditText>(R.id.nameTranslitEditText)
			val surnameTranslitField = findViewById<AppCompatEditText>(R.id.surnameTranslitEditText)
			val patronymicTranslitField = findViewById<AppCompatEditText>(R.id.patronymicTranslitEditText)

			// Saving proceeds only if validation passes and a sex button is checked. This call
			// also hands over the translit flag and the translit fields.
			if (validateController.checkValidFields(
							0,
							nameEditText,
							surnameEditText,
							patronymicEditText,
							birthdayEditText,
							numberOfDocumentEditText,
							documentValidTillEditText,
							ettEditText,
							sexRadioGroup,
							countryEditText,
							documentSpinner,
							emailEditText,
							phoneEditText,
							false,
							isRzdWorker,
							null,
							null,
							isNeedTranslit,
							false,
							null,
							nameTranslitField,
							surnameTranslitField,
							patronymicTranslitField) &&
					chosenRadioButton != null) {

				// The model's id argument is null; the passenger's key travels separately as the
				// first argument to updateFavPassenger. Translit names are blank when not needed.
				val passenger = PassengerModel(
						null,
						nameEditText.getTrimText().toString().replaceAllSpaces(),
						patronymicEditText.getTrimText().toString().replaceAllSpaces(),
						surnameEditText.getTrimText().toString().replaceAllSpaces(),
						birthdayEditText.getTrimText().toString(),
						"${chosenRadioButton.tag}".toInt(),
						countryEditText.getTrimText().toString(),
						Documents.getDocumentFromNameRU(documentSpinner.selectedItem as String).name,
						numberOfDocumentEditText.getTrimText().toString(),
						documentValidTillEditText.getTrimText().toString(),
						ettEditText.getTrimText().toString(),
						null,
						if (inputFormProfileLayout.findViewById<CheckBox>(R.id.insuranceCheckBox).isChecked) 1 else 0,
						emailEditText.getTrimText().toString(),
						phoneEditText.getTrimText().toString().parsePhone(PhoneType.formated),
						firstNameTranslit = if (isNeedTranslit) findViewById<AppCompatEditText>(R.id.nameTranslitEditText).getTrimText().toString().replaceAllSpaces() else "",
						middleNameTranslit = if (isNeedTranslit) findViewById<AppCompatEditText>(R.id.patronymicTranslitEditText).getTrimText().toString().replaceAllSpaces() else "",
						lastNameTranslit = if (isNeedTranslit) findViewById<AppCompatEditText>(R.id.surnameTranslitEditText).getTrimText().toString().replaceAllSpaces() else "")

				presenter.updateFavPassenger(id!!, passenger)
			}
		}

		findViewById<AppCompatButton>(R.id.deleteFavPassengerButton).visibility = View.VISIBLE

		findViewById<AppCompatButton>(R.id.deleteFavPassengerButton).setOnClickListener {
			// On success, onSuccessDeletePassenger closes the screen.
			presenter.deletePassenger(id!!)
		}

	}

	/**
	 * Shows only the add button. Its handler runs the shorter validation call, without translit
	 * arguments.
	 */
	private fun setupNewPassenger() {

		findViewById<AppCompatButton>(R.id.addNewFavPassengerButton).visibility = View.VISIBLE
		findViewById<AppCompatButton>(R.id.addNewFavPassengerButton).setOnClickListener {
			val chosenRadioButton = sexRadioGroup.findViewById<RadioButton>(sexRadioGroup.checkedRadioButtonId)

			if (validateController.checkValidFields(
							0,
							nameEditText,
							surnameEditText,
							patronymicEditText,
							birthdayEditText,
							numberOfDocumentEditText,
							documentValidTillEditText,
							ettEditText,
							sexRadioGroup,
							countryEditText,
							documentSpinner,
							emailEditText,
							phoneEditText,
							false,
							findViewById<CheckBox>(R.id.rzdCheckBox).isChecked) &&
					chosenRadioButton != null) {

				// Translit fields are read unconditionally here; for passport types they are
				// already empty because the spinner listener cleared them.
				val passenger = PassengerModel(
						null,
						nameEditText.getTrimText().toString().replaceAllSpaces(),
						patronymicEditText.getTrimText().toString().replaceAllSpaces(),
						surnameEditText.getTrimText().toString().replaceAllSpaces(),
						birthdayEditText.getTrimText().toString(),
						"${chosenRadioButton.tag}".toInt(),
						countryEditText.getTrimText().toString(),
						Documents.getDocumentFromNameRU(documentSpinner.selectedItem as String).name,
						numberOfDocumentEditText.getTrimText().toString(),
						documentValidTillEditText.getTrimText().toString(),
						ettEditText.getTrimText().toString(),
						null,
						if (findViewById<View>(R.id.inputFormProfileLayout).findViewById<CheckBox>(R.id.insuranceCheckBox).isChecked) 1 else 0,
						emailEditText.getTrimText().toString(),
						phoneEditText.getTrimText().toString().parsePhone(PhoneType.formated),
						firstNameTranslit = findViewById<AppCompatEditText>(R.id.nameTranslitEditText).getTrimText().toString().replaceAllSpaces(),
						middleNameTranslit = findViewById<AppCompatEditText>(R.id.patronymicTranslitEditText).getTrimText().toString().replaceAllSpaces(),
						lastNameTranslit = findViewById<AppCompatEditText>(R.id.surnameTranslitEditText).getTrimText().toString().replaceAllSpaces())

				// On success, onSuccessCreateFavPassenger closes the screen.
				presenter.createFavPassenger(passenger)
			}
		}

	}

	/**
	 * Unchecking the worker box hides the ETT field and also clears it, so that no stale ETT is
	 * saved; checking it only shows the field.
	 */
	fun checkNeedETT() {
		val inputFormProfileLayout = findViewById<View>(R.id.inputFormProfileLayout)
		inputFormProfileLayout.findViewById<EditText>(R.id.ettEditText).visibility = if (inputFormProfileLayout.findViewById<CheckBox>(R.id.rzdCheckBox).isChecked) View.VISIBLE
		else {
			ettEditText.setText("")
			View.GONE
		}
	}

	override fun onSuccessCreateFavPassenger() {
		finish()
	}

	override fun onSuccessDeletePassenger() {
		finish()
	}

	/**
	 * The JVM name on the presenter property avoids a clash with this override, which exposes the
	 * presenter with the generic type the base activity expects.
	 */
	@Suppress("UNCHECKED_CAST")
	override fun getPresenter(): BasicPresenter<BasicView> = presenter as BasicPresenter<BasicView>

	/**
	 * Uses the application context, so the toast does not hold a reference to this activity.
	 */
	override fun showMessage(mess: String) {
		Toast.makeText(applicationContext, mess, Toast.LENGTH_LONG).show()
	}


	override fun showProgress() = TODO("not implemented")

	override fun hideProgress() = TODO("not implemented")

	/**
	 * Only the country's code is written into the field; a null country gives null text.
	 */
	private fun changeCountry(country: CountryApiModel?) {
		countryEditText.setText(country?.code)

	}


	lateinit var birthdayEditText: EditText
	lateinit var countryEditText: EditText
	lateinit var documentSpinner: Spinner
	lateinit var numberOfDocumentEditText: EditText
	lateinit var documentValidTillEditText: EditText
	lateinit var isRzdWorker: CheckBox
	lateinit var ettEditText: EditText
	lateinit var emailEditText: EditText
	lateinit var phoneEditText: EditText
	lateinit var nameEditText: EditText
	lateinit var surnameEditText: EditText
	lateinit var patronymicEditText: EditText
	lateinit var sexRadioGroup: RadioGroup

	private var types: ArrayList<String>? = null
	/**
	 * A queue of results received in onActivityResult, to be handled in onResume.
	 */
	var activityResults = arrayListOf<ActivityResult>()

	// Results collected in onActivityResult are applied once the activity is resumed
	override fun onResume() {
		super.onResume()
		for (result in activityResults) {
			if (result.requestCode == COUNTRY_REQUEST_CODE)
				if (result.resultCode == Activity.RESULT_OK && result.data != null)
					changeCountry(result.data?.getParcelableExtra("COUNTRY"))
		}
		activityResults.clear()
	}

	/**
	 * The result is queued rather than applied here; onResume processes it once the activity is
	 * resumed.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		activityResults.add(ActivityResult(requestCode, resultCode, data))
		super.onActivityResult(requestCode, resultCode, data)
	}
}
