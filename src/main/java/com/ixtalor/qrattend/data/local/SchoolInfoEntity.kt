/*
 * Room row whose id defaults to 1, the only id getSchoolInfo queries.
 */
package com.ixtalor.qrattend.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "school_info")
data class SchoolInfoEntity(
    @PrimaryKey val id: Int = 1, // Hanya 1 baris data

    val nama: String,
    val thnAjaran: String,
    val semester: String
)
