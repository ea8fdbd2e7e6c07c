/*
 * On every app start, hands BackupAgent.initDeviceId the device_id file in internal storage, a
 * BackupManager and the preferences store.
 */
package com.solbetor.finder.application

import android.app.Application
import android.app.backup.BackupManager
import com.solbetor.finder.BackupAgent
import com.solbetor.finder.GBPreferenceManager
import java.io.File

class FinderApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        BackupAgent.initDeviceId(File(filesDir, "device_id"), BackupManager(this), GBPreferenceManager(this))
    }
}
