package com.ixtalor.qrattend.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "siswa",
    // Index pada kolom nama untuk pencarian
    indices = [Index(value = ["nama"])]
)
/**
 * nis is unique, so inserting an existing nis replaces that student.
 */
data class SiswaEntity(
    // nis -> Primary Key
    @PrimaryKey val nis: String,

    val nama: String,
    val kelas: String,

    // ID wali siswa
    val waliId: String
)
