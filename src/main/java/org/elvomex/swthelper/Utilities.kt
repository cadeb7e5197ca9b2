package org.elvomex.swthelper

import org.eclipse.swt.graphics.Color
import org.eclipse.swt.widgets.Display

/**
 *  Helpers for the platform and for colours written as text.
 */
object Utilities {
    /**
     * The platform this program runs on, taken from the `os.name` property.
     */
    val platform = System.getProperty("os.name").let {
        // os.name is read once when Utilities loads. "Mac OS X" gives Mac, "Windows 11" gives
        // Windows, and Linux gives Other.
        when {
            it.startsWith("Mac") -> OSPlatform.Mac
            it.startsWith("Windows") -> OSPlatform.Windows
            else -> OSPlatform.Other
        }
    }

    /**
     * Whether this program runs on macOS.
     */
    fun isMac() = platform == OSPlatform.Mac

    /**
     * Whether this program runs on Windows.
     */
    fun isWindows() = platform == OSPlatform.Windows

    /**
     * The [Color] written as `#RRGGBB` in [text], or null if [text] is null or not such a colour.
     */
    fun hexColor(display: Display, text: String?): Color? {
        // Needs a leading # and exactly six hex digits, so "#fff" and "ff0000" both give null.
        if (text == null || !text.matches(Regex("#[0-9a-fA-F]{6}"))) {
            return null
        }
        // "#FF8000" gives 0xFF8000. Red is rgb shr 16 = 255, with no mask needed at 24 bits. Green
        // is 0x80 = 128, and blue is 0.
        val rgb = text.substring(1).toInt(16)
        // Makes a new Color on every call.
        return Color(display, rgb shr 16, rgb shr 8 and 0xFF, rgb and 0xFF)
    }

    /**
     * The [color] written as `#RRGGBB`, in upper case.
     */
    fun toHexColor(color: Color) = String.format("#%02X%02X%02X", color.red, color.green, color.blue)
}
