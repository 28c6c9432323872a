/*
 * Declares the Retrofit endpoints as suspend functions returning Response, so callers can check
 * the HTTP status before reading the parsed body. Every path except checkLicense is relative to
 * the Retrofit base URL, mostly "exec" with an action query choosing the operation. checkLicense
 * instead takes a full URL on each call.
 */
package com.ixtalor.qrattend.data.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface AbsensiApiService {

    @GET // Menggunakan @GET tanpa URL di sini, karena URL diberikan lewat @Url
    suspend fun checkLicense(
        @Url url: String,
        @Query("action") action: String = "check_license",
        @Query("app_id") appId: String,
        @Query("current_version") currentVersion: String
    ): Response<LicenseResponse>

    @GET("exec?action=get_siswa")
    suspend fun getMasterSiswa(): Response<SiswaResponse>

    @GET("exec?action=get_config")
    suspend fun getConfigWaktu(): Response<ConfigResponse>

    @GET("exec?action=get_holidays")
    suspend fun getHolidays(): Response<HolidayResponse>

    /**
     * uploadAbsensi and loginTeacher both POST to exec with no query string, so only their JSON
     * bodies differ.
     */
    @POST("exec")
    suspend fun uploadAbsensi(@Body request: UploadRequest): Response<ScriptResponse>

    @GET("exec?action=get_school_info")
    suspend fun getSchoolInfo(): Response<SchoolInfoResponse>

    /**
     * Retrofit appends these queries after the action already in the path, giving
     * exec?action=generate_laporan_url&kelas=…&bulan=…&tahun=….
     */
    @GET("exec?action=generate_laporan_url")
    suspend fun generateReportUrl(
        @Query("kelas") kelas: String,
        @Query("bulan") bulan: String,
        @Query("tahun") tahun: String
    ): Response<ReportResponse>

    @GET("exec?action=generate_laporan_harian_url")
    suspend fun generateDailyReportUrl(
        @Query("kelas") kelas: String,
        @Query("tanggal") tanggal: String
    ): Response<ReportResponse>

    @POST("exec")
    suspend fun loginTeacher(@Body request: LoginRequest): Response<LoginResponse>

    @GET("exec?action=check_device")
    suspend fun checkDevice(
        @Query("device_id") deviceId: String
    ): Response<DeviceCheckResponse>

    @GET("exec?action=generate_qrcode_individual")
    suspend fun generateQrIndividual(): Response<ReportResponse>
}
