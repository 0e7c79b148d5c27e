/*
 * Shows a list of insurance policies for one trip ticket. In normal mode the user picks policies.
 * In history mode the user can return a policy or open its PDF. A caller starts it through
 * newInstance, which packs the policy list, ticket id, mode flag and preselected ids into the
 * intent. onCreate unpacks them, and setupView hands them to InsuranceAdapter. Taps in the list
 * come back through the OnInsuranceClickListener callbacks: selection changes are stored on the
 * adapter, while PDF and return requests go to InsurancePresenter, whose outcome arrives through
 * the InsurancePresenterView callbacks. The done menu item sends the ticket id and the adapter's
 * current selection back with RESULT_OK.
 */
package ru.ixmedor.presentation.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import ru.ixmedor.R
import ru.ixmedor.data.model.InsuranceModel
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.InsurancePresenter
import ru.ixmedor.presentation.view.Extension.InsuranceAdapter
import ru.ixmedor.presentation.view.Extension.OnInsuranceClickListener

class InsuranceActivity : BaseActivity(), InsurancePresenter.InsurancePresenterView, OnInsuranceClickListener {

    /**
     * Created in onCreate and exposed to the base class through getPresenter, which casts it to
     * BasicPresenter<BasicView> without a type check.
     */
    lateinit var presenter: InsurancePresenter
    var menu: Menu? = null

    /**
     * Preselected policy ids from the caller, or null when the extra is absent. It is read only
     * when the adapter is built; later selection changes live in adapter.id.
     */
    var insuranceId: LongArray? = null

    var insurance: ArrayList<InsuranceModel> = arrayListOf()
    var history: Boolean = false
    /**
     * Defaults to 0 when the caller sent no id, and is echoed back unchanged in the done result.
     */
    var tripTicketId: Long = 0
    lateinit var adapter: InsuranceAdapter

