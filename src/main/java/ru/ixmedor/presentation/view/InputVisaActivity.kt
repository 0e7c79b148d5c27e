/*
 * Collects a visa's document number, issue date, street and two reference cities, then returns
 * them to the caller as an OK result. A caller starts it through newInstance with a ticket id and
 * an optional existing visa, which prefills the form. Typing in either city field triggers a
 * debounced lookup through the presenter, which fills the lists the two dropdown adapters read and
 * then calls onGetRefCity to refresh them. Picking a dropdown item stores the chosen city, and
 * saving validates, builds a new visa model and returns it with the same ticket id.
 */
package ru.ixmedor.presentation.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ArrayAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.redmadrobot.inputmask.MaskedTextChangedListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_input_visa.*
import ru.ixmedor.AllMask
import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.CityRefApiModel
import ru.ixmedor.data.repository.api.model.VisaAddressApiModel
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.InputVisaPresenter
import ru.ixmedor.presentation.view.Extension.RefCityAdapter

class InputVisaActivity : BaseActivity(), InputVisaPresenter.InputVisaPresenterView {

  @Suppress("UNCHECKED_CAST")
  override fun getPresenter(): BasicPresenter<BasicView> = presenter as BasicPresenter<BasicView>


  companion object {

    const val CODE_TICKET = "ticket_id"
    const val CODE_VISA = "visa"
    const val CODE_INPUT_VISA = 214

    // Starts the screen for a result with request code CODE_INPUT_VISA, so the caller reads the
    // ticket id and visa back in onActivityResult under CODE_TICKET and CODE_VISA.
    fun newInstance(
        activity: Activity,
        tripTicketId: Long,
        visa: VisaAddressApiModel?
    ) {
      val intent = Intent(activity, InputVisaActivity::class.java)
      intent.putExtra(CODE_TICKET, tripTicketId)
      intent.putExtra(CODE_VISA, visa)
      activity.startActivityForResult(intent, CODE_INPUT_VISA)
    }
  }

  var visa: VisaAddressApiModel? = null
  private lateinit var presenter: InputVisaPresenter

