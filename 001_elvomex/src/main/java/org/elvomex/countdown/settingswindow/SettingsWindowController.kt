package org.elvomex.countdown.settingswindow

import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.max

import org.eclipse.swt.graphics.Color
import org.eclipse.swt.graphics.GC
import org.eclipse.swt.graphics.Image
import org.elvomex.countdown.CDSetting
import org.elvomex.countdown.universalDateFormat
import org.elvomex.countdown.dialogs.AboutDialog
import org.elvomex.swthelper.Settings
import org.elvomex.swthelper.Utilities

class SettingsWindowController(private val window: SettingsWindow) {
    private var oldImage: Image? = null
    private var foregroundColor: Color? = null
    private var backgroundColor: Color? = null

    /**
     * Save the settings from the values in the controls and then close
     * the window.
     */
    fun saveSettings() {
        // If Settings.instance is null, nothing is saved, yet the window still closes.
        Settings.instance?.set(CDSetting.COUNTDOWN_TITLE, window.titleText.text, String::class)
        Settings.instance?.set(CDSetting.ALWAYS_ON_TOP, window.alwaysOnTopCheckbox.selection, Boolean::class)
        Settings.instance?.set(CDSetting.MINI_INTERFACE, window.miniInterfaceCheckbox.selection, Boolean::class)
        // When the checkbox does not exist, false is stored.
        Settings.instance?.set(CDSetting.HIDE_TITLEBAR, window.hideTitlebarCheckbox?.selection ?: false, Boolean::class)
        Settings.instance?.set(CDSetting.COUNTDOWN_VALUE, dateTimeToString(), String::class)
        Settings.instance?.set(CDSetting.START_COLOR, window.gradientStartColorText.text, String::class)
        Settings.instance?.set(CDSetting.END_COLOR, window.gradientEndColorText.text, String::class)
        window.baseShell.close()
    }

    /**
     * Creates a serialized string of a Date and Time based on
     * the date and time values in the calendar and time controls.
     * @return date and time serialized with the universal date format
     */
    private fun dateTimeToString(): String {
        // set() leaves MILLISECOND at its current value, so the milliseconds of "now" remain
        // unless the format drops them.
        val setDate = Calendar.getInstance()

        // Compile a date based on the selected date in the calendar
        // and the selected time in the time selector
        setDate.set(
                window.calendar.year,
                window.calendar.month,
                window.calendar.day,
                window.timeField.hours,
                window.timeField.minutes,
                window.timeField.seconds
        )

        // Serialize the full date to a string
        val formatter = SimpleDateFormat(universalDateFormat)
        return formatter.format(setDate.time)
    }

    /**
     * De-serialize a string to a date and time and set all
     * relevant date and time controls to those values.
     * @param value String containing a date and time to deserialize
     * formatted according to the universal date format
     */
    private fun setDateFromSettings(value: String) {
        // Parse the serialized date to a Date object
        val formatter = SimpleDateFormat(universalDateFormat)
        // parse() throws ParseException on text that does not match the format; callers only
        // screen out empty strings.
        val date = formatter.parse(value)

        // Map the date and time values to its components
        val calendar = Calendar.getInstance()
        calendar.time = date

        // Set values to the calendar and time controls
        window.calendar.year = calendar[Calendar.YEAR]
        // MONTH is zero-based (January = 0). It is passed through unchanged, the same way
        // dateTimeToString hands it back to Calendar.set.
        window.calendar.month = calendar[Calendar.MONTH]
        window.calendar.day = calendar[Calendar.DAY_OF_MONTH]
        // HOUR_OF_DAY gives the 0–23 hour, so 3 PM reads as 15 and not as 3.
        window.timeField.hours = calendar[Calendar.HOUR_OF_DAY]
        window.timeField.minutes = calendar[Calendar.MINUTE]
        window.timeField.seconds = calendar[Calendar.SECOND]
    }

    /**
     * Draws the background color for the top area of the countdown
     */
    fun drawBackground() {

        // Get the size of the current client area
        val rect = window.baseShell.clientArea

        // Create an Image with the size of the client area
        val newImage = Image(window.baseDisplay, max(1, rect.width), 1)

        // Create a graphics container and tie it to the image
        val gc = GC(newImage)

        // Dispose of the colors of the previous call
        foregroundColor?.dispose()
        // The colors from the previous call can go now because their gradient is already drawn
        // into the old image.
        backgroundColor?.dispose()

        // Create a color for the start of the gradient
        (Utilities.hexColor(
                window.baseDisplay, Settings.instance?.get(CDSetting.START_COLOR, String::class)
        ))?.let {
            foregroundColor = it
            gc.foreground = foregroundColor
        } ?: run {
            // This fallback applies when no start color is stored or the stored text yields no
            // color.
            foregroundColor = Color(window.baseDisplay, 255, 176, 165)
            gc.foreground = foregroundColor
        }

        // Create a color for the end of the gradient
        (Utilities.hexColor(
                window.baseDisplay, Settings.instance?.get(CDSetting.END_COLOR, String::class)
        ))?.let {
            backgroundColor = it
            gc.background = backgroundColor
        } ?: run {
            backgroundColor = Color(window.baseDisplay, 255, 212, 165)
            gc.background = backgroundColor
        }

        // Draw the gradient
        gc.fillGradientRectangle(rect.x, rect.y, rect.width, 1, false)

        // Dispose of the graphics container (otherwise memory leak)
        gc.dispose()

        // Set the new background image to the countdown
        window.baseShell.backgroundImage = newImage

        // Dispose of old image if one exists
        if (oldImage != null) {
            // The old image is disposed only after the new one is set, so the shell never points
            // at a disposed image.
            oldImage!!.dispose()
        }

        // Save a reference to the new image to be able to dispose it upon
        // next call
        oldImage = newImage
    }

    /**
     * Load settings and set its values to their controls.
     */
    fun loadSettings() {
        Settings.instance?.get(CDSetting.COUNTDOWN_TITLE, String::class)?.let {
            window.titleText.text = it
        }
        Settings.instance?.get(CDSetting.ALWAYS_ON_TOP, Boolean::class)?.let {
            window.alwaysOnTopCheckbox.selection = it
        }
        Settings.instance?.get(CDSetting.MINI_INTERFACE, Boolean::class)?.let {
            window.miniInterfaceCheckbox.selection = it
        }
        Settings.instance?.get(CDSetting.HIDE_TITLEBAR, Boolean::class)?.let {
            window.hideTitlebarCheckbox?.selection = it
        }
        Settings.instance?.get(CDSetting.COUNTDOWN_VALUE, String::class)?.let {
            // An empty value means no date is stored, so the controls keep their current values.
            if (it.isNotEmpty()) setDateFromSettings(it)
        }
        Settings.instance?.get(CDSetting.START_COLOR, String::class)?.let {
            window.gradientStartColorText.text = it
        }
        Settings.instance?.get(CDSetting.END_COLOR, String::class)?.let {
            window.gradientEndColorText.text = it
        }
    }

    /**
     * Opens the about dialog
     */
    fun displayAboutDialog() {
        AboutDialog(window.baseShell).open()
    }

    /**
     * Dispose of necessary variables to prevent memory leaks
     */
    fun dispose() {
        // Releases the image and colors left by the last drawBackground call.
        oldImage?.dispose()
        foregroundColor?.dispose()
        backgroundColor?.dispose()
    }
}
