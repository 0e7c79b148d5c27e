/*
 * Lists the supported identity document types, each with a Russian display name, an input mask, an
 * Encoding, a priority and whether a valid-till date is needed. The companion finds a type by
 * display name, by constant name or by index. Both name lookups fall back to RussianPassport
 * instead of failing.
 */
package ru.ixmedor

enum class Documents(
    val nameRU: String,
    val mask: String,
    val fioEncoding: Encoding,
    val priority: Int,
    val needValidTill : Boolean = false
) {
    RussianPassport("Паспорт РФ", "[0000] [000000]", Encoding.Cyrillic, 0),
    /**
     * Rrrrrrr takes one required Roman-numeral letter followed by up to six optional ones, and UU
     * takes two Cyrillic capitals, as defined in CUSTOM_NOTATIONS.
     */
    BirthCertificate(
        "Свидетельство о рождении",
        "[Rrrrrrr] [UU] [000000]",
        Encoding.Cyrillic, 1
    ),
    RussianForeignPassport(
        "Заграничный паспорт РФ",
        "[00] [0000000]",
        Encoding.Latin, 2,
        true
    ),
    /**
     * Digit 9 is optional in the mask, so the number has six or seven digits.
     */
    MilitaryCard(
        "Военный билет военнослужащего и курсантов военных образовательных организаций",
        "[UU] [0000009]",
        Encoding.Cyrillic, 3
    ),
    /**
     * X allows letters of every Encoding, digits and hyphen, and is optional, so the field holds
     * up to 16 characters.
     */
    ForeignPassport(
        "Иностранный паспорт",
        "[XXXXXXXXXXXXXXXX]",
        Encoding.All, 4,
        true
    ),
    ForeignBirthCertificate(
        "Иностранное свидетельство о рождении",
        "[XXXXXXXXXXXXXXXX]",
        Encoding.All, 4,
        true
    ),
    MilitaryOfficerCard(
        "Удостоверение личности для военнослужащих",
        "[XXXXXXXXXXXXXXXX]",
        Encoding.Cyrillic, 4
    ),
    /**
     * Notation 1 is required, so the field takes exactly ten digits or hyphens.
     */
    ReturnToCisCertificate(
        "Свидетельство на возвращение",
        "[1111111111]",
        Encoding.All, 4,
        true
    ),
    DiplomaticPassport(
        "Дипломатический паспорт",
        "[XXXXXXXXX]",
        Encoding.Latin, 4,
        true
    ),
    ServicePassport("Служебный паспорт", "[XXXXXXXXXXXXXXXX]", Encoding.All, 4, true),
    SailorPassport("Удостоверение личности моряка", "[0000000]", Encoding.All, 4, true),
    StatelessPersonIdentityCard(
        "Удостоверение личности лица без гражданства",
        "[XXXXXXXXXXXXXXXX]",
        Encoding.Latin, 4
    ),
    ResidencePermit("Вид на жительство", "[XXXXXXXXXXXXXXXX]", Encoding.All, 4),
    RussianTemporaryIdentityCard(
        "Временное удостоверение личности",
        "[XXXXXXXXXXXXXXXX]",
        Encoding.Cyrillic, 4
    ),
    UssrPassport("Паспорт СССР", "[Rrrrrrr] [UU] [000000]", Encoding.Cyrillic, 4),
    MedicalBirthCertificate(
        "Медицинское свидетельство о рождении",
        "[000000999999]",
        Encoding.Cyrillic, 4
    );

    companion object {
        val documentsName : List<String>
            get() = values().map { it.nameRU }

        fun getDocumentFromNameRU(nameRu : String) : Documents{
            return values().firstOrNull{ document -> document.nameRU == nameRu } ?: RussianPassport
        }

        fun getDocumentFromName(name : String) : Documents{
            return values().firstOrNull{ document -> document.name == name } ?: RussianPassport
        }

        fun getDocument(index : Int) : Documents{
            return values()[index]
        }

        /**
         * Matches constant names only, not nameRU, and returns -1 when nothing matches, an index
         * that getDocument would reject.
         */
        fun getIndexDocument(name : String) : Int{
            return values().map{ document -> document.name }.indexOf(name)
        }

    }
}
