/*
 * UIController wraps one SWT Shell and builds widgets for it through a set of builder methods that
 * share one pattern. Each builder creates the widget under the given parent, or under the shell
 * when the parent is null. It attaches a GridData built from the alignment, grab-space and span
 * arguments, applies only the optional settings that were supplied, and records the widget in
 * controls. The shell setters return the controller so calls can be chained. packAndSize uses the
 * recorded controls, so it only makes sense after the widgets have been built; table items are
 * never recorded.
 */
package org.elvomex.swthelper

import java.util.ArrayList

import org.eclipse.swt.SWT
import org.eclipse.swt.graphics.Color
import org.eclipse.swt.graphics.Image
import org.eclipse.swt.layout.GridData
import org.eclipse.swt.layout.GridLayout
import org.eclipse.swt.widgets.Button
import org.eclipse.swt.widgets.Composite
import org.eclipse.swt.widgets.Control
import org.eclipse.swt.widgets.DateTime
import org.eclipse.swt.widgets.Group
import org.eclipse.swt.widgets.Label
import org.eclipse.swt.widgets.List
import org.eclipse.swt.widgets.Menu
import org.eclipse.swt.widgets.ProgressBar
import org.eclipse.swt.widgets.Shell
import org.eclipse.swt.widgets.Table
import org.eclipse.swt.widgets.TableItem
import org.eclipse.swt.widgets.Text

/**
 * A class to facilitate building SWT UIs.
 */
class UIController(private val internalShell: Shell) {

    /**
     * Array with all the controls held by the controller.
     */
    var controls = ArrayList<Control>()

    /**
     * Sets the layout for the main window.
     */
    fun setLayout(layout: GridLayout): UIController {
        internalShell.setLayout(layout)
        // Returning the controller lets setup calls chain, for example
        // setLayout(layout).setTitle(title).packAndSize().
        return this
    }

    /**
     * Sets the title for the main window.
     */
    fun setTitle(title: String): UIController {
        internalShell.setText(title)
        return this
    }

    /**
     * Sets the default button for the main window.
     */
    fun setDefaultButton(button: Button): UIController {
        internalShell.setDefaultButton(button)
        return this
    }

    /**
     * Sets the minimum size of the main window to its current size.
     */
    fun setMinimumSizeToCurrentSize(): UIController {
        // The minimum is read from the shell's size at the moment of the call, so calling this
        // before any pack records whatever size the shell already has rather than its preferred
        // size.
        internalShell.setMinimumSize(internalShell.size)
        return this
    }

    /**
     * Sets the menu bar for the main window.
     */
    fun setMenuBar(menuBar: Menu): UIController {
        internalShell.setMenuBar(menuBar)
        return this
    }

    /**
     * Sets the icon for the main window, unless the current platform is Mac.
     */
    fun setIcon(icon: Image): UIController {
        // On the platform Utilities reports as OSPlatform.Mac the image is never applied, yet the
        // call still returns the controller so a chain continues unchanged.
        if (Utilities.platform != OSPlatform.Mac) {
            internalShell.setImage(icon)
        }
        return this
    }

    /**
     * Packs the main window.
     */
    fun packShell(): UIController {
        internalShell.pack()
        return this
    }

    /**
     * Packs the controls.
     */
    fun packControls(): UIController {
        // Only widgets created through this controller's builders are in the list, in creation
        // order; widgets made directly with SWT constructors are not packed here.
        controls.forEach {
            it.pack()
        }
        return this
    }

    /**
     * Sets the focus for a given widget.
     */
    fun setFocus(control: Control): UIController {
        control.setFocus()
        return this
    }

    /**
     * Packs the main window and the controls and then sets the minimum size.
     */
    fun packAndSize(): UIController {
        // The order matters: children are packed first, then the shell, and the minimum size is
        // taken last so it equals the packed shell size; taking it before packShell would record
        // the earlier size.
        packControls()
        packShell()
        setMinimumSizeToCurrentSize()
        return this
    }

