/*
 * Checks how the kiosk records attendance. One test covers the Scan QR button's round trip through
 * the ZXing capture activity. The other covers the check-in, late, closed, check-out, duplicate
 * and holiday rules of MainViewModel.onQrScanned. School answers the uploads and sets the time of
 * day through the default time zone. Six students, NIS 1001 to 1006, are stored before each test.
 */
package com.ixtalor.qrattend

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.client.android.Intents
import com.ixtalor.qrattend.data.local.ConfigEntity
import com.ixtalor.qrattend.data.local.HolidayEntity
import com.ixtalor.qrattend.data.local.SiswaEntity
import com.ixtalor.qrattend.ui.KioskUiState
import com.journeyapps.barcodescanner.CaptureActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class KioskTest {
    @get:Rule(order = 0) val school = School()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) gives Minggu and Saturday (7) gives
     * Sabtu.
     */
    private val days = listOf("Minggu", "Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu")
    /**
     * Uses the default time zone, so after school.clock it gives the date the app sees.
     */
    private fun today() = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    @Before
    fun students() = runBlocking {
        school.dao.insertSiswa((1..6).map { SiswaEntity("100$it", "Siswa $it", "7A", "W$it") })
        school.answers["upload_batch"] = """{"status":"success","stored":1}"""
    }

    @Test
    fun scanButtonRecordsAKnownStudentAndRefusesAnUnknownOne() {
        school.clock("07:05")
        compose.mainScreen()
        val photo = File(compose.activity.cacheDir, "scan.png")
        // A 1280 × 960 picture handed back as the scanner's barcode image; the stored copy is
        // later expected at width 640.
        photo.outputStream().use { Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val shadow = shadowOf(compose.activity)
        fun scan(text: String) {
            compose.onNodeWithText("Scan QR").performClick()
            val request = shadow.nextStartedActivityForResult
            assertEquals(CaptureActivity::class.java.name, request.intent.component!!.className)
            assertEquals("QR_CODE", request.intent.getStringExtra(Intents.Scan.FORMATS))
            assertTrue(request.intent.getBooleanExtra(Intents.Scan.BARCODE_IMAGE_ENABLED, false))
            // Returns the scanner's result to the activity as the capture activity would, with the
            // decoded text and the image path.
            shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, text).putExtra(Intents.Scan.RESULT_BARCODE_IMAGE_PATH, photo.path))
        }
        scan("QRATTEND|1001|Siswa 1")
        waitFor { compose.shown("Siswa 1") }
        compose.onNodeWithText("HADIR").assertExists()
        compose.onNodeWithText("Jam 07:05").assertExists()
        val foto = runBlocking { school.dao.getLogsByNisAndDate("1001", today()) }.single().fotoPath
        // The photo is kept as absen_scan.jpg in the same folder as the scanner's image.
        assertEquals(File(photo.parent, "absen_scan.jpg").path, foto)
        assertEquals(640, BitmapFactory.decodeFile(foto).width)
        waitFor { school.sent("upload_batch").isNotEmpty() }
        // Waiting for Scan QR again lets the success screen go back to standby before the next
        // scan.
        waitFor { compose.shown("Scan QR") }
        scan("9999")
        waitFor { compose.shown("NIS 9999 Tidak Dikenal") }
    }

    @Test
    fun attendanceRules() {
        val vm = compose.viewModel
        fun scan(at: String, qr: String): String {
            school.clock(at)
            vm.onQrScanned(qr, "")
            waitFor { vm.uiState.value is KioskUiState.Success || vm.uiState.value is KioskUiState.Error }
            val state = vm.uiState.value
            waitFor { vm.uiState.value == KioskUiState.Standby }
            // Every scan waits for Standby after its result, so the next scan is not read against
            // the previous state.
            return (state as? KioskUiState.Success)?.status ?: (state as KioskUiState.Error).message
        }
        // No config: the built-in defaults (07:15 late, 11:00 closed, 15:50 home)
        assertEquals("TERLAMBAT", scan("07:20", "1006"))
        assertEquals("Sesi Masuk Ditutup (Default).", scan("11:30", "1005"))

        val configs = days.map { ConfigEntity(it, "07:00", "07:15", "10:00", "14:00", false) }
        runBlocking { school.dao.insertConfigs(configs) }
        // Both the QRATTEND|NIS|name form and a bare NIS are accepted: 1001 scanned bare at 07:12
        // is refused as already checked in.
        assertEquals("HADIR", scan("07:10", "QRATTEND|1001|Siswa 1"))
        assertEquals("Sudah Absen MASUK Hari Ini!", scan("07:12", "1001"))
        assertEquals("TERLAMBAT", scan("07:30", "1002"))
        assertEquals("Sesi Masuk Ditutup.", scan("10:30", "1003"))
        // Under this config, 13:52 already counts as PULANG, and a second exit scan is refused.
        assertEquals("PULANG", scan("13:52", "1001"))
        assertEquals("Sudah Absen PULANG Hari Ini!", scan("13:58", "1001"))

        // The clock moves before the weekday is read, so hari matches the day the app computes in
        // the shifted zone.
        school.clock("07:05")
        val hari = days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]
        runBlocking { school.dao.insertConfigs(listOf(ConfigEntity(hari, "07:00", "07:15", "10:00", "14:00", true))) }
        assertEquals("Hari ini LIBUR ($hari)!", scan("07:05", "1004"))
        runBlocking { school.dao.insertHolidays(listOf(HolidayEntity(today(), "Libur Sekolah"))) }
        // With both the weekday closure and a dated holiday set for today, the holiday message is
        // the one given.
        assertEquals("HARI INI LIBUR NASIONAL", scan("07:05", "1004"))
    }
}
