/*
 * Gathers stateless extension helpers for UI code: sizing dialogs, showing and hiding the soft
 * keyboard, copying lists and adapters into new collections, cleaning user text, and formatting
 * dates, phone numbers and prices. The only shared state is the read-only romanMap, which
 * romanToInt reads for each letter. parsePhone takes its mode from PhoneType. The date and price
 * formatters build a new SimpleDateFormat or DecimalFormat on every call instead of sharing one.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.text.Editable
import android.text.SpannableStringBuilder
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.fragment.app.DialogFragment
import io.realm.RealmList
import java.math.RoundingMode
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

const val LOCAL_TIME = " (местн.)"
const val ORDER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"
val romanMap: HashMap<Char, Int> = hashMapOf('I' to 1, 'V' to 5, 'X' to 10, 'L' to 50, 'C' to 100, 'D' to 500, 'M' to 1000)

/**
 * Sizes the window to a percentage of the full display taken from system resources, so 80 on a
 * 1080-pixel-wide screen gives 864. A null percentage leaves that side as wrap content (-2).
 * Nothing happens until the dialog and its window exist.
 */
fun DialogFragment.setSizePercent(widthPercentage: Int? = null, heightPercentage: Int? = null) {
    val width: Float? = if (widthPercentage != null) widthPercentage.toFloat() / 100 * Rect(0, 0, Resources.getSystem().displayMetrics.widthPixels, Resources.getSystem().displayMetrics.heightPixels).width() else null
    val height: Float? = if (heightPercentage != null) heightPercentage.toFloat() / 100 * Rect(0, 0, Resources.getSystem().displayMetrics.widthPixels, Resources.getSystem().displayMetrics.heightPixels).height() else null
    this.dialog?.window?.setLayout(width?.toInt() ?: -2, height?.toInt() ?: -2)
}
/**
 * -1 fills the width; the height wraps its content.
 */
fun DialogFragment.setFullScreen() { this.dialog?.window?.setLayout(-1, -2) }

/**
 * Adds each letter's value, but when a letter is larger than the one before it, takes the earlier
 * letter off twice because it was already added. For "IX" that is 1, then 10 − 2 = 8, for a total
 * of 9. Empty input gives 0, and any character missing from romanMap, lowercase included, makes
 * getValue throw.
 */
fun String.romanToInt(): Int {
    var num = 0
    for (i in 0 until this.length) {
        num += if (i > 0 && romanMap.getValue(this[i]) > romanMap.getValue(this[i - 1])) {
            romanMap.getValue(this[i]) - romanMap.getValue(this[i - 1]) * 2
        } else { romanMap.getValue(this[i]) }
    }
    return num
}

fun View.showKeyboard() {
    // Focus is requested first so the input method attaches to this view.
    this.requestFocusFromTouch()
    val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}
fun View.hideKeyboard() {
    val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
    this.clearFocus()
}

fun <E> List<E>.toArrayList(): ArrayList<E> {
    val list: ArrayList<E> = arrayListOf()
    list.addAll(this)
    return list
}
fun <RealmObject> List<RealmObject>.toRealmList(): RealmList<RealmObject> {
    val list: RealmList<RealmObject> = RealmList()
    list.addAll(this)
    return list
}
fun <E> ArrayAdapter<E>.getItems(): ArrayList<E> {
    val list: ArrayList<E> = arrayListOf()
    // The !! throws if the adapter holds a null item.
    for (i in 0 until count) list.add(getItem(i)!!)
    return list
}
fun View.findTextViewById(@IdRes id: Int): TextView = findViewById(id)
fun View.findEditTextById(@IdRes id: Int): EditText = findViewById(id)
fun View.findSpinnerById(@IdRes id: Int): Spinner = findViewById(id)
fun View.findImageViewById(@IdRes id: Int): ImageView = findViewById(id)
fun View.findButtonById(@IdRes id: Int): Button = findViewById(id)

/**
 * Builds a new Editable with every "$" removed and the characters at or below the space code
 * trimmed from both ends, so " $12.50 " becomes "12.50". The EditText itself is left unchanged.
 */
