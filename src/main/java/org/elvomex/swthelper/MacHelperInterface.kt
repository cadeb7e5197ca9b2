package org.elvomex.swthelper

import org.eclipse.swt.widgets.Shell

/**
 *  Describes the macOS window settings that SWT itself can't make.
 */
interface MacHelperInterface {
    /**
     * The NSWindow messages that [invoke] sends, each with its selector.
     */
    enum class Function(val selector: String) {
        /**
         * Each selector ends in a colon because invoke always sends exactly one argument.
         */
        TITLEBAR_TRANSPARENT("setTitlebarAppearsTransparent:"),
        TITLE_VISIBILITY("setTitleVisibility:")
    }

    /**
     * The NSWindow style mask bits that [addStyleMask] adds.
     */
    enum class Value(val mask: Long) {
        /**
         * Bit 15, which is 32768. addStyleMask ORs this bit into the current mask.
         */
        FULLSIZE_CONTENT(1L shl 15)
    }

    /**
     * Sends [function] with [value] to the NSWindow of [shell].
     */
    fun invoke(shell: Shell, function: Function, value: Long)

    /**
     * Adds [value] to the style mask of the NSWindow of [shell].
     */
    fun addStyleMask(shell: Shell, value: Value)

    /**
     * Disables the full-screen button of the NSWindow of [shell].
     */
    fun removeFullscreenButton(shell: Shell)
}
