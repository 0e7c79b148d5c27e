/*
 * Turns a text field into a date-only input with no typing and no soft keyboard. setDateFormat,
 * setMinDate and setMaxDate only change state that showPicker reads, so they take effect from the
 * next time the picker opens. Each open builds a new DatePickerDialog seeded from the current
 * text.
 */
package ru.ixmedor.extensions.DateTimePicker.view

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A text field that is filled from a date picker: a tap or focus opens the picker, and the picked
 * date is written as text in the date format. Bounds are given as "dd/MM/yyyy".
 */
class DatePickerEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * Used both to parse the current text when the picker opens and to write the picked date, for
     * example as day, month and four-digit year separated by dots.
     */
    private var dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
    private val boundFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    private var minDate: Date? = null
    private var maxDate: Date? = null

    init {
        // With no key listener and no soft input, the text changes only through the picker or
        // through setText from code.
        keyListener = null
        showSoftInputOnFocus = false
        setOnClickListener { showPicker() }
        setOnFocusChangeListener { _, hasFocus -> if (hasFocus) showPicker() }
    }

    /**
     * Text written in the old format may no longer parse. showPicker then falls back to minDate or
     * to today.
     */
    fun setDateFormat(format: String) {
        dateFormat = SimpleDateFormat(format, Locale.getDefault())
    }

    /**
     * parse throws ParseException when the string is not in dd/MM/yyyy, and nothing here catches
     * it.
     */
    fun setMinDate(date: String) {
        minDate = boundFormat.parse(date)
    }

    fun setMaxDate(date: String) {
        maxDate = boundFormat.parse(date)
    }

    private fun showPicker() {
        val calendar = Calendar.getInstance()
        // Empty text, or text not in dateFormat, counts as no date.
        val shown = try { dateFormat.parse(text.toString()) } catch (e: Exception) { null }
        // Start date, in order: the shown date, else minDate, else now.
        calendar.time = shown ?: minDate ?: Date()
        val dialog = DatePickerDialog(context, { _, year, month, day ->
            val picked = Calendar.getInstance()
            // The month arrives zero-based from the dialog, as Calendar numbers it, so it is
            // passed on unchanged. The time of day stays that of now, but only the date is
            // formatted.
            picked.set(year, month, day)
            setText(dateFormat.format(picked.time))
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        // Bounds go to the dialog's DatePicker as epoch milliseconds.
        minDate?.let { dialog.datePicker.minDate = it.time }
        maxDate?.let { dialog.datePicker.maxDate = it.time }
        dialog.show()
    }
}
