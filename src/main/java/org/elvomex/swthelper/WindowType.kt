package org.elvomex.swthelper

import org.eclipse.swt.widgets.Display
import org.eclipse.swt.widgets.Shell

/**
 *  Describes a window built from a [Display], a [Shell] and a [UIController].
 */
interface WindowType {
    /**
     * The Display object this Window was created with.
     */
    val baseDisplay: Display

    /**
     * The Shell object this Window was created with.
     */
    val baseShell: Shell

    /**
     * The UIController instance the Window was created with.
     */
    val uiController: UIController

    /**
     * Opens the window and returns when it is closed.
     */
    fun open()

    /**
     * Centers the window on the screen.
     */
    fun center(): WindowType

    /**
     * Centers the window on its parent, or on the screen if it has none.
     */
    fun centerParent(): WindowType
}
