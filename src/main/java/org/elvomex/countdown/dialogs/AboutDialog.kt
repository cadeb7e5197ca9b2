package org.elvomex.countdown.dialogs

import org.eclipse.swt.events.SelectionListener
import org.eclipse.swt.graphics.Image
import org.eclipse.swt.widgets.Shell
import org.elvomex.countdown.CountDown
import org.elvomex.swthelper.DialogWindow
import org.elvomex.swthelper.DialogWindowButton
import org.elvomex.swthelper.ScaledImageProvider
import org.elvomex.swthelper.WindowFrameType

class AboutDialog(parent: Shell) : DialogWindow(
    parent = parent,
    frame = WindowFrameType.MODAL_DIALOG,
    title = "About CountDown",
    content = "CountDown version ${CountDown.version}\n\n \u00A9 Alex Example, 2020-2022\n\nhttps://countdown.example",
    icon = Image(parent.display, ScaledImageProvider("logo64")),
) {

    init {
        // Close is the only button and just closes the dialog's shell, so the dialog returns no
        // result.
        addButtons(buttons = arrayOf(DialogWindowButton("Close", SelectionListener.widgetSelectedAdapter { baseShell.close() }, true)))
    }

    override fun open() {
        // Centering runs before super.open() so the dialog is already positioned when it appears.
        center()
        super.open()
    }

}
