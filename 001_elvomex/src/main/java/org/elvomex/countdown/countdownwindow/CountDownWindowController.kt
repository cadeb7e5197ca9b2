/*
 * Drives a countdown window from the shared Settings instance: it shows the title, paints a
 * gradient background from the configured start and end colors, and updates day, hour, minute and
 * second labels once a second. A background Timer computes the remaining time off the UI thread
 * and passes the label updates to the display with asyncExec. Opening preferences flags the window
 * for restart and closes it, so new settings take effect on relaunch. The controller owns the
 * colors and background image and releases them when they are replaced or in dispose.
 */
package org.elvomex.countdown.countdownwindow

import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Timer
import org.eclipse.swt.SWT
import org.eclipse.swt.SWTException
import org.eclipse.swt.graphics.Color
import org.eclipse.swt.graphics.GC
import org.eclipse.swt.graphics.Image
import org.elvomex.countdown.CDSetting
import org.elvomex.countdown.CallbackTimerTask
import org.elvomex.countdown.dialogs.AboutDialog
import org.elvomex.countdown.settingswindow.SettingsWindow
import org.elvomex.countdown.universalDateFormat
import org.elvomex.swthelper.Settings
import org.elvomex.swthelper.Utilities

class CountDownWindowController {

    /**
     * A java.util.Timer cannot schedule tasks again once cancelled, so after saveWindowPosition or
     * dispose this controller can no longer start counting.
     */
    private val timer = Timer()
    /**
     * Ensures only one fixed-rate task is scheduled even if loadFromSettings runs more than once.
     */
    private var timerHasStarted = false

    private var garbageCounter = 0

    private var oldImage: Image? = null
    private var foregroundColor: Color? = null
    private var backgroundColor: Color? = null

    private val window: CountDownWindow

    constructor(window: CountDownWindow) {
        this.window = window
    }

    fun saveWindowPosition() {

        this.timer.cancel()

        val x = window.baseShell.location.x
        val y = window.baseShell.location.y

        Settings.instance?.set(CDSetting.POSITION_X, x, Int::class)
        Settings.instance?.set(CDSetting.POSITION_Y, y, Int::class)
    }

    fun setWindowPosition() {
        val x = Settings.instance?.get(CDSetting.POSITION_X, Int::class, -1)
        val y = Settings.instance?.get(CDSetting.POSITION_Y, Int::class, -1)

        // Null means there is no Settings instance. Only both values at -1 count as "no saved
        // position"; x=-1 with y=200 is still applied as a location.
        if(x == null || y == null) {
            return
        } else if (x == -1 && y == -1) {
            window.center()
        } else {
            window.baseShell.setLocation(x, y)
        }
    }

    fun displayPreferenceDialog() {
        val dialog = SettingsWindow(this.window.baseShell)
        dialog.center().open()

        // The window is flagged for restart and then closed, so it is rebuilt with whatever the
        // dialog saved.
        this.window.shouldRestart = true
        this.window.baseShell.close()
    }

    fun loadFromSettings() {
        // With no Settings instance or no stored title, the window is left unchanged.
        val title: String = Settings.instance?.get(CDSetting.COUNTDOWN_TITLE, String::class) ?: return

        if (title.isEmpty()) {
            window.titleLabel.text = "Open preferences to set a title"
        } else {
            window.titleLabel.text = title

            this.startCounter()
            this.drawBackground()
        }
    }

    fun drawBackground() {

        val area = this.window.baseShell.clientArea
        // A one-pixel-high strip as wide as the client area, with a minimum width of 1 because SWT
        // rejects zero-size images. The shell tiles it as its background.
        val finalImage = Image(this.window.baseDisplay, Math.max(1, area.width), 1)

        val gc = GC(finalImage)

        // The previous colors are released before they are replaced; their pixels are already
        // drawn into the old image.
        this.foregroundColor?.dispose()
        this.backgroundColor?.dispose()
        val startColor = Utilities.hexColor(this.window.baseDisplay, Settings.instance?.get(CDSetting.START_COLOR, String::class))
        if (startColor == null) {
            this.foregroundColor = Color(window.baseDisplay, 255, 176, 165)

            gc.foreground = this.foregroundColor
        } else {
            this.foregroundColor = startColor

            gc.foreground = startColor
        }

        val endColor = Utilities.hexColor(this.window.baseDisplay, Settings.instance?.get(CDSetting.END_COLOR, String::class))
        if (endColor == null) {
            backgroundColor = Color(window.baseDisplay, 255, 212, 165)

            gc.background = backgroundColor
        } else {
            this.backgroundColor = endColor

            gc.background = endColor
        }

        // A horizontal gradient, from the foreground color on the left to the background color on
        // the right.
        gc.fillGradientRectangle(area.x, area.y, area.width, 1, false)

        gc.dispose()

        this.window.baseShell.backgroundImage = finalImage

        // The old image is disposed only after the shell has the new one, so the shell never holds
        // a disposed image.
        this.oldImage?.dispose()
        this.oldImage = finalImage

        this.window.configButton?.background = this.window.baseDisplay.getSystemColor(SWT.COLOR_TRANSPARENT)
    }

    private fun updateDisplay() {

        val destinationTime = Settings.instance?.get(CDSetting.COUNTDOWN_VALUE, String::class) ?: return

        if(destinationTime.isNotEmpty()) {
            val formatter = SimpleDateFormat(universalDateFormat)
            val destTimeCalendar = Calendar.getInstance()
            destTimeCalendar.time = formatter.parse(destinationTime)
            val currentTimeCalendar = Calendar.getInstance()
            // A target in the past clamps to zero and shows 00. A target 90061 seconds ahead shows
            // 01:01:01:01.
            val diffTime = maxOf(Duration.between(currentTimeCalendar.toInstant(), destTimeCalendar.toInstant()), Duration.ZERO)

            // This runs on the timer thread, and SWT widgets may only be touched on the UI thread.
            window.baseDisplay.asyncExec {
                try {
                    window.daysLabel.text = String.format("%02d:", diffTime.toDaysPart())
                    window.hoursLabel.text = String.format("%02d:", diffTime.toHoursPart())
                    window.minutesLabel.text = String.format("%02d:", diffTime.toMinutesPart())
                    window.secondsLabel.text = String.format("%02d", diffTime.toSecondsPart())

                    window.uiController.packAndSize()
                } catch (e: SWTException) {
                    println("Widget is disposed. But that doesn't matter, as this window will be relaunched")
                }
            }

            this.shouldCollectGarbage()
        }
    }

    private fun shouldCollectGarbage() {
        // The counter climbs to 101, so System.gc runs on every 102nd tick, about every 102
        // seconds.
        if(this.garbageCounter > 100) {
            System.gc()
            this.garbageCounter = 0
        } else {
            this.garbageCounter = this.garbageCounter + 1
        }
    }

    private fun startCounter() {
        if (this.timerHasStarted) {
            return
        }

        // A zero delay fills the labels immediately; after that they update every 1000 ms.
        this.timer.scheduleAtFixedRate(CallbackTimerTask(this::updateDisplay), 0, 1000)

        this.timerHasStarted = true
    }

    fun displayAboutDialog() {
        AboutDialog(this.window.baseShell).open()
    }

    fun dispose() {
        this.timer.cancel()

        this.oldImage?.dispose()
        this.foregroundColor?.dispose()
        this.backgroundColor?.dispose()
    }
}
