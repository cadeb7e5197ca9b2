/*
 * Drives the Preferences dialog, opened both from the countdown window's settings icon and
 * directly, and checks what Save and Cancel store. It also checks how the end date is written and
 * read back, how the colour fields follow the colour picker, and the About dialog. The dialogs run
 * modal loops that block the call which opens them. For this reason each test queues its actions
 * with whenOpen or timerExec before sending the event that opens the dialog.
 */
package org.elvomex.countdown

import org.eclipse.swt.SWT
import org.eclipse.swt.graphics.RGB
import org.eclipse.swt.widgets.Button
import org.eclipse.swt.widgets.Event
import org.eclipse.swt.widgets.Label
import org.eclipse.swt.widgets.Shell
import org.eclipse.swt.widgets.Text
import org.elvomex.countdown.countdownwindow.CountDownWindow
import org.elvomex.countdown.settingswindow.SettingsWindow
import org.elvomex.swthelper.Utilities
import org.elvomex.swthelper.WindowFrameType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SettingsWindowTest : SwtTest() {

    @Test
    fun `the settings icon opens Preferences with the saved values, and Save stores them and restarts the window`() {
        settings.set(CDSetting.COUNTDOWN_TITLE, "Launch", String::class)
        val window = CountDownWindow(display, WindowFrameType.DIALOG.value)
        // The queued action runs inside the modal loop that the MouseUp on the settings icon
        // starts.
        whenOpen("Preferences") { prefs ->
            prefs.all<Text>().single { it.text == "Launch" }.text = "Moon landing"
            // Every check box is ticked, so all four boolean options are expected to be stored as
            // true.
            prefs.all<Button>().filter { (it.style and SWT.CHECK) != 0 }.forEach { it.selection = true }
            // Save is the dialog's default button.
            prefs.defaultButton.send(SWT.Selection)
        }
        window.configButton!!.send(SWT.MouseUp)

        // Whichever button closes Preferences, the countdown window is expected to be disposed and
        // flagged for a restart.
        assertTrue(window.shouldRestart && window.baseShell.isDisposed)
        assertEquals("Moon landing", settings.get(CDSetting.COUNTDOWN_TITLE, String::class))
        for (option in listOf(CDSetting.ALWAYS_ON_TOP, CDSetting.MINI_INTERFACE, CDSetting.SHOW_FINISH_TIME, CDSetting.HIDE_TITLEBAR)) {
            assertEquals(true, settings.get(option, Boolean::class), option.name)
        }
        // No colours were stored beforehand, yet Save is expected to write both colours, matching
        // the gradient that the main window starts with.
        assertEquals(listOf("#FFB0A5", "#FFD4A5"), listOf(settings.get(CDSetting.START_COLOR, String::class), settings.get(CDSetting.END_COLOR, String::class)))
    }

    @Test
    fun `Cancel closes Preferences without storing, and the window still restarts`() {
        settings.set(CDSetting.COUNTDOWN_TITLE, "Launch", String::class)
        val window = CountDownWindow(display, WindowFrameType.DIALOG.value)
        whenOpen("Preferences") { prefs ->
            prefs.all<Text>().single { it.text == "Launch" }.text = "Changed"
            // Cancel is sent after the title field was edited, to check that the edit is not
            // stored.
            prefs.button("Cancel").send(SWT.Selection)
        }
        window.configButton!!.send(SWT.MouseUp)

        assertTrue(window.shouldRestart && window.baseShell.isDisposed)
        assertEquals("Launch", settings.get(CDSetting.COUNTDOWN_TITLE, String::class))
        // Cancel stores nothing, so the end stays unset as well.
        assertNull(settings.get(CDSetting.COUNTDOWN_VALUE, String::class))
    }

    @Test
    fun `Save writes the end as yyyy-MM-ddTHH-mm-ss and Preferences reads it back into the date and time`() {
        val parent = Shell(display)
        val prefs = SettingsWindow(parent)
        // SWT's DateTime counts months from 0, so 0 is January and the date is 2027-01-01.
        prefs.calendar.setDate(2027, 0, 1)
        prefs.timeField.setTime(10, 30, 15)
        prefs.baseShell.defaultButton.send(SWT.Selection)

        assertEquals("2027-01-01T10:30:15", settings.get(CDSetting.COUNTDOWN_VALUE, String::class))
        // A new SettingsWindow reads the stored end back into its date and time fields.
        val reopened = SettingsWindow(parent)
        assertEquals(listOf(2027, 0, 1, 10, 30, 15), with(reopened) {
            listOf(calendar.year, calendar.month, calendar.day, timeField.hours, timeField.minutes, timeField.seconds)
        })
    }

    @Test
    fun `saved colours tint their fields, and the picker writes the chosen colour back as #RRGGBB`() {
        // The stored start colour is expected to tint the background of its text field.
        settings.set(CDSetting.START_COLOR, "#112233", String::class)
        val prefs = SettingsWindow(Shell(display))
        assertEquals(RGB(0x11, 0x22, 0x33), prefs.gradientStartColorText.background.rgb)

        prefs.baseShell.open()
        prefs.gradientEndColorText.text = "#aabbcc"
        // Enter picks the picker's focused colour, then confirms it: press it until the picker returns
        val pressEnter = object : Runnable {
            override fun run() {
                display.post(Event().apply { type = SWT.KeyDown; keyCode = SWT.CR.code })
                display.post(Event().apply { type = SWT.KeyUp; keyCode = SWT.CR.code })
                display.timerExec(300, this)
            }
        }
        display.timerExec(300, pressEnter)
        // The double-click opens the picker, and send does not return until the picker closes.
        prefs.gradientEndColorText.send(SWT.MouseDoubleClick)
        // A delay of -1 cancels the pending timer, so no further Enter presses reach later
        // windows.
        display.timerExec(-1, pressEnter)

        val chosen = prefs.gradientEndColorText.text
        // Whatever colour the picker had focused, it should be written back as upper-case #RRGGBB
        // text.
        assertTrue(chosen.matches(Regex("#[0-9A-F]{6}")), chosen)
        // The field's background should be the colour its text now names.
        assertEquals(Utilities.hexColor(display, chosen)!!.rgb, prefs.gradientEndColorText.background.rgb)
    }

    @Test
    fun `the About button opens About CountDown with the version and the logo, and Close closes it`() {
        val prefs = SettingsWindow(Shell(display))
        whenOpen("About CountDown") { about ->
            val labels = about.all<Label>()
            // The About dialog should show the version text.
            assertTrue(labels.any { it.text.startsWith("CountDown version 1.2.11") })
            assertEquals(64, labels.single { it.image != null }.image.bounds.width)
            about.button("Close").send(SWT.Selection)
        }
        // About opens a modal dialog, and this call returns only after the queued action has
        // pressed Close.
        prefs.baseShell.button("About").send(SWT.Selection)

        // After Close, no shell titled About CountDown should remain.
        assertTrue(display.shells.none { it.text == "About CountDown" })
    }
}
