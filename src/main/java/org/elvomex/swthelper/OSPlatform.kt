package org.elvomex.swthelper

/**
 *  The platforms the UI tells apart.
 */
enum class OSPlatform {
    /**
     * Utilities.platform picks one of these from how os.name starts.
     */
    Mac,
    Windows,

    /**
     * Linux and every other platform.
     */
    Other
}
