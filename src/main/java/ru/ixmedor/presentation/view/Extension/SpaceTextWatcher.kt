/*
 * Restricts an EditText to a single run of letters, digits, underscores and one Unicode range. It
 * does this by undoing any edit that breaks that pattern. Only afterTextChanged acts, and it keeps
 * the last valid text so it can restore it.
 */
package ru.ixmedor.presentation.view.Extension

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText

import java.util.regex.Pattern

class SpaceTextWatcher(private val mEditDate: EditText) : TextWatcher {

    private var previousText: String = ""

    init {
        mEditDate.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        mEditDate.setSelection(mEditDate.text.toString().length)
    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(editable: Editable) {
        val pattern = Pattern.compile("[\\d\\w\u0410-\u044F]+$")
        var matcher = pattern.matcher(editable.toString())

        // With "ab" stored, typing "ab!" fails the whole-string match and is replaced by "ab". A
        // lone bad character such as "!" is cleared instead.
        if (matcher.matches()) {
            previousText = editable.toString()
        } else if (editable.length <= 1) {
            editable.clear()
        } else {
            editable.replace(0, editable.length, previousText)
        }
    }

}
