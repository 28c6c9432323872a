package com.ixtalor.qrattend.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

// Tabel khusus untuk mencatat tanggal-tanggal libur spesifik
@Entity(tableName = "holidays")
data class HolidayEntity(
    @PrimaryKey val date: String,
    val description: String
)
