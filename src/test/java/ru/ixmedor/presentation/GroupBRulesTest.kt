package ru.ixmedor.presentation

import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.ixmedor.presentation.view.Extension.ValidateController
import unnamed.replaceAllSpaces

/** Age in full years, on which the passenger categories and seat rules rest, and the passenger names as sent. */
class GroupBRulesTest {
    private fun date(y: Int, m: Int, d: Int): Date = Calendar.getInstance().apply { clear(); set(y, m - 1, d) }.time

    @Test
    fun ageInFullYears() {
        assertEquals(0, ValidateController.getDiffYears(date(2026, 1, 10), date(2026, 12, 17)))
        assertEquals(0, ValidateController.getDiffYears(date(2026, 3, 10), date(2026, 3, 10)))
        assertEquals(13, ValidateController.getDiffYears(date(2010, 3, 10), date(2024, 2, 5)))
        assertEquals(14, ValidateController.getDiffYears(date(2010, 3, 10), date(2024, 3, 10)))
        assertEquals(4, ValidateController.getDiffYears(date(2021, 12, 28), date(2026, 12, 27)))
        assertEquals(5, ValidateController.getDiffYears(date(2021, 12, 27), date(2026, 12, 27)))
        // born in a leap year, the birthday is a full year whatever the day of the year
        assertEquals(14, ValidateController.getDiffYears(date(2012, 3, 10), date(2026, 3, 10)))
    }

    @Test
    fun namesKeepTheirLetters() {
        assertEquals("Пётр", "Пётр".replaceAllSpaces())
    }
}
