package org.elvomex.countdown

import java.util.prefs.Preferences
import org.eclipse.swt.widgets.Button
import org.eclipse.swt.widgets.Composite
import org.eclipse.swt.widgets.Control
import org.eclipse.swt.widgets.Display
import org.eclipse.swt.widgets.Event
import org.eclipse.swt.widgets.Shell
import org.elvomex.swthelper.Settings
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach

/**
 * Runs each test on the one SWT display, with empty settings in the preferences under target/.
 */
abstract class SwtTest {
    val display: Display get() = Display.getDefault()
    val settings: Settings get() = Settings.instance!!

    @BeforeEach
    fun emptySettings() {
        // The settings instance is created once and reused by every later test.
        if (Settings.instance == null) Settings.createInstance(CountDown::class.java)
        // Clearing before each test keeps values saved by one test from reaching the next.
        Preferences.userNodeForPackage(CountDown::class.java).clear()
    }

    @AfterEach
    fun disposeShells() {
        // getCurrent is null when this thread has no display yet; disposing leaves whenOpen and
        // button lookups seeing only new shells.
        Display.getCurrent()?.shells?.forEach { it.dispose() }
    }

    /** Runs [action] on the window titled [title] once the modal loop that shows it is running. */
    fun whenOpen(title: String, action: (Shell) -> Unit) = display.timerExec(100) { action(display.shells.single { it.text == title }) }

    /** Dispatches events until [condition] holds, failing after five seconds. */
    fun pumpUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // readAndDispatch returns false when no event is waiting, so sleep instead of
            // spinning.
            if (!display.readAndDispatch()) Thread.sleep(10)
        }
    }

    /**
     * Depth-first, each composite listed before its children.
     */
    fun Composite.descendants(): List<Control> = children.flatMap { if (it is Composite) listOf(it) + it.descendants() else listOf(it) }

    inline fun <reified T : Control> Composite.all() = descendants().filterIsInstance<T>()

    /**
     * Trimmed, since button labels may be padded with spaces.
     */
    fun Shell.button(text: String) = all<Button>().single { it.text.trim() == text }

    /**
     * Calls only the listeners registered for type; no real OS event is produced.
     */
    fun Control.send(type: Int) = notifyListeners(type, Event())
}
