/*
 * Checks that Settings returns null, or the given default, for keys that were never stored. It
 * also checks that String, Int and Boolean values stored through one instance are read back, with
 * their types, by a new instance on the same preferences node.
 */
package org.elvomex.swthelper

import java.util.prefs.Preferences
import org.elvomex.countdown.CDSetting
import org.elvomex.countdown.CountDown
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class SettingsTest {

    @Test
    fun `a value is null or its default until it is set, and then persists for the next instance`() {
        // Clearing the node first makes every key start unset, whatever earlier runs stored there.
        Preferences.userNodeForPackage(CountDown::class.java).clear()
        Settings.createInstance(CountDown::class.java)
        val settings = Settings.instance!!
        assertNull(settings.get(CDSetting.COUNTDOWN_TITLE, String::class))
        // Both the reified and the KClass overloads are covered, each with and without a default.
        assertNull(settings.get<Int>(CDSetting.POSITION_X))
        assertNull(settings.get(CDSetting.MINI_INTERFACE, Boolean::class))
        assertEquals("none", settings.get(CDSetting.COUNTDOWN_TITLE, String::class, "none"))
        assertEquals(-1, settings.get(CDSetting.POSITION_X, Int::class, -1))
        assertEquals(false, settings.get(CDSetting.MINI_INTERFACE, Boolean::class, false))

        settings.set(CDSetting.COUNTDOWN_TITLE, "Launch", String::class)
        settings.set<Int>(CDSetting.POSITION_X, 42)
        settings.set<Boolean>(CDSetting.MINI_INTERFACE, true)

        // createInstance replaces the instance, and the values still come back because set flushes
        // each one to the package node that the new instance reads.
        Settings.createInstance(CountDown::class.java)
        val reread = Settings.instance!!
        assertEquals("Launch", reread.get<String>(CDSetting.COUNTDOWN_TITLE))
        assertEquals(42, reread.get<Int>(CDSetting.POSITION_X, -1))
        assertEquals(true, reread.get(CDSetting.MINI_INTERFACE, Boolean::class, false))
    }
}