    companion object {
        const val KEY_INSURANCE = "insurance"
        const val KEY_ID = "id"
        const val KEY_HISTORY = "history"
        const val KEY_INSURANCE_ID = "insurance_id"

        const val CODE_INSURANCE = 300

        /**
         * The caller gets the answer in onActivityResult under CODE_INSURANCE, carrying KEY_ID and
         * KEY_INSURANCE_ID. The policies must be Parcelable, because onCreate reads them with
         * getParcelableArrayListExtra.
         */
        fun newInstance(
            activity: Activity,
            history: Boolean = false,
            insuranceId: LongArray?,
            tripTicketId: Long,
            insurance: ArrayList<InsuranceModel>
        ) {
            val intent = Intent(activity, InsuranceActivity::class.java)
            intent.putExtra(KEY_INSURANCE, insurance)
            intent.putExtra(KEY_ID, tripTicketId)
            intent.putExtra(KEY_HISTORY, history)
            intent.putExtra(KEY_INSURANCE_ID, insuranceId)

            activity.startActivityForResult(intent, CODE_INSURANCE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_insurance)

        // A missing extra gives an empty list, so the adapter never receives null.
        insurance = intent.getParcelableArrayListExtra(KEY_INSURANCE) ?: arrayListOf()
        presenter = InsurancePresenter(this)
        tripTicketId = intent.getLongExtra(KEY_ID, 0)
        history = intent.getBooleanExtra(KEY_HISTORY, false)
        val arr = intent.getLongArrayExtra(KEY_INSURANCE_ID)
        // An empty array is replaced by a fresh empty array. Any other value, including null for a
        // missing extra, is read again from the intent as is.
        if (arr != null && arr.size == 0) {
            insuranceId = longArrayOf()
        } else {
            insuranceId = intent.getLongArrayExtra(KEY_INSURANCE_ID)
        }
        // Must run after insuranceId and history are assigned, because the adapter is built from
        // both.
        setupView(insurance)
        // The title depends on the mode: returning a policy in history mode, choosing one
        // otherwise.
        if (history) {
            supportActionBar?.setTitle("Возврат страхового полиса")
        } else {
            supportActionBar?.setTitle("Выбор страхового полиса")
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        menuInflater.inflate(R.menu.done_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A null selection is sent as an empty array, so the caller always receives a non-null
        // KEY_INSURANCE_ID.
        if (item.itemId == R.id.agreeItem) {
            Intent().apply {
                putExtra(KEY_ID, tripTicketId)
                putExtra(KEY_INSURANCE_ID, adapter.id ?: longArrayOf())
                setResult(Activity.RESULT_OK, this)
                finish()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSuccessReturnInsurance() {
        // Hands back the launching intent itself, so the caller receives the same extras it sent.
        setResult(Activity.RESULT_OK, intent)
        showMessage("Страховой полис успешно возвращен")
        finish()
    }

    override fun onFailReturnInsurance() {
        showMessage("Ошибка возврата страхового полиса")
    }

    override fun onSuccessLoadInsurancePDF() {
        showMessage("Успешно")
    }

    override fun onFailLoadInsurancePDF() {
        showMessage("Ошибка загрузки страхового полиса")
    }

    override fun showProgress() {
        findViewById<View>(R.id.layLoading).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<View>(R.id.layLoading).visibility = View.GONE
    }

    override fun getPresenter(): BasicPresenter<BasicView> {
        return presenter as BasicPresenter<BasicView>
    }

    override fun onSupportNavigateUp(): Boolean {
        // The Up arrow goes through onBackPressed, so it leaves without setting RESULT_OK here.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    fun setupView(insurance: ArrayList<InsuranceModel>) {
        val context = this
        findViewById<RecyclerView>(R.id.insuranceRecycler).layoutManager =
            LinearLayoutManager(context)
        adapter = InsuranceAdapter(insuranceId, history, insurance, context, this)
        val dividerItemDecoration =
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val ringHistory = getDrawable(R.drawable.ring_history)
        // The !! throws if the ring_history drawable cannot be resolved.
        dividerItemDecoration.setDrawable(ringHistory!!)
        findViewById<RecyclerView>(R.id.insuranceRecycler).addItemDecoration(dividerItemDecoration)
        findViewById<RecyclerView>(R.id.insuranceRecycler).adapter = adapter
    }

    /**
     * Looks for a cached file named by policy id under mypdf on external storage; for example, id
     * 42 gives mypdf/Страховой_полис_42.pdf. If the file is missing, it asks the presenter to
     * fetch it and returns, so this call opens nothing; only a later call after the file exists
     * shows it.
     */
    private fun viewExternalPdf(pdfId: Long) {
        val file_path: String =
            Environment.getExternalStorageDirectory().path + "/mypdf/"
        val savedPath = file_path + "Страховой_полис_" + pdfId + ".pdf"
        try {
            Log.w("OrderDetailActivity", "pdf path: $savedPath")
            val file = File(savedPath)
            if (!file.exists()) {
                presenter.getInsurancePDF(pdfId)
                return
            }
            val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    this,
                    "ru.ixmedor.provider",
                    file
                )
            } else {
                Uri.fromFile(file)
            }
            val target = Intent(Intent.ACTION_VIEW)
            target.setDataAndType(uri, "application/pdf")
            target.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // The read grant lets the external viewer open the content URI.
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            // A missing PDF viewer, or any other launch failure, is caught here without a message.
            try {
                startActivity(target)
            } catch (e: Exception) {
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkPerm(): Boolean {
        var truePermissions = false
        val rxPermissions = RxPermissions(this)
        // requestEachCombined emits a single Permission that is granted only when both storage
        // permissions are granted.
        val observable = rxPermissions.requestEachCombined(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        observable.subscribe { permission ->
            if (permission.granted) {
                // Все разрешения приняты
                logEvent("accept_storage")
                truePermissions = true
            } else if (permission.shouldShowRequestPermissionRationale) {
                // Отклонено разрешение
                Toast.makeText(
                    this,
                    "Недостаточно прав",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // Отклонено
                showNoStoragePermissionSnackbar()
            }
        }
        return truePermissions
    }

    private fun showNoStoragePermissionSnackbar() {
        Toast.makeText(
            this,
            "Вы запретили приложению автоматически загружать электронные билеты",
            Toast.LENGTH_SHORT
        )
            .show()
    }

    /**
     * Replaces the adapter's selection with the full checked list and redraws every row.
     */
    override fun onItemClick(checkList: LongArray) {
        adapter.id = checkList
        adapter.notifyDataSetChanged()
    }

    override fun onLoadInsurancePDF(insuranceId: Long) {
        viewExternalPdf(insuranceId)
    }

    /**
     * On success, onSuccessReturnInsurance finishes the screen; on failure, only a message is
     * shown.
     */
    override fun onReturnButtonClick(insuranceId: Long) {
        presenter.returnInsurance(insuranceId)
    }

}
