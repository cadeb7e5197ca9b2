/*
 * Shows a modal About dialog with the CountDown version text and a scaled logo, offering one Close
 * button that shuts its shell.
 */
package org.elvomex.countdown.dialogs

import org.eclipse.swt.events.SelectionListener
import org.eclipse.swt.graphics.Image
import org.eclipse.swt.widgets.Shell
import org.elvomex.countdown.CountDown
import org.elvomex.swthelper.DialogWindow
import org.elvomex.swthelper.DialogWindowButton
import org.elvomex.swthelper.ScaledImageProvider
import org.elvomex.swthelper.WindowFrameType

class AboutDialog(parent: Shell) :
  DialogWindow(
    parent,
    WindowFrameType.ModalDialog,
    "About CountDown",
    "CountDown version ${CountDown.version}\n\n © Alex Example, 2020\n\nhttps://countdown.example",
    Image(parent.display, ScaledImageProvider("logo64"))
  ) {
  override fun open() {
    // Centering runs before the base open, so the dialog is first shown already in place.
    center()
    super.open()
  }

  init {
    val buttons = arrayOf(DialogWindowButton("Close", SelectionListener.widgetSelectedAdapter {
      baseShell.close()
    }, true))
    addButtons(buttons)
  }
}
