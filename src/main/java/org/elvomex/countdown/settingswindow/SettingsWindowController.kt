/*
 * Moves the countdown settings between the settings window's widgets and the shared Settings
 * store, and paints the window's gradient background. loadSettings copies each stored value into
 * its widget and skips absent values. saveSettings writes the widget values back and closes the
 * shell. The countdown date is stored as text in universalDateFormat through dateTimeToString and
 * setDateFromSettings. drawBackground keeps an image and two colors across calls and frees the
 * previous ones each time, and dispose releases whatever remains.
 */
package org.elvomex.countdown.settingswindow

import java.text.SimpleDateFormat
import java.util.Calendar

import org.eclipse.swt.graphics.Color
import org.eclipse.swt.graphics.GC
import org.eclipse.swt.graphics.Image
import org.elvomex.countdown.CDSetting
import org.elvomex.countdown.dialogs.AboutDialog
import org.elvomex.countdown.universalDateFormat
import org.elvomex.swthelper.Settings
import org.elvomex.swthelper.Utilities

class SettingsWindowController(private val window: SettingsWindow) {

    /**
     * Holds the image currently set as the shell background, so the next drawBackground call or
     * dispose can free it.
     */
    private var oldImage: Image? = null
    private var foregroundColor: Color? = null
    private var backgroundColor: Color? = null

    /**
     * If Settings.instance is null every write is skipped, but the shell still closes; an absent
     * hide-titlebar checkbox is stored as false.
     */
    fun saveSettings() {
        Settings.instance?.set(CDSetting.COUNTDOWN_TITLE, window.titleText.text, String::class)
        Settings.instance?.set(CDSetting.ALWAYS_ON_TOP, window.alwaysOnTopCheckbox.selection, Boolean::class)
        Settings.instance?.set(CDSetting.MINI_INTERFACE, window.miniInterfaceCheckbox.selection, Boolean::class)
        Settings.instance?.set(CDSetting.SHOW_FINISH_TIME, window.showFinishTimeCheckbox.selection, Boolean::class)
        Settings.instance?.set(CDSetting.HIDE_TITLEBAR, window.hideTitlebarCheckbox?.selection ?: false, Boolean::class)
        Settings.instance?.set(CDSetting.COUNTDOWN_VALUE, dateTimeToString(), String::class)
        Settings.instance?.set(CDSetting.START_COLOR, window.gradientStartColorText.text, String::class)
        Settings.instance?.set(CDSetting.END_COLOR, window.gradientEndColorText.text, String::class)

        window.baseShell.close()
    }

    /**
     * The widget's month goes straight into Calendar.set, so it must be zero-based like
     * Calendar.MONTH, which setDateFromSettings reads back into the same widget.
     */
    private fun dateTimeToString(): String {
        val setDate = Calendar.getInstance()
        val year = window.calendar.year
        val month = window.calendar.month
        val day = window.calendar.day
        val hour = window.timeField.hours
        val minutes = window.timeField.minutes
        val seconds = window.timeField.seconds

        setDate.set(year, month, day, hour, minutes, seconds)

        val formatter = SimpleDateFormat(universalDateFormat)

        return formatter.format(setDate.time)
    }

    private fun setDateFromSettings(value: String) {
        val formatter = SimpleDateFormat(universalDateFormat)
        // parse throws ParseException for text that does not match the format; loadSettings only
        // filters out empty text before calling this.
        val date = formatter.parse(value)

        val calendar = Calendar.getInstance()
        calendar.time = date

        window.calendar.year = calendar.get(Calendar.YEAR)
        window.calendar.month = calendar.get(Calendar.MONTH)
        window.calendar.day = calendar.get(Calendar.DAY_OF_MONTH)
        // HOUR_OF_DAY is 0 to 23, so a stored 2 PM sets hours to 14.
        window.timeField.hours = calendar.get(Calendar.HOUR_OF_DAY)
        window.timeField.minutes = calendar.get(Calendar.MINUTE)
        window.timeField.seconds = calendar.get(Calendar.SECOND)
    }

