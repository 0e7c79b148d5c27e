/*
 * Shows a dialog for picking a route sort field and direction, and hands the pick to a
 * SortDialogView. onCreateDialog inflates the layout into the shared fragment field and builds a
 * cancelable AlertDialog with a transparent window background. onCreateView returns that same
 * view, wires the confirm button and preselects the controls through setUp. On confirm,
 * getSelectedSortType maps the checked radio button back to a SortRoutesType.
 */
package ru.ixmedor.presentation.view

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.children
import androidx.fragment.app.DialogFragment

import ru.ixmedor.R

/**
 * The listener receives the choice on confirm; sortType and sortAscend only preselect the
 * controls. The defaults give the no-argument constructor that the system restores it with.
 */
class SortRoutesDialogFragment(private val listener: SortDialogView? = null, private val sortType: SortRoutesType = SortRoutesType.COST, private val sortAscend: Boolean = true) : DialogFragment() {

    lateinit var inflater: LayoutInflater
    /**
     * Root of the inflated layout. It is set in onCreateDialog and read by onCreateView, setUp and
     * getSelectedSortType, so none of them may run before it is set.
     */
    lateinit var fragment: View

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)
        inflater = activity!!.layoutInflater
        fragment = inflater.inflate(R.layout.dialog_fragment_sort_routes, null)
        builder.setView(fragment)

        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)

        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Depends on fragment already having been inflated by onCreateDialog. With a null listener
        // the choice is dropped, but the dialog still closes.
        fragment.findViewById<AppCompatButton>(R.id.btnConfirm).setOnClickListener {
            listener?.onSelectSort(getSelectedSortType(), fragment.findViewById<RadioButton>(R.id.radioSortAscend).isChecked)
            dismiss()
        }
        setUp()

        return fragment
    }

    private fun setUp() {
        // The when covers every SortRoutesType value, so exactly one sort-type button starts
        // checked, which getSelectedSortType relies on.
        when (sortType) {
            SortRoutesType.COST -> fragment.findViewById<RadioButton>(R.id.radioSortCost).isChecked = true
            SortRoutesType.TRANSPORT_TYPE -> fragment.findViewById<RadioButton>(R.id.radioSortTransportType).isChecked = true
            SortRoutesType.TIME_FROM -> fragment.findViewById<RadioButton>(R.id.radioSortTimeFrom).isChecked = true
            SortRoutesType.TIME_TO -> fragment.findViewById<RadioButton>(R.id.radioSortTimeTo).isChecked = true
            SortRoutesType.TRANSFER_COUNT -> fragment.findViewById<RadioButton>(R.id.radioSortTransferCount).isChecked = true
        }
        // Both buttons are set explicitly, so one of the pair is checked whatever the layout
        // default is. For example, sortAscend = false checks Descend.
        fragment.findViewById<RadioButton>(R.id.radioSortAscend).isChecked = sortAscend
        fragment.findViewById<RadioButton>(R.id.radioSortDescend).isChecked = !sortAscend
    }

    private fun getSelectedSortType() : SortRoutesType {
        return with(fragment.findViewById<RadioGroup>(R.id.radioGroupSortType)) {
            // first throws if no child is checked, and each child it examines is cast to
            // RadioButton, so the group must hold only radio buttons. For example, with
            // radioSortTimeTo checked the result is TIME_TO, and any unmatched id falls back to
            // COST.
            this.children.first { (it as RadioButton).isChecked }.let {
                when (it.id) {
                    R.id.radioSortCost -> SortRoutesType.COST
                    R.id.radioSortTransportType -> SortRoutesType.TRANSPORT_TYPE
                    R.id.radioSortTimeFrom -> SortRoutesType.TIME_FROM
                    R.id.radioSortTimeTo -> SortRoutesType.TIME_TO
                    R.id.radioSortTransferCount -> SortRoutesType.TRANSFER_COUNT
                    else -> SortRoutesType.COST
                }
            }
        }
    }
}
