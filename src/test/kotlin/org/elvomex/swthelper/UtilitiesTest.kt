/*
 * Checks that hexColor parses #RRGGBB text into a Color and that toHexColor writes a Color back as
 * text.
 */
package org.elvomex.swthelper

import org.eclipse.swt.graphics.Color
import org.eclipse.swt.graphics.RGB
import org.eclipse.swt.widgets.Display
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class UtilitiesTest {
    private val display = Display.getDefault()

    @Test
    fun `hexColor reads #RRGGBB in either case and nothing else`() {
        // The digit pairs FF, B0 and A5 read as 255, 176 and 165.
        assertEquals(RGB(255, 176, 165), Utilities.hexColor(display, "#FFB0A5")?.rgb)
        assertEquals(RGB(255, 212, 165), Utilities.hexColor(display, "#ffd4a5")?.rgb)
        // A missing #, five or seven digits, a non-hex digit, a colour name, an empty string and
        // null should all give null.
        for (text in listOf("FFB0A5", "#FFB0A", "#FFB0A55", "#GGB0A5", "red", "", null)) {
            assertNull(Utilities.hexColor(display, text), text)
        }
    }

    @Test
    fun `toHexColor writes #RRGGBB in upper case with two digits each`() {
        // The 10 is padded to two digits as 0A.
        assertEquals("#0AB0FF", Utilities.toHexColor(Color(display, 10, 176, 255)))
    }
}
