/*
 * Builds a dialog shell on top of BaseWindow. The full constructor lays out a two-column header
 * (icon beside title and subtitle) above a five-column button row, then styles fonts and colors
 * according to DialogStyle. addButtons fills the button row later, and both paths finish with
 * pack(), which sizes the shell to the configured width. Fonts and colors created here are kept in
 * fields so the shell's dispose listener can free them. The short constructor only creates the
 * shell and leaves the lateinit layout fields unset, so addButtons needs the full constructor to
 * have run.
 */
package org.elvomex.swthelper

import org.eclipse.swt.SWT
import org.eclipse.swt.graphics.Color
import org.eclipse.swt.graphics.Font
import org.eclipse.swt.graphics.FontData
import org.eclipse.swt.graphics.Image
import org.eclipse.swt.widgets.Composite
import org.eclipse.swt.widgets.Label
import org.eclipse.swt.widgets.Shell

/**
 * A [DialogWindow] is a [BaseWindow] dialog with an icon (optional) and title + subtitle.
 * @constructor Is split up so that it accepts a parent [Shell], a [WindowFrameType] (defaulting to Parent Modal Dialog) and then optionally the following:
 *    * Title [String]
 *    * Subtitle [String] (defaulting to nothing)
 *    * Icon [Image] (optional)
 *    * Width [Int] (optional, Height is always DEFAULT)
 *    * {@param isCancellable} Whether the dialog can be cancelled, defaulting to true.
 */
open class DialogWindow : BaseWindow {

    private lateinit var topComposite: Composite
    private lateinit var icon: Label
    private lateinit var title: Label
    private lateinit var subtitle: Label
    private lateinit var bottomComposite: Composite
    /**
     * Width in pixels that pack() passes to computeSize, while the height is always computed; it
     * stays 450 unless the constructor receives a non-null size.
     */
    private var size = 450
    private var titleFont: Font? = null
    private var subtitleFont: Font? = null
    private var titleColor: Color? = null
    private var backgroundColor: Color? = null

    @Suppress("RemoveRedundantQualifierName")
    constructor(parent: Shell, frame: WindowFrameType = WindowFrameType.MODAL_DIALOG) : super(parent, frame)

    @Suppress("RemoveRedundantQualifierName")
    constructor(parent: Shell, frame: WindowFrameType = WindowFrameType.MODAL_DIALOG, title: String, content: String = "", icon: Image? = null, size: Int? = null, isCancellable: Boolean = true, forceStyle: DialogStyle = if (Utilities.isMac()) DialogStyle.MACOS else DialogStyle.WINDOWS) : this(parent, frame) {
        this.topComposite = uiController.composite(layout = uiController.gridLayout(2, horizontalSpacing = 0, marginLeft = if (forceStyle == DialogStyle.MACOS) 16 else 0, marginRight = if (forceStyle == DialogStyle.MACOS) -1 else 16, marginTop = 24, marginBottom = 16), horizontalAlignment = SWT.FILL, horizontalSpace = true)
        // A vertical span of 3 keeps the icon in the first column, beside both the title and
        // subtitle rows.
        this.icon = uiController.label(parent = topComposite, image = icon, verticalAlignment = SWT.TOP, verticalSpan = 3)
        this.title = uiController.label(parent = topComposite, text = title, horizontalSpace = true, horizontalAlignment = SWT.FILL, horizontalSpan = 1)
        this.subtitle = uiController.label(parent = topComposite, text = content, horizontalSpace = true, horizontalAlignment = SWT.FILL, horizontalSpan = 1)
        this.bottomComposite = uiController.composite(layout = uiController.gridLayout(5, marginLeft = if (forceStyle == DialogStyle.MACOS) 0 else 10), horizontalAlignment = SWT.FILL, horizontalSpace = true)

        // MACOS makes the title bold at the same height and the subtitle one point smaller (a 12pt
        // font gives a 12 bold title and an 11 subtitle). The other branch makes the title four
        // points larger (12 becomes 16) in RGB 0,51,153.
        if (forceStyle == DialogStyle.MACOS) {
            this.title.font?.fontData?.get(0)?.let {
                this.titleFont = Font(this.baseDisplay, FontData(it.name, it.getHeight(), SWT.BOLD))
                this.title.font = titleFont
            }
            this.subtitle.font?.fontData?.get(0)?.let {
                this.subtitleFont = Font(this.baseDisplay, FontData(it.name, it.getHeight() - 1, SWT.NORMAL))
                this.subtitle.font = subtitleFont
            }
            MacHelper.getInstance().invoke(this.baseShell, MacHelperInterface.Function.TITLE_VISIBILITY, 1)
        } else {
            this.title.font?.fontData?.get(0)?.let {
                this.titleFont = Font(this.baseDisplay, FontData(it.name, it.getHeight() + 4, SWT.NORMAL))
                this.title.font = titleFont
                this.titleColor = Color(this.baseDisplay, 0, 51, 153)
                this.title.foreground = titleColor
            }
            // The white background is set on the shell and on each header widget one by one, and
            // is stored so the dispose listener can free it.
            val color = Color(this.baseDisplay, 255, 255, 255, 255)
            this.backgroundColor = color
            this.baseShell.background = color
            this.topComposite.background = color
            this.icon.background = color
            this.title.background = color
            this.subtitle.background = color
        }

        // The shell itself gets a single-column layout, so the top and bottom composites stack
        // vertically.
        uiController.setLayout(uiController.gridLayout(1, marginRight = 0, marginTop = 0)).setTitle(title)
        // This has to happen before pack() so that computeSize uses the requested width.
        size?.let { this.size = it }
        if (!isCancellable) {
            // This vetoes every Traverse event the shell receives, such as Escape, which would
            // otherwise close a dialog shell.
            this.baseShell.addListener(SWT.Traverse) { it.doit = false }
        }
        pack()
        // Here `icon` is the Image parameter, not the label field, so the dialog disposes the
        // caller's image when it closes.
        this.baseShell.addDisposeListener { icon?.dispose(); this.titleFont?.dispose(); this.subtitleFont?.dispose(); this.titleColor?.dispose(); this.backgroundColor?.dispose() }
    }

    /**
     * Use this to add the buttons of the dialog. Pass an array of empty DialogWindowButtons:  ``arrayOf(DialogWindowButton(" OK "), DialogWindowButton(" Cancel ")).``
     */
    fun addButtons(buttons: Array<DialogWindowButton>) {
        // The first button is right-aligned, grabs the spare space and spans 6 - buttons.size
        // columns. With two buttons it spans 4 and the second spans 1, filling the 5 columns and
        // pushing both buttons to the right.
        var isFirstButton = true
        for (button in buttons) {
            val internalButton = uiController.button(parent = bottomComposite, text = button.text, horizontalAlignment = if (isFirstButton) { SWT.RIGHT } else { SWT.BEGINNING }, horizontalSpace = isFirstButton, horizontalSpan = if (isFirstButton) { 6 - buttons.size } else { 1 })
            internalButton.addSelectionListener(button.selectionListener)
            if (button.isDefault) {
                uiController.setDefaultButton(internalButton)
            }
            isFirstButton = false
        }
        // Repacking lets the shell grow to fit the new button row.
        pack()
    }

    private fun pack() {
        uiController.packControls().packShell()
        // After the controls and shell are packed, the width is forced to `size` and only the
        // height is computed; that result then becomes the minimum size.
        this.baseShell.size = this.baseShell.computeSize(size, SWT.DEFAULT)
        uiController.setMinimumSizeToCurrentSize()
    }

}
