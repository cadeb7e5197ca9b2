/*
 * Builds an SWT countdown window with a title row, a four-column grid of day, hour, minute and
 * second counters with captions beneath, and an optional finish-time line, where caption texts and
 * font sizes depend on the mini-interface setting. Widgets are created in property declaration
 * order, which decides their grid positions. The init block makes fonts from each label's current
 * font face, applies Mac-specific title bar and menu bar setup or, elsewhere, transparent
 * backgrounds and a clickable settings icon, hooks resize, close and dispose listeners, then loads
 * settings, lays out, sizes and positions the shell.
 */
package org.elvomex.countdown.countdownwindow

import org.eclipse.swt.SWT
import org.eclipse.swt.events.DisposeEvent
import org.eclipse.swt.events.DisposeListener
import org.eclipse.swt.events.MouseListener
import org.eclipse.swt.graphics.Font
import org.eclipse.swt.graphics.FontData
import org.eclipse.swt.graphics.Image
import org.eclipse.swt.widgets.Button
import org.eclipse.swt.widgets.Display
import org.eclipse.swt.widgets.Label
import org.elvomex.countdown.CDSetting
import org.elvomex.swthelper.BaseWindow
import org.elvomex.swthelper.MacHelper
import org.elvomex.swthelper.MacHelperInterface
import org.elvomex.swthelper.ScaledImageProvider
import org.elvomex.swthelper.Settings
import org.elvomex.swthelper.Utilities

/**
 * The UI for a CountDown window
 */
class CountDownWindow(private val display: Display, private val frame: Int) : BaseWindow(display, frame) {

    private val controller = CountDownWindowController(this)
    private val menubar = CountDownMenuBar(this, controller)

    /**
     * Settings.instance must exist before construction; the !! throws otherwise, while later reads
     * use ?. and treat a missing instance as false.
     */
    private val useMiniInterface = Settings.instance!!.get(CDSetting.MINI_INTERFACE, Boolean::class, false)

    /**
     * Cleared to false at the end of init.
     */
    var shouldRestart = false

    private var titleFont: Font? = null
    private var daysTitleFont: Font? = null
    private var counterFont: Font? = null
    private var secondsFont: Font? = null

    /**
     * Reads useMiniInterface, which is initialised above because property initialisers run in
     * declaration order; only the non-Mac full interface gets -15, pulling the counter grid
     * upward.
     */
    private fun compositeMarginTop(): Int {
        if (!Utilities.isMac() && !useMiniInterface) {
            return -15
        }
        return 0
    }

    /**
     * The shell uses a two-column layout; on Mac configButton is null, so the title spans both
     * columns, while elsewhere the settings icon takes the second.
     */
    val titleLabel = uiController.label(text = "Countdown to a big event", horizontalAlignment = SWT.FILL, horizontalSpace = true, horizontalSpan = if (Utilities.isMac()) 2 else 1)

    val configButton = when {
        Utilities.isMac() -> null
        else -> uiController.label(image = Image(baseDisplay, ScaledImageProvider("settings")), horizontalAlignment = SWT.RIGHT)
    }

    /**
     * With four columns, the four counter labels fill the first row and the four captions the
     * second, so each caption sits under its number.
     */
    private val counterComposite = uiController.composite(
            layout = uiController.gridLayout(4, marginWidth = 0, marginTop = compositeMarginTop(), marginBottom = 0, horizontalSpacing = 0, verticalSpacing = 0),
            verticalAlignment = SWT.CENTER,
            horizontalSpan = 2, style = when { Utilities.isWindows() -> SWT.NONE; else -> SWT.NO_BACKGROUND })

    val daysLabel = uiController.label(counterComposite, "00:")
    val hoursLabel = uiController.label(counterComposite, "00:")
    val minutesLabel = uiController.label(counterComposite, "00:")
    /**
     * No trailing colon, and bottom-aligned because in the full interface its 56-point font is
     * smaller than the 72-point counters.
     */
    val secondsLabel = uiController.label(counterComposite, "00", verticalAlignment = SWT.BOTTOM)

    private val daysTitleLabel = uiController.label(counterComposite, "Days")
    private val hoursTitleLabel = uiController.label(counterComposite, if (useMiniInterface) "Hrs" else "Hours")
    private val minutesTitleLabel = uiController.label(counterComposite, if (useMiniInterface) "Min" else "Minutes")
    private val secondsTitleLabel = uiController.label(counterComposite, if (useMiniInterface) "Sec" else "Seconds")

