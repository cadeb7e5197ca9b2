/*
 * Builds a dialog shell with a header of icon, title and subtitle above a row of buttons. The full
 * constructor lays out both composites, styles the header for the platform, gives the shell a
 * one-column layout and packs it. addButtons then fills the bottom row and packs again. Fonts and
 * colors made during styling are kept in fields and disposed with the shell. addButtons needs
 * bottomComposite, which only the full constructor sets, so after the two-argument constructor it
 * would fail on the uninitialized property.
 */
package org.elvomex.swthelper

import org.eclipse.swt.SWT
import org.eclipse.swt.events.DisposeEvent
import org.eclipse.swt.events.DisposeListener
import org.eclipse.swt.graphics.Color
import org.eclipse.swt.graphics.Font
import org.eclipse.swt.graphics.FontData
import org.eclipse.swt.graphics.Image
import org.eclipse.swt.widgets.Composite
import org.eclipse.swt.widgets.Label
import org.eclipse.swt.widgets.Shell

open class DialogWindow : BaseWindow {
    private lateinit var topComposite: Composite
    private lateinit var icon: Label
    private lateinit var title: Label
    private lateinit var subtitle: Label
    private lateinit var bottomComposite: Composite

    /**
     * Width in pixels passed to computeSize in pack; the height is then worked out from the
     * content at that width.
     */
    private var size = 450

    /**
     * Each of these stays null unless the platform branch in the constructor creates it, and the
     * dispose listener's null-safe calls depend on that.
     */
    private var titleFont: Font? = null
    private var subtitleFont: Font? = null
    private var titleColor: Color? = null
    private var backgroundColor: Color? = null

    /**
     * The first button spans 6 minus the button count of the five grid columns, aligns right and
     * takes the spare width, which pushes every button to the right edge. Each later button spans
     * one column. Example: three buttons give spans 3, 1 and 1, which fill one row of five.
     */
    fun addButtons(buttons: Array<DialogWindowButton>) {
        var isFirstButton = true
        for (b in buttons) {
            val btn = uiController.button(
                bottomComposite,
                b.text,
                horizontalAlignment = if (isFirstButton) SWT.RIGHT else SWT.BEGINNING,
                grabExcessHorizontalSpace = isFirstButton,
                horizontalSpan = if (isFirstButton) 6 - buttons.size else 1
            )
            btn.addSelectionListener(b.selectionListener)
            if (b.isDefault) {
                uiController.setDefaultButton(btn)
            }
            isFirstButton = false
        }
        pack()
    }

    /**
     * Packs the controls and the shell, then fixes the width to size with a height that fits the
     * content. That size becomes the minimum, so the user cannot shrink the dialog below it.
     */
    private fun pack() {
        uiController
            .packControls()
            .packShell()

        baseShell.setSize(baseShell.computeSize(size, SWT.DEFAULT))
        uiController.setMinimumSizeToCurrentSize()
    }

    /**
     * Leaves the composites and labels unset; only the full constructor below builds them.
     */
    constructor(parent: Shell, frame: WindowFrameType = WindowFrameType.ModalDialog) : super(parent, frame)

    constructor(
        parent: Shell,
        frame: WindowFrameType = WindowFrameType.ModalDialog,
        title: String,
        content: String = "",
        icon: Image? = null,
        size: Int? = null,
        isCancellable: Boolean = true
    ) : this(parent, frame) {
        // Two-column header: the icon fills the first column across three rows, and the title and
        // subtitle stack in the second.
        topComposite = uiController
            .composite(
                layout = uiController
                    .gridLayout(
                        2,
                        horizontalSpacing = 0,
                        marginLeft = if (Utilities.isMac()) 16 else 0,
                        marginRight = if (Utilities.isMac()) -1 else 16,
                        marginTop = 24,
                        marginBottom = 16
                    ),
                horizontalAlignment = SWT.FILL,
                grabExcessHorizontalSpace = true
            )
            .let { topComposite ->
                this.icon = uiController
                    .label(
                        topComposite,
                        image = icon,
                        verticalAlignment = SWT.TOP,
                        verticalSpan = 3
                    )
                this.title = uiController
                    .label(
                        topComposite,
                        text = title,
                        horizontalAlignment = SWT.FILL,
                        grabExcessHorizontalSpace = true,
                        horizontalSpan = 1
                    )
                this.subtitle = uiController
                    .label(
                        topComposite,
                        text = content,
                        horizontalAlignment = SWT.FILL,
                        grabExcessHorizontalSpace = true,
                        horizontalSpan = 1
                    )
                return@let topComposite
            }
        // Five columns, matching the span arithmetic in addButtons.
        bottomComposite = uiController
            .composite(
                layout = uiController
                    .gridLayout(
                        5,
                        marginLeft = if (Utilities.isMac()) 0 else 10
                    ),
                horizontalAlignment = SWT.FILL,
                grabExcessHorizontalSpace = true
            )

        // On Mac the title becomes bold at its default height and the subtitle one point smaller,
        // both taken from the first FontData entry.
        if (Utilities.isMac()) {
            this.title.font?.let {
                it.fontData?.let { fontData ->
                    fontData[0]?.let { data ->
                        this.titleFont = Font(baseDisplay, FontData(data.name, data.height, SWT.BOLD))
                        this.title.font = this.titleFont
                    }
                }
            }
            subtitle.font?.let {
                it.fontData?.let { fontData ->
                    fontData[0]?.let { data ->
                        this.subtitleFont = Font(baseDisplay, FontData(data.name, data.height - 1, SWT.NORMAL))
                        this.subtitle.font = this.subtitleFont
                    }
                }
            }
            MacHelper.getInstance().invoke(baseShell, MacHelperInterface.Function.titleVisibility, 1L)
        } else {
            // On other platforms the title grows by four points and turns blue, and the shell and
            // header get a white background.
            this.title.font?.let {
                it.fontData?.let { fontData ->
                    fontData[0]?.let { data ->
                        this.titleFont = Font(baseDisplay, FontData(data.name, data.height + 4, SWT.NORMAL))
                        this.title.font = this.titleFont
                        this.titleColor = Color(baseDisplay, 0x00, 0x33, 0x99)
                        this.title.foreground = this.titleColor
                    }
                }
            }
            val white = Color(baseDisplay, 0xff, 0xff, 0xff, 0xff)
            this.backgroundColor = white
            baseShell.background = white
            topComposite.background = white
            this.icon.background = white
            this.title.background = white
            this.subtitle.background = white
        }

        // A single-column shell layout stacks the top composite above the bottom one.
        uiController
            .setLayout(uiController.gridLayout(1, marginRight = 0, marginTop = 0))
            .setTitle(title)

        if (size != null) {
            this.size = size
        }

        // Keep the dialog from being closed with the Escape key
        if (!isCancellable) {
            // Only the Escape traversal is cancelled; Tab and other traversals still go through.
            baseShell.addListener(SWT.Traverse) { e ->
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    e.doit = false
                }
            }
        }

        // The dialog is sized without buttons here; addButtons packs again once the bottom row is
        // filled.
        pack()

        // Here icon is the constructor's Image parameter, not the label field, so the caller's
        // image is disposed with the dialog and must not be used after it closes.
        baseShell.addDisposeListener(object : DisposeListener {
            override fun widgetDisposed(e: DisposeEvent) {
                icon?.dispose()
                titleFont?.dispose()
                subtitleFont?.dispose()
                titleColor?.dispose()
                backgroundColor?.dispose()
            }
        })
    }
}
