/*
 * Saves a device id under the key device_id in the private preferences file; apply writes it to
 * disk in the background.
 */
package com.solbetor.finder

import android.content.Context

/** Keeps the app's settings in its SharedPreferences. */
class GBPreferenceManager(context: Context) {
    private val prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    fun x(deviceId: String) {
        prefs.edit().putString("device_id", deviceId).apply()
    }
}