fun EditText.getTrimText(): Editable = SpannableStringBuilder(text.toString().replace("$", "").trim { it <= ' ' })
val EditText.trimText: Editable
    /**
     * The JVM name stops this getter from clashing with the getTrimText function in compiled code.
     */
    @JvmName("trimText") get() = getTrimText()

fun Date.format(format: String = "dd MMM yyyy"): String = SimpleDateFormat(format).format(this)
/**
 * parse throws ParseException when the text does not fit the pattern.
 */
fun String.parseDate(format: String = "yyyy-MM-dd'T'HH:mm:ss"): Date = SimpleDateFormat(format).parse(this)!!

fun String.parsePhone(type: PhoneType) = when (type) {
    PhoneType.raw -> {
        var formated = ""
        for (c in this) { if (c.isDigit()) formated += c.toString() }
        formated
    }
    PhoneType.formated -> {
        var formated = ""
        val nums = this.filter { it.isDigit() }
        // Digits at positions 0, 4, 7 and 9 get a prefix, so "79161234567" becomes "+7 (916)
        // 123-45-67". Shorter input stops part-way, and any extra digits are appended with no
        // separators.
        for ((i, c) in nums.withIndex()) { //  0 4 7 9
            formated += when(i) { 0 -> "+${c} ("; 4 -> ") "+c; 7, 9 -> "-"+c; else -> c }
        }
        formated
    }
}

/**
 * Uses the default locale, so the decimal separator may be a comma, unlike in formatCost.
 */
fun Double.with2Dig() = "%.2f".format(this)
fun Double.formatCost(withFrom: Boolean = false): String {
    // Fixed symbols keep the output the same in every device locale.
    val symbols = DecimalFormatSymbols(Locale.ENGLISH)
    symbols.decimalSeparator = '.'
    symbols.groupingSeparator = ' '
    val formatter = DecimalFormat("###,###,##0.00", symbols)
    // Always rounds up: 12.341 gives "12.35 ₽", and 1234567.0 gives "1 234 567.00 ₽". A sum's
    // binary noise (8573.720000000001) is dropped first, so it is not rounded up a kopeck.
    formatter.roundingMode = RoundingMode.CEILING
    return (if (withFrom) "от " else "")+"${formatter.format(java.math.BigDecimal.valueOf(this).setScale(6, RoundingMode.HALF_UP))} ₽"
}

fun String.replaceAllSpaces(): String {
    // Blank input and a lone "-" both give "-".
    return if (this.isBlank() || this == "-") "-"
            else {
                val separator = when {
                    // The joiner is "-" when the text has any hyphen. Otherwise it is ".", which
                    // also covers text with neither character.
                    this.filter { it == '.' || it == '-' }.all { it == '.' } -> "."
                    else -> "-"
                }
                // Any character that is not a Latin or Cyrillic letter, digits included, splits
                // the text, and blank pieces are dropped. So "ab  cd." gives "ab.cd" and "ab-cd
                // ef" gives "ab-cd-ef".
                this.split("""[^A-Za-zА-яЁё]""".toRegex()).filter { it.isNotBlank() }.joinToString(separator) { it }
            }
}

/**
 * This is form encoding, so spaces become "+".
 */
fun String.URLEncode(): String = URLEncoder.encode(this, "utf-8")

fun Spinner.setPosition(position: Int) {
    // The listener is taken off around setSelection so that this programmatic change does not call
    // it, then put back.
    val selectedListener = onItemSelectedListener
    if (onItemSelectedListener != null) { onItemSelectedListener = null }
    setSelection(position, false)
    onItemSelectedListener = selectedListener
}

/**
 * The code points cover а–я, А–Я, ё and Ё, so other Cyrillic letters give false.
 */
fun Char.isCyrillicChar(): Boolean = when { this.toInt() in 1072..1103 || this.toInt() in 1040..1071 || this.toInt() == 1105 || this.toInt() == 1025 -> true; else -> false }
/**
 * Only ASCII a–z and A–Z count; accented Latin letters give false.
 */
fun Char.isLatinChar(): Boolean = when { this.toInt() in 97..122 || this.toInt() in 65..90 -> true; else -> false }
