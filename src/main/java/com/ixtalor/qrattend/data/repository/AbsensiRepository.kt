/*
 * Wraps a local DAO and a remote HTTP API behind suspend functions that supply the app's
 * attendance data. Local reads and writes pass straight through to AppDao. Online calls unwrap the
 * HTTP response: they return the body on success, and null or an "error" response object
 * otherwise, because network exceptions are caught here. The sync functions run on Dispatchers.IO.
 * syncPendingData pushes unsynced attendance logs upstream in batches and marks them synced, while
 * the other sync functions pull server tables into local storage. Every sync function reports its
 * outcome as a readable string instead of throwing.
 */
package com.ixtalor.qrattend.data.repository

import android.util.Base64
import com.ixtalor.qrattend.data.local.AppDao
import com.ixtalor.qrattend.data.local.ConfigEntity
import com.ixtalor.qrattend.data.local.HolidayEntity
import com.ixtalor.qrattend.data.local.LogAbsensiEntity
import com.ixtalor.qrattend.data.local.SchoolInfoEntity
import com.ixtalor.qrattend.data.local.SiswaEntity
import com.ixtalor.qrattend.data.remote.AbsenPayload
import com.ixtalor.qrattend.data.remote.AbsensiApiService
import com.ixtalor.qrattend.data.remote.DeviceCheckResponse
import com.ixtalor.qrattend.data.remote.LicenseResponse
import com.ixtalor.qrattend.data.remote.LoginRequest
import com.ixtalor.qrattend.data.remote.LoginResponse
import com.ixtalor.qrattend.data.remote.ReportResponse
import com.ixtalor.qrattend.data.remote.UploadRequest
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class AbsensiRepository(
    private val appDao: AppDao,
    private val apiService: AbsensiApiService,
    // --- 0. FITUR LICENSE ---
    // Ganti URL ini dengan URL Deploy Google Script Anda
    private val LICENSE_SERVER_URL: String = "https://script.google.com/macros/s/YOUR_DEPLOYMENT_ID/exec"
) {

    /**
     * Sends the license server URL, the action name "check_license", appId and version in one
     * request. A non-2xx reply and a thrown exception both yield null, so a null result cannot
     * tell an offline device from a failed check.
     */
    suspend fun checkAppLicense(appId: String, version: String): LicenseResponse? {
        return try {
            val response = apiService.checkLicense(
                LICENSE_SERVER_URL,
                "check_license",
                appId,
                version
            )

            if (response.isSuccessful) response.body() else null
        } catch (e: Exception) {
            null // Return null jika koneksi gagal
        }
    }

    // --- 1. FITUR DATA LOKAL ---
    suspend fun getSiswaByNis(nis: String) = appDao.getSiswaByNis(nis)
    suspend fun saveSiswaBatch(listSiswa: List<SiswaEntity>) {
        appDao.insertSiswa(listSiswa)
    }
    suspend fun searchSiswa(query: String) = appDao.searchSiswa(query)
    suspend fun getStudentCount() = appDao.getStudentCount()
    suspend fun getClassList() = appDao.getAllClasses()

    // Aturan
    suspend fun getConfigByDay(hari: String) = appDao.getConfigByDay(hari)
    fun getAllConfigs() = appDao.getAllConfigs()

    // Profil Sekolah
    fun getSchoolInfo() = appDao.getSchoolInfo()

    // Hari Libur
    fun getAllHolidays() = appDao.getAllHolidays()
    /**
     * True only when a holiday row exists for exactly this string. dateStr must use the same
     * format as the dates syncHolidays stores, which are copied unchanged from the server.
     */
    suspend fun isHoliday(dateStr: String) = appDao.getHolidayByDate(dateStr) != null

    // Log Absensi
    suspend fun insertLog(log: LogAbsensiEntity) = appDao.insertLog(log)
    fun getRecentLogs() = appDao.getRecentLogs()
    suspend fun clearAllLogs() = appDao.deleteAllLogs()
    /**
     * Builds today's key as "yyyy-MM-dd" using the device's default time zone and locale. Only
     * logs whose tanggal was stored in that same format will match.
     */
    suspend fun getTodayLogs(nis: String): List<LogAbsensiEntity> {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        return appDao.getLogsByNisAndDate(nis, today)
    }

    // --- 2. FITUR ONLINE (API) ---
    suspend fun checkDeviceStatus(deviceId: String): DeviceCheckResponse? {
        return try {
            val response = apiService.checkDevice(deviceId)
            if (response.isSuccessful) response.body() else null
        } catch (e: Exception) {
            DeviceCheckResponse("error", "Network Error: ${e.message}", null)
        }
    }

    /**
     * Follows the same contract as checkDeviceStatus: null on an HTTP failure, and an "error"
     * LoginResponse when the request throws.
     */
    suspend fun loginTeacher(user: String, pass: String): LoginResponse? {
        return try {
            val req = LoginRequest(username = user, password = pass)
            val response = apiService.loginTeacher(req)
            if (response.isSuccessful) response.body() else null
        } catch (e: Exception) {
            LoginResponse("error", "Network Error: ${e.message}", null)
        }
    }

    /**
     * Unlike the device and login calls, an HTTP failure also becomes an "error" ReportResponse,
     * carrying the HTTP status message. Null comes back only when a successful reply has an empty
     * body.
     */
    suspend fun generateReport(kelas: String, bulan: String, tahun: String): ReportResponse? {
        return try {
            val response = apiService.generateReportUrl(kelas, bulan, tahun)
            // Wadah ReportResponse menyimpan pesan error jika gagal
            if (response.isSuccessful) response.body() else ReportResponse("error", null, response.message())
        } catch (e: Exception) {
            ReportResponse("error", null, "Network Error: ${e.message}")
        }
    }

    suspend fun generateDailyReport(kelas: String, tanggal: String): ReportResponse? {
        return try {
            val response = apiService.generateDailyReportUrl(kelas, tanggal)
            if (response.isSuccessful) response.body() else ReportResponse("error", null, response.message())
        } catch (e: Exception) {
            ReportResponse("error", null, "Network Error: ${e.message}")
        }
    }

    /**
     * Calls apiService.generateQrIndividual and maps failures into an "error" ReportResponse, in
     * the same way as the report methods.
     */
    suspend fun generateBatchCards(): ReportResponse? {
        return try {
            val response = apiService.generateQrIndividual()
            if (response.isSuccessful) response.body() else ReportResponse("error", null, response.message())
        } catch (e: Exception) {
            ReportResponse("error", null, "Network Error: ${e.message}")
        }
    }
    /**
     * Uses the same endpoint and the same failure mapping as generateBatchCards above.
     */
    suspend fun generateQrIndividual(): ReportResponse? {
        return try {
            val response = apiService.generateQrIndividual()
            if (response.isSuccessful) response.body() else ReportResponse("error", null, response.message())
        } catch (e: Exception) {
            ReportResponse("error", null, "Network Error: ${e.message}")
        }
    }

    // --- 3. SYNCING HELPERS ---
    suspend fun syncPendingData(includePhotos: Boolean): String = withContext(Dispatchers.IO) {
        try {
            val unsyncedLogs = appDao.getUnsyncedLogs()

            // Returns early so that no request is sent when nothing is pending.
            if (unsyncedLogs.isEmpty()) return@withContext "Semua data sudah tersinkron."

            val fullFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            var successCount = 0
            val batchSize = 5
            // Uploads at most 5 logs per request. For example, 12 pending logs become batches of
            // 5, 5 and 2.
            val batches = unsyncedLogs.chunked(batchSize)
            var exceptionOccurred: Exception? = null

            for (batch in batches) {
                val payloadList = batch.map { log ->
                    var base64Image = ""
                    // Photos are attached only when requested and the file still exists. A read
                    // failure leaves base64Image empty, so the record is still uploaded without a
                    // photo.
                    if (includePhotos && log.fotoPath.isNotEmpty()) {
                        val file = File(log.fotoPath)
                        if (file.exists()) {
                            try {
                                val bytes = file.readBytes()
                                base64Image = Base64.encodeToString(bytes, Base64.DEFAULT)
                            } catch (e: Exception) { e.printStackTrace() }
                        }
                    }

                    // keterangan and deviceId are fixed values and do not come from the log. The
                    // timestamp is re-rendered from epoch millis with the device's default time
                    // zone.
                    AbsenPayload(
                        nis = log.nis,
                        timestamp = fullFormatter.format(Date(log.timestamp)),
                        tanggal = log.tanggal,
                        status = log.status,
                        keterangan = "Hadir via App",
                        deviceId = "KIOSK_ANDROID",
                        fotoBase64 = base64Image
                    )
                }

                try {
                    val request = UploadRequest(data = payloadList)
                    val response = apiService.uploadAbsensi(request)

                    // A batch is marked synced only when the HTTP call succeeds and the body's
                    // status is "success". A rejected batch stays unsynced, and the loop moves on
                    // to the next batch.
                    if (response.isSuccessful && response.body()?.status == "success") {
                        val successIds = batch.map { it.id }
                        appDao.markAsSynced(successIds)
                        successCount += batch.size
                    }
                } catch (e: Exception) {
                    // An exception stops all remaining batches. Only batches already confirmed
                    // stay marked synced, so the unsent logs are picked up by the next run.
                    exceptionOccurred = e
                    break
                }
            }

            exceptionOccurred?.printStackTrace()

            // Compares confirmed uploads with the pending total. For example, with 12 logs, if the
            // first two batches succeed and the third throws, successCount is 10 and the partial
            // "10/12" message is returned.
            when {
                successCount == unsyncedLogs.size -> "Sukses upload semua ($successCount data)."
                successCount > 0 -> "Berhasil upload sebagian ($successCount/${unsyncedLogs.size}). Sisanya pending."
                else -> "Gagal upload. Cek koneksi internet."
            }
        } catch (e: Exception) {
            "Error Sistem: ${e.message}"
        }
    }

    /**
     * Converts each remote student to a SiswaEntity and inserts the whole list. No local rows are
     * deleted here, so students missing from the server response remain stored.
     */
    suspend fun syncMasterData(): String = withContext(Dispatchers.IO) {
        try {
            val response = apiService.getMasterSiswa()
            if (response.isSuccessful && response.body()?.status == "success") {
                val remoteData = response.body()?.data ?: emptyList()
                // An empty but successful response leaves local data untouched.
                if (remoteData.isEmpty()) return@withContext "Data Siswa Kosong."

                val localData = remoteData.map { SiswaEntity(it.nis, it.nama, it.kelas, it.waliId) }
                appDao.insertSiswa(localData)
                "Sukses download ${localData.size} siswa."
            } else {
                "Gagal download siswa: ${response.message()}"
            }
        } catch (e: Exception) {
            "Error Download Siswa: ${e.message}"
        }
    }

    /**
     * Downloads the schedule rules and stores them. A null batasAbsen is stored as an empty
     * string. An empty successful list inserts nothing yet still reports success.
     */
    suspend fun syncConfigData(): String = withContext(Dispatchers.IO) {
        try {
            val response = apiService.getConfigWaktu()
            if (response.isSuccessful && response.body()?.status == "success") {
                val list = response.body()?.data ?: emptyList()

                // Konversi ke Entity menggunakan .isLibur (Boolean)
                val localData = list.map {
                    ConfigEntity(
                        hari = it.hari,
                        jamMasuk = it.jamMasuk,
                        batasTelat = it.batasTelat,
                        batasAbsen = it.batasAbsen ?: "", // Handle nullable
                        jamPulang = it.jamPulang,
                        isLibur = it.isLibur // Tetap Boolean
                    )
                }

                appDao.insertConfigs(localData)
                "Sukses download aturan waktu."
            } else "Gagal download config."
        } catch (e: Exception) {
            "Error Config: ${e.message}"
        }
    }

    /**
     * Writes the school profile with the fixed id 1, so it always lands on a single key. A
     * successful status with a null data field is reported as a failure.
     */
    suspend fun syncSchoolInfo(): String = withContext(Dispatchers.IO) {
        try {
            val response = apiService.getSchoolInfo()
            if (response.isSuccessful && response.body()?.status == "success") {
                val data = response.body()?.data ?: return@withContext "Gagal download info sekolah."
                // Konversi Remote -> Entity
                val entity = SchoolInfoEntity(
                    id = 1,
                    nama = data.nama,
                    thnAjaran = data.thnAjaran,
                    semester = data.semester
                )
                appDao.insertSchoolInfo(entity)
                "Sukses download info sekolah."
            } else "Gagal download info sekolah."
        } catch (e: Exception) {
            "Error School Info: ${e.message}"
        }
    }

    /**
     * Replaces the whole holiday set. Clearing first means holidays removed on the server
     * disappear locally, and an empty successful response leaves the table empty.
     */
    suspend fun syncHolidays(): String = withContext(Dispatchers.IO) {
        try {
            val response = apiService.getHolidays()
            if (response.isSuccessful && response.body()?.status == "success") {
                val remoteData = response.body()?.data ?: emptyList()
                val localData = remoteData.map {
                    HolidayEntity(date = it.date, description = it.description)
                }
                appDao.clearHolidays()
                appDao.insertHolidays(localData)
                "Sukses download ${localData.size} hari libur."
            } else "Gagal download hari libur."
        } catch (e: Exception) {
            "Error Holidays: ${e.message}"
        }
    }
}
