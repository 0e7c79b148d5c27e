/*
 * Shows a checklist of flight services passed in by another screen and returns the edited list to
 * it. Each checkbox writes its state back into the shared services list, and a model's status is
 * "checkout" when selected and "pricing" when not. A service linked through idRelationService to
 * another service can be ticked only while that service is ticked. The bottom button shows the
 * running total and sends the list back when pressed.
 */
package ru.ixmedor.presentation.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import kotlinx.android.synthetic.main.activity_list_air_param.*
import ru.ixmedor.R
import ru.ixmedor.data.model.ServiceAviaModel
import unnamed.formatCost
import java.util.ArrayList

class ListAirParamActivity : AppCompatActivity() {

    companion object {

        /**
         * Request code the caller should match in onActivityResult to read the returned list under
         * KEY_SERVICE_LIST.
         */
        const val CODE_SERVICE = 213
        const val KEY_SERVICE_LIST = "service_list"

        fun newInstance(activity: Activity, services: ArrayList<ServiceAviaModel>) {

            val intent = Intent(activity, ListAirParamActivity::class.java)
            intent.putExtra(KEY_SERVICE_LIST, services)

            activity.startActivityForResult(intent, CODE_SERVICE)

        }
    }

    lateinit var inflater: LayoutInflater

    lateinit var services: ArrayList<ServiceAviaModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_air_param)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        title = "Выбор сервисов"

        // If the extra is missing, the list is empty, so no rows are drawn and the button reads
        // "Готово".
        services = intent.getParcelableArrayListExtra(KEY_SERVICE_LIST) ?: ArrayList()

        inflater = LayoutInflater.from(this)

        /*
        * Fill the service container with data.
        * */
        services.forEach { model ->
            val itemView = inflater.inflate(R.layout.air_param_item, null)
            // The model is stored as the view's tag so that checkServiceList can find linked rows
            // by walking the container's views.
            itemView.tag = model

            itemView.findViewById<CheckBox>(R.id.checkBox).text = model.name
            itemView.findViewById<CheckBox>(R.id.checkBox).isChecked =
                model.status == "checkout"

            // A service tied to another one starts disabled unless that service is checked, and
            // is enabled only while that service is checked.
            itemView.findViewById<CheckBox>(R.id.checkBox).isEnabled =
                model.idRelationService == 0L ||
                        services.any { it.id == model.idRelationService && it.status == "checkout" }


            // The list is updated before the cascade and the total, so both read the new status.
            itemView.findViewById<CheckBox>(R.id.checkBox).setOnCheckedChangeListener { buttonView, isChecked ->
                services.map {
                    if (it.id == model.id) {
                        it.status = if (isChecked) "checkout" else "pricing"
                    }
                }

                checkServiceList(model, isChecked)
                checkStatus()
            }

            serviceList.addView(itemView)
        }

        /*
        * Update the button text and make it return the selected services
        * */
        checkStatus()

        // The same model objects, with statuses changed in place, go back to the caller.
        addServiceList.setOnClickListener {
            val intent = Intent()
            intent.putExtra(KEY_SERVICE_LIST, services)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }


    /**
     * Rows whose idRelationService equals this service's id are enabled when it is checked. When
     * it is unchecked, they are cleared and disabled. Clearing a checked row fires that row's own
     * listener, so its status becomes "pricing" and its own linked rows are cleared too.
     */
    private fun checkServiceList(service: ServiceAviaModel, isChecked: Boolean) {
        serviceList.children.forEach { view ->
            val tag = view.tag
            if ((tag as ServiceAviaModel).idRelationService == service.id) {
                if (!isChecked) view.findViewById<CheckBox>(R.id.checkBox).isChecked = false
                view.findViewById<CheckBox>(R.id.checkBox).isEnabled = isChecked
            }
        }
    }


    /**
     * With two checked services at cost 100 plus commission 20 and cost 50 plus commission 0, the
     * total is 170, passed through formatCost.
     */
    private fun checkStatus() {

        if (services.any { it.status == "checkout" }) {

            addServiceList.text =
                "Дополнительно + ${
                    services.filter { it.status == "checkout" }.map {
                        it.commission + it.cost
                    }.sum().formatCost()
                }"

        } else {
            addServiceList.text = "Готово"
        }
    }

    /**
     * Going up acts as back without setResult, so the caller gets RESULT_CANCELED and no list.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

}
