/*
 * Wraps an SWT Shell together with its Display and a UIController. open runs the event loop until
 * the shell is disposed, and center and centerParent move the shell and return this so calls can
 * be chained. The primary constructor leaves all three lateinit properties unset.
 */
package org.elvomex.swthelper

import org.eclipse.swt.widgets.Display
import org.eclipse.swt.widgets.Shell

open class BaseWindow() : WindowType {
    final override lateinit var baseDisplay: Display
    final override lateinit var baseShell: Shell

    final override lateinit var uiController: UIController

    /**
     * Each secondary constructor sets the display first, then the shell built on it, and then the
     * controller that wraps that shell.
     */
    constructor(display: Display, style: Int = WindowFrameType.Normal.value) : this() {
        baseDisplay = display
        baseShell = Shell(baseDisplay, style)
        uiController = UIController(baseShell)
    }

    constructor(display: Display, style: WindowFrameType) : this() {
        baseDisplay = display
        baseShell = Shell(baseDisplay, style.value)
        uiController = UIController(baseShell)
    }

    /**
     * The display comes from the parent, so the child shell runs in the same event loop.
     */
    constructor(parent: Shell, style: Int = WindowFrameType.Normal.value) : this() {
        baseDisplay = parent.display
        baseShell = Shell(parent, style)
        uiController = UIController(baseShell)
    }

    constructor(parent: Shell, style: WindowFrameType) : this() {
        baseDisplay = parent.display
        baseShell = Shell(parent, style.value)
        uiController = UIController(baseShell)
    }

    /**
     * Blocks the caller until the shell is disposed, and sleeps whenever readAndDispatch finds no
     * pending event.
     */
    override fun open() {
        baseShell.open()
        while (!baseShell.isDisposed) {
            if (!baseDisplay.readAndDispatch()) baseDisplay.sleep()
        }
    }

    override fun center(): WindowType {
        val primary = baseDisplay.primaryMonitor
        val bounds = primary.bounds
        val rect = baseShell.bounds

        // On macOS the window is placed higher than the vertical middle
        var dividable = 2
        if (Utilities.getPlatform() === OSPlatform.Mac) {
            dividable = 4
        }

        // Example: a 1920x1080 monitor at 0,0 and a 450x300 window give x 735 and y 390, or y 195
        // on Mac.
        val x = bounds.x + (bounds.width - rect.width) / 2
        val y = bounds.y + (bounds.height - rect.height) / dividable

        baseShell.setLocation(x, y)
        return this
    }

    /**
     * Without a parent shell, this falls back to centering on the primary monitor.
     */
    override fun centerParent(): WindowType {
        val parent = baseShell.parent
        if (parent != null) {
            val bounds = parent.bounds
            val rect = baseShell.bounds
            val x = bounds.x + (bounds.width - rect.width) / 2
            val y = bounds.y + (bounds.height - rect.height) / 2
            baseShell.setLocation(x, y)
            return this
        } else {
            return center()
        }
    }
}
