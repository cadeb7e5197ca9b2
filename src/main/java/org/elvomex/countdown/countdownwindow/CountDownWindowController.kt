/*
 * Drives a countdown window from the shared Settings: it restores and saves the shell position,
 * fills in the title and finish text, and paints a gradient background image. Once a non-empty
 * title is loaded, a Timer ticks every second, works out the time left until the stored target,
 * and hands the label updates to the SWT display thread through asyncExec. Changing preferences or
 * the mini interface does not update the window in place; it sets shouldRestart and closes the
 * shell so the window is rebuilt from settings. dispose cancels the timer and frees the image and
 * colours this controller created.
 */
package org.elvomex.countdown.countdownwindow

import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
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

class CountDownWindowController(internal val window: CountDownWindow) {

    private val timer = Timer()
    /**
     * Guards startCounter so repeated loadFromSettings calls never schedule a second task on the
     * timer.
     */
    private var timerHasStarted = false
    /**
     * Counts ticks; the counter must pass 100 before System.gc runs, so a collection is requested
     * on every 102nd tick, about every 102 seconds.
     */
    private var garbageCounter = 0

    /**
     * Owned by this controller and disposed when replaced or in dispose.
     */
    private var oldImage: Image? = null
    private var foregroundColor: Color? = null
    private var backgroundColor: Color? = null

    fun saveWindowPosition() {
        // Cancelling first means no further per-second display updates are queued.
        timer.cancel()

        val x = window.baseShell.location.x
        val y = window.baseShell.location.y

        Settings.instance?.set<Int>(CDSetting.POSITION_X, x)
        Settings.instance?.set<Int>(CDSetting.POSITION_Y, y)
    }

    fun setWindowPosition() {
        // A missing Settings instance leaves the position unchanged; -1 is the marker for no
        // stored value.
        val x = Settings.instance?.get<Int>(CDSetting.POSITION_X, -1) ?: return
        val y = Settings.instance?.get<Int>(CDSetting.POSITION_Y, -1) ?: return

        // Both coordinates must be -1 to center; a single -1 is used as a real coordinate.
        if (x == -1 && y == -1) {
            window.center()
        } else {
            var actualX = x
            var actualY = y

            val primary = window.baseDisplay.primaryMonitor
            val bounds = primary.bounds

            // Only positions past the right or bottom edge of the primary monitor are pulled back,
            // e.g. width 1920, shell width 300, saved x 2500 gives x 1620.
            if (x > bounds.width) {
                actualX = bounds.width - window.baseShell.size.x
            }

            if (y > bounds.height) {
                actualY = bounds.height - window.baseShell.size.y
            }

            window.baseShell.setLocation(actualX, actualY)
        }
    }

    fun displayPreferenceDialog() {
        SettingsWindow(window.baseShell).center().open()

        // The restart rebuilds the window so the edited settings take effect.
        window.shouldRestart = true
        window.baseShell.close()
    }

    fun loadFromSettings() {
        Settings.instance?.get<String>(CDSetting.COUNTDOWN_TITLE)?.let {
            // With an empty title neither the timer nor the background is started.
            if (it.isEmpty()) {
                window.titleLabel.text = "Open preferences to set a title"
            } else {
                window.titleLabel.text = it

                startCounter()
                drawBackground()
            }
        }

        Settings.instance?.get<Boolean>(CDSetting.MINI_INTERFACE)?.let { useMiniInterface ->
            var finish = if (useMiniInterface) {
                ""
            } else {
                "Finishes "
            }

            Settings.instance?.get<String>(CDSetting.COUNTDOWN_VALUE)?.let {
                val formatter = SimpleDateFormat(universalDateFormat)
                // An empty countdown value makes the finish text show the current time.
                val destinationDate = if (it.isEmpty()) {
                    Date()
                } else {
                    formatter.parse(it)
                }

                val calendar = Calendar.getInstance()
                calendar.time = destinationDate

                val sdfDate = SimpleDateFormat("d. MMMM yyyy")
                val sdfTime = SimpleDateFormat("HH:mm")

                // The mini form drops the "Finishes " prefix and joins date and time with a comma
                // instead of " at ".
                finish = if(useMiniInterface) {
                    finish + sdfDate.format(calendar.time) + ", " + sdfTime.format(calendar.time)
                } else {
                    finish + sdfDate.format(calendar.time) + " at " + sdfTime.format(calendar.time)
                }

                window.finishTime?.text = finish
            }
        }
    }

