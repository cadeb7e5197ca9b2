/*
 * Builds CountDownWindow as a dialog from settings stored just before, then checks the counter
 * labels, the title fallback, the saved and restored position, and the mini and finish-time
 * layouts. Each test stores its settings before calling window(), so the new window reads them.
 */
package org.elvomex.countdown

import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import org.eclipse.swt.widgets.Label
import org.elvomex.countdown.countdownwindow.CountDownWindow
import org.elvomex.swthelper.WindowFrameType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CountDownWindowTest : SwtTest() {

    /**
     * Both the title and the end are stored as plain text, exactly as the caller wrote them.
     */
    private fun saveEvent(title: String, end: String) {
        settings.set(CDSetting.COUNTDOWN_TITLE, title, String::class)
        settings.set(CDSetting.COUNTDOWN_VALUE, end, String::class)
    }

    private fun window() = CountDownWindow(display, WindowFrameType.DIALOG.value)

    @Test
    fun `the counter shows the days, hours, minutes and seconds left, ticks every second and stays at zero once passed`() {
        // An end 2 days, 3 hours, 4 minutes and 30 seconds ahead should show 02:, 03: and 04:,
        // with a seconds value that drops below 30 as time passes.
        val left = Duration.ofDays(2).plusHours(3).plusMinutes(4).plusSeconds(30)
        saveEvent("Launch", SimpleDateFormat(universalDateFormat).format(Date(System.currentTimeMillis() + left.toMillis())))
        val window = window()

        pumpUntil { window.daysLabel.text == "02:" }
        assertEquals(listOf("03:", "04:"), listOf(window.hoursLabel.text, window.minutesLabel.text))
        val seconds = window.secondsLabel.text
        // The 20..30 range leaves room for the time that passes between saving the end and reading
        // the label.
        assertTrue(seconds.toInt() in 20..30, seconds)
        // Waiting for a different seconds value shows that the counter updates again after the
        // first time.
        pumpUntil { window.secondsLabel.text != seconds }

        // An end in the past checks that the counter stops at zero and never goes negative.
        saveEvent("Launch", "2020-01-01T00:00:00")
        val ended = window()
        // Blanking the days label makes pumpUntil wait for the window's next update, not the text
        // set when the window was built.
        ended.daysLabel.text = ""
        pumpUntil { ended.daysLabel.text.isNotEmpty() }
        assertEquals(listOf("00:", "00:", "00:", "00"), listOf(ended.daysLabel, ended.hoursLabel, ended.minutesLabel, ended.secondsLabel).map { it.text })
    }

    @Test
    fun `an empty saved name asks to open preferences`() {
        // With an empty title and end stored, the title label falls back to a prompt.
        saveEvent("", "")
        assertEquals("Open preferences to set a title", window().titleLabel.text)
    }

    @Test
    fun `the position is centred when unsaved, saved on close, restored, and moved back onto the monitor`() {
        // The expected x is the monitor's x plus half the space left beside the shell; for
        // example, a monitor at x 0 that is 1920 wide and a shell 400 wide give 760.
        val bounds = display.primaryMonitor.bounds
        val first = window()
        assertEquals(bounds.x + (bounds.width - first.baseShell.size.x) / 2, first.baseShell.location.x)

        first.baseShell.setLocation(40, 50)
        // Closing stores the location, so the next window should open at 40, 50.
        first.baseShell.close()
        assertEquals(listOf(40, 50), window().baseShell.location.let { listOf(it.x, it.y) })

        // A stored position beyond the monitor should be pulled back until the shell's far edges
        // meet the monitor's width and height.
        settings.set<Int>(CDSetting.POSITION_X, bounds.width + 100)
        settings.set<Int>(CDSetting.POSITION_Y, bounds.height + 100)
        val outside = window()
        val size = outside.baseShell.size
        assertEquals(listOf(bounds.width - size.x, bounds.height - size.y), outside.baseShell.location.let { listOf(it.x, it.y) })
    }

    @Test
    fun `the mini interface uses short unit names, small fonts and a short finish line`() {
        saveEvent("Launch", "2027-01-01T10:30:00")
        settings.set(CDSetting.MINI_INTERFACE, true, Boolean::class)
        settings.set(CDSetting.SHOW_FINISH_TIME, true, Boolean::class)
        val window = window()

        assertTrue(window.baseShell.all<Label>().map { it.text }.containsAll(listOf("Days", "Hrs", "Min", "Sec")))
        // The mini interface is expected to use an 18-point font for the counter.
        assertEquals(18, window.daysLabel.font.fontData[0].getHeight())
        // The mini finish line leaves out the words used in the full line that the next test
        // checks.
        assertEquals("1. January 2027, 10:30", window.finishTime?.text)
    }

    @Test
    fun `show finish time adds the finish line under the counter`() {
        saveEvent("Launch", "2027-01-01T10:30:00")
        // With the mini interface off and the finish time not yet enabled, no finish line is
        // created.
        settings.set(CDSetting.MINI_INTERFACE, false, Boolean::class)
        assertNull(window().finishTime)

        settings.set(CDSetting.SHOW_FINISH_TIME, true, Boolean::class)
        val window = window()
        assertEquals("Finishes 1. January 2027 at 10:30", window.finishTime?.text)
        // The finish line's container is expected to sit below the container of the counter row.
        assertTrue(window.finishTime!!.parent.bounds.y > window.daysLabel.parent.bounds.y)
    }
}
