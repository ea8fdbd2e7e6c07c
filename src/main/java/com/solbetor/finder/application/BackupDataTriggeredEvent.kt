/*
 * Names the backup-triggered custom event, with a name that can be overridden.
 */
package com.solbetor.finder.application

import com.crashlytics.android.answers.CustomEvent

data class BackupDataTriggeredEvent(val eventName: String = "BACKUP_DATA_TRIGGERED") : CustomEvent(eventName)
