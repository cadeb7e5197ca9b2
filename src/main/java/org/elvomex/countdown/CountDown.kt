/*
 * Starts the app: it names the app, creates one Display, builds the window style from stored
 * settings and opens a CountDownWindow. When open returns, the window's shouldRestart flag decides
 * whether launchApp runs again or the Display is disposed. The same Display therefore outlives
 * every restart.
 */
package org.elvomex.countdown

import org.eclipse.swt.SWT
import org.eclipse.swt.widgets.Display
import org.elvomex.countdown.countdownwindow.CountDownWindow
import org.elvomex.swthelper.Settings
import org.elvomex.swthelper.WindowFrameType

class CountDown {

    companion object {
        val version = "1.2.11"
        private lateinit var mainDisplay: Display

        @JvmStatic
        fun main(args: Array<String>) {
            Display.setAppName("CountDown")

            mainDisplay = Display()

            launchApp()
        }

        private fun launchApp() {
            // Example: a hidden titlebar plus topmost gives NO_TRIM or ON_TOP, because hiding the
            // titlebar replaces the dialog style rather than combining with it. A null setting
            // leaves the style unchanged.
            var windowStyle = WindowFrameType.DIALOG.value

            if(Settings.instance == null) {
                Settings.createInstance(CountDown::class.java)
            }

            val hideTitlebar = Settings.instance?.get(CDSetting.HIDE_TITLEBAR, Boolean::class)

            if(hideTitlebar != null) {
                if (hideTitlebar) {
                    windowStyle = SWT.NO_TRIM
                }
            }

            val alwaysOnTop = Settings.instance?.get(CDSetting.ALWAYS_ON_TOP, Boolean::class)

            if(alwaysOnTop != null) {
                if (alwaysOnTop) {
                    windowStyle = windowStyle or SWT.ON_TOP
                }
            }

            val window = CountDownWindow(mainDisplay, windowStyle)
            window.open()

            // A restart calls launchApp again, which rereads the settings so style changes take
            // effect.
            if(window.shouldRestart) {
                launchApp()
            } else {
                disposeApp()
            }
        }

        private fun disposeApp() {
            mainDisplay.dispose()
        }
    }
}
