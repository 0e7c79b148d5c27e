/*
 * Wraps the platform TimePickerDialog in a DialogFragment. Callers set the listener, start time,
 * 24-hour mode and theme through the chaining setters before the dialog is shown. onCreateDialog
 * reads those fields once and fills in defaults for any left unset.
 */
package ru.ixmedor.extensions.DateTimePicker

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import java.util.Calendar

class TimePickerFragment : DialogFragment() {

    var onTimeSetListener: TimePickerDialog.OnTimeSetListener? = null
    var is24HourView: Boolean? = null
    var time: Calendar? = null
    var themeId: Int? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val hour: Int
        val minute: Int
        // With no time set, the current time is used. A Calendar at 14:05 gives hour 14 and minute
        // 5.
        with(time ?: Calendar.getInstance()) {
            hour = get(Calendar.HOUR_OF_DAY)
            minute = get(Calendar.MINUTE)
        }
        // The default is written back into the field, so the !! calls below cannot fail.
        if (is24HourView == null) {
            is24HourView = true
        }

        // A theme id of 0 means the default theme
        return themeId?.takeIf { it != 0 }?.let {
            // This constructor is used only when themeId is non-null and nonzero. Otherwise the
            // constructor without a theme is used.
            TimePickerDialog(
                activity,
                it,
                onTimeSetListener,
                hour,
                minute,
                is24HourView!!
            )
        } ?: TimePickerDialog(
            activity,
            onTimeSetListener,
            hour,
            minute,
            is24HourView!!
        )
    }

    /**
     * Each setter returns this, so calls can be chained.
     */
    fun setOnTimeSetListener_2(onTimeSetListener: TimePickerDialog.OnTimeSetListener): TimePickerFragment {
        this.onTimeSetListener = onTimeSetListener
        return this
    }

    fun setIs24HourView(is24HourView: Boolean): TimePickerFragment {
        this.is24HourView = is24HourView
        return this
    }

    fun setTime_2(time: Calendar): TimePickerFragment {
        this.time = time
        return this
    }

    /**
     * Passing null here has the same effect as passing 0: the default theme.
     */
    fun setThemeId_2(themeId: Int?): TimePickerFragment {
        this.themeId = themeId
        return this
    }
}
