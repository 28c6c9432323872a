/*
 * Room row keyed by hari, with four string fields and an isLibur flag; REPLACE inserts for the
 * same hari overwrite that row.
 */
package com.ixtalor.qrattend.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "config", indices = [Index(value = ["hari"], unique = true)])
data class ConfigEntity(
    // hari sebagai key yang unik
    @PrimaryKey val hari: String,

    val jamMasuk: String,
    val batasTelat: String,
    val batasAbsen: String,
    val jamPulang: String,

    // Penanda hari libur
    val isLibur: Boolean
)
