/*
 * Validates a passenger form held in Android views. When a value is rejected it shows a Toast and
 * moves focus to the field at fault. checkValidFields is the entry point: it reads the EditText,
 * RadioGroup and Spinner values and runs a fixed chain of checks. It returns false at the first
 * check that fails, handing document, roman-numeral, script, citizenship, age and category rules
 * to private helpers. The date helpers rely on checkDate having accepted the birthday earlier in
 * that chain, and the companion supplies the year, month and day differences used by the age
 * limits.
 */
package ru.ixmedor.presentation.view.Extension

import android.content.Context
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Toast

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

import ru.ixmedor.Documents
import ru.ixmedor.Encoding
import ru.ixmedor.data.model.BasicCategory

import unnamed.getTrimText
import unnamed.isCyrillicChar
import unnamed.isLatinChar
import unnamed.replaceAllSpaces
import unnamed.romanMap
import unnamed.romanToInt

/**
 * context is used only to build Toast messages, and the validator holds no other state.
 */
class ValidateController(val context: Context) {
    /**
     * Matches the trimmed text against Android's Patterns.EMAIL_ADDRESS. With noAlert set, a
     * failure returns false silently, with no Toast and no focus change.
     */
    fun isEmailValid(emailEditText: EditText, noAlert: Boolean = false): Boolean {
        if (!Patterns.EMAIL_ADDRESS.matcher(emailEditText.getTrimText()).matches()) {
            if (!noAlert) {
                Toast
                    .makeText(context, "Неправильно заполнено поле <Email>", Toast.LENGTH_SHORT)
                    .show()
                emailEditText.requestFocus()
            }
            return false
        }
        return true
    }

    /**
     * Counts only the digits of the trimmed text and requires exactly 11, so separators are
     * ignored: "+7 (912) 345-67-89" has 11 digits and passes, while a 10-digit number fails.
     * noAlert suppresses the Toast and focus change as in isEmailValid.
     */
    fun isPhoneValid(phoneEditText: EditText, noAlert: Boolean = false): Boolean {
        if (phoneEditText.getTrimText().filter { it.isDigit() }.length != 11) {
            if (!noAlert) {
                Toast
                    .makeText(
                        context,
                        "Неправильно заполнено поле <Телефон>",
                        Toast.LENGTH_SHORT
                    )
                    .show()
                phoneEditText.requestFocus()
            }
            return false
        }
        return true
    }