    /**
     * Standard grid layout builder.
     */
    fun gridLayout(
        columns: Int = 1,
        equalWidth: Boolean = false,
        marginBottom: Int = 10,
        marginLeft: Int = 10,
        marginRight: Int = 10,
        marginTop: Int = 10,
        marginHeight: Int = -1,
        marginWidth: Int = -1,
        verticalSpacing: Int = -1,
        horizontalSpacing: Int = -1
    ) : GridLayout {
        // Minus one marks an argument as not given, so it can never be passed as a real value;
        // columns and equalWidth always go straight to the GridLayout constructor.
        val layout = GridLayout(columns, equalWidth)
        // A uniform marginHeight wins over the per-side values: passing 4 sets marginHeight to 4,
        // and marginTop and marginBottom keep GridLayout's own values.
        if (marginHeight != -1) {
            layout.marginHeight = marginHeight
        } else {
            // Without a uniform value, marginHeight is zeroed so that only the per-side margins
            // count; the default call gives top and bottom margins of 10 each.
            layout.marginHeight = 0
            layout.marginTop = marginTop
            layout.marginBottom = marginBottom
        }
        if (marginWidth != -1) {
            layout.marginWidth = marginWidth
        } else {
            // Same rule horizontally: with no marginWidth, the defaults give left and right
            // margins of 10 around a marginWidth of 0.
            layout.marginWidth = 0
            layout.marginLeft = marginLeft
            layout.marginRight = marginRight
        }
        // Spacing that is not given keeps GridLayout's own spacing.
        if (verticalSpacing != -1) {
            layout.verticalSpacing = verticalSpacing
        }
        if (horizontalSpacing != -1) {
            layout.horizontalSpacing = horizontalSpacing
        }
        return layout
    }

    /**
     * Standard Composite builder.
     */
    fun composite(
        parent: Composite? = null,
        layout: GridLayout? = null,
        background: Color? = null,
        horizontalAlignment: Int = SWT.BEGINNING,
        verticalAlignment: Int = SWT.CENTER,
        horizontalSpace: Boolean = false,
        verticalSpace: Boolean = false,
        horizontalSpan: Int = 1,
        verticalSpan: Int = 1,
        style: Int = SWT.NONE
    ) : Composite {
        // A null parent places the widget directly in the controller's shell; every builder
        // resolves its parent the same way.
        val parentShell = if (parent == null) {
            internalShell
        } else {
            parent
        }
        // The style bits are passed at construction, because SWT fixes a widget's style when it is
        // created.
        val composite = Composite(parentShell, style)
        // The GridData constructor takes the grab flags in third and fourth place, so
        // horizontalSpace and verticalSpace decide whether the cell grabs excess room; with the
        // defaults the widget is left-aligned, vertically centred, non-grabbing and one cell wide.
        val layoutData = GridData(
            horizontalAlignment,
            verticalAlignment,
            horizontalSpace,
            verticalSpace,
            horizontalSpan,
            verticalSpan
        )
        composite.layoutData = layoutData
        // Passing no layout leaves the composite without a layout manager, so its children are not
        // arranged automatically.
        composite.layout = layout
        if (background != null) {
            composite.background = background
        }
        // Recording the composite lets packControls and packAndSize size it later.
        controls.add(composite)
        return composite
    }

    /**
     * Standard Group (Labeled group box) builder.
     */
    fun groupBox(
        parent: Composite? = null,
        layout: GridLayout? = null,
        text: String? = null,
        background: Color? = null,
        horizontalAlignment: Int = SWT.BEGINNING,
        verticalAlignment: Int = SWT.CENTER,
        horizontalSpace: Boolean = false,
        verticalSpace: Boolean = false,
        horizontalSpan: Int = 1,
        verticalSpan: Int = 1
    ) : Group {
        val parentShell = if (parent == null) {
            internalShell
        } else {
            parent
        }
        // Unlike composite, the group takes no style argument and is always created with SWT.NONE.
        val group = Group(parentShell, SWT.NONE)
        val layoutData = GridData(
            horizontalAlignment,
            verticalAlignment,
            horizontalSpace,
            verticalSpace,
            horizontalSpan,
            verticalSpan
        )
        group.layoutData = layoutData
        group.layout = layout
        if (background != null) {
            group.background = background
        }
        // With a null text the group is built without a title.
        if (text != null) {
            group.text = text
        }
        controls.add(group)
        return group
    }

