package com.ixtalor.qrattend.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

// Index pada kolom `tanggal` untuk query per hari
@Entity(tableName = "log_absensi", indices = [Index(value = ["tanggal"])])
data class LogAbsensiEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val nis: String,
    val namaSiswa: String,
    val timestamp: Long,
    val tanggal: String,
    val jam: String,
    val status: String,
    val fotoPath: String, // Jalur file foto
    val isSynced: Boolean = false // "false" = belum disinkronkan, "true" = sudah disinkronkan
)
