package org.elvomex.swthelper

/**
 * Whether to use a Windows style dialog or a macOS style.
 * They differ by where their header starts and what fonts they use.
 */
enum class DialogStyle {
    /**
     * Only two styles exist; any other platform must map to one of these.
     */
    WINDOWS,
    MACOS
}