    /**
     * Standard Button builder.
     */
    fun button(
        parent: Composite? = null,
        text: String? = null,
        toolTip: String? = null,
        image: Image? = null,
        horizontalAlignment: Int = SWT.BEGINNING,
        verticalAlignment: Int = SWT.CENTER,
        horizontalSpace: Boolean = false,
        verticalSpace: Boolean = false,
        horizontalSpan: Int = 1,
        verticalSpan: Int = 1,
        style: Int = SWT.PUSH,
        textPadding: String = if (Utilities.platform == OSPlatform.Mac) "  " else "    "
    ): Button {
        val parentShell = if (parent == null) {
            internalShell
        } else {
            parent
        }
        val button = Button(parentShell, style)
        with (button) {
            if (text != null) {
                // The padding goes on both sides of the label, so "OK" becomes "    OK    " with
                // four spaces per side, or two per side on Mac; getText later returns the padded
                // string.
                setText("$textPadding$text$textPadding")
            }
            if (toolTip != null) {
                toolTipText = toolTip
            }
            if (image != null) {
                setImage(image)
            }
            // Inside the with block, layoutData refers to the button's own property, so this
            // assigns the cell layout directly to the button.
            layoutData = GridData(
                horizontalAlignment,
                verticalAlignment,
                horizontalSpace,
                verticalSpace,
                horizontalSpan,
                verticalSpan
            )
        }
        controls.add(button)
        return button
    }

    /**
     * Standard radio button builder.
     */
    fun radioButton(
        parent: Composite? = null,
        text: String,
        toolTip: String? = null,
        value: Boolean = false,
        horizontalAlignment: Int = SWT.BEGINNING,
        verticalAlignment: Int = SWT.CENTER,
        horizontalSpace: Boolean = false,
        verticalSpace: Boolean = false,
        horizontalSpan: Int = 1,
        verticalSpan: Int = 1
    ): Button {
        val parentShell = if (parent == null) {
            internalShell
        } else {
            parent
        }
        // A radio button always needs text, and value lets one button of a set start selected.
        val radioButton = Button(parentShell, SWT.RADIO)
        with(radioButton) {
            setText(text)
            selection = value
            if (toolTip != null) {
                toolTipText = toolTip
            }
            layoutData = GridData(
                horizontalAlignment,
                verticalAlignment,
                horizontalSpace,
                verticalSpace,
                horizontalSpan,
                verticalSpan
            )
        }
        controls.add(radioButton)
        return radioButton
    }

    /**
     * Standard checkbox builder.
     */
    fun checkBox(
        parent: Composite? = null,
        text: String,
        toolTip: String? = null,
        value: Boolean = false,
        horizontalAlignment: Int = SWT.BEGINNING,
        verticalAlignment: Int = SWT.CENTER,
        horizontalSpace: Boolean = false,
        verticalSpace: Boolean = false,
        horizontalSpan: Int = 1,
        verticalSpan: Int = 1
    ): Button {
        val parentShell = if (parent == null) {
            internalShell
        } else {
            parent
        }
        // The checkbox follows the radio builder step by step and differs only in the SWT.CHECK
        // style.
        val checkBox = Button(parentShell, SWT.CHECK)
        with(checkBox) {
            setText(text)
            selection = value
            if (toolTip != null) {
                setToolTipText(toolTip)
            }
            layoutData = GridData(
                horizontalAlignment,
                verticalAlignment,
                horizontalSpace,
                verticalSpace,
                horizontalSpan,
                verticalSpan
            )
        }
        controls.add(checkBox)
        return checkBox
    }

