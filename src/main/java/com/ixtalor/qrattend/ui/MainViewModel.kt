/*
 * Drives a QR attendance kiosk and its admin screens by turning user actions into repository calls
 * and publishing the results as StateFlows that the UI collects. On creation it loads counts and
 * classes, checks the app licence, restores a saved operator login and schedules a periodic
 * background upload. A scanned QR code runs through a fixed chain: it resolves the NIS, checks
 * holidays and the day's schedule, rejects duplicates, stores a log with a compressed photo, and
 * then fires an immediate upload attempt. The isCoolingDown flag and resetStateAfterDelay together
 * let only one scan be processed at a time and return the kiosk to Standby after three seconds.
 * Manual entries, syncs and report requests report back through StateFlows or through the
 * callbacks passed to them.
 */
package com.ixtalor.qrattend.ui

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.ixtalor.qrattend.QrAttendApplication
import com.ixtalor.qrattend.data.local.LogAbsensiEntity
import com.ixtalor.qrattend.data.local.SiswaEntity
import com.ixtalor.qrattend.data.repository.AbsensiRepository
import com.ixtalor.qrattend.data.worker.UploadWorker
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Receives the repository and the Application through Factory; the Application is used for
 * SharedPreferences and WorkManager.
 */
class MainViewModel(
    private val repository: AbsensiRepository,
    private val application: Application
) : ViewModel() {

    // --- STATE KIOSK ---
    private val _uiState = MutableStateFlow<KioskUiState>(KioskUiState.Standby)
    /**
     * Moves Standby to Processing and then to Success or Error; every path through the scan code
     * then returns it to Standby after a 3 s delay.
     */
    val uiState = _uiState.asStateFlow()
    /**
     * Set by onQrScanned and cleared only by resetStateAfterDelay, so QR codes scanned while a
     * result is still on screen are dropped.
     */
    private var isCoolingDown = false

    /**
     * Set to DeviceSuccess by verifyDevice, or by checkAutoLogin when an operator role is saved,
     * and set back to Idle by logout or resetLoginState.
     */
    private val _loginState = MutableStateFlow<LoginUiState>(LoginUiState.Idle)
    val loginState = _loginState.asStateFlow()

    /**
     * Shared by both report generators, so a monthly and a daily request overwrite each other's
     * result; resetReportState returns it to Idle.
     */
    private val _reportState = MutableStateFlow<ReportUiState>(ReportUiState.Idle)
    val reportState = _reportState.asStateFlow()

    /**
     * True only while downloadAllMasterData or syncData is running; the automatic sync after each
     * attendance log does not touch it.
     */
    private val _isSyncing = MutableStateFlow(false)
    val isSyncing = _isSyncing.asStateFlow()

    private val _studentCount = MutableStateFlow(0)
    val studentCount = _studentCount.asStateFlow()

    private val _classList = MutableStateFlow<List<String>>(emptyList())
    val classList = _classList.asStateFlow()

    /**
     * Starts as Loading so the UI can wait until checkLicense decides Active or Blocked.
     */
    private val _licenseState = MutableStateFlow<LicenseState>(LicenseState.Loading)
    val licenseState = _licenseState.asStateFlow()

    // --- DATA OBSERVASI UNTUK UI ADMIN ---
    // Pastikan ini menggunakan stateIn agar state-nya hidup untuk UI
    val schoolInfo = repository.getSchoolInfo()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * The upstream stays collected for 5 s after the last subscriber leaves, and the list is empty
     * until the first emission.
     */
    val configList = repository.getAllConfigs()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Same sharing rule as configList, with emptyList until the repository first emits.
     */
    val holidayList = repository.getAllHolidays()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val historyLogs = repository.getRecentLogs()

    val scriptId = "YOUR_SCRIPT_ID"

    // SHARED PREFERENCES
    private val prefs: SharedPreferences = application.getSharedPreferences("qr_attend_session", Context.MODE_PRIVATE)

    // GANTI INI DENGAN ID ASLI SCRIPT ANDA
    private val APP_ID = "YOUR_APP_ID"
    private val APP_VERSION = "1.0.0"

    /**
     * Each call here starts its own coroutine or WorkManager request, so init returns at once, and
     * the flows keep their initial values until those jobs finish.
     */
    init {
        refreshStudentCount()
        loadClasses()
        checkLicense()
        setupBackgroundSync()
    }

    /**
     * Asks for UploadWorker to run every 15 minutes, and only when a network connection is
     * available.
     */
    private fun setupBackgroundSync() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val uploadWorkRequest = PeriodicWorkRequestBuilder<UploadWorker>(15, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .build()
        // The KEEP policy leaves an existing schedule under this unique name in place, so creating
        // the ViewModel again does not restart the period.
        WorkManager.getInstance(application).enqueueUniquePeriodicWork(
            "AutoUploadAttendance",
            ExistingPeriodicWorkPolicy.KEEP,
            uploadWorkRequest
        )
    }

    /**
     * Only a non-null result whose trimmed, uppercased status is none of the three accepted
     * spellings leads to Blocked. A null result or a thrown exception sets Active and goes on to
     * auto-login.
     */
    private fun checkLicense() {
        viewModelScope.launch {
            _licenseState.value = LicenseState.Loading
            // Keeps the Loading state visible for at least 1.5 s before the repository call
            // starts.
            delay(1500)

            try {
                val result = repository.checkAppLicense(APP_ID, APP_VERSION)
                if (result != null) {
                    val rawStatus = result.status.trim().uppercase()
                    if (rawStatus == "AKTIF" || rawStatus == "AKTIV" || rawStatus == "ACTIVE") {
                        _licenseState.value = LicenseState.Active
                        checkAutoLogin()
                    } else {
                        _licenseState.value = LicenseState.Blocked(result.message)
                    }
                } else {
                    _licenseState.value = LicenseState.Active
                    checkAutoLogin()
                }
            } catch (e: Exception) {
                _licenseState.value = LicenseState.Active
                checkAutoLogin()
            }
        }
    }

    /**
     * Restores a session only when the stored role is exactly "OPERATOR", which verifyDevice
     * writes; no device name is stored, so a fixed label is used instead.
     */
    private fun checkAutoLogin() {
        val role = prefs.getString("ROLE", null)
        if (role == "OPERATOR") {
            _loginState.value = LoginUiState.DeviceSuccess("Operator Saved")
        }
    }

    fun logout() {
        // Clears the whole "qr_attend_session" preferences file, so the ROLE key is removed and
        // the next start shows no saved login.
        prefs.edit().clear().apply()
        _loginState.value = LoginUiState.Idle
    }

    fun resetLoginState() {
        _loginState.value = LoginUiState.Idle
    }

    fun refreshStudentCount() { viewModelScope.launch { _studentCount.value = repository.getStudentCount() } }
    fun loadClasses() { viewModelScope.launch { _classList.value = repository.getClassList() } }

    /**
     * Runs the four syncs one after another. An exception in any step skips the remaining steps
     * and the refreshes, and only the generic failure text is reported.
     */
    fun downloadAllMasterData(onResult: (String) -> Unit) {
        viewModelScope.launch {
            _isSyncing.value = true
            try {
                val msg1 = repository.syncMasterData()
                val msg2 = repository.syncConfigData()
                val msg3 = repository.syncSchoolInfo()
                val msg4 = repository.syncHolidays() // Sinkronisasi libur

                // Both refreshes start their own coroutines, so onResult can run before the
                // student count and class list have been updated.
                refreshStudentCount()
                loadClasses()
                onResult("$msg1\n$msg2\n$msg3\n$msg4")
            } catch (e: Exception) {
                onResult("Gagal Sync: Periksa Internet")
            } finally {
                _isSyncing.value = false
            }
        }
    }

    // --- HELPER: AUTO SYNC INSTAN (DIPANGGIL OTOMATIS SAAT ABSEN) ---
    private fun triggerAutoSync() {
        // Runs without waiting: the caller reports success right away, and an upload error is only
        // logged, not shown. It passes false for the includePhotos flag that syncData exposes.
        viewModelScope.launch {
            try {
                // Kita pakai logic sync yang sudah ada tapi tanpa notifikasi UI (tanpa onResult)
                repository.syncPendingData(false)
            } catch (e: Exception) {
                // Jika gagal (misal internet mati), data aman di lokal. Nanti disync otomatis oleh UploadWorker (Background).
                Log.e("AutoSync", "Gagal auto sync: ${e.message}")
            }
        }
    }

    /**
     * The repository's message is passed through unchanged; any exception becomes a fixed message.
     * isSyncing is reset in finally on both paths.
     */
    fun syncData(includePhotos: Boolean, onResult: (String) -> Unit) {
        viewModelScope.launch {
            _isSyncing.value = true
            try {
                val msg = repository.syncPendingData(includePhotos)
                onResult(msg)
            } catch (e: Exception) {
                onResult("Gagal Upload: Periksa Internet")
            } finally {
                _isSyncing.value = false
            }
        }
    }

    fun clearAllLogs() { viewModelScope.launch { repository.clearAllLogs() } }
    suspend fun searchSiswa(query: String): List<SiswaEntity> { return repository.searchSiswa(query) }

    /**
     * Guard rules: any IZIN or SAKIT log today blocks every new entry; PULANG is blocked only by
     * an earlier PULANG; HADIR, IZIN and SAKIT are blocked by an earlier HADIR or TERLAMBAT. Other
     * status values skip the second check. Unlike a QR scan, this path does not check holidays or
     * the schedule, and it stores no photo.
     */
    fun submitManualAbsensi(siswa: SiswaEntity, status: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            try {
                val now = Date()
                val todayDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(now)
                val timeLog = SimpleDateFormat("HH:mm", Locale.getDefault()).format(now)

                val existingLogsToday = repository.getTodayLogs(siswa.nis)

                val hasAbsenMasuk = existingLogsToday.any { it.status == "HADIR" || it.status == "TERLAMBAT" }
                val hasAbsenPulang = existingLogsToday.any { it.status == "PULANG" }
                val hasAbsenIzinSakit = existingLogsToday.any { it.status == "IZIN" || it.status == "SAKIT" }

                // For example, a student with a SAKIT log today cannot be given PULANG either,
                // because this check runs before the status-specific ones.
                if (hasAbsenIzinSakit) { onError("GAGAL: ${siswa.nama} sudah tercatat IZIN/SAKIT hari ini!") ; return@launch }

                if (status == "PULANG") {
                    if (hasAbsenPulang) { onError("GAGAL: ${siswa.nama} sudah absen PULANG hari ini!"); return@launch }
                } else if (status == "HADIR" || status == "IZIN" || status == "SAKIT") {
                    if (hasAbsenMasuk) { onError("GAGAL: ${siswa.nama} sudah absen MASUK hari ini!"); return@launch }
                }

                val log = LogAbsensiEntity(
                    nis = siswa.nis, namaSiswa = siswa.nama, timestamp = now.time,
                    tanggal = todayDate, jam = timeLog, status = status,
                    fotoPath = "", isSynced = false
                )
                repository.insertLog(log)

                // TRIGGER AUTO SYNC (Kirim Detik Itu Juga)
                triggerAutoSync()

                onSuccess("Berhasil mencatat ${siswa.nama} ($status)")
            } catch (e: Exception) {
                onError("Gagal Menyimpan Data")
            }
        }
    }

    // --- RAPOR ---
    fun generateReport(kelas: String, bulan: String, tahun: String) {
        viewModelScope.launch {
            _reportState.value = ReportUiState.Loading
            val result = repository.generateReport(kelas, bulan, tahun)
            if (result?.status == "success" && result.downloadUrl != null) {
                _reportState.value = ReportUiState.Success(result.downloadUrl)
            } else {
                _reportState.value = ReportUiState.Error(result?.message ?: "Gagal membuat laporan")
            }
        }
    }

    /**
     * Follows the same success and error rules as generateReport, but for one class on one date.
     */
    fun generateDailyReport(kelas: String, tanggal: String) {
        viewModelScope.launch {
            _reportState.value = ReportUiState.Loading
            val result = repository.generateDailyReport(kelas, tanggal)
            if (result?.status == "success" && result.downloadUrl != null) {
                _reportState.value = ReportUiState.Success(result.downloadUrl)
            } else {
                _reportState.value = ReportUiState.Error(result?.message ?: "Gagal membuat laporan")
            }
        }
    }

    /**
     * Unlike the report methods, success here depends only on status, so onResult may receive a
     * null URL together with a null error.
     */
    fun generateBatchCards(onResult: (String?, String?) -> Unit) {
        viewModelScope.launch {
            val result = repository.generateBatchCards()
            if (result?.status == "success") {
                onResult(result.downloadUrl, null)
            } else {
                onResult(null, result?.message ?: "Gagal terhubung ke server atau Timeout")
            }
        }
    }

    fun resetReportState() { _reportState.value = ReportUiState.Idle }

    // --- LOGIN & ATTENDANCE ---
    fun verifyDevice(deviceId: String) {
        viewModelScope.launch {
            _loginState.value = LoginUiState.Loading
            val result = repository.checkDeviceStatus(deviceId)
            if (result?.status == "success") {
                prefs.edit().putString("ROLE", "OPERATOR").apply()
                _loginState.value = LoginUiState.DeviceSuccess(result.deviceName ?: "Kiosk")
            } else {
                _loginState.value = LoginUiState.Error(result?.message ?: "Gagal Verifikasi")
            }
        }
    }

    /**
     * The cooldown flag is set before any work starts, so a second scan arriving during processing
     * is ignored.
     */
    fun onQrScanned(qrContent: String, capturedPhotoPath: String) {
        if (isCoolingDown) return
        isCoolingDown = true
        viewModelScope.launch {
            try {
                _uiState.value = KioskUiState.Processing
                // A prefixed code such as "QRATTEND|12345|X" yields "12345"; any other content,
                // such as "12345", is used as the NIS as it stands.
                val targetNis = if (qrContent.startsWith("QRATTEND|")) {
                    val parts = qrContent.split("|")
                    if (parts.size >= 2) parts[1] else qrContent
                } else { qrContent }

                val siswa = repository.getSiswaByNis(targetNis)
                // processAttendance starts a separate coroutine, and the cooldown stays set until
                // that coroutine calls resetStateAfterDelay.
                if (siswa != null) { processAttendance(siswa, capturedPhotoPath) }
                else { _uiState.value = KioskUiState.Error("NIS $targetNis Tidak Dikenal"); resetStateAfterDelay() }
            } catch (e: Exception) { _uiState.value = KioskUiState.Error("Error Scan"); resetStateAfterDelay() }
        }
    }

    /**
     * Checks run in this order: holiday list, day schedule, time window, duplicate logs, photo
     * compression, insert. Each rejection sets Error and schedules the reset before returning.
     */
    private fun processAttendance(siswa: SiswaEntity, photoPath: String) {
        viewModelScope.launch {
            try {
                val now = Date()
                val todayDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(now)

                // 1. CEK APAKAH HARI INI LIBUR NASIONAL/SEKOLAH
                val isLibur = repository.isHoliday(todayDate)
                // A date in the repository's holiday list stops the scan before any schedule is
                // read.
                if (isLibur) {
                    _uiState.value = KioskUiState.Error("HARI INI LIBUR NASIONAL")
                    resetStateAfterDelay()
                    return@launch
                }

                val timeLog = SimpleDateFormat("HH:mm", Locale.getDefault()).format(now)
                val currentTimeVal = parseTimeToInt(timeLog)
                val sdfDay = SimpleDateFormat("EEEE", Locale.getDefault())
                // If the default-locale day name is not Monday, it is formatted again in English.
                // For example, an Indonesian "selasa" becomes "tuesday" and is then matched by
                // "tue".
                var dayName = sdfDay.format(now).lowercase().trim()
                if (!dayName.contains("senin") && !dayName.contains("mon")) {
                    val sdfEng = SimpleDateFormat("EEEE", Locale.ENGLISH); dayName = sdfEng.format(now).lowercase().trim()
                }
                // Maps the English or Indonesian name to the key used by getConfigByDay, and falls
                // back to "Senin" if nothing matches.
                val daySheet = when {
                    dayName.contains("mon") || dayName.contains("senin") -> "Senin"
                    dayName.contains("tue") || dayName.contains("selasa") -> "Selasa"
                    dayName.contains("wed") || dayName.contains("rabu") -> "Rabu"
                    dayName.contains("thu") || dayName.contains("kamis") -> "Kamis"
                    dayName.contains("fri") || dayName.contains("jumat") -> "Jumat"
                    dayName.contains("sat") || dayName.contains("sabtu") -> "Sabtu"
                    dayName.contains("sun") || dayName.contains("minggu") -> "Minggu"
                    else -> "Senin"
                }

                var finalStatus = "HADIR"
                val config = repository.getConfigByDay(daySheet)

                if (config != null) {
                    // A schedule marked as a day off rejects the scan by itself, separately from
                    // the holiday list.
                    if (config.isLibur) { _uiState.value = KioskUiState.Error("Hari ini LIBUR ($daySheet)!"); resetStateAfterDelay(); return@launch }

                    // All times are HHMM integers, so 07:30 is 730. parseTimeToInt returns 0 for a
                    // value it cannot read, and 0 is then treated as missing.
                    var startVal = parseTimeToInt(config.jamMasuk)
                    var batasVal = parseTimeToInt(config.batasTelat)
                    var endVal = parseTimeToInt(config.batasAbsen ?: "")
                    var pulangVal = parseTimeToInt(config.jamPulang)

                    // Missing values default to 07:00 start, 07:15 late limit and 16:00 home time.
                    if (startVal == 0) startVal = 700; if (batasVal == 0) batasVal = 715; if (pulangVal == 0) pulangVal = 1600
                    // A home time earlier than the start is read as a 12-hour afternoon value, so
                    // "4:00" (400) becomes 1600. The late-limit fallback adds 15 directly to the
                    // HHMM value.
                    if (pulangVal < startVal) pulangVal += 1200; if (batasVal < startVal) batasVal = startVal + 15
                    // With no session end, the end is set to start plus four hours in minutes; for
                    // example, 700 gives 420+240=660 minutes, which is 1100.
                    if (endVal > 0 && endVal < startVal) endVal += 1200; if (endVal <= 0) endVal = fromMinutes(toMinutes(startVal) + 240)

                    // Boleh pulang 10 menit sebelum jam pulang
                    val pulangVal10 = fromMinutes(toMinutes(pulangVal) - 10)

                    // Checked first, so any time from 10 minutes before home time onward counts as
                    // PULANG. Before that, a time past the session end is rejected, a time past
                    // the late limit is TERLAMBAT, and anything else is HADIR. For example, with
                    // the defaults, 720 gives TERLAMBAT and 1105 is rejected.
                    if (currentTimeVal >= pulangVal10) { finalStatus = "PULANG" }
                    else {
                        if (currentTimeVal > endVal) { _uiState.value = KioskUiState.Error("Sesi Masuk Ditutup."); resetStateAfterDelay(); return@launch }
                        finalStatus = if (currentTimeVal > batasVal) "TERLAMBAT" else "HADIR"
                    }
                } else {
                    // These hard-coded limits match the config defaults above: PULANG from 15:50,
                    // rejection after 11:00, and late after 07:15.
                    if (currentTimeVal >= 1550) { finalStatus = "PULANG" }
                    else {
                        if (currentTimeVal > 1100) { _uiState.value = KioskUiState.Error("Sesi Masuk Ditutup (Default)."); resetStateAfterDelay(); return@launch }
                        finalStatus = if (currentTimeVal > 715) "TERLAMBAT" else "HADIR"
                    }
                }

                // An earlier PULANG only blocks another PULANG, and an earlier HADIR or TERLAMBAT
                // only blocks entry statuses. IZIN and SAKIT logs are not checked on this path.
                val existingLogsToday = repository.getTodayLogs(siswa.nis)
                val hasAbsenMasuk = existingLogsToday.any { it.status == "HADIR" || it.status == "TERLAMBAT" }
                val hasAbsenPulang = existingLogsToday.any { it.status == "PULANG" }

                if (finalStatus == "PULANG") { if (hasAbsenPulang) { _uiState.value = KioskUiState.Error("Sudah Absen PULANG Hari Ini!"); resetStateAfterDelay(); return@launch } }
                else { if (hasAbsenMasuk) { _uiState.value = KioskUiState.Error("Sudah Absen MASUK Hari Ini!"); resetStateAfterDelay(); return@launch } }

                // compressImageFile runs on Dispatchers.IO, and the path it returns is what the
                // log stores.
                val finalPhotoPath = compressImage(photoPath)

                val log = LogAbsensiEntity(
                    nis = siswa.nis, namaSiswa = siswa.nama, timestamp = now.time,
                    tanggal = todayDate, jam = timeLog, status = finalStatus,
                    fotoPath = finalPhotoPath, isSynced = false
                )
                repository.insertLog(log)

                // Success is shown right after the local insert, whether or not the automatic
                // upload later works.
                _uiState.value = KioskUiState.Success(siswa, timeLog, finalStatus)

                // TRIGGER AUTO SYNC (Kirim Otomatis)
                triggerAutoSync()

                resetStateAfterDelay()
            } catch (e: Exception) { _uiState.value = KioskUiState.Error("Gagal Proses"); resetStateAfterDelay() }
        }
    }

    private suspend fun compressImage(path: String): String = withContext(Dispatchers.IO) { compressImageFile(path) }

    /**
     * Converts HHMM to minutes of the day; for example, 1550 gives 15*60+50=950.
     */
    private fun toMinutes(timeInt: Int): Int { val h = timeInt / 100; val m = timeInt % 100; return (h * 60) + m }
    /**
     * The inverse of toMinutes, so time arithmetic is done in minutes and then returned to HHMM
     * form; 950 gives 1550.
     */
    private fun fromMinutes(totalMin: Int): Int { val h = totalMin / 60; val m = totalMin % 60; return (h * 100) + m }
    /**
     * Formats an HHMM integer as two-digit text; for example, 705 gives "07:05".
     */
    private fun toTimeString(timeInt: Int): String { val h = timeInt / 100; val m = timeInt % 100; return String.format(Locale.US, "%02d:%02d", h, m) }

    /**
     * Examples: "07:30" gives 730, "7.45" gives 745, "1:05 PM" gives 1305, "12:10 AM" gives 10,
     * and the part after T in "...T07:15:00Z" gives 715. Minutes are cut to two digits.
     */
    private fun parseTimeToInt(raw: String): Int {
        try {
            val upper = raw.uppercase().trim(); val isPm = upper.contains("PM"); val isAm = upper.contains("AM"); var clean = upper
            if (clean.contains("T")) clean = clean.substringAfter("T"); if (clean.contains("Z")) clean = clean.substringBefore("Z")
            val separator = if (clean.contains(":")) ":" else if (clean.contains(".")) "." else ""
            if (separator.isNotEmpty()) {
                val parts = clean.split(separator)
                if (parts.size >= 2) {
                    var hour = parts[0].replace(Regex("[^0-9]"), "").toIntOrNull() ?: 0
                    val minute = parts[1].replace(Regex("[^0-9]"), "").take(2).toIntOrNull() ?: 0
                    if (isPm && hour < 12) hour += 12; if (isAm && hour == 12) hour = 0
                    return (hour * 100) + minute
                }
            }
            // Without a separator, the digits alone are used only if there are at least three, so
            // "0730" gives 730 and "45" gives 0.
            val numeric = clean.replace(Regex("[^0-9]"), ""); var result = 0
            if (numeric.length >= 3) { result = numeric.toIntOrNull() ?: 0 }
            return result
        } catch (e: Exception) { return 0 }
    }

    /**
     * The only place that clears isCoolingDown, which makes it the single point that re-enables
     * scanning after each result.
     */
    private fun resetStateAfterDelay() { viewModelScope.launch { delay(3000); _uiState.value = KioskUiState.Standby; isCoolingDown = false } }
    companion object {
        /**
         * Reads the Application from the creation extras, casts it to QrAttendApplication, and
         * takes the repository from its container.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val app = (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as QrAttendApplication)
                val repo = app.container.absensiRepository
                MainViewModel(repo, app)
            }
        }
    }
}
