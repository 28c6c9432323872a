/*
 * Drives MainActivity under Robolectric against the School rule's local server. School is ordered
 * first, so the container and an empty database are in place before the activity starts. Each test
 * reads the activity's MainViewModel and covers one start-up path: the refused licence gate,
 * device verification from the login screen, or the periodic upload worker. Answers are set per
 * action in school.answers before the step that needs them.
 */
package com.ixtalor.qrattend

import android.content.Context
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.ixtalor.qrattend.data.local.LogAbsensiEntity
import com.ixtalor.qrattend.ui.LicenseState
import com.ixtalor.qrattend.ui.LoginScreen
import com.ixtalor.qrattend.ui.LoginUiState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule(order = 0) val school = School()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun refusedLicenceBlocksEvenASavedOperator() {
        // The OPERATOR role is saved after launch, yet login state must stay Idle, so the refused
        // licence wins over a stored session.
        compose.activity.getSharedPreferences("qr_attend_session", Context.MODE_PRIVATE).edit().putString("ROLE", "OPERATOR").commit()
        compose.onNodeWithText("Memeriksa lisensi...").assertExists()
        waitFor { compose.shown("Aplikasi Diblokir") }
        compose.onNodeWithText("Lisensi tidak aktif").assertExists()
        assertEquals(LicenseState.Blocked("Lisensi tidak aktif"), compose.viewModel.licenseState.value)
        assertEquals(LoginUiState.Idle, compose.viewModel.loginState.value)
    }

    @Test
    fun deviceVerification() {
        val model = compose.viewModel
        // This fixed ANDROID_ID is what the last assertion looks for in the check_device request.
        Settings.Secure.putString(compose.activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        compose.activity.setContent { LoginScreen(model) }
        school.answers["check_device"] = """{"status":"error","message":"Perangkat belum terdaftar"}"""
        compose.onNodeWithText("Verifikasi Perangkat").performClick()
        waitFor { compose.shown("Perangkat belum terdaftar") }
        // Coba Lagi clears the error so the Verifikasi Perangkat button can be pressed again, this
        // time answered with success.
        compose.onNodeWithText("Coba Lagi").performClick()
        school.answers["check_device"] = """{"status":"success","message":"OK","device_name":"Kiosk Lobi"}"""
        compose.onNodeWithText("Verifikasi Perangkat").performClick()
        waitFor { model.loginState.value == LoginUiState.DeviceSuccess("Kiosk Lobi") }
        val prefs = compose.activity.getSharedPreferences("qr_attend_session", Context.MODE_PRIVATE)
        assertEquals("OPERATOR", prefs.getString("ROLE", null))
        assertTrue(school.sent("check_device").last().contains("device_id=a1b2c3"))
    }

    @Test
    fun backgroundUploadRunsEveryQuarterHour() {
        compose.viewModel // its init enqueues the upload
        val log = LogAbsensiEntity(nis = "1001", namaSiswa = "Ani", timestamp = 0L, tanggal = "2026-12-17", jam = "07:00", status = "HADIR", fotoPath = "")
        runBlocking { school.dao.insertLog(log); school.dao.insertLog(log.copy(nis = "1002")) }
        school.answers["upload_batch"] = """{"status":"success","stored":2}"""
        // Looking the work up by its unique name with single() also shows only one upload schedule
        // exists; the interval is 15 × 60 × 1000 = 900000 ms.
        val work = WorkManager.getInstance(school.app).getWorkInfosForUniqueWork("AutoUploadAttendance").get().single()
        assertEquals(15 * 60 * 1000L, work.periodicityInfo!!.repeatIntervalMillis)
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        // With School's synchronous executor, meeting the constraints and the period delay runs
        // the worker at once rather than after 15 minutes.
        WorkManagerTestInitHelper.getTestDriver(school.app)!!.run { setAllConstraintsMet(work.id); setPeriodDelayMet(work.id) }
        waitFor { runBlocking { school.dao.getUnsyncedLogs().isEmpty() } }
        // Both inserted logs go out in one upload_batch request, so that single request must carry
        // the second student's NIS.
        assertTrue(school.sent("upload_batch").single().contains("\"nis\":\"1002\""))
    }
}
