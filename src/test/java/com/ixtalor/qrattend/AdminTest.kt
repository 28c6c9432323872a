/*
 * Robolectric UI tests for the operator's admin features: manual attendance, master-data download,
 * batched upload, report and card links, and log reset with logout. Each test seeds the database
 * through the School rule's dao and queues the server's answer for each action in school.answers.
 * It then drives the screen or the view model and waits for toasts, links or rows. Requests the
 * app sent are read back per action with school.sent, so tests can check batch sizes and query
 * values.
 */
package com.ixtalor.qrattend

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixtalor.qrattend.data.local.LogAbsensiEntity
import com.ixtalor.qrattend.data.local.SchoolInfoEntity
import com.ixtalor.qrattend.data.local.SiswaEntity
import com.ixtalor.qrattend.ui.LoginUiState
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class AdminTest {
    /**
     * Order 0 makes this rule wrap the compose rule, so its setup runs before the activity is
     * launched.
     */
    @get:Rule(order = 0) val school = School()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val ani = SiswaEntity("1001", "Ani Lestari", "7A", "W01")
    /**
     * Builds a HADIR log for student n: log(3) has nis 103, timestamp 3000 and jam 07:03, with an
     * optional photo path.
     */
    private fun log(n: Int, foto: String = "") =
        LogAbsensiEntity(nis = "10$n", namaSiswa = "Siswa $n", timestamp = n * 1000L, tanggal = "2026-12-01", jam = "07:0$n", status = "HADIR", fotoPath = foto)
    /**
     * Waits for the UI to settle, then returns the latest toast text, or null if none has been
     * shown.
     */
    private fun toast() = compose.waitForIdle().let { ShadowToast.getTextOfLatestToast() }
    private fun tab(name: String) = compose.onNodeWithText(name).performClick()

    @Test
    fun manualAttendance() {
        runBlocking {
            school.dao.insertSiswa(listOf(ani, SiswaEntity("1002", "Budi", "7A", "W02")))
            school.dao.insertSchoolInfo(SchoolInfoEntity(nama = "SMP Contoh", thnAjaran = "2026/2027", semester = "Ganjil"))
        }
        // The students were written straight to the database, so the count must be refreshed by
        // hand.
        val vm = compose.mainScreen().apply { refreshStudentCount() }
        tab("Dashboard")
        compose.onNodeWithText("Absen Manual").performScrollTo().performClick()
        compose.onNodeWithText("Cari nama / NIS").performTextInput("Ani")
        // The search runs in a LaunchedEffect, so the match has to be waited for; the row also
        // shows the class, hence the substring match below.
        waitFor { compose.shown("Ani Lestari (1001)") }
        compose.onNodeWithText("Ani Lestari (1001)", substring = true).performClick()
        compose.onNodeWithText("HADIR").performClick()
        waitFor { toast() == "Berhasil mencatat Ani Lestari (HADIR)" }
        // The dashboard counts today's logs by status
        compose.onNodeWithText("Jumlah Siswa: 2").assertExists()
        compose.onNodeWithText("Tahun Ajaran 2026/2027 - Semester Ganjil").assertExists()
        // One HADIR from the manual entry, and zero for each of TERLAMBAT, SAKIT and IZIN.
        compose.onNodeWithText("1").assertExists()
        compose.onAllNodesWithText("0").assertCountEquals(3)
        val errors = mutableListOf<String>()
        // A second HADIR for student 1001 must be refused and reported through the error callback.
        vm.submitManualAbsensi(ani, "HADIR", {}, { errors += it })
        waitFor { errors.size == 1 }
        vm.submitManualAbsensi(SiswaEntity("1002", "Budi", "7A", "W02"), "SAKIT", {}, { errors += it })
        // SAKIT for student 1002 succeeds, leaving two unsynced logs; the later PULANG for the
        // same student is refused because the student is already marked sick.
        waitFor { runBlocking { school.dao.getUnsyncedLogs().size == 2 } }
        vm.submitManualAbsensi(SiswaEntity("1002", "Budi", "7A", "W02"), "PULANG", {}, { errors += it })
        waitFor { errors.size == 2 }
        assertEquals(listOf("GAGAL: Ani Lestari sudah absen MASUK hari ini!", "GAGAL: Budi sudah tercatat IZIN/SAKIT hari ini!"), errors)
    }

    @Test
    fun downloadMasterDataFillsTheSettings() {
        // One scripted answer per action the master-data download calls; the student list spans
        // classes 7A and 7B.
        school.answers += mapOf(
            "get_siswa" to """{"status":"success","data":[{"nis":"1001","nama":"Ani","kelas":"7A","wali_id":"W1"},{"nis":"1003","nama":"Citra","kelas":"7B","wali_id":"W3"}]}""",
            "get_config" to """{"status":"success","data":[{"hari":"Senin","jam_masuk":"07:00","batas_telat":"07:15","batas_absen":null,"jam_pulang":"14:00","is_libur":false}]}""",
            "get_holidays" to """{"status":"success","data":[{"date":"2026-12-25","description":"Hari Raya Natal"}]}""",
            "get_school_info" to """{"status":"success","data":{"nama":"SMP Negeri 1 Contoh","thnAjaran":"2026/2027","semester":"Ganjil"}}"""
        )
        val vm = compose.mainScreen()
        tab("Pengaturan")
        compose.onNodeWithText("Download Data Master").performScrollTo().performClick()
        waitFor { toast() != null }
        // All four downloads are reported in one toast, one line each, with the counts taken from
        // the answers above.
        assertEquals("Sukses download 2 siswa.\nSukses download aturan waktu.\nSukses download info sekolah.\nSukses download 1 hari libur.", toast())
        waitFor { compose.shown("Hari Raya Natal") }
        // The schedule row is built from jam_masuk and batas_telat.
        compose.onNodeWithText("Masuk: 07:00 (Max 07:15)").assertExists()
        compose.onNodeWithText("SMP Negeri 1 Contoh - 2026/2027 - Semester Ganjil").assertExists()
        waitFor { vm.studentCount.value == 2 && vm.classList.value == listOf("7A", "7B") }
        // A null batas_absen in the response must be stored as an empty string.
        assertEquals("", runBlocking { school.dao.getConfigByDay("Senin")!!.batasAbsen })
    }

    @Test
    fun uploadGoesInBatchesOfFive() {
        val foto = File.createTempFile("foto", ".jpg").apply { writeText("foto-kiosk") }
        // Seven unsynced logs, nis 101 to 107; only the first has a photo file.
        runBlocking { (1..7).forEach { school.dao.insertLog(log(it, if (it == 1) foto.path else "")) } }
        school.answers["upload_batch"] = """{"status":"success"}"""
        val vm = compose.viewModel
        val results = mutableListOf<String>()
        vm.syncData(true) { results += it }
        waitFor { results.size == 1 }
        assertEquals("Sukses upload semua (7 data).", results[0])
        // Counting nis keys in each request body shows the seven logs went out as a batch of five,
        // then a batch of two.
        assertEquals(listOf(5, 2), school.sent("upload_batch").map { Regex("\"nis\"").findAll(it).count() })
        // The first batch must carry the photo file's contents encoded in foto_base64.
        assertTrue(school.sent("upload_batch")[0].contains("\"foto_base64\":\"Zm90by1raW9zaw\\u003d\\u003d\\n\""))
        runBlocking { school.dao.insertLog(log(8)) }
        school.answers["upload_batch"] = """{"status":"error","message":"Sheet penuh"}"""
        vm.syncData(false) { results += it }
        waitFor { results.size == 2 }
        assertEquals("Gagal upload. Cek koneksi internet.", results[1])
        // Only log 108 stays unsynced after the error answer; the seven earlier logs were marked
        // sent by the first upload.
        assertEquals(listOf("108"), runBlocking { school.dao.getUnsyncedLogs().map { it.nis } })
    }

    @Test
    fun reportsAndCardsOpenTheLinkOrShowTheError() {
        runBlocking { school.dao.insertSiswa(listOf(ani)) }
        school.answers["generate_laporan_harian_url"] = """{"status":"success","download_url":"http://127.0.0.1/harian.csv"}"""
        school.answers["generate_laporan_url"] = """{"status":"error","message":"Kelas tidak punya siswa."}"""
        school.answers["generate_qrcode_individual"] = """{"status":"success","download_url":"http://127.0.0.1/kartu.html"}"""
        compose.mainScreen().loadClasses()
        val shadow = shadowOf(compose.activity)
        // Takes the next started activity off the queue and returns its data URI if it is a view
        // intent, otherwise null.
        fun opened(): String? = compose.waitForIdle().let { shadow.nextStartedActivity }?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString
        compose.onNodeWithText("Laporan").performClick()
        compose.onNodeWithText("Laporan Harian").performClick()
        waitFor { compose.shown("7A") }
        compose.onNodeWithText("7A").performClick()
        compose.onNodeWithText("Buat Laporan").performClick()
        var link: String? = null
        // The assignment inside the lambda keeps the link for the assertion after the wait.
        waitFor { link = opened(); link != null }
        assertEquals("http://127.0.0.1/harian.csv", link)
        // The chosen class must travel as kelas=7A in the daily report request.
        assertTrue(school.sent("generate_laporan_harian_url").single().contains("kelas=7A"))
        compose.onNodeWithText("Laporan").performClick()
        compose.onNodeWithText("Laporan Bulanan").performClick()
        // The monthly dialog preselects the first class, 7A, so the button is enabled without
        // choosing one.
        compose.onNodeWithText("Buat Laporan").performClick()
        waitFor { toast() == "Kelas tidak punya siswa." }
        tab("Pengaturan")
        compose.onNodeWithText("Kartu QR").performScrollTo().performClick()
        waitFor { link = opened(); link != null }
        assertEquals("http://127.0.0.1/kartu.html", link)
    }

    @Test
    fun resetLogsEmptiesTheHistoryAndLogoutReturnsToLogin() {
        // Log 2 is already synced, so the history must show one sent row and one pending row.
        runBlocking { school.dao.insertLog(log(1)); school.dao.insertLog(log(2).copy(isSynced = true)) }
        // Stores a role in the session preferences so the test can check that logout removes it.
        compose.activity.getSharedPreferences("qr_attend_session", Context.MODE_PRIVATE).edit().putString("ROLE", "OPERATOR").commit()
        val vm = compose.mainScreen()
        tab("Riwayat")
        waitFor { compose.shown("Siswa 2") }
        val top = { name: String -> compose.onNodeWithText(name).fetchSemanticsNode().positionInRoot.y }
        // Newer logs come first: Siswa 2, timestamp 2000, sits above Siswa 1, timestamp 1000.
        assertTrue(top("Siswa 2") < top("Siswa 1"))
        compose.onNodeWithText("Terkirim").assertExists()
        compose.onNodeWithText("Pending").assertExists()
        tab("Pengaturan")
        compose.onNodeWithText("Reset Log Absen").performScrollTo().performClick()
        compose.onNodeWithText("Hapus").performClick()
        tab("Riwayat")
        waitFor { compose.shown("Belum ada riwayat absen.") }
        compose.onNodeWithText("Keluar").performClick()
        // Logout must reset the login state to Idle and remove the stored ROLE.
        assertEquals(LoginUiState.Idle, vm.loginState.value)
        assertNull(compose.activity.getSharedPreferences("qr_attend_session", Context.MODE_PRIVATE).getString("ROLE", null))
    }
}
