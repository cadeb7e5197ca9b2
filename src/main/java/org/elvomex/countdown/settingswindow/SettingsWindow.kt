/*
 * Builds the modal Preferences window: a three-column grid with date and time pickers, a name
 * field, option checkboxes and two gradient color fields. Loading, saving, background drawing and
 * the About dialog are handled by SettingsWindowController, which reads and writes the public
 * controls. Widgets are created in property order, which is the order the grid places them, so
 * reordering properties moves controls. On macOS the titlebar is transparent, the Hide titlebar
 * checkbox and About button are left out, and spans change to keep the grid aligned.
 */
package org.elvomex.countdown.settingswindow

import org.eclipse.swt.SWT
import org.eclipse.swt.events.MouseListener
import org.eclipse.swt.events.SelectionListener
import org.eclipse.swt.graphics.Color
import org.eclipse.swt.graphics.RGB
import org.eclipse.swt.widgets.ColorDialog
import org.eclipse.swt.widgets.Shell
import org.eclipse.swt.widgets.Text
import org.elvomex.swthelper.BaseWindow
import org.elvomex.swthelper.MacHelper
import org.elvomex.swthelper.MacHelperInterface
import org.elvomex.swthelper.Utilities
import org.elvomex.swthelper.WindowFrameType

class SettingsWindow(parent: Shell) : BaseWindow(parent, WindowFrameType.MODAL_DIALOG) {
    /**
     * The controller is created before any widget property is initialized, so its constructor must
     * not touch the controls.
     */
    private val controller = SettingsWindowController(this)


    private val dateLabel = uiController.label(text = "End date")
    private val titleLabel = uiController.label(text = "Name", horizontalSpan = 2)
    /**
     * Spans every row from the name field down to the gradient composite: the name, time and three
     * checkbox rows, plus Hide titlebar (non-macOS only) and the composite, give 7 rows, or 6 on
     * macOS.
     */
    val calendar = uiController.dateTime(
        verticalAlignment = SWT.TOP,
        verticalSpan = if (Utilities.isMac()) 6 else 7,
    )
    val titleText = uiController.textField(
        horizontalAlignment = SWT.FILL,
        horizontalSpace = true,
        horizontalSpan = 2
    )
    private val timeLabel = uiController.label(text = "End time")
    val timeField = uiController.dateTime(
        horizontalAlignment = SWT.FILL,
        horizontalSpace = true,
        style = SWT.TIME or SWT.BORDER
    )
    val alwaysOnTopCheckbox = uiController.checkBox(text = "Always on top", horizontalSpan = 2)
    val miniInterfaceCheckbox = uiController.checkBox(text = "Use mini interface", horizontalSpan = 2)
    val showFinishTimeCheckbox = uiController.checkBox(text = "Show finish time", horizontalSpan = 2)
    val hideTitlebarCheckbox = if (!Utilities.isMac()) uiController.checkBox(text = "Hide titlebar", horizontalSpan = 2) else null

    val gradientTextComposite = uiController.composite(
        layout = uiController.gridLayout(columns = 2, marginRight = 0, marginBottom = 0),
        verticalAlignment = SWT.TOP,
        horizontalAlignment = SWT.FILL,
        horizontalSpace = true,
        horizontalSpan = 2,
        style = if (Utilities.isWindows()) SWT.NONE else SWT.NO_BACKGROUND
    )
    val fromLabel = uiController.label(parent = gradientTextComposite, text = "From color")
    val toLabel = uiController.label(parent = gradientTextComposite, text = "To color")
    /**
     * Initial text uses the same # hex form that openColorDialog parses through
     * Utilities.hexColor.
     */
    val gradientStartColorText = uiController.textField(
        text = "#FFB0A5",
        parent = gradientTextComposite,
        horizontalAlignment = SWT.FILL,
        horizontalSpace = true
    )
    val gradientEndColorText = uiController.textField(
        text = "#FFD4A5",
        parent = gradientTextComposite,
        horizontalAlignment = SWT.FILL,
        horizontalSpace = true
    )
    private val aboutButton = if (!Utilities.isMac()) uiController.button(text = "About") else null
    /**
     * On macOS there is no About button, so Cancel spans 2 columns and Save stays in the third
     * column.
     */
    private val cancelButton = uiController.button(text = "Cancel", horizontalSpan = if (Utilities.isMac()) 2 else 1)
    private val saveButton =
        uiController.button(text = "Save", horizontalAlignment = SWT.RIGHT)

