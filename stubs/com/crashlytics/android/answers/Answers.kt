// Stand-in for the Answers analytics service, which can't be had here: it keeps each logged event.
package com.crashlytics.android.answers

object Answers {
    val events = mutableListOf<CustomEvent>()

    fun c() = this

    fun a(event: CustomEvent) {
        events += event
    }
}
