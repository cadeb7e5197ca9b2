package org.elvomex.swthelper

import java.util.prefs.Preferences
import kotlin.reflect.KClass

/**
 *  The program's persistent settings, stored in the user's [Preferences] node of a class's package.
 *  Values of the types String, Int and Boolean are stored under the key [SettingType.value].
 */
class Settings private constructor(forClass: Class<*>) {

    /**
     * The node is keyed by the package of forClass, so every class in that package shares the same
     * settings.
     */
    private val preferences = Preferences.userNodeForPackage(forClass)

    /**
     * The value of [setting], or null if it was never set.
     */
    fun <T : Any> get(setting: SettingType, type: KClass<T>): T? {
        // A null default lets a missing key return null instead of some stored value.
        val stored = preferences.get(setting.value, null) ?: return null
        val value = when (type) {
            // toInt throws NumberFormatException when the stored text is not an integer. toBoolean
            // is false for anything but "true" in any case.
            Int::class -> stored.toInt()
            Boolean::class -> stored.toBoolean()
            else -> stored
        }
        // javaObjectType maps Int::class to Integer, so the boxed value casts. A type other than
        // Int, Boolean or String gets the raw String and throws ClassCastException.
        return type.javaObjectType.cast(value)
    }

    /**
     * The value of [setting], or [default] if it was never set.
     */
    fun <T : Any> get(setting: SettingType, type: KClass<T>, default: T): T = get(setting, type) ?: default

    /**
     * The value of [setting] with its type taken from the call, or null if it was never set.
     */
    inline fun <reified T : Any> get(setting: SettingType): T? = get(setting, T::class)

    /**
     * The value of [setting] with its type taken from the call, or [default] if it was never set.
     */
    inline fun <reified T : Any> get(setting: SettingType, default: T): T = get(setting, T::class, default)

    /**
     * Stores [value] of the given [type] as [setting], and writes it out at once.
     */
    fun <T : Any> set(setting: SettingType, value: T, @Suppress("UNUSED_PARAMETER") type: KClass<T>) {
        // Stored as toString text so that get can parse it back. The type parameter only pins T.
        preferences.put(setting.value, value.toString())
        // Every set writes to the backing store at once, and flush can throw
        // BackingStoreException.
        preferences.flush()
    }

    /**
     * Stores [value] as [setting] with its type taken from the call, and writes it out at once.
     */
    inline fun <reified T : Any> set(setting: SettingType, value: T) = set(setting, value, T::class)

    companion object {
        /**
         * The single instance, null until [createInstance] has made it.
         */
        var instance: Settings? = null
            private set

        /**
         * Makes the single instance, storing in the package node of [forClass].
         */
        fun createInstance(forClass: Class<*>) {
            // A second call replaces the instance with one for the new class's package.
            instance = Settings(forClass)
        }
    }
}