    fun drawBackground() {
        val rect = window.baseShell.clientArea

        // A one pixel high gradient strip, tiled by the shell as its background
        val newImage = Image(window.baseDisplay, Math.max(1, rect.width), 1)

        val gc = GC(newImage)

        // The previous colours are freed before new ones replace them, since each call creates
        // fresh Color objects.
        foregroundColor?.dispose()
        backgroundColor?.dispose()
        val startColor = Utilities.hexColor(window.baseDisplay, Settings.instance?.get(CDSetting.START_COLOR))
        if (startColor != null) {
            foregroundColor = startColor
            gc.foreground = startColor
        } else {
            // Fallback colours when the setting is missing or Utilities.hexColor returns null.
            foregroundColor = Color(window.baseDisplay, 255, 176, 165)
            gc.foreground = foregroundColor
        }

        val endColor = Utilities.hexColor(window.baseDisplay, Settings.instance?.get(CDSetting.END_COLOR))
        if (endColor != null) {
            backgroundColor = endColor
            gc.background = endColor
        } else {
            backgroundColor = Color(window.baseDisplay, 255, 212, 165)
            gc.background = backgroundColor
        }

        // vertical=false draws a left-to-right gradient from the foreground to the background
        // colour.
        gc.fillGradientRectangle(rect.x, rect.y, rect.width, 1, false)
        gc.dispose()

        // The new image is installed before the old one is disposed, so the shell never holds a
        // disposed image.
        window.baseShell.backgroundImage = newImage
        oldImage?.dispose()
        oldImage = newImage

        window.configButton?.let {
            it.background = window.baseDisplay.getSystemColor(SWT.COLOR_TRANSPARENT)
        }
    }

    fun minifyMenuClicked(minify: Boolean) {
        Settings.instance?.set<Boolean>(CDSetting.MINI_INTERFACE, minify)

        window.shouldRestart = true
        window.baseShell.close()
    }

    private fun updateDisplay() {
        // Runs on the Timer thread, re-reading and re-parsing the target on each tick.
        Settings.instance?.get<String>(CDSetting.COUNTDOWN_VALUE)?.let {
            if (it.isEmpty()) {
                return
            }

            val formatter = SimpleDateFormat(universalDateFormat)

            val destTimeCalendar = Calendar.getInstance()
            destTimeCalendar.time = formatter.parse(it)

            val currentTimeCalendar = Calendar.getInstance()

            // Clamped at zero so a target in the past shows all zeros instead of negative parts.
            val duration = maxOf(Duration.between(currentTimeCalendar.toInstant(), destTimeCalendar.toInstant()), Duration.ZERO)

            window.baseDisplay.asyncExec {
                try {
                    // toDaysPart is not capped, so 100 days prints "100:"; %02d only pads to two
                    // digits.
                    window.daysLabel.text = String.format("%02d:", duration.toDaysPart())
                    window.hoursLabel.text = String.format("%02d:", duration.toHoursPart())
                    window.minutesLabel.text = String.format("%02d:", duration.toMinutesPart())
                    window.secondsLabel.text = String.format("%02d", duration.toSecondsPart())

                    window.uiController.packAndSize()
                } catch (e: SWTException) {
                    println("Widget is disposed. But that doesn't matter, as this window will be relaunched")
                }
            }

            shouldCollectGarbage()
        }
    }

    private fun shouldCollectGarbage() {
        if (garbageCounter > 100) {
            System.gc()
            garbageCounter = 0
        } else {
            garbageCounter++
        }
    }

    private fun startCounter() {
        if (timerHasStarted) {
            return
        }

        // Zero delay gives an immediate first update; fixed-rate scheduling keeps ticks aligned to
        // one-second steps.
        timer.scheduleAtFixedRate(CallbackTimerTask(this::updateDisplay), 0, 1000)
        timerHasStarted = true
    }

    fun displayAboutDialog() {
        AboutDialog(window.baseShell).open()
    }

    fun dispose() {
        timer.cancel()
        oldImage?.dispose()
        foregroundColor?.dispose()
        backgroundColor?.dispose()
    }
}