    /**
     * Standard List builder.
     */
    fun list(
        parent: Composite? = null,
        horizontalAlignment: Int = SWT.BEGINNING,
        verticalAlignment: Int = SWT.CENTER,
        horizontalSpace: Boolean = false,
        verticalSpace: Boolean = false,
        horizontalSpan: Int = 1,
        verticalSpan: Int = 1,
        height: Int = -1,
        width: Int = -1,
        style: Int = SWT.BORDER or SWT.V_SCROLL or SWT.SINGLE
    ) : List {
        val parentShell = if (parent == null) {
            internalShell
        } else {
            parent
        }
        // The default style gives a bordered list with a vertical scroll bar and single selection.
        val list = List(parentShell, style)
        with(list) {
            val layoutData = GridData(
                horizontalAlignment,
                verticalAlignment,
                horizontalSpace,
                verticalSpace,
                horizontalSpan,
                verticalSpan
            )
            // Size hints are set only when given; otherwise GridData keeps its default hint and
            // the list takes its preferred size.
            if (height != -1) {
                layoutData.heightHint = height
            }
            if (width != -1) {
                layoutData.widthHint = width
            }
            // The layout data is assigned only after the optional hints have been added, so the
            // list receives the finished object.
            setLayoutData(layoutData)
        }
        controls.add(list)
        return list
    }

    /**
     * Standard Table builder.
     */
    fun table(
        parent: Composite? = null,
        horizontalAlignment: Int = SWT.BEGINNING,
        verticalAlignment: Int = SWT.CENTER,
        horizontalSpace: Boolean = false,
        verticalSpace: Boolean = false,
        horizontalSpan: Int = 1,
        verticalSpan: Int = 1,
        height: Int = -1,
        width: Int = -1,
        style: Int = SWT.BORDER,
        linesVisible: Boolean = false
    ): Table {
        val parentShell = if (parent == null) {
            internalShell
        } else {
            parent
        }
        val table = Table(parentShell, style)
        with(table) {
            val layoutData = GridData(
                horizontalAlignment,
                verticalAlignment,
                horizontalSpace,
                verticalSpace,
                horizontalSpan,
                verticalSpan
            )
            if (height != -1) {
                layoutData.heightHint = height
            }
            if (width != -1) {
                layoutData.widthHint = width
            }
            setLayoutData(layoutData)
            // Grid lines stay hidden unless linesVisible is true.
            setLinesVisible(linesVisible)
        }
        controls.add(table)
        return table
    }

    /**
     * Standard table item builder.
     */
    fun tableItem(
        table: Table,
        text: String = "",
        data: Any? = null
    ): TableItem {
        // The item is appended to the given table; a TableItem is not a Control, so it is never
        // added to controls and is not packed by packControls.
        val item = TableItem(table, SWT.NONE)
        // The text fills only the first column of the row.
        item.text = text
        if (data != null) {
            // Data is attached only when given, so a null argument leaves whatever the item
            // already holds.
            item.data = data
        }
        return item
    }

    /**
     * Standard text field builder.
     */
    fun textField(
        parent: Composite? = null,
        text: String = "",
        placeholder: String = "",
        horizontalAlignment: Int = SWT.BEGINNING,
        verticalAlignment: Int = SWT.CENTER,
        horizontalSpace: Boolean = false,
        verticalSpace: Boolean = false,
        horizontalSpan: Int = 1,
        verticalSpan: Int = 1,
        width: Int = -1,
        height: Int = -1,
        style: Int = SWT.SINGLE or SWT.BORDER
    ) : Text {
        val parentShell = if (parent == null) {
            internalShell
        } else {
            parent
        }
        val textField = Text(parentShell, style)
        with(textField) {
            val layoutData = GridData(
                horizontalAlignment,
                verticalAlignment,
                horizontalSpace,
                verticalSpace,
                horizontalSpan,
                verticalSpan
            )
            // Width and height hints follow the same minus-one rule as the list and table
            // builders.
            if (width != -1) {
                layoutData.widthHint = width
            }
            if (height != -1) {
                layoutData.heightHint = height
            }
            setLayoutData(layoutData)
            // The placeholder is set as SWT's message hint and the initial text after it; both
            // calls always run, even with the default arguments.
            setMessage(placeholder)
            setText(text)
        }
        controls.add(textField)
        return textField
    }


