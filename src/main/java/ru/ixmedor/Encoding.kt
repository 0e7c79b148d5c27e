/*
 * Defines letter sets as strings: basic Cyrillic and Latin upper and lower case, and the two
 * combined.
 */
package ru.ixmedor

enum class Encoding(val charset: String) {
    All(('А'..'Я').joinToString("") + ('а'..'я').joinToString("") +
            ('A'..'Z').joinToString("") + ('a'..'z').joinToString("")),
    Cyrillic(('А'..'Я').joinToString("") + ('а'..'я').joinToString("")),
    Latin(('A'..'Z').joinToString("") + ('a'..'z').joinToString(""))
}