    fun drawBackground() {
        val rect = window.baseShell.clientArea
        // The image spans the client width but is only one pixel tall; the shell tiles its
        // background image, so one gradient row fills it. A width of 0 becomes 1 because SWT
        // images need a positive size.
        val newImage = Image(window.baseDisplay, Math.max(1, rect.width), 1)
        val gc = GC(newImage)

        // The old colors are freed before being replaced; the old image that used them is already
        // drawn and its GC disposed.
        foregroundColor?.dispose()
        backgroundColor?.dispose()
        // When hexColor returns null for the stored start color, a fixed fallback color is used
        // instead.
        val startColor = Utilities.hexColor(window.baseDisplay, Settings.instance?.get(CDSetting.START_COLOR, String::class))
        if (startColor != null) {
            foregroundColor = startColor
            gc.foreground = foregroundColor
        } else {
            foregroundColor = Color(window.baseDisplay, 255, 176, 165)
            gc.foreground = foregroundColor
        }

        val endColor = Utilities.hexColor(window.baseDisplay, Settings.instance?.get(CDSetting.END_COLOR, String::class))
        if (endColor != null) {
            backgroundColor = endColor
            gc.background = backgroundColor
        } else {
            backgroundColor = Color(window.baseDisplay, 255, 212, 165)
            gc.background = backgroundColor
        }

        // With vertical set to false the gradient runs left to right, from the foreground color to
        // the background color.
        gc.fillGradientRectangle(rect.x, rect.y, rect.width, 1, false)
        gc.dispose()
        window.baseShell.backgroundImage = newImage
        // The old image is freed only after the shell holds the new one, so the shell never points
        // at a disposed image.
        oldImage?.dispose()
        oldImage = newImage
    }

    fun loadSettings() {

        Settings.instance?.get(CDSetting.COUNTDOWN_TITLE, String::class)?.let{ value ->
            window.titleText.text = value
        }
        Settings.instance?.get(CDSetting.ALWAYS_ON_TOP, Boolean::class)?.let{ value ->
            window.alwaysOnTopCheckbox.selection = value
        }
        Settings.instance?.get(CDSetting.MINI_INTERFACE, Boolean::class)?.let{ value ->
            window.miniInterfaceCheckbox.selection = value
        }
        Settings.instance?.get(CDSetting.SHOW_FINISH_TIME, Boolean::class)?.let{ value ->
            window.showFinishTimeCheckbox.selection = value
        }
        Settings.instance?.get(CDSetting.HIDE_TITLEBAR, Boolean::class)?.let { value ->
            window.hideTitlebarCheckbox?.selection = value
        }
        Settings.instance?.get(CDSetting.COUNTDOWN_VALUE, String::class)?.let{ value ->
            if (value.isNotEmpty()) setDateFromSettings(value)
        }
        Settings.instance?.get(CDSetting.START_COLOR, String::class)?.let{ value ->
            window.gradientStartColorText.text = value
            val color = Utilities.hexColor(window.baseDisplay, value)
            window.gradientStartColorText.background = color
            // Nothing else owns this color, so it is freed together with the text field; each
            // loadSettings call adds another listener.
            window.gradientStartColorText.addDisposeListener { color?.dispose() }
        }
        Settings.instance?.get(CDSetting.END_COLOR, String::class)?.let{ value ->
            window.gradientEndColorText.text = value
            val color = Utilities.hexColor(window.baseDisplay, value)
            window.gradientEndColorText.background = color
            window.gradientEndColorText.addDisposeListener { color?.dispose() }
        }

    }

    fun displayAboutDialog() {
        AboutDialog(window.baseShell).open()
    }

    /**
     * Frees only what drawBackground created; the text-field colors from loadSettings are freed by
     * their own dispose listeners.
     */
    fun dispose() {
        oldImage?.dispose()
        foregroundColor?.dispose()
        backgroundColor?.dispose()
    }
}
