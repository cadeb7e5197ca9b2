/*
 * Hooks the About, Preferences and Quit items of the display's system menu to the window
 * controller and shell. createMenuBar attaches three stored listener instances, and dispose
 * removes those exact instances. This keeps a closed window's listeners from staying on the menu,
 * which the reused Display still holds. The null-safe lookups skip any item the menu lacks, or the
 * whole menu if there is none.
 */
package org.elvomex.countdown.countdownwindow

import org.eclipse.swt.SWT
import org.eclipse.swt.events.SelectionListener

class CountDownMenuBar(private val window: CountDownWindow, private val controller: CountDownWindowController) {
    private val systemMenu = window.baseDisplay.systemMenu
    private val aboutMenu = systemMenu?.items?.firstOrNull { it.id == SWT.ID_ABOUT }
    private val prefMenu = systemMenu?.items?.firstOrNull { it.id == SWT.ID_PREFERENCES }
    private val quitMenu = systemMenu?.items?.firstOrNull { it.id == SWT.ID_QUIT }

    private val aboutSelectionListener = SelectionListener.widgetSelectedAdapter { controller.displayAboutDialog() }
    private val prefSelectionListener = SelectionListener.widgetSelectedAdapter { controller.displayPreferenceDialog() }
    /**
     * Quit closes the shell rather than disposing it, so the window's Close listener still saves
     * the position.
     */
    private val quitSelectionListener = SelectionListener.widgetSelectedAdapter { window.baseShell.close() }

    fun createMenuBar(){
        aboutMenu?.addSelectionListener(aboutSelectionListener)
        prefMenu?.addSelectionListener(prefSelectionListener)
        quitMenu?.addSelectionListener(quitSelectionListener)
    }

    fun dispose()  {
        aboutMenu?.removeSelectionListener(aboutSelectionListener)
        prefMenu?.removeSelectionListener(prefSelectionListener)
        quitMenu?.removeSelectionListener(quitSelectionListener)
    }
}
