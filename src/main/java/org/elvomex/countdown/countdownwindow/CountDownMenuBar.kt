/*
 * Hooks the window's actions into the display's system menu. About and Preferences forward to the
 * controller, Quit closes the shell, and a checkable mini-interface item is added. createMenuBar
 * attaches the listeners and dispose detaches them. The items belong to the display, which
 * survives window restarts, so dispose must run before a new window calls createMenuBar, or the
 * old handlers stay attached.
 */
package org.elvomex.countdown.countdownwindow

import org.eclipse.swt.SWT
import org.eclipse.swt.events.SelectionListener
import org.eclipse.swt.widgets.MenuItem
import org.elvomex.countdown.CDSetting
import org.elvomex.swthelper.Settings

class CountDownMenuBar(private val window: CountDownWindow, private val controller: CountDownWindowController) {
    private val ID_MINIFY_MENU = 1782

    /**
     * This is null on platforms without a system menu, so every access below is null-safe.
     */
    private val systemMenu = window.baseDisplay.systemMenu

    private val aboutMenu = systemMenu?.items?.find { it.id == SWT.ID_ABOUT }
    private val prefMenu = systemMenu?.items?.find { it.id == SWT.ID_PREFERENCES }
    private val quitMenu = systemMenu?.items?.find { it.id == SWT.ID_QUIT }

    private var minifyMenuItem: MenuItem? = null

    private val aboutSelectionListener = SelectionListener.widgetSelectedAdapter {
        controller.displayAboutDialog()
    }
    private val prefSelectionListener = SelectionListener.widgetSelectedAdapter {
        controller.displayPreferenceDialog()
    }
    private val quitSelectionListener = SelectionListener.widgetSelectedAdapter {
        // Close window when "Quit" is selected
        window.baseShell.close()
    }
    private val minifySelectionListener = SelectionListener.widgetSelectedAdapter {
        // A CHECK item has already toggled its selection when this fires, so the new state is
        // passed on.
        controller.minifyMenuClicked(minifyMenuItem?.selection ?: false)
    }

    fun createMenuBar() {
        // Try to find the menu item that might already exist
        minifyMenuItem = systemMenu?.items?.find { it.id == ID_MINIFY_MENU }

        if(minifyMenuItem == null) {
            minifyMenuItem = MenuItem(systemMenu, SWT.CHECK, 2)
            minifyMenuItem?.id = ID_MINIFY_MENU
            minifyMenuItem?.text = "Use mini interface"
            // MOD1 is Command on macOS and Ctrl elsewhere.
            minifyMenuItem?.accelerator = SWT.MOD1 + 'm'.code
        }

        minifyMenuItem?.apply {
            selection = Settings.instance?.get(CDSetting.MINI_INTERFACE, Boolean::class, false)!!
        }

        aboutMenu?.addSelectionListener(aboutSelectionListener)
        prefMenu?.addSelectionListener(prefSelectionListener)
        quitMenu?.addSelectionListener(quitSelectionListener)
        minifyMenuItem?.addSelectionListener(minifySelectionListener)
    }

    fun dispose() {
        aboutMenu?.removeSelectionListener(aboutSelectionListener)
        prefMenu?.removeSelectionListener(prefSelectionListener)
        quitMenu?.removeSelectionListener(quitSelectionListener)
        minifyMenuItem?.removeSelectionListener(minifySelectionListener)
    }
}
