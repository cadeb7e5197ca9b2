/*
 * Names each setting CountDown stores, pairing it with the string key used by Settings.
 */
package org.elvomex.countdown

import org.elvomex.swthelper.SettingType

enum class CDSetting(override val value: String) : SettingType {
    POSITION_X("posX"),
    POSITION_Y("posY"),
    COUNTDOWN_TITLE("title"),
    COUNTDOWN_VALUE("timestamp"),
    ALWAYS_ON_TOP("topmost"),
    HIDE_TITLEBAR("hideTitlebar"),
    START_COLOR("startColor"),
    END_COLOR("endColor"),
    MINI_INTERFACE("miniInterface"),
    SHOW_FINISH_TIME("showFinishTime")
}

/**
 * Date-time pattern: local date and time to the second, with no zone or milliseconds.
 */
val universalDateFormat = "yyyy-MM-dd'T'HH:mm:ss"