    /**
     * Standard label builder.
     */
    fun label(
        parent: Composite? = null,
        text: String? = null,
        image: Image? = null,
        horizontalAlignment: Int = SWT.BEGINNING,
        verticalAlignment: Int = SWT.CENTER,
        horizontalSpace: Boolean = false,
        verticalSpace: Boolean = false,
        horizontalSpan: Int = 1,
        verticalSpan: Int = 1,
        style: Int = SWT.LEFT or SWT.WRAP
    ) : Label {
        val parentShell = if (parent == null) {
            internalShell
        } else {
            parent
        }
        // The default style aligns the text left and lets it wrap when the cell is narrower than
        // the text.
        val label = Label(parentShell, style)
        with(label) {
            val layoutData = GridData(
                horizontalAlignment,
                verticalAlignment,
                horizontalSpace,
                verticalSpace,
                horizontalSpan,
                verticalSpan
            )
            setLayoutData(layoutData)
            // Text and image are each applied only when non-null, so a label built with neither
            // stays empty.
            if (text != null) {
                setText(text)
            }
            if (image != null) {
                setImage(image)
            }
        }
        controls.add(label)
        return label
    }

    /**
     * Standard progress bar builder.
     */
    fun progressBar(
        parent: Composite? = null,
        minimum: Int = 0,
        maximum: Int = 100,
        selection: Int = 0,
        horizontalAlignment: Int = SWT.BEGINNING,
        verticalAlignment: Int = SWT.CENTER,
        horizontalSpace: Boolean = false,
        verticalSpace: Boolean = false,
        horizontalSpan: Int = 1,
        verticalSpan: Int = 1,
        style: Int = SWT.HORIZONTAL
    ): ProgressBar {
        val parentShell = if (parent == null) {
            internalShell
        } else {
            parent
        }
        val progressBar = ProgressBar(parentShell, style)
        with(progressBar) {
            layoutData = GridData(
                horizontalAlignment,
                verticalAlignment,
                horizontalSpace,
                verticalSpace,
                horizontalSpan,
                verticalSpan
            )
            // The range is set before the selection, so the starting value is applied against the
            // final minimum and maximum; the defaults give a bar from 0 to 100 that starts empty.
            setMinimum(minimum)
            setMaximum(maximum)
            setSelection(selection)
        }
        controls.add(progressBar)
        return progressBar
    }

    /**
     * Date time picker builder
     */
    fun dateTime(
        parent: Composite? = null,
        horizontalAlignment: Int = SWT.BEGINNING,
        verticalAlignment: Int = SWT.CENTER,
        horizontalSpace: Boolean = false,
        verticalSpace: Boolean = false,
        horizontalSpan: Int = 1,
        verticalSpan: Int = 1,
        style: Int = SWT.BORDER or SWT.CALENDAR
    ): DateTime {
        val parentShell = if (parent == null) {
            internalShell
        } else {
            parent
        }
        // The default style shows a bordered month calendar instead of a compact date field.
        val dateTime = DateTime(parentShell, style)
        with(dateTime) {
            layoutData = GridData(
                horizontalAlignment,
                verticalAlignment,
                horizontalSpace,
                verticalSpace,
                horizontalSpan,
                verticalSpan
            )
        }
        // The picker is recorded like every other built widget, so packAndSize also sizes it.
        controls.add(dateTime)
        return dateTime
    }
}
