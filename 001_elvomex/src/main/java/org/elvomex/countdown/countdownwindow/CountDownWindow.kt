/*
 * Builds the countdown window: a title row, plus a settings icon outside macOS, and then a
 * four-column grid of day, hour, minute and second values above their captions. The window derives
 * its fonts from each label's default font, sizes them for the normal or the mini interface, and
 * frees them when the shell is disposed. On macOS it makes the titlebar transparent and hooks the
 * system menu. On other platforms it makes controls transparent and lets the settings icon open
 * preferences. The controller loads settings before the shell is packed and restores its position
 * afterwards. The launcher reads shouldRestart once open returns.
 */
package org.elvomex.countdown.countdownwindow

import org.eclipse.swt.SWT
import org.eclipse.swt.events.MouseListener
import org.eclipse.swt.graphics.Font
import org.eclipse.swt.graphics.FontData
import org.eclipse.swt.graphics.Image
import org.eclipse.swt.widgets.Button
import org.eclipse.swt.widgets.Display
import org.elvomex.countdown.CDSetting
import org.elvomex.swthelper.BaseWindow
import org.elvomex.swthelper.MacHelper
import org.elvomex.swthelper.MacHelperInterface
import org.elvomex.swthelper.ScaledImageProvider
import org.elvomex.swthelper.Settings
import org.elvomex.swthelper.Utilities

class CountDownWindow(private val display: Display, private val frame: Int): BaseWindow(display, frame) {
    /**
     * The controller and menu bar receive this window during construction, before the label
     * properties below are assigned.
     */
    private val controller = CountDownWindowController(this)
    private val menuBar = CountDownMenuBar(this, controller)

    /**
     * The !! requires Settings to exist before any window is built. The full interface is used
     * when the key is unset.
     */
    private val useMiniInterface = Settings.instance!!.get(CDSetting.MINI_INTERFACE, Boolean::class, false)

    /**
     * Once open returns, the launcher checks this flag; true makes it build a new window on the
     * same Display.
     */
    var shouldRestart = false

    /**
     * The window owns these fonts and releases them in the dispose listener.
     */
    private var titleFont: Font? = null
    private var daysTitleFont: Font? = null
    private var counterFont: Font? = null
    private var secondsFont: Font? = null


    /**
     * On macOS the title spans both grid columns, because no settings icon occupies the second
     * one.
     */
    val titleLabel = uiController.label(text = "Countdown to a big event", horizontalAlignment = SWT.FILL, grabExcessHorizontalSpace = true, horizontalSpan = if (Utilities.isMac()) 2 else 1)
    /**
     * A plain label used as a button; its image is disposed together with the shell.
     */
    val configButton = if (Utilities.isMac()) null else uiController.label(image = Image(baseDisplay, ScaledImageProvider("settings")), horizontalAlignment = SWT.RIGHT)

    /**
     * The counter spans both outer columns. Its top margin is -15 only for the full interface off
     * macOS, which pulls the large digits up toward the title. Outside Windows, NO_BACKGROUND
     * keeps the composite from filling its own background.
     */
    private val counterComposite = uiController.composite(layout = uiController.gridLayout(4, marginWidth = 0, marginTop = compositeMarginTop(), marginBottom = 0, horizontalSpacing = 0, verticalSpacing = 0), verticalAlignment = SWT.CENTER, horizontalSpan = 2, style = if(Utilities.isWindows()) SWT.NONE else SWT.NO_BACKGROUND)

    /**
     * The first grid row holds the four values, and the captions declared below fill the second
     * row in the same order.
     */
    val daysLabel = uiController.label(text = "00:", composite = counterComposite)
    val hoursLabel = uiController.label(text = "00:", composite = counterComposite)
    val minutesLabel = uiController.label(text = "00:", composite = counterComposite)
    /**
     * Bottom alignment keeps the smaller seconds font aligned with the bottom of the larger
     * digits.
     */
    val secondsLabel = uiController.label(text = "00", composite = counterComposite, verticalAlignment = SWT.BOTTOM)

    private val daysTitleLabel = uiController.label(text = "Days", composite = counterComposite)
    private val hoursTitleLabel = uiController.label(text = if(useMiniInterface) "Hrs" else "Hours", composite = counterComposite)
    private val minutesTitleLabel = uiController.label(text = if(useMiniInterface) "Min" else "Minutes", composite = counterComposite)
    private val secondsTitleLabel = uiController.label(text = if(useMiniInterface) "Sec" else "Seconds", composite = counterComposite)

