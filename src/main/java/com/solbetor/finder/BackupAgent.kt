/*
 * Keeps a device id in a file named device_id and registers that file for Android key-value
 * backup. The backup and restore passes and the companion's read and write helpers all take one
 * shared lock, so these paths never touch the file at the same time. initDeviceId reads the file
 * first. Only when the file is absent does it write a fresh id and ask for a backup.
 */
package com.solbetor.finder

import android.app.backup.BackupAgentHelper
import android.app.backup.BackupDataInput
import android.app.backup.BackupDataOutput
import android.app.backup.BackupManager
import android.app.backup.FileBackupHelper
import android.os.ParcelFileDescriptor
import com.crashlytics.android.answers.Answers
import com.solbetor.finder.application.BackupDataTriggeredEvent
import com.solbetor.finder.application.RestoreDataTriggeredEvent
import com.solbetor.finder.utils.DeviceUtils
import java.io.File
import java.io.RandomAccessFile

class BackupAgent : BackupAgentHelper() {
    override fun onCreate() {
        super.onCreate()
        // FileBackupHelper resolves device_id against the app's files directory and stores it
        // under the openstore_device_id key.
        addHelper("openstore_device_id", FileBackupHelper(this, "device_id"))
    }

    override fun onBackup(oldState: ParcelFileDescriptor?, data: BackupDataOutput?, newState: ParcelFileDescriptor?) {
        // Holding the shared lock while the base class copies the file stops writeDeviceId from
        // changing it partway through.
        synchronized(getLock(), {
            Answers.c().a(BackupDataTriggeredEvent())
            super.onBackup(oldState, data, newState)
        })
    }

    override fun onRestore(data: BackupDataInput?, appVersionCode: Int, newState: ParcelFileDescriptor?) {
        synchronized(getLock(), {
            Answers.c().a(RestoreDataTriggeredEvent())
            super.onRestore(data, appVersionCode, newState)
        })
    }

    companion object {
        private val lock = Object()

        fun getLock(): Any {
            return lock
        }

        /**
         * Uses the device id stored in the backed-up file if there is one; otherwise stores
         * the current device id there and requests a backup.
         */
        @JvmStatic
        fun initDeviceId(deviceIdFile: File, backupManager: BackupManager, prefsManager: GBPreferenceManager) {
            val savedDeviceId = readDeviceId(deviceIdFile)
            // Null means no file exists yet, so a new id is written; an existing file, such as one
            // restored from backup, supplies its id instead.
            when (savedDeviceId) {
                null -> {
                    val currentDeviceId = DeviceUtils.f()
                    writeDeviceId(currentDeviceId, deviceIdFile)
                    prefsManager.x(currentDeviceId)
                    backupManager.dataChanged()
                }
                else -> {
                    Answers.c().a(RestoreDataTriggeredEvent())
                    prefsManager.x(savedDeviceId)
                }
            }
        }

        fun readDeviceId(deviceIdFile: File): String? {
            return synchronized(lock, {
                // readUTF reads a two-byte length and then that many bytes, so an existing but
                // empty file raises EOFException.
                if (deviceIdFile.exists()) RandomAccessFile(deviceIdFile, "rw").use { it.readUTF() } else null
            })
        }

        fun writeDeviceId(deviceId: String, deviceIdFile: File) {
            return synchronized(lock, {
                // rw creates the file if needed and overwrites it from the start without
                // truncating; leftover bytes are ignored because readUTF follows the length
                // prefix.
                RandomAccessFile(deviceIdFile, "rw").use { it.writeUTF(deviceId) }
            })
        }
    }
}