  /**
   * Selected reference entries, set only from the prefilled visa or a dropdown pick and cleared
   * when the field text stops matching their nameEn, so validation fails until a real entry is
   * chosen.
   */
  private var issuePlace: CityRefApiModel? = null
  private var city: CityRefApiModel? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_input_visa)
    presenter = InputVisaPresenter(this)

    // The adapters wrap the presenter's own lists, so they must be built after the presenter; the
    // presenter changes those lists and onGetRefCity tells the adapters.
    listIssuePlaceAdapter = RefCityAdapter(
        this, android.R.layout.simple_dropdown_item_1line, presenter.issuePlaceList
    )
    listCityAdapter = RefCityAdapter(
        this, android.R.layout.simple_dropdown_item_1line, presenter.cityList
    )

    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowHomeEnabled(true)

    title = "Заполнение данных"

    // Null means a new visa is being entered, leaving both selections and all fields empty.
    visa = intent.getParcelableExtra<VisaAddressApiModel>(CODE_VISA)
    if (visa != null) {
      issuePlace = visa!!.issuePlace
      city = visa!!.city
    }

    saveVisa.setOnClickListener {
      saveVisaAddress()
    }
    setupView()
  }

  /**
   * Checks run in a fixed order and stop at the first failure, focusing that field; the text
   * fields are only checked for blankness, not format.
   */
  private fun validateVisaAddress(): Boolean {
    if (issuePlace == null) {
      showMessage(
          "Укажите город выдачи"
      )
      editVisaIssuePlace.requestFocus()
      return false
    } else if (city == null) {
      showMessage(
          "Укажите город проживания в стране назначения"
      )
      editVisaCity.requestFocus()
      return false
    } else if (editVisaDocumentNumber.text.toString().isBlank()) {
      showMessage(
          "Неправильно заполнено поле <Номер документа>"
      )
      editVisaDocumentNumber.requestFocus()
      return false
    } else if (editVisaIssueDate.text.toString().isBlank()) {
      showMessage(
          "Неправильно заполнено поле <Дата выдачи>"
      )
      editVisaIssueDate.requestFocus()
      return false
    } else if (editVisaStreet.text.toString().isBlank()) {
      showMessage(
          "Неправильно заполнено поле <Улица>"
      )
      editVisaStreet.requestFocus()
      return false
    }
    return true
  }

  private fun saveVisaAddress() {
    if (!validateVisaAddress()) return

    // Validation has already required issuePlace and city to be non-null at this point.
    val visaAddressApiModel = VisaAddressApiModel(
        editVisaDocumentNumber.text.toString(),
        issuePlace!!,
        editVisaIssueDate.text.toString(),
        editVisaStreet.text.toString(),
        city!!
    )
    // The ticket id is echoed back unchanged, or 0 if the launching intent had none.
    val ticketId: Long = intent.getLongExtra(CODE_TICKET, 0L)
    val intent = Intent()
    intent.putExtra(CODE_TICKET, ticketId)
    intent.putExtra(CODE_VISA, visaAddressApiModel)
    setResult(Activity.RESULT_OK, intent)
    finish()
  }

  lateinit var listIssuePlaceAdapter: ArrayAdapter<CityRefApiModel>
  lateinit var listCityAdapter: ArrayAdapter<CityRefApiModel>
  fun setupView() {
    // The date mask needs the same listener as both text watcher and focus listener.
    val listener = MaskedTextChangedListener(AllMask.date.mask, editVisaIssueDate)
    editVisaIssueDate.addTextChangedListener(listener)
    editVisaIssueDate.onFocusChangeListener = listener

    if (visa != null) {
      editVisaDocumentNumber.setText(visa!!.documentNumber)
      editVisaIssuePlace.setText(visa!!.issuePlace.nameEn)
      editVisaIssueDate.setText(visa!!.issueDate)
      editVisaStreet.setText(visa!!.street)
      editVisaCity.setText(visa!!.city.nameEn)
    }

    editVisaIssuePlace.setAdapter(listIssuePlaceAdapter)

    editVisaCity.setAdapter(listCityAdapter)

    // Each stream waits for 500 ms without typing and drops repeated values; the initial emission
    // on subscribe equals the prefilled nameEn, so prefilled selections survive.
    presenter.disposables.addAll(
        RxTextView.textChanges(editVisaIssuePlace)
            .map { it.toString() }
            .debounce(500, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .map {
              editVisaIssuePlace.tag = null
              if (issuePlace?.nameEn != it) issuePlace = null
              // Only queries for at least two characters while the user has focus, e.g. a pause
              // after "Mo" searches but "M" does not, and programmatic text changes without focus
              // do not.
              if (it.length > 1 && editVisaIssuePlace.hasFocus()) {
                presenter.getRefCity(true, it)
              }
            }
            .subscribe {
              Log.e("Error", "$it")
            },
        RxTextView.textChanges(editVisaCity)
            .map { it.toString() }
            .debounce(500, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .map {
              editVisaCity.tag = null
              if (city?.nameEn != it) city = null
              if (it.length > 1 && editVisaCity.hasFocus()) {
                presenter.getRefCity(false, it)
              }
            }
            .subscribe {
              Log.e("Error", "$it")
            }
    )

    // Writing nameEn back into the field produces text matching the selection, so the debounced
    // stream keeps it instead of clearing it.
    editVisaIssuePlace.setOnItemClickListener { parent, view, position, id ->
      issuePlace = (parent.adapter.getItem(position) as CityRefApiModel)
      editVisaIssuePlace.setText(issuePlace!!.nameEn)
    }

    editVisaCity.setOnItemClickListener { parent, view, position, id ->
      city = (parent.adapter.getItem(position) as CityRefApiModel)
      editVisaCity.setText(city!!.nameEn)
    }
  }

  /**
   * Up navigation behaves the same as the back button.
   */
  override fun onSupportNavigateUp(): Boolean {
    onBackPressed()
    return super.onSupportNavigateUp()
  }

  /**
   * The flag from the presenter picks which dropdown's list was refreshed.
   */
  override fun onGetRefCity(isForIssuePlace: Boolean) {
    if (isForIssuePlace)
      listIssuePlaceAdapter.notifyDataSetChanged()
    else
      listCityAdapter.notifyDataSetChanged()
  }

  /**
   * Progress callbacks do nothing on this screen.
   */
  override fun hideProgress() {}

  override fun showProgress() {}

}
