/*
 * Starts the program through its entry point and checks the first window it shows: once with empty
 * settings, and once with the hide-titlebar and always-on-top options stored. runMain starts a
 * daemon thread that waits for the display main creates and queues the check on its event loop.
 * This is needed because main keeps this thread in its event loop until the window closes.
 */
package org.elvomex.countdown

import kotlin.concurrent.thread
import org.eclipse.swt.SWT
import org.eclipse.swt.graphics.RGB
import org.eclipse.swt.widgets.Display
import org.eclipse.swt.widgets.Label
import org.eclipse.swt.widgets.Shell
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CountDownTest : SwtTest() {

    /** Starts the program as `main` does, runs [check] on its window once it is open, then closes it. */
    private fun runMain(check: (Shell) -> Unit) {
        // A display left on this thread by an earlier test is disposed, so that main can create
        // its own.
        Display.getCurrent()?.dispose()
        val mainThread = Thread.currentThread()
        thread(isDaemon = true) {
            // main makes the display: wait for it, then queue the check on its event loop
            while (runCatching { Display.findDisplay(mainThread)!!.asyncExec {
                    // The finally closes the window even when the check throws.
                    Display.getCurrent().shells.single().let { try { check(it) } finally { it.close() } }
                } }.isFailure) {
                Thread.sleep(20)
            }
        }
        CountDown.main(arrayOf())
    }

    @Test
    fun `main opens the countdown window with its title, gradient, settings icon and logo`() = runMain { shell ->
        val labels = shell.all<Label>()
        assertEquals("Countdown to a big event", labels.first().text)
        val settingsIcon = labels.single { it.image != null }.bounds
        // The icon is expected in the right half and the top third of the client area.
        assertTrue(settingsIcon.x > shell.clientArea.width / 2 && settingsIcon.y < shell.clientArea.height / 3)
        assertEquals(64, shell.image.bounds.width)

        val gradient = shell.backgroundImage.imageData
        assertEquals(RGB(255, 176, 165), gradient.palette.getRGB(gradient.getPixel(0, 0)))
        assertEquals(RGB(255, 212, 165), gradient.palette.getRGB(gradient.getPixel(gradient.width - 1, 0)))
        // Widening the shell by 100 pixels checks that the gradient image is rebuilt to the new
        // client width.
        shell.setSize(shell.size.x + 100, shell.size.y)
        assertEquals(shell.clientArea.width, shell.backgroundImage.bounds.width)
    }

    @Test
    fun `hide titlebar and always on top start the window without trim and on top`() {
        // Both options are stored before runMain, so main finds them when it builds the shell.
        settings.set(CDSetting.HIDE_TITLEBAR, true, Boolean::class)
        settings.set(CDSetting.ALWAYS_ON_TOP, true, Boolean::class)
        // The mask keeps only three bits, so the check expects NO_TRIM and ON_TOP to be set and
        // TITLE to be clear.
        runMain { shell ->
            assertEquals(SWT.NO_TRIM or SWT.ON_TOP, shell.style and (SWT.NO_TRIM or SWT.ON_TOP or SWT.TITLE))
        }
    }
}
