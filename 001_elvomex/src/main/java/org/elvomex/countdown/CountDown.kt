/*
 * Program entry point: it names the app, creates one SWT Display and opens a countdown window
 * whose frame style comes from saved settings. When open returns, the same Display either builds a
 * fresh window on restart or is disposed.
 */
package org.elvomex.countdown

import org.eclipse.swt.widgets.Display
import org.elvomex.countdown.countdownwindow.CountDownWindow
import org.elvomex.swthelper.Settings
import org.elvomex.swthelper.WindowFrameType

class CountDown{

    companion object {
        val version: String = "1.2.5"

        private lateinit var mainDisplay: Display

        @JvmStatic
        fun main(args: Array<String>) {
            // Set application name before creating the Display
            Display.setAppName("CountDown")

            mainDisplay = Display()
            launchApp()
        }

        private fun launchApp(){
            var windowStyle = WindowFrameType.Dialog.value

            // Settings is created only once; a restart finds the existing instance and reuses it.
            if(Settings.instance == null) Settings.createInstance(CountDown::class.java)

            // Hiding the titlebar replaces the dialog style outright, and ON_TOP is then OR'ed
            // onto whichever style was chosen.
            Settings.instance?.get(CDSetting.HIDE_TITLEBAR, Boolean::class)?.let{ if(it) windowStyle = org.eclipse.swt.SWT.NO_TRIM }
            Settings.instance?.get(CDSetting.ALWAYS_ON_TOP, Boolean::class)?.let{ if(it) windowStyle = windowStyle or org.eclipse.swt.SWT.ON_TOP }

            val window = CountDownWindow(mainDisplay, windowStyle)
            window.open()

            // Each restart recurses, so the launcher keeps looping until a window closes without
            // requesting one.
            if(window.shouldRestart) launchApp()
            else disposeApp()
        }

        private fun disposeApp(){
            mainDisplay.dispose()
        }
    }
}
