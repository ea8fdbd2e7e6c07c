/*
 * Produces fresh device ids as random UUID strings, 36 characters with hyphens.
 */
package com.solbetor.finder.utils

import java.util.UUID

object DeviceUtils {
    /** A new device id, for a device that has none saved. */
    fun f(): String = UUID.randomUUID().toString()
}
