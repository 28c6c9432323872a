/*
 * Room data-access interface over five tables: students, per-day config, attendance logs, one
 * school-info row and holiday dates. Every insert uses REPLACE, so a row whose primary key already
 * exists is overwritten rather than rejected. Flow queries re-emit whenever their table changes,
 * while suspend queries return one-shot results to coroutine callers. markAsSynced sets the flag
 * that getUnsyncedLogs filters on, so those ids drop out of later unsynced reads.
 */
package com.ixtalor.qrattend.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AppDao {
    // --- SISWA ---
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSiswa(siswa: List<SiswaEntity>)

    /**
     * nis is the siswa primary key, so at most one row matches; null when none does.
     */
    @Query("SELECT * FROM siswa WHERE nis = :nis LIMIT 1")
    suspend fun getSiswaByNis(nis: String): SiswaEntity?

    // Pencarian siswa berdasarkan nama atau NIS
    @Query("SELECT * FROM siswa WHERE nama LIKE '%' || :query || '%' OR nis LIKE '%' || :query || '%'")
    suspend fun searchSiswa(query: String): List<SiswaEntity>

    // Daftar kelas yang berbeda
    @Query("SELECT DISTINCT kelas FROM siswa ORDER BY kelas ASC")
    suspend fun getAllClasses(): List<String>

    @Query("SELECT COUNT(*) FROM siswa")
    suspend fun getStudentCount(): Int

    // --- CONFIG ---
    @Query("SELECT * FROM config")
    fun getAllConfigs(): Flow<List<ConfigEntity>>

    /**
     * hari is the config primary key, so at most one row matches; null when that day has no row.
     */
    @Query("SELECT * FROM config WHERE hari = :hari LIMIT 1")
    suspend fun getConfigByDay(hari: String): ConfigEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertConfigs(configs: List<ConfigEntity>)

    // --- LOG ABSENSI ---
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLog(log: LogAbsensiEntity)

    // Filter spesifik berdasarkan tanggal dan NIS, diurutkan dari yang paling baru (DESC)
    @Query("SELECT * FROM log_absensi WHERE nis = :nis AND tanggal = :date ORDER BY timestamp DESC")
    suspend fun getLogsByNisAndDate(nis: String, date: String): List<LogAbsensiEntity>

    /**
     * No limit: the whole log table is emitted newest first and re-emitted after every change to
     * it.
     */
    @Query("SELECT * FROM log_absensi ORDER BY timestamp DESC")
    fun getRecentLogs(): Flow<List<LogAbsensiEntity>>

    // Hanya log yang belum disinkronkan
    @Query("SELECT * FROM log_absensi WHERE isSynced = 0")
    suspend fun getUnsyncedLogs(): List<LogAbsensiEntity>

    // Hapus semua riwayat absen (Reset Data Log) TANPA menghapus data nama/kelas siswa
    @Query("DELETE FROM log_absensi")
    suspend fun deleteAllLogs()

    /**
     * Room binds one parameter per list element; an empty list or unknown ids update nothing.
     */
    @Query("UPDATE log_absensi SET isSynced = 1 WHERE id IN (:ids)")
    suspend fun markAsSynced(ids: List<Int>)

    // --- SCHOOL INFO ---
    @Query("SELECT * FROM school_info WHERE id = 1 LIMIT 1")
    fun getSchoolInfo(): Flow<SchoolInfoEntity?>

    /**
     * Rows keeping the default id 1 overwrite the single row that getSchoolInfo reads.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSchoolInfo(info: SchoolInfoEntity)

    // --- HOLIDAYS ---
    @Query("SELECT * FROM holidays ORDER BY date ASC")
    fun getAllHolidays(): Flow<List<HolidayEntity>>

    /**
     * Matching is exact string equality, so dateStr must use the same format the rows were stored
     * with.
     */
    @Query("SELECT * FROM holidays WHERE date = :dateStr LIMIT 1")
    suspend fun getHolidayByDate(dateStr: String): HolidayEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHolidays(holidays: List<HolidayEntity>)

    @Query("DELETE FROM holidays")
    suspend fun clearHolidays()
}