    init {
        // Font for title
        titleLabel.font?.fontData?.get(0)?.let{
            // Mini keeps the default height but makes it bold; the normal interface uses 18pt
            // plain.
            titleFont =
                    if(useMiniInterface) Font(baseDisplay, FontData(it.name, it.height, SWT.BOLD))
                    else Font(baseDisplay, FontData(it.name, 18, SWT.NORMAL))

            titleLabel.font = titleFont
        }

        // Font for subtitles
        daysTitleLabel.font?.fontData?.get(0)?.let {
            // One caption font is shared by all four captions, so it is created and disposed once.
            daysTitleFont =
                    if(useMiniInterface) Font(baseDisplay, FontData(it.name, 8, SWT.ITALIC))
                    else Font(baseDisplay, FontData(it.name, 12, SWT.ITALIC))

            daysTitleLabel.font = daysTitleFont
            hoursTitleLabel.font = daysTitleFont
            minutesTitleLabel.font = daysTitleFont
            secondsTitleLabel.font = daysTitleFont
        }

        // Font for counter
        daysLabel.font?.fontData?.get(0)?.let {
            counterFont =
                    if(useMiniInterface) Font(baseDisplay, FontData(it.name, 18, SWT.BOLD))
                    else Font(baseDisplay, FontData(it.name, 72, SWT.NORMAL))

            // In the mini interface the seconds reuse the 18pt counter font; otherwise the seconds
            // get 56pt against the counter's 72pt.
            secondsFont =
                    if(useMiniInterface) counterFont
                    else Font(baseDisplay, FontData(it.name, 56, SWT.NORMAL))

            daysLabel.font = counterFont
            hoursLabel.font = counterFont
            minutesLabel.font = counterFont
            secondsLabel.font = secondsFont
        }

        if (Utilities.isMac()){
            // Make titlebar transparent and set title visibility
            MacHelper.instance(baseShell, MacHelperInterface.Function.titlebarTransparent, 1)
            MacHelper.instance(baseShell, MacHelperInterface.Function.titleVisibility, 1)
            MacHelper.instance.addStyleMask(baseShell, MacHelperInterface.Value.fullSizeContent)

            // Disable full screen
            MacHelper.instance.removeFullscreenButton(baseShell)

            // Only macOS wires the system menu. Elsewhere the settings icon opens preferences
            // instead.
            menuBar.createMenuBar()
        }else{
            // Make all non-button controls transparent
            uiController.controls.filterNot { it is Button }.forEach { it.background = baseDisplay.getSystemColor(SWT.COLOR_TRANSPARENT) }

            // The listener triggers on mouse-up over the label, because a label has no selection
            // event.
            configButton?.addMouseListener(MouseListener.mouseUpAdapter { controller.displayPreferenceDialog() })
            configButton?.cursor = baseDisplay.getSystemCursor(SWT.CURSOR_HAND)
        }

        // Redraw background on resize
        baseShell.addListener(SWT.Resize) { controller.drawBackground() }

        // Save position on close
        baseShell.addListener(SWT.Close) { controller.saveWindowPosition() }

        // Cleanup on dispose
        baseShell.addDisposeListener {
            // The menu listeners are removed first, because the system menu outlives this shell.
            menuBar.dispose()
            controller.dispose()

            titleFont?.dispose()
            daysTitleFont?.dispose()
            counterFont?.dispose()
            secondsFont?.dispose()
            configButton?.image?.dispose()
            // This is the icon set through setIcon below.
            baseShell.image?.dispose()
        }

        // Settings are applied before packing, so the packed size measures the loaded content.
        controller.loadFromSettings()

        uiController
                .setTitle("CountDown")
                .setLayout(uiController.gridLayout(2, marginTop = if(Utilities.isMac()) 20 else 10, horizontalSpacing = 0))
                .setIcon(Image(baseDisplay, ScaledImageProvider("icon16")))

                .packAndSize()

        // The saved position is restored only after the shell has its packed size.
        controller.setWindowPosition()
    }

    /**
     * Example: the full interface on Windows or Linux gives -15, while the mini interface or any
     * macOS window gives 0.
     */
    private fun compositeMarginTop() = if(Utilities.isMac() || useMiniInterface) 0 else -15
}
