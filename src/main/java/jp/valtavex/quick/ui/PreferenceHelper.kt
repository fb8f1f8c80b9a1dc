/*
 * Reads and writes strings in one private SharedPreferences file.
 */
package jp.valtavex.quick.ui

import android.content.Context

/** Text values kept in the app's one preferences file, HayaikuPrefs. */
object PreferenceHelper {
    private const val PREFS_NAME = "HayaikuPrefs"

    /**
     * An absent key gives an empty string.
     */
    fun getEditTextValue(context: Context, key: String): String =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "") ?: ""

    fun saveEditTextValue(context: Context, key: String, value: String) {
        // apply saves in the background, but later reads see the new value at once.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
