/*
 * Pairs each input-mask pattern for dates, phones and card numbers with a sample hint text.
 */
package ru.ixmedor

enum class AllMask(val mask: String, val hint: String) {
    date("[00].[00].[0000]", "12.12.2012"),
    cellPhone("+7 ([000]) [000]-[00]-[00]", "+7 (000) 000-00-00"),
    bonusCard("[0000000000000]", "0000000000000"),
    card("[0000] [0000] [0000] [0000]", "0000 0000 0000 0000")
}