    /**
     * Runs the form rules in a fixed order and returns true only when all pass. The first failure
     * shows its message, usually focuses a field and returns false, so later fields are not
     * examined. The translit EditTexts are dereferenced with !! whenever useTranslit is true, so
     * callers that enable it must pass them. transportType is only forwarded to checkAgeFields.
     */
    fun checkValidFields(
        transportType: Int = 0,
        nameEditText: EditText,
        surnameEditText: EditText,
        middlenameEditText: EditText,
        birthdayEditText: EditText,
        numberOfDocumentEditText: EditText,
        documentValidTillEditText: EditText,
        ettEditText: EditText,
        sexRadioGroup: RadioGroup,
        countryEditText: EditText,
        documentTypeSpinner: Spinner,
        emailEditText: EditText,
        phoneEditText: EditText,
        checkAge: Boolean,
        isRzdWorker: Boolean,
        hasTransitDoc: Boolean? = null,
        category: BasicCategory? = null,
        useTranslit: Boolean? = null,
        useTranslitRequired: Boolean = true,
        onlyLatin: Boolean? = null,
        nameTranslitEditText: EditText? = null,
        surnameTranslitEditText: EditText? = null,
        middlenameTranslitEditText: EditText? = null,

        ) : Boolean {
        // Accepts Latin and Cyrillic letters plus spaces, at most one dot or hyphen, then further
        // letters, ending on a word boundary. "Anna-Maria" and "Anna Maria" match, while "O'Neil"
        // and "Anna--Maria" fail. A lone "-" does not match, which is why the dash placeholders
        // are exempted further down.
        val p = Pattern.compile(
            "^[A-Za-zА-яЁё ]+([.\\-])?+[A-Za-zА-яЁё]*\\b\$"
        )

        val checkFirstNameIsValid = p.matcher(nameEditText.getTrimText().toString()).matches()
        val checkLastNameIsValid = p.matcher(surnameEditText.getTrimText().toString()).matches()
        val checkMiddleNameIsValid = p.matcher(middlenameEditText.getTrimText().toString()).matches()

        // The replaceAllSpaces copies are what the length and dash rules below measure, while the
        // three regex flags above were computed on the trimmed text.
        val surname = surnameEditText.getTrimText().toString().replaceAllSpaces()
        val name = nameEditText.getTrimText().toString().replaceAllSpaces()
        val middlename = middlenameEditText.getTrimText().toString().replaceAllSpaces()
        val surnameEng = surnameTranslitEditText?.getTrimText().toString().replaceAllSpaces() ?: ""
        val nameEng = nameTranslitEditText?.getTrimText().toString().replaceAllSpaces() ?: ""
        val middlenameEng =
            middlenameTranslitEditText?.getTrimText().toString().replaceAllSpaces() ?: ""

        // The ETT text must consist of digits only. This flag is combined with a 13-character
        // length test further down and matters only when isRzdWorker is set.
        val p1: Pattern = Pattern
            .compile("[\\d]+$")
        val matcher1 = p1.matcher(ettEditText.getTrimText())
        val checkEtt = matcher1.matches()
        // The spinner's selected label is mapped to a Documents value, which the dash exemptions
        // and the later document rules depend on.
        val document =
            Documents.getDocumentFromNameRU(documentTypeSpinner.selectedItem as String)
        // Citizenship counts as Russian only when the trimmed country text is exactly "RU". The
        // final document-versus-citizenship check uses this.
        val isRussia = countryEditText.getTrimText().toString() == "RU"

        // Because && binds tighter than ||, the name fails when its length is outside 1..20, or
        // when it is a single dash on any document other than MedicalBirthCertificate. So "-"
        // passes here only for that certificate.
        if (!(name.length in 1..20) || name == "-" && document != Documents.MedicalBirthCertificate) {
            run {
                Toast
                    .makeText(context, "Поле <Имя> должно быть длинной 1-20 символов", Toast.LENGTH_SHORT)
                    .show()
                nameEditText.requestFocus()
            }
            return false
        } else if (
            !(surname.length in 1..40) || surname == "-"
        ) {
            run {
                Toast
                    .makeText(
                        context,
                        "Поле <Фамилия> должно быть длинной 1-20 символов",
                        Toast.LENGTH_SHORT
                    )
                    .show()
                surnameEditText.requestFocus()
            }
            return false
        } else if (middlename.isBlank()) {
            Toast
                .makeText(
                    context,
                    "В случае отсутствия Отчества необходимо поставить тире",
                    Toast.LENGTH_SHORT
                )
                .show()
            middlenameEditText.requestFocus()
            return false
        } else if (
            !(middlename.length in 1..20)
        ) {
            Toast
                .makeText(
                    context,
                    "Поле <Отчество> должно быть длинной 1-20 символов",
                    Toast.LENGTH_SHORT
                )
                .show()
            middlenameEditText.requestFocus()
            return false
        } else if (useTranslit == true && (useTranslitRequired || nameEng.length > 1) && (!(nameEng.length in 1..20) || nameEng == "-"  && document != Documents.MedicalBirthCertificate)) {
            Toast
                .makeText(
                    context,
                    "Поле <Имя (Латиница)> должно быть длинной 1-20 символов",
                    Toast.LENGTH_SHORT
                )
                .show()
            nameTranslitEditText!!.requestFocus()
            return false
        } else if (useTranslit == true && (useTranslitRequired || surnameEng.length > 1) && (!(surnameEng.length in 1..40) || surnameEng == "-")) {
            Toast
                .makeText(
                    context,
                    "Поле <Фамилия (Латиница)> должно быть длинной 1-20 символов",
                    Toast.LENGTH_SHORT
                )
                .show()
            surnameTranslitEditText!!.requestFocus()
            return false
        } else if (useTranslit == true && (useTranslitRequired || middlenameEng.length > 1) && middlenameEng.isBlank()) {
            Toast
                .makeText(
                    context,
                    "В случае отсутствия Отчества необходимо поставить тире",
                    Toast.LENGTH_SHORT
                )
                .show()
            middlenameTranslitEditText!!.requestFocus()
            return false
        } else if (useTranslit == true && (useTranslitRequired || middlenameEng.length > 1) && (!(middlenameEng.length in 1..20))) {
            Toast
                .makeText(
                    context,
                    "Поле <Отчество (Латиница)> должно быть длинной 1-20 символов",
                    Toast.LENGTH_SHORT
                )
                .show()
            middlenameTranslitEditText!!.requestFocus()
            return false
        } else if (!checkFirstNameIsValid && !(name == "-" && document == Documents.MedicalBirthCertificate)) {
            Toast
                .makeText(
                    context,
                    "Поле <Имя> должно содержать только буквы",
                    Toast.LENGTH_SHORT
                )
                .show()
            nameEditText.requestFocus()
            return false
        } else if (!checkLastNameIsValid) {
            Toast
                .makeText(
                    context,
                    "Поле <Фамилия> должно содержать только буквы",
                    Toast.LENGTH_SHORT
                )
                .show()
            surnameEditText.requestFocus()
            return false
        }
        // A dash middle name bypasses the pattern, which would otherwise reject it.
        if (middlename != "-") {
            if (!checkMiddleNameIsValid) {
                Toast.makeText(
                    context,
                    "Поле <Отчество> должно содержать только буквы",
                    Toast.LENGTH_SHORT
                ).show()
                middlenameEditText.requestFocus()
                return false
            }
        }
        // checkDate returns true on rejection and shows its own message. It must run before the
        // helpers below, which parse the same birthday text with a lenient formatter and, except
        // for checkAgeFields, no catch.
        if (checkDate(birthdayEditText.getTrimText().toString())) {
            birthdayEditText.requestFocus()
            return false
        } else if (document.needValidTill && checkValidTillDate(documentValidTillEditText.getTrimText().toString())) {
            documentValidTillEditText.requestFocus()
            return false
        } else if (sexRadioGroup
                .findViewById<View>(sexRadioGroup.checkedRadioButtonId) == null
        ) {
            Toast
                .makeText(context, "Выберите <Пол>", Toast.LENGTH_SHORT)
                .show()
            sexRadioGroup.requestFocus()
            return false
        } else if (isRzdWorker && (ettEditText.getTrimText().isBlank() || (ettEditText.getTrimText().length != 13 || !checkEtt))) {
            Toast
                .makeText(
                    context,
                    "Неправильно заполнено поле <Номер ЭТТ>",
                    Toast.LENGTH_SHORT
                )
                .show()
            ettEditText.requestFocus()
            return false
        } else if (checkAge && !checkAgeFields(transportType, isRzdWorker, birthdayEditText)) {
            birthdayEditText.requestFocus()
            return false
        } else if (category != null && !checkCategoryCondition(birthdayEditText, category)) {
            Toast.makeText(
                context,
                "Возраст пассажира не соответствует выбранной категории",
                Toast.LENGTH_SHORT
            ).show()
            birthdayEditText.requestFocus()
            return false
        } else if (!checkDocumentCondition(
                countryEditText,
                numberOfDocumentEditText,
                documentTypeSpinner,
                birthdayEditText
            )
        ) {
            return false
        } else if (!checkRomanNumbers(documentTypeSpinner, numberOfDocumentEditText)) {
            return false
        } else if (!checkDocumentEncoding(
                if (useTranslit == true && useTranslitRequired) surnameTranslitEditText!! else surnameEditText,
                if (useTranslit == true && useTranslitRequired) nameTranslitEditText!! else nameEditText,
                if (useTranslit == true && useTranslitRequired) middlenameTranslitEditText!! else middlenameEditText,
                documentTypeSpinner,
                hasTransitDoc,
                onlyLatin ?: false
            )
        ) {
            return false
        } else if (!checkCountry(birthdayEditText, countryEditText, documentTypeSpinner)) {
            countryEditText.requestFocus()
            return false
        } else if (!isEmailValid(emailEditText)) {
            return false
        } else if (!isPhoneValid(phoneEditText)) {
            return false
        } else if ((document == Documents.ForeignPassport || document == Documents.ForeignBirthCertificate) && isRussia) {
            Toast.makeText(
                context,
                "Некорректное сочетание проездного документа и гражданства",
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
        return true
    }

    /**
     * Only BirthCertificate and UssrPassport are constrained; every other type returns true. Each
     * of the three sub-checks shows its own message, so one bad number can queue up to three
     * Toasts before the combined result is returned.
     */
    private fun checkRomanNumbers(
        documentTypeSpinner: Spinner,
        numberOfDocumentEditText: EditText
    ): Boolean {
        val spinnerValue = Documents.getDocumentFromNameRU(documentTypeSpinner.selectedItem as String)
        // The roman part is built from the characters that are keys of romanMap, in order,
        // wherever they appear in the number. The numeric part joins all digits and reads them as
        // a Long, with no digits read as 0.
        val romanNumbers = numberOfDocumentEditText.getTrimText().filter { (romanMap.keys.contains(it)) }.toString()
        val numbers = numberOfDocumentEditText.getTrimText().filter { it.isDigit() }.toString()
            .let { if (it.isEmpty()) 0L else it.toLong() }
        // Canonical roman-numeral grammar: thousands, hundreds, tens and units, each in standard
        // subtractive form. So "IIII" and "VX" fail while "XIV" matches.
        val pattern = Pattern.compile("^M{0,3}(CM|CD|D?C{0,3})(XC|XL|L?X{0,3})(IX|IV|V?I{0,3})\$")
        val matcher = pattern.matcher(romanNumbers)

        val romanCourse = romanNumbers.romanToInt()

        if (spinnerValue == Documents.BirthCertificate || spinnerValue == Documents.UssrPassport) {
            if (romanCourse !in 1..35) {
                numberOfDocumentEditText.requestFocus()
                Toast.makeText(context, "Допустимое римское число от I до XXXV", Toast.LENGTH_SHORT)
                    .show()
            }
            if (!matcher.matches()) {
                numberOfDocumentEditText.requestFocus()
                Toast.makeText(context, "Неверное римское число", Toast.LENGTH_SHORT).show()
            }
            // Digits 123456 pass, while 100000 or a number with no digits (read as 0) fail.
            if (numbers !in 100001..999999) {
                numberOfDocumentEditText.requestFocus()
                Toast.makeText(context, "Допустимое число от 100001 до 999999", Toast.LENGTH_SHORT)
                    .show()
            }
            // The same conditions are re-evaluated together so the result is false if any failed,
            // after every relevant message has been shown.
            if (romanCourse !in 1..35 || !matcher.matches() || numbers !in 100001..999999) {
                return false
            }
        }
        return true
    }

    /**
     * Checks that the three name fields are written in the script the document and flags call for,
     * focusing the first field that breaks it.
     */
    private fun checkDocumentEncoding(
        surnameEditText: EditText,
        nameEditText: EditText,
        middlenameEditText: EditText,
        documentTypeSpinner: Spinner,
        hasTransitDoc: Boolean?,
        onlyLatin: Boolean
    ): Boolean {
        val document = Documents.getDocumentFromNameRU(documentTypeSpinner.selectedItem as String)

        // Hyphens, spaces and dots are removed before the script test, so "Anna-Maria" is tested
        // as "AnnaMaria". A dash-only middle name becomes empty, and all() on an empty string is
        // true, so it passes any script.
        val surname = surnameEditText.getTrimText().toString().filterNot { it == '-' || it == ' ' || it == '.' }
        val name = nameEditText.getTrimText().toString().filterNot { it == '-' || it == ' ' || it == '.' }
        val middlename = middlenameEditText.getTrimText().toString().filterNot { it == '-' || it == ' ' || it == '.' }

        // The script comes from the document type unless onlyLatin is set or hasTransitDoc is
        // explicitly false, in which case Latin is required. A null hasTransitDoc behaves like
        // true.
        val transiteDocumentType =
            if (!onlyLatin && hasTransitDoc != false) document.fioEncoding
            else Encoding.Latin

        return when (transiteDocumentType) {
            Encoding.Cyrillic -> {
                if (!surname.all { it.isCyrillicChar() }) {
                    Toast
                        .makeText(context, "Разрешён ввод только кириллицы", Toast.LENGTH_SHORT)
                        .show()
                    surnameEditText.requestFocus()
                    return false
                }
                if (!name.all { it.isCyrillicChar() }) {
                    Toast
                        .makeText(context, "Разрешён ввод только кириллицы", Toast.LENGTH_SHORT)
                        .show()
                    nameEditText.requestFocus()
                    return false
                }
                if (!middlename.all { it.isCyrillicChar() }) {
                    Toast
                        .makeText(context, "Разрешён ввод только кириллицы", Toast.LENGTH_SHORT)
                        .show()
                    middlenameEditText.requestFocus()
                    return false
                }
                return true
            }

            Encoding.Latin -> {
                if (!surname.all { it.isLatinChar() }) {
                    Toast
                        .makeText(context, "Разрешён ввод только латиницы", Toast.LENGTH_SHORT)
                        .show()
                    surnameEditText.requestFocus()
                    return false
                }
                if (!name.all { it.isLatinChar() }) {
                    Toast
                        .makeText(context, "Разрешён ввод только латиницы", Toast.LENGTH_SHORT)
                        .show()
                    nameEditText.requestFocus()
                    return false
                }
                if (!middlename.all { it.isLatinChar() }) {
                    Toast
                        .makeText(context, "Разрешён ввод только латиницы", Toast.LENGTH_SHORT)
                        .show()
                    middlenameEditText.requestFocus()
                    return false
                }
                return true
            }

            // Either script is accepted, but not a mix across the three names. All-Cyrillic or
            // all-Latin passes, while a Cyrillic surname with a Latin first name fails. No field
            // is focused on this failure.
            Encoding.All -> {
                val oneCyrillic = surname.all { it.isCyrillicChar() } &&
                        name.all { it.isCyrillicChar() } &&
                        middlename.all { it.isCyrillicChar() }

                val oneLatin = surname.all { it.isLatinChar() } &&
                        name.all { it.isLatinChar() } &&
                        middlename.all { it.isLatinChar() }

                val check = oneCyrillic || oneLatin
                if (!check) {
                    Toast.makeText(
                        context,
                        "Разрешён ввод ФИО только одного формата",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return check

            }
        }
    }

    /**
     * Returns true when the chosen document is compatible with the citizenship. Branches that do
     * not return fall through to the final false.
     */
    private fun checkCountry(
        birthdayEditText: EditText,
        country: EditText,
        documentTypeSpinner: Spinner
    ): Boolean {
        val formatter: DateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        val date = formatter.parse(birthdayEditText.getTrimText().toString())
        val document =
            Documents.getDocumentFromNameRU(documentTypeSpinner.selectedItem as String)
        // Russian-only document types require country "RU". Any other value shows a message and
        // falls through to false.
        when (document) {
            Documents.SailorPassport,
            Documents.RussianPassport,
            Documents.BirthCertificate,
            Documents.UssrPassport,
            Documents.RussianForeignPassport,
            Documents.MilitaryCard,
            Documents.MilitaryOfficerCard,
            Documents.RussianTemporaryIdentityCard,
            Documents.MedicalBirthCertificate -> {
                if (country.getTrimText().toString() == "RU") {
                    return true
                }
                Toast.makeText(
                    context,
                    "Возможен выбор гражданства только РФ",
                    Toast.LENGTH_SHORT
                ).show()
            }

            // ForeignPassport accepts any citizenship while the holder is under 14 full years, or
            // 14 years with getDiffMonth in 0..2. Past that, "RU" is refused with the spinner
            // focused, and any other country is accepted.
            Documents.ForeignPassport -> {
                if (getDiffYears(date, Date()) in 0..13) {
                    return true
                } else if (getDiffYears(
                        date,
                        Date()
                    ) == 14 && getDiffMonth(date, Date()) in 0..2
                ) {
                    return true
                } else if (country.getTrimText().toString() == "RU") {
                    documentTypeSpinner.requestFocus()
                    Toast.makeText(
                        context,
                        "Для выбранного типа документа гражданство РФ недоступно",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                if (country.getTrimText().toString() != "RU") {
                    return true
                }
            }

            // These document types carry no citizenship rule here.
            Documents.ServicePassport,
            Documents.DiplomaticPassport,
            Documents.ForeignBirthCertificate,
            Documents.ReturnToCisCertificate,
            Documents.StatelessPersonIdentityCard,
            Documents.ResidencePermit -> {
                return true
            }
        }
        // Reached by the Russian-only types with another citizenship and by an older
        // ForeignPassport holder with "RU".
        return false
    }

    /**
     * Brackets are in full years from getDiffYears: ADULT 12 and up, CHILD 2 to 11, and both baby
     * categories under 2. Someone born 10.03.2012 is 11 on 05.02.2024, so only CHILD passes.
     */
    private fun checkCategoryCondition(
        dateEditText: EditText,
        category: BasicCategory
    ): Boolean {
        val formatter: DateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        val date = formatter.parse(dateEditText.getTrimText().toString())
        val diffYears = getDiffYears(date, Date())
        val check = when (category) {
            BasicCategory.ADULT -> diffYears >= 12
            BasicCategory.CHILD -> (diffYears >= 2 && diffYears < 12)
            BasicCategory.BABY_WITH_PLACE, BasicCategory.BABY_WITHOUT_PLACE -> diffYears < 2
        }
        return check
    }

    /**
     * Checks the document number against the rules of the selected type, plus age limits for some
     * types. Spaces are removed first, and the empty check comes before the when, so first() and
     * last() in later branches always have a character to read.
     */
    private fun checkDocumentCondition(
        country: EditText,
        documentNumberEditText: EditText,
        documentTypeSpinner: Spinner,
        dateEditText: EditText
    ): Boolean {
        val document =
            Documents.getDocumentFromNameRU(documentTypeSpinner.selectedItem as String)
        val formatter: DateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        val date = formatter.parse(dateEditText.getTrimText().toString())
        val numberOfDocument =
            documentNumberEditText.getTrimText().toString().filter { it != ' ' }
        if (numberOfDocument.isEmpty()) {
            Toast.makeText(
                context,
                "Заполните поле <Номер документа>",
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
        when (document) {
            // Age must be 14 to 120 full years unless the birthday is exactly "01.01.1900", which
            // every age rule in this method exempts. The number must then be exactly 10
            // characters. The age failure does not move focus.
            Documents.RussianPassport -> {
                if (getDiffYears(date, Date()) !in 14..120 &&
                    dateEditText.getTrimText().toString() != "01.01.1900"
                ) {
                    Toast.makeText(
                        context,
                        "Документ разрешен для пассажиров старше 14 лет",
                        Toast.LENGTH_SHORT
                    ).show()
                    return false
                }
                if (numberOfDocument.length == 10) {
                    return true
                }
                documentNumberEditText.requestFocus()
                Toast.makeText(
                    context,
                    "Неправильно заполнено поле <Номер документа>",
                    Toast.LENGTH_SHORT
                ).show()
                return false
            }

            Documents.BirthCertificate -> {
                // Allowed under 14 full years, or at 14 with getDiffMonth in 0..2. Someone born
                // 10.03.2010 has 14 years and a month difference of 2 on 05.05.2024, so the
                // certificate is still allowed.
                if ((getDiffYears(date, Date()) in 0..13 ||
                            (getDiffYears(date, Date()) == 14 && getDiffMonth(
                                date,
                                Date()
                            ) in 0..2)) ||
                    dateEditText.getTrimText().toString() == "01.01.1900"
                ) {
                    // The number must contain exactly two characters for which isCyrillicChar
                    // holds, exactly six digits and one to seven romanMap keys, in any
                    // arrangement. The roman value and digit range are checked later by
                    // checkRomanNumbers.
                    val check1 =
                        numberOfDocument.count { it.isCyrillicChar() } == 2
                    val check2 =
                        numberOfDocument.count { it.isDigit() } == 6
                    val romanCount = numberOfDocument.count { romanMap.keys.contains(it) }
                    val check3 = (romanCount in 1..7)

                    if (!check1 || !check2 || !check3) {
                        documentNumberEditText.requestFocus()
                        Toast
                            .makeText(
                                context,
                                "Неправильно заполнено поле <Номер документа>",
                                Toast.LENGTH_SHORT
                            )
                            .show()
                    }
                    return check1 && check2 && check3
                } else {
                    dateEditText.requestFocus()
                    Toast.makeText(
                        context,
                        "Документ разрешен для пассажиров младше 14 лет и 2 мес.",
                        Toast.LENGTH_SHORT
                    ).show()
                    return false
                }
            }

            // Refused under 14 full years unless the birthday is the exempt date. Otherwise the
            // same two-Cyrillic, six-digit, one-to-seven roman-key counts as BirthCertificate
            // apply, with no upper age limit.
            Documents.UssrPassport -> {
                if (getDiffYears(date, Date()) < 14 &&
                    dateEditText.getTrimText().toString() != "01.01.1900"
                ) {
                    Toast.makeText(
                        context,
                        "Документ разрешен для пассажиров старше 14 лет",
                        Toast.LENGTH_SHORT
                    ).show()
                    return false
                } else {
                    val check1 = numberOfDocument.count { it.isCyrillicChar() } == 2
                    val check2 = numberOfDocument.count { it.isDigit() } == 6
                    val romanCount = numberOfDocument.count { (romanMap.keys.contains(it)) }
                    val check3 = (romanCount in 1..7)

                    if (!check1 || !check2 || !check3) {
                        documentNumberEditText.requestFocus()
                        Toast.makeText(
                            context,
                            "Неправильно заполнено поле <Номер документа>",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    return check1 && check2 && check3
                }
            }

            // Exactly 9 characters after space removal, of any kind.
            Documents.RussianForeignPassport -> {
                if (numberOfDocument.length == 9) {
                    return true
                }
                documentNumberEditText.requestFocus()
                Toast.makeText(
                    context,
                    "Неправильно заполнено поле <Номер документа>",
                    Toast.LENGTH_SHORT
                ).show()
                return false
            }

            // Only the length is checked: 8 or 9 characters.
            Documents.MilitaryCard -> {
                if (numberOfDocument.length !in 8..9) {
                    documentNumberEditText.requestFocus()
                    Toast.makeText(
                        context,
                        "Неправильно заполнено поле <Номер документа>",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return numberOfDocument.length in 8..9
            }

            Documents.MilitaryOfficerCard -> {
                if (numberOfDocument.count { it.isDigit() } < 1) { // TODO проверка на количество вводимых цифр
                    documentNumberEditText.requestFocus()
                    Toast.makeText(
                        context,
                        "Неправильно заполнено поле <Номер документа>",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return numberOfDocument.count { it.isDigit() } >= 1
            }

            Documents.ReturnToCisCertificate -> {
                if (numberOfDocument.length != 10) {
                    documentNumberEditText.requestFocus()
                    Toast.makeText(
                        context,
                        "Неправильно заполнено поле <Номер документа>",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return numberOfDocument.length == 10
            }

            Documents.SailorPassport -> {
                if (getDiffYears(date, Date()) < 14 &&
                    dateEditText.getTrimText().toString() != "01.01.1900"
                ) {
                    Toast.makeText(
                        context,
                        "Документ разрешен для пассажиров старше 14 лет",
                        Toast.LENGTH_SHORT
                    ).show()
                    return false
                } else {
                    if (numberOfDocument.length != 7) {
                        Toast.makeText(
                            context,
                            "Неправильно заполнено поле <Номер документа>",
                            Toast.LENGTH_SHORT
                        ).show()
                        documentNumberEditText.requestFocus()
                    }
                    return numberOfDocument.length == 7
                }
            }

            // For "RU" citizenship the number must be exactly nine digits. For other countries it
            // may not start or end with a hyphen. A number with no digits then needs 5 to 16 Latin
            // characters, and one containing any digit needs a total length of 1 to 16.
            Documents.DiplomaticPassport,
            Documents.ServicePassport -> {
                if (country.getTrimText().toString() == "RU") {
                    if (numberOfDocument.length == 9) {
                        if (!numberOfDocument.all { it.isDigit() }) {
                            documentNumberEditText.requestFocus()
                            Toast.makeText(
                                context,
                                "Неправильно заполнено поле <Номер документа>",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        documentNumberEditText.requestFocus()
                        Toast.makeText(
                            context,
                            "Неправильно заполнено поле <Номер документа>",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    return numberOfDocument.length == 9 &&
                            numberOfDocument.all { it.isDigit() }
                }
                if (numberOfDocument.first() == '-' || numberOfDocument.last() == '-') {
                    documentNumberEditText.requestFocus()
                    Toast.makeText(
                        context,
                        "Неправильно заполнено поле <Номер документа>",
                        Toast.LENGTH_SHORT
                    ).show()
                    return false
                } else if (numberOfDocument.none { it.isDigit() }) {
                    if (numberOfDocument.filter { it.isLatinChar() }.length !in 5..16) {
                        documentNumberEditText.requestFocus()
                        Toast.makeText(
                            context,
                            "Неправильно заполнено поле <Номер документа>",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    return numberOfDocument.count { it.isLatinChar() } in 5..16
                } else {
                    if (numberOfDocument.length !in 1..16) {
                        documentNumberEditText.requestFocus()
                        Toast.makeText(
                            context,
                            "Неправильно заполнено поле <Номер документа>",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    return numberOfDocument.length in 1..16
                }
            }

            // Any number containing at least one digit is accepted.
            Documents.RussianTemporaryIdentityCard -> {
                if (numberOfDocument.count { it.isDigit() } < 1) {
                    documentNumberEditText.requestFocus()
                    Toast.makeText(
                        context,
                        "Неправильно заполнено поле <Номер документа>",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return numberOfDocument.count { it.isDigit() } >= 1
            }

            // Allowed when getDiffDays from the birthday to today is 0..31 or the birthday is the
            // exempt date, and the number then needs 6 to 12 characters. A birth 32 or more days
            // back is refused without focusing a field.
            Documents.MedicalBirthCertificate -> {
                if (getDiffDays(date, Date()) in 0..31 ||
                    dateEditText.getTrimText().toString() == "01.01.1900"
                ) {
                    if (numberOfDocument.length !in 6..12) {
                        documentNumberEditText.requestFocus()
                        Toast.makeText(
                            context,
                            "Неправильно заполнено поле <Номер документа>",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    return numberOfDocument.length in 6..12
                } else {
                    Toast
                        .makeText(
                            context,
                            "Документ разрешен для ребенка, возраст которого должен быть на дату отправления поезда не более 31 дня от даты рождения.",
                            Toast.LENGTH_LONG
                        )
                        .show()
                    return false
                }
            }

            // Only a leading or trailing hyphen is refused; any other non-empty number passes.
            Documents.ForeignBirthCertificate -> {
                if (numberOfDocument.first() == '-' || numberOfDocument.last() == '-') {
                    documentNumberEditText.requestFocus()
                    Toast.makeText(
                        context,
                        "Неправильно заполнено поле <Номер документа>",
                        Toast.LENGTH_SHORT
                    ).show()
                    return false
                }
                return true
            }

            // Same rules as the non-"RU" branch for diplomatic and service passports.
            Documents.ForeignPassport -> {
                if (numberOfDocument.first() == '-' || numberOfDocument.last() == '-') {
                    documentNumberEditText.requestFocus()
                    Toast.makeText(
                        context,
                        "Неправильно заполнено поле <Номер документа>",
                        Toast.LENGTH_SHORT
                    ).show()
                    return false
                } else if (numberOfDocument.none { it.isDigit() }) {
                    val isNumberValid =
                        numberOfDocument.filter { it.isLatinChar() }.length in 5..16
                    if (!isNumberValid) {
                        documentNumberEditText.requestFocus()
                        Toast.makeText(
                            context,
                            "Неправильно заполнено поле <Номер документа>",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    return numberOfDocument.count { it.isLatinChar() } in 5..16
                } else {
                    if (numberOfDocument.length !in 1..16) {
                        documentNumberEditText.requestFocus()
                        Toast.makeText(
                            context,
                            "Неправильно заполнено поле <Номер документа>",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    return numberOfDocument.length in 1..16
                }
            }

            // At least one digit anywhere in the number.
            Documents.StatelessPersonIdentityCard,
            Documents.ResidencePermit -> {
                if (numberOfDocument.count { it.isDigit() } < 1) {
                    documentNumberEditText.requestFocus()
                    Toast.makeText(
                        context,
                        "Неправильно заполнено поле <Номер документа>",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return numberOfDocument.count { it.isDigit() } >= 1
            }
        }
    }

    /**
     * When isRzdWorker is set, the holder must be at least 18 full years old. Otherwise the
     * birthday only has to be earlier than now. A parse failure returns false instead of throwing.
     */
    private fun checkAgeFields(transportType: Int, isRzdWorker: Boolean, dateEditText: EditText): Boolean {
        val format: DateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        try {
            val date = format.parse(dateEditText.getTrimText().toString())
            if (isRzdWorker) {
                return getDiffYears(date, Date()) >= 18
            } else {
                return Date() > date
            }
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Returns true when the birthday is rejected, after showing a message, so false means valid.
     * Accepted dates lie from 01.01.1900 up to now, both inclusive.
     */
    private fun checkDate(dateSource: String): Boolean {
        val sdf: DateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        // Strict parsing makes impossible dates such as "31.02.2020" throw and reach the format
        // message, instead of rolling over into March.
        sdf.isLenient = false

        try {
            val date = sdf.parse(dateSource)
            val now = Date()
            if (date.time - now.time > 0 || date.time - sdf.parse("01.01.1900").time < 0) {
                //out of bounds
                Toast.makeText(
                    context,
                    "Неправильно заполнено поле <Дата рождения>",
                    Toast.LENGTH_SHORT
                )
                    .show()
                return true
            }
        } catch (e: Exception) {
            Toast.makeText(
                context,
                "Дату следует указывать в формате \"01.01.1900\"",
                Toast.LENGTH_LONG
            )
                .show()
            return true
        }
        return false
    }

    /**
     * Also returns true on rejection. The expiry must not be in the past: the date parses to the
     * start of its day, so an expiry of today is already earlier than now and is refused.
     */
    private fun checkValidTillDate(dateSource: String): Boolean {
        val sdf: DateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        sdf.isLenient = false
        try {
            val date = sdf.parse(dateSource)
            val now = Date()
            if (now.time > date.time) {
                //out of bounds
                Toast.makeText(
                    context,
                    "Неправильно заполнено поле <Срок действия документа>",
                    Toast.LENGTH_SHORT
                )
                    .show()
                return true
            }
        } catch (e: Exception) {
            Toast.makeText(
                context,
                "Дату следует указывать в формате \"01.01.1900\"",
                Toast.LENGTH_LONG
            ).show()
            return true
        }
        return false
    }

    companion object {
        /**
         * Locale.US yields a Gregorian calendar whatever the device locale, in the default time
         * zone; its fields drive the differences below.
         */
        private fun getCalendar(date: Date): Calendar {
            val calendar = Calendar.getInstance(Locale.US)
            calendar.time = date
            return calendar
        }

        /**
         * Uses day-of-year numbers and adds 365 for each year of difference. From 20.12.2023 to
         * 10.01.2024 this gives 10 − 354 + 365 = 21.
         */
        fun getDiffDays(
            first: Date,
            last: Date
        ): Int {
            val a = getCalendar(first)
            val b = getCalendar(last)
            val diff = b[Calendar.YEAR] - a[Calendar.YEAR]
            return if (diff == 0) {
                b[Calendar.DAY_OF_YEAR] - a[Calendar.DAY_OF_YEAR]
            } else b[Calendar.DAY_OF_YEAR] - a[Calendar.DAY_OF_YEAR] + diff * 365
        }

        /**
         * Compares only months and days of month, ignoring years. A negative month difference is
         * wrapped by adding 11, and one more is added unless last's day of month is on or before
         * first's. From 15.11 to 20.01, 0 − 10 is negative and becomes 0 + 11 − 10 = 1, and since
         * 20 > 15 the result is 2.
         */
        fun getDiffMonth(
            first: Date,
            last: Date
        ): Int {
            val a = getCalendar(first)
            val b = getCalendar(last)
            var diff = b[Calendar.MONTH] - a[Calendar.MONTH]
            // In the same month the result is 0 when last's day is on or before first's, and 1
            // otherwise.
            if (diff == 0) {
                if (b[Calendar.DAY_OF_MONTH] <= a[Calendar.DAY_OF_MONTH])
                    return diff
            } else {
                if (diff < 0)
                    diff = b[Calendar.MONTH] + 11 - a[Calendar.MONTH]

                if (b[Calendar.DAY_OF_MONTH] <= a[Calendar.DAY_OF_MONTH])
                    return diff
            }
            return diff + 1
        }

        /**
         * Drops one year when last's month, or its day of month in the same month, is earlier than
         * first's. Born 10.03.2010, on 05.02.2024 this gives 13. A future first date gives a
         * negative value, which the 0.. ranges reject.
         */
        fun getDiffYears(
            first: Date,
            last: Date
        ): Int {
            val a = getCalendar(first)
            val b = getCalendar(last)
            var diff = b[Calendar.YEAR] - a[Calendar.YEAR]
            // Two dates in the same year are less than a full year apart.
            if (diff != 0 && (b[Calendar.MONTH] < a[Calendar.MONTH] ||
                b[Calendar.MONTH] == a[Calendar.MONTH] &&
                b[Calendar.DAY_OF_MONTH] < a[Calendar.DAY_OF_MONTH])
            ) diff--
            return diff
        }
    }
}
