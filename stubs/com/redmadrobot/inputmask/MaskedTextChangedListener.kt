// Stand-in for input-mask's MaskedTextChangedListener (input-mask is not served): formats a field's text by its mask as it is typed.
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.redmadrobot.inputmask.model.Notation

/**
 * Masks are written as in input-mask: characters in square brackets take input (`0` a digit,
 * `9` an optional digit, `A`/`a` a letter, `_`/`-` a letter or digit, or a custom [Notation]'s
 * character); characters outside the brackets are put in as they are. Input a slot doesn't take
 * is dropped. An empty format leaves the text as it is.
 */
class MaskedTextChangedListener(format: String, private val field: EditText) : TextWatcher, View.OnFocusChangeListener {

    var primaryFormat: String = format
    var customNotations: List<Notation> = emptyList()
    private var formatting = false

    private sealed class Element {
        class Literal(val char: Char) : Element()
        class Slot(val optional: Boolean, val accepts: (Char) -> Boolean) : Element()
    }

    private fun elements(): List<Element> {
        val result = ArrayList<Element>()
        var inSlots = false
        for (c in primaryFormat) {
            when {
                c == '[' -> inSlots = true
                c == ']' -> inSlots = false
                !inSlots -> result.add(Element.Literal(c))
                else -> result.add(slot(c))
            }
        }
        return result
    }

    private fun slot(c: Char): Element {
        customNotations.firstOrNull { it.character == c }?.let { notation ->
            return Element.Slot(notation.isOptional) { it in notation.characterSet }
        }
        return when (c) {
            '0' -> Element.Slot(false, Char::isDigit)
            '9' -> Element.Slot(true, Char::isDigit)
            'A' -> Element.Slot(false, Char::isLetter)
            'a' -> Element.Slot(true, Char::isLetter)
            '_' -> Element.Slot(false, Char::isLetterOrDigit)
            '-' -> Element.Slot(true, Char::isLetterOrDigit)
            else -> Element.Literal(c)
        }
    }

    /** [text] put into the mask; literals already typed are taken, missing ones are put in. */
    fun format(text: String): String {
        if (primaryFormat.isEmpty()) return text
        val result = StringBuilder()
        var i = 0
        for (element in elements()) {
            if (i >= text.length) break
            when (element) {
                is Element.Literal -> {
                    result.append(element.char)
                    if (text[i] == element.char) i++
                }
                is Element.Slot -> if (element.optional) {
                    if (element.accepts(text[i])) result.append(text[i++])
                } else {
                    while (i < text.length && !element.accepts(text[i])) i++
                    if (i < text.length) result.append(text[i++])
                }
            }
        }
        return result.toString()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (s == null || formatting) return
        val text = s.toString()
        val formatted = format(text)
        if (formatted == text) return
        val caret = field.selectionEnd
        formatting = true
        s.replace(0, s.length, formatted)
        formatting = false
        field.setSelection(if (caret < 0 || caret >= text.length) formatted.length else minOf(caret, formatted.length))
    }

    /** On focus an empty field gets the mask's leading literals, such as a phone code. */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus && field.text.isEmpty()) {
            val prefix = elements().takeWhile { it is Element.Literal }.joinToString("") { (it as Element.Literal).char.toString() }
            if (prefix.isNotEmpty()) {
                field.setText(prefix)
                field.setSelection(prefix.length)
            }
        }
    }
}
