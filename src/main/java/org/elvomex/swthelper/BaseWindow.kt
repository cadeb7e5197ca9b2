package org.elvomex.swthelper

import org.eclipse.swt.widgets.Display
import org.eclipse.swt.widgets.Shell

/**
 *  Describes a generic window that will prepopulate instances of [Display], [Shell] and [UIController].
 */
open class BaseWindow() : WindowType {
    /**
     * The Display object this Window was created with.
     */
    override lateinit var baseDisplay: Display

    /**
     * The Shell object this Window was created with.
     */
    override lateinit var baseShell: Shell

    /**
     * The UIController instance the Window was created with.
     */
    override lateinit var uiController: UIController

    /**
     * Convenience constructor to create a [Shell] from a [Display] and a [WindowFrameType], defaulting to NORMAL.
     */
    constructor (display: Display, style: Int = WindowFrameType.NORMAL.value) : this() {
        // The no-argument constructor assigns none of these, so anything built through it must set
        // all three before first access.
        this.baseDisplay = display
        this.baseShell = Shell(display, style)
        this.uiController = UIController(this.baseShell)
    }
    constructor (display: Display, style: WindowFrameType) : this() {
        this.baseDisplay = display
        this.baseShell = Shell(display, style.value)
        this.uiController = UIController(this.baseShell)
    }

    /**
     * Convenience constructor to create a [Shell] with a parent and [WindowFrameType], defaulting to NORMAL.
     */
    constructor (parent: Shell, style: Int = WindowFrameType.NORMAL.value) : this() {
        // Taking the parent's display keeps open()'s event loop on the display that owns the new
        // shell.
        this.baseDisplay = parent.display
        this.baseShell = Shell(parent, style)
        this.uiController = UIController(this.baseShell)
    }
    constructor (parent: Shell, style: WindowFrameType) : this() {
        this.baseDisplay = parent.display
        this.baseShell = Shell(parent, style.value)
        this.uiController = UIController(this.baseShell)
    }

    /**
     * Opens the shell, adding a readAndDispatch and a sleep in the Shell lifecycle.
     */
    override fun open() {
        this.baseShell.open()
        // Returns only once the shell is disposed; sleeping when no event is pending avoids
        // spinning.
        while (!this.baseShell.isDisposed) {
            if (!this.baseDisplay.readAndDispatch()) this.baseDisplay.sleep()
        }
    }

    /**
     * Centers the shell on the screen (with coordinates relative to the primary display)
     */
    override fun center(): WindowType {
        val mainBounds = this.baseDisplay.primaryMonitor.bounds
        val childBounds = this.baseShell.bounds
        // On macOS the window is placed higher than the vertical center
        val divisionFactor = if (Utilities.isMac()) {
            4
        } else {
            2
        }
        // With a 1080-high monitor and a 600-high shell, the top offset is 120 on macOS and 240
        // elsewhere; a shell larger than the monitor gets a negative offset.
        this.baseShell.setLocation(mainBounds.x + (mainBounds.width - childBounds.width) / 2, mainBounds.y + (mainBounds.height - childBounds.height) / divisionFactor)
        return this
    }

    /**
     * Centers the shell on the screen parent, or the screen if none is set.
     */
    override fun centerParent(): WindowType {
        val parentShell = this.baseShell.parent
        parentShell?.let {
            val mainBounds = parentShell.bounds
            val childBounds = this.baseShell.bounds
            this.baseShell.setLocation(mainBounds.x + (mainBounds.width - childBounds.width) / 2, mainBounds.y + (mainBounds.height - childBounds.height) / 2)
            return this
        } ?: run {
            // A top-level shell has no parent, so it is centered on the primary monitor instead.
            return this.center()
        }
    }

}
