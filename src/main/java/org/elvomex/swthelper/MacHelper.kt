package org.elvomex.swthelper

import org.eclipse.swt.widgets.Shell

/**
 *  Sends Cocoa messages to the NSWindow of a [Shell]. Only macOS has them: call it behind [Utilities.isMac].
 *  The build compiles against SWT's GTK jar, so SWT's Cocoa classes are reached by reflection.
 */
class MacHelper private constructor() : MacHelperInterface {

    /**
     * The value goes out unchanged as the one argument of the function's selector. Off Cocoa, the
     * reflection in windowOf and send throws rather than doing nothing.
     */
    override fun invoke(shell: Shell, function: MacHelperInterface.Function, value: Long) {
        send(windowOf(shell), function.selector, value)
    }

    override fun addStyleMask(shell: Shell, value: MacHelperInterface.Value) {
        val window = windowOf(shell)
        // Reads the current mask and ORs the bit in, so the style bits the window already has are
        // kept.
        send(window, "setStyleMask:", send(window, "styleMask") or value.mask)
    }

    override fun removeFullscreenButton(shell: Shell) {
        // NS_WINDOW_ZOOM_BUTTON goes to standardWindowButton:, and the id that comes back is then
        // sent setEnabled:.
        val zoomButton = send(windowOf(shell), "standardWindowButton:", NS_WINDOW_ZOOM_BUTTON)
        // 0 turns the button off. The button is not taken out of the title bar.
        send(zoomButton, "setEnabled:", 0L)
    }

    /**
     * The id of the NSWindow that holds the shell's NSView, SWT's public `view` field on Cocoa.
     */
    private fun windowOf(shell: Shell): Long {
        // getField throws NoSuchFieldException where Shell has no public view field.
        val view = shell.javaClass.getField("view").get(shell)
        val window = view.javaClass.getMethod("window").invoke(view)
        return window.javaClass.getField("id").getLong(window)
    }

    /**
     * Sends [selector], with [argument] if there is one, to the Objective-C object [id], and returns its answer.
     */
    private fun send(id: Long, selector: String, argument: Long? = null): Long {
        // Class.forName throws ClassNotFoundException where SWT's Cocoa classes are absent.
        val os = Class.forName("org.eclipse.swt.internal.cocoa.OS")
        val long = Long::class.javaPrimitiveType
        val sel = os.getMethod("sel_registerName", String::class.java).invoke(null, selector)
        return if (argument == null) {
            // The objc_msgSend overload is chosen by parameter count: two longs, or three with an
            // argument.
            os.getMethod("objc_msgSend", long, long).invoke(null, id, sel) as Long
        } else {
            os.getMethod("objc_msgSend", long, long, long).invoke(null, id, sel, argument) as Long
        }
    }

    companion object {
        private const val NS_WINDOW_ZOOM_BUTTON = 2L
        /**
         * Built once, when the companion loads. The private constructor blocks any other instance.
         */
        private val helper = MacHelper()

        /**
         * The one [MacHelper].
         */
        fun getInstance(): MacHelperInterface = helper
    }
}
