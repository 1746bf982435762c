package storage

import android.content.Context

/**
 * Keeps each tone's favourite flag under its title in the "iRingTones" preferences.
 */
object FavoriteStore {
    fun setFavorite(context: Context, title: String, favorite: Boolean) {
        // The title is the key, so tones sharing a title share one flag. apply writes to disk
        // later, but the new value is read back at once.
        context.getSharedPreferences("iRingTones", Context.MODE_PRIVATE).edit().putBoolean(title, favorite).apply()
    }
}
