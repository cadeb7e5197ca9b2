package org.elvomex.swthelper

import org.eclipse.swt.SWT

/**
 *  The frames a window can have, each with the SWT style bits of its [org.eclipse.swt.widgets.Shell].
 */
enum class WindowFrameType(val value: Int) {
    /**
     * A normal window's trim.
     */
    NORMAL(SWT.SHELL_TRIM),

    /**
     * A dialog's trim.
     */
    DIALOG(SWT.DIALOG_TRIM),

    /**
     * A dialog's trim, blocking the rest of the application while it is open.
     */
    MODAL_DIALOG(SWT.DIALOG_TRIM or SWT.APPLICATION_MODAL)
}
