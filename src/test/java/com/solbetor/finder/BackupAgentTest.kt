/*
 * Checks BackupAgent under Robolectric: the id file and the preferences agree after the first
 * start, an id already on disk wins at a later start, and backup and restore each log their event
 * before running helpers under the agent's lock.
 */
package com.solbetor.finder

import android.app.backup.*
import android.content.Context
import android.os.ParcelFileDescriptor
import com.crashlytics.android.answers.Answers
import com.solbetor.finder.application.BackupDataTriggeredEvent
import com.solbetor.finder.application.RestoreDataTriggeredEvent
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

// Robolectric starts the manifest's Application, and so initDeviceId, before each test.
@RunWith(RobolectricTestRunner::class)
class BackupAgentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val file = File(app.filesDir, "device_id")

    // Reads what GBPreferenceManager wrote, from the same file and key, or null if there is none.
    private fun savedId() = app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("device_id", null)

    @Test
    fun firstStartSavesNewIdAndRequestsBackup() {
        assertNotNull(BackupAgent.readDeviceId(file))
        assertEquals(BackupAgent.readDeviceId(file), savedId())
        // True shows that the start requested a backup.
        assertTrue(shadowOf(BackupManager(app)).isDataChanged)
    }

    @Test
    fun laterStartKeepsShorterIdWrittenOverLongerOneAndMissingFileReadsNull() {
        // These eight characters go over a 36-character UUID, so any leftover tail of the old id
        // would fail the checks below.
        BackupAgent.writeDeviceId("restored", file)
        // A second onCreate stands for a later start with the file already present.
        app.onCreate()
        assertEquals("restored", BackupAgent.readDeviceId(file))
        assertEquals("restored", savedId())
        assertEquals(RestoreDataTriggeredEvent(), Answers.events.last())
        assertNull(BackupAgent.readDeviceId(File(app.filesDir, "missing")))
    }

    @Test
    fun backupAndRestoreLogAndRunHelpersUnderLock() {
        val agent = Robolectric.buildBackupAgent(BackupAgent::class.java).create().get()
        val ran = mutableListOf<Any>()
        // Pairs the newest event with whether this thread holds the agent's lock at the moment the
        // helper runs.
        fun record() = ran.add(Answers.events.last() to Thread.holdsLock(BackupAgent.getLock()))
        agent.addHelper("probe", object : BackupHelper {
            override fun performBackup(old: ParcelFileDescriptor?, data: BackupDataOutput?, new: ParcelFileDescriptor?) { record() }
            override fun restoreEntity(data: BackupDataInputStream?) { record() }
            override fun writeNewStateDescription(new: ParcelFileDescriptor?) {}
        })
        val state = ParcelFileDescriptor.open(File(app.filesDir, "state"), ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_READ_WRITE)
        agent.onBackup(null, BackupDataOutputFactory.newInstance(), state)
        // BackupAgentHelper routes an entity to the helper whose key comes before the colon, here
        // probe.
        val input = BackupDataInputBuilder.newBuilder().addEntity(BackupDataEntity.create("probe:device_id", byteArrayOf())).build()
        agent.onRestore(input, 1, state)
        // One entry per direction, with backup first.
        assertEquals(listOf(BackupDataTriggeredEvent() to true, RestoreDataTriggeredEvent() to true), ran)
    }
}