    /**
     * Both this and finishTime use the same test, so they are either both created or both null.
     */
    private val finishComposite = if (Settings.instance?.get(CDSetting.SHOW_FINISH_TIME, Boolean::class) == true)
        uiController.composite(
                layout = uiController.gridLayout(marginWidth = 0, marginHeight = 0, marginLeft = 0, marginTop = if (useMiniInterface) 0 else 10),
                horizontalAlignment = SWT.FILL,
                horizontalSpace = true, horizontalSpan = 2, style = when { Utilities.isWindows() -> SWT.NONE; else -> SWT.NO_BACKGROUND })
    else null
    val finishTime: Label? = if (Settings.instance?.get(CDSetting.SHOW_FINISH_TIME, Boolean::class) == true)
        uiController.label(finishComposite, "")
    else null

    init {
        // Only the face name of the label's current font is kept, plus its height for the mini
        // title; if the label has no font data the field stays null and the label keeps its
        // default font.
        titleLabel.font?.fontData?.get(0)?.let {
            titleFont = when {
                useMiniInterface -> Font(baseDisplay, FontData(it.name, it.getHeight(), SWT.BOLD))
                else -> Font(baseDisplay, FontData(it.name, 18, SWT.NORMAL))
            }
            titleLabel.font = titleFont
        }

        daysTitleLabel.font?.fontData?.get(0)?.let {
            daysTitleFont = when {
                useMiniInterface -> Font(baseDisplay, FontData(it.name, 8, SWT.ITALIC))
                else -> Font(baseDisplay, FontData(it.name, 12, SWT.ITALIC))
            }
            daysTitleLabel.font = daysTitleFont
            hoursTitleLabel.font = daysTitleFont
            minutesTitleLabel.font = daysTitleFont
            secondsTitleLabel.font = daysTitleFont
            // In the mini interface the finish time keeps its default font.
            if (!useMiniInterface) finishTime?.font = daysTitleFont
        }

        daysLabel.font?.fontData?.get(0)?.let {
            counterFont = when {
                useMiniInterface -> Font(baseDisplay, FontData(it.name, 18, SWT.BOLD))
                else -> Font(baseDisplay, FontData(it.name, 72, SWT.NORMAL))
            }
            secondsFont = when {
                // In the mini interface the seconds share the 18-point bold counter font object.
                useMiniInterface -> counterFont
                else -> Font(baseDisplay, FontData(it.name, 56, SWT.NORMAL))
            }
            daysLabel.font = counterFont
            hoursLabel.font = counterFont
            minutesLabel.font = counterFont
            secondsLabel.font = secondsFont
        }

        if (Utilities.isMac()) {
            MacHelper.getInstance().invoke(baseShell, MacHelperInterface.Function.TITLEBAR_TRANSPARENT, 1L)
            MacHelper.getInstance().invoke(baseShell, MacHelperInterface.Function.TITLE_VISIBILITY, 1L)
            MacHelper.getInstance().addStyleMask(baseShell, MacHelperInterface.Value.FULLSIZE_CONTENT)
            MacHelper.getInstance().removeFullscreenButton(baseShell)
            menubar.createMenuBar()
        } else {
            // Every created control except Buttons gets a transparent background.
            uiController.controls
                    .filter { it !is Button }
                    .forEach {
                        it.setBackground(baseDisplay.getSystemColor(SWT.COLOR_TRANSPARENT))
                    }
            // The icon is a Label, so it reacts to mouse-up rather than selection.
            configButton?.addMouseListener(MouseListener.mouseUpAdapter { controller.displayPreferenceDialog(); })
            configButton?.cursor = baseDisplay.getSystemCursor(SWT.CURSOR_HAND)
        }

        baseShell.addListener(SWT.Resize) { controller.drawBackground() }
        baseShell.addListener(SWT.Close) { controller.saveWindowPosition() }
        // Fonts and images created here are not freed automatically, so they are disposed with the
        // shell.
        baseShell.addDisposeListener(object : DisposeListener {
            override fun widgetDisposed(e: DisposeEvent?) {
                menubar.dispose()
                controller.dispose()
                titleFont?.dispose()
                daysTitleFont?.dispose()
                counterFont?.dispose()
                secondsFont?.dispose()
                configButton?.image?.dispose()
                baseShell.image?.dispose()
            }
        })

        // Settings are loaded before the layout is set and the shell is packed and sized.
        controller.loadFromSettings()

        uiController
                .setTitle("CountDown")
                .setLayout(uiController.gridLayout(2, marginTop = if (Utilities.isMac()) 20 else 10, horizontalSpacing = 0))
                .setIcon(Image(baseDisplay, ScaledImageProvider("logo64")))
                .packAndSize()
        // Positioning runs after packAndSize has sized the shell.
        controller.setWindowPosition()
        shouldRestart = false

    }

}
