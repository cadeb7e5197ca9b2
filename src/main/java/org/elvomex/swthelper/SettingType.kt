package org.elvomex.swthelper

/**
 *  Describes a setting that [Settings] can store.
 */
interface SettingType {
    /**
     * The key the setting is stored under.
     */
    val value: String
}
