/*
 * Builds the modal Preferences window and hands loading, saving, background drawing and the About
 * dialog to a SettingsWindowController. Widgets are created as fields in declaration order, and
 * the three-column grid set in init places them in that order. Platform checks drop the About
 * button and titlebar checkbox on Mac and adjust spans so every row still fills three columns. The
 * init block runs after all fields: it styles the widgets, sets the layout, wires listeners, and
 * only then loads the saved settings.
 */
package org.elvomex.countdown.settingswindow

import org.eclipse.swt.SWT
import org.eclipse.swt.events.MouseListener
import org.eclipse.swt.events.SelectionListener
import org.eclipse.swt.graphics.Color
import org.eclipse.swt.graphics.RGB
import org.eclipse.swt.widgets.ColorDialog
import org.eclipse.swt.widgets.Listener
import org.eclipse.swt.widgets.Shell
import org.eclipse.swt.widgets.Text
import org.elvomex.swthelper.BaseWindow
import org.elvomex.swthelper.MacHelper
import org.elvomex.swthelper.MacHelperInterface
import org.elvomex.swthelper.Utilities
import org.elvomex.swthelper.WindowFrameType

class SettingsWindow(private val parent: Shell) : BaseWindow(parent, WindowFrameType.ModalDialog) {
//region Top level widget list
  private val controller = SettingsWindowController(this)

  private val dateLabel = uiController
    .label(text = "End date")
  private val titleLabel = uiController
    .label(text = "Name", horizontalSpan = 2)
  val calendar = uiController
    .dateTime(verticalAlignment = SWT.TOP, verticalSpan = if (Utilities.isMac()) 5 else 6)
  val titleText = uiController
    .textField(horizontalAlignment = SWT.FILL, horizontalGrab = true, horizontalSpan = 2)
  private val timeLabel = uiController
    .label(text = "End time")
  val timeField = uiController
    .dateTime(horizontalAlignment = SWT.FILL, style = SWT.TIME or SWT.BORDER, horizontalGrab = true)
  val alwaysOnTopCheckbox = uiController
    .checkBox(text = "Always on top", horizontalSpan = 2)
  val miniInterfaceCheckbox = uiController
    .checkBox(text = "Use mini interface", horizontalSpan = 2)
  val hideTitlebarCheckbox = if (!Utilities.isMac())
    uiController.checkBox(text = "Hide titlebar", horizontalSpan = 2) else null


  // region gradientTextComposite
  val gradientTextComposite = uiController.composite(
    layout = uiController.gridLayout(numColumns = 2, marginWidth = 0, marginHeight = 0),
    horizontalAlignment = SWT.FILL,
    verticalAlignment = SWT.TOP,
    horizontalGrab = true,
    style = if (Utilities.isWindows()) SWT.NONE else SWT.NO_BACKGROUND,
    horizontalSpan = 2
  )
  val fromLabel = uiController
    .label(text = "From color", parent = gradientTextComposite)
  val toLabel = uiController
    .label(text = "To color", parent = gradientTextComposite)
  val gradientStartColorText = uiController
    .textField(text = "#FFB0A5", parent = gradientTextComposite, horizontalAlignment = SWT.FILL, horizontalGrab = true)
  val gradientEndColorText = uiController
    .textField(text = "#FFD4A5", parent = gradientTextComposite, horizontalAlignment = SWT.FILL, horizontalGrab = true)
  //endregion

  private val aboutButton = if (!Utilities.isMac())
    uiController.button(text = "About") else null
  private val cancelButton = uiController
    .button(text = "Cancel", horizontalSpan = if (Utilities.isMac()) 2 else 1)
  private val saveButton = uiController
    .button(horizontalAlignment = SWT.RIGHT, text = "Save")
//endregion

  private fun openColorDialog(colorTextField: Text) {
    // The field's hex text pre-selects the picker only when it parses to a color. The temporary
    // Color is disposed right after its RGB is copied.
    val color = Utilities.hexColor(baseDisplay, colorTextField.text)

    val colorPicker = ColorDialog(baseShell)

    if (color != null)
      colorPicker.rgb = RGB(color.red, color.green, color.blue)
    color?.dispose()

    colorPicker.text = "Please select a color"
    val returnRgb = colorPicker.open()

    // A null result means the picker was cancelled, so the field keeps its text.
    if (returnRgb != null) {
      val pickedColor = Color(baseDisplay, returnRgb)
      colorTextField.text = Utilities.toHexColor(pickedColor)
      pickedColor.dispose()
    }
  }

  init {
    // The background is redrawn on every resize, and the controller is disposed together with the
    // shell.
    baseShell.addListener(SWT.Resize, Listener { controller.drawBackground() })
    baseShell.addDisposeListener { controller.dispose() }

    if (Utilities.isMac()) {
      // On Mac the titlebar is made transparent and content extends beneath it.
      MacHelper.getInstance()(baseShell, MacHelperInterface.Function.titlebarTransparent, 1L)
      MacHelper.getInstance().addStyleMask(baseShell, MacHelperInterface.Value.fullSizeContent)
      timeField.background = baseDisplay.getSystemColor(SWT.COLOR_TRANSPARENT)
    } else {
      // Elsewhere the labels, checkboxes and gradient composite get transparent backgrounds.
      val transparent = baseDisplay.getSystemColor(SWT.COLOR_TRANSPARENT)

      dateLabel.background = transparent
      titleLabel.background = transparent
      timeLabel.background = transparent
      alwaysOnTopCheckbox.background = transparent
      miniInterfaceCheckbox.background = transparent
      hideTitlebarCheckbox?.background = transparent
      fromLabel.background = transparent
      toLabel.background = transparent
      gradientTextComposite.background = transparent
    }

    // The layout is applied only now, after every widget exists. Save becomes the default button,
    // then the shell is packed and sized.
    uiController
      .setTitle("Preferences")
      .setLayout(uiController.gridLayout(
        numColumns = 3,
        horizontalSpacing = if (Utilities.isMac()) 25 else 10
      ))
      .setDefaultButton(saveButton)
      .packAndSize()

    aboutButton?.addSelectionListener(SelectionListener.widgetSelectedAdapter {
      controller.displayAboutDialog()
    })
    cancelButton.addSelectionListener(SelectionListener.widgetSelectedAdapter { baseShell.close() })
    saveButton.addSelectionListener(SelectionListener.widgetSelectedAdapter { controller.saveSettings() })
    gradientStartColorText.addMouseListener(MouseListener.mouseDoubleClickAdapter { openColorDialog(gradientStartColorText) })
    gradientEndColorText.addMouseListener(MouseListener.mouseDoubleClickAdapter { openColorDialog(gradientEndColorText) })

    // Loading comes last, when all widgets and listeners are in place.
    controller.loadSettings()
  }
}
