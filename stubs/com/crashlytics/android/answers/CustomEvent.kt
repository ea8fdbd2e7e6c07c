// Stand-in for the Answers analytics service's event, built from the event name.
package com.crashlytics.android.answers

/**
 * This stub drops eventName, while the real CustomEvent keeps it as the event's name.
 */
open class CustomEvent(eventName: String)