    init {

        // The controller redraws the background on every resize so it always fills the new size.
        baseShell.addListener(SWT.Resize) { controller.drawBackground() }
        // Controller cleanup is tied to the shell, so it runs however the window closes.
        baseShell.addDisposeListener { controller.dispose() }

        if (Utilities.isMac()) {
            // With a transparent titlebar and full-size content, content reaches under the
            // titlebar, which is why marginTop below is 25 on macOS instead of 10.
            MacHelper.getInstance().invoke(baseShell, MacHelperInterface.Function.TITLEBAR_TRANSPARENT, 1L)
            MacHelper.getInstance().addStyleMask(baseShell, MacHelperInterface.Value.FULLSIZE_CONTENT)
            timeField.background = baseDisplay.getSystemColor(SWT.COLOR_TRANSPARENT)
        } else {
            // Labels, checkboxes and the gradient composite get transparent backgrounds so the
            // controller-drawn background shows through them; text fields and buttons keep their
            // defaults.
            val transparentColor = baseDisplay.getSystemColor(SWT.COLOR_TRANSPARENT)
            dateLabel.background = transparentColor
            titleLabel.background = transparentColor
            timeLabel.background = transparentColor
            alwaysOnTopCheckbox.background = transparentColor
            miniInterfaceCheckbox.background = transparentColor
            hideTitlebarCheckbox?.background = transparentColor
            showFinishTimeCheckbox.background = transparentColor
            fromLabel.background = transparentColor
            toLabel.background = transparentColor
            gradientTextComposite.background = transparentColor
        }
        gradientStartColorText.toolTipText = "Doubleclick to open color picker"
        gradientEndColorText.toolTipText = gradientStartColorText.toolTipText

        // packAndSize runs only after every widget exists, so the window is sized to the finished
        // grid; Save is the default button.
        uiController
            .setTitle("Preferences")
            .setLayout(
                layout = uiController.gridLayout(
                    columns = 3,
                    marginTop = if (Utilities.isMac()) 25 else 10
                )
            )
            .setDefaultButton(saveButton)
            .packAndSize()

        aboutButton?.addSelectionListener(SelectionListener.widgetSelectedAdapter { controller.displayAboutDialog() })
        cancelButton.addSelectionListener(SelectionListener.widgetSelectedAdapter { baseShell.close() })
        saveButton.addSelectionListener(SelectionListener.widgetSelectedAdapter { controller.saveSettings() })

        gradientStartColorText.addMouseListener(MouseListener.mouseDoubleClickAdapter { openColorDialog(gradientStartColorText) })
        gradientEndColorText.addMouseListener(MouseListener.mouseDoubleClickAdapter { openColorDialog(gradientEndColorText) })
        // Settings load last, after all widgets and listeners exist.
        controller.loadSettings()
    }

    /**
     * Opens a color picker that starts from the field's current color when it parses; on confirm
     * it writes the hex value back and tints the field, and on cancel it changes nothing.
     */
    private fun openColorDialog(colorTextField: Text) {
        val color = Utilities.hexColor(baseDisplay, colorTextField.text)
        val colorPicker = ColorDialog(baseShell)
        if (color != null) {
            colorPicker.rgb = RGB(color.red, color.green, color.blue)
            // This temporary Color is needed only for its RGB, so it is disposed at once.
            color.dispose()
        }
        colorPicker.text = "Please select a color"
        val returnRgb = colorPicker.open()
        if (returnRgb != null) {
            val pickedColor = Color(baseDisplay, returnRgb)
            colorTextField.text = Utilities.toHexColor(pickedColor)
            colorTextField.background = pickedColor
            // The picked Color stays in use as the field background, so it is disposed with the
            // field rather than here.
            colorTextField.addDisposeListener { pickedColor.dispose() }
        }
    }
}
