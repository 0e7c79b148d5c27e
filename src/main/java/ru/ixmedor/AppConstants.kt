/*
 * Supplies the API base URL, overridable by a system property, and custom input-mask notations.
 */
package ru.ixmedor

import com.redmadrobot.inputmask.model.Notation

val API_URL = System.getProperty("ru.ixmedor.api_url") ?: "https://backend.example/api/"

/**
 * The Boolean makes a mask symbol optional, as it does for 'r' and 'X'.
 */
val CUSTOM_NOTATIONS = listOf(
    Notation(
        'R', "IVXLCDM",
        false
    ),

    Notation(
        'r', "IVXLCDM",
        true
    ),

    Notation(
        'U', "АБВГДЕЁЖЗИКЛМНОПРСТУФХЦЧШЩЪЫЭЮЯ",
        false
    ),

    Notation('1', "0123456789-", false),
    Notation('X', Encoding.All.charset + "0123456789-", true)
)
