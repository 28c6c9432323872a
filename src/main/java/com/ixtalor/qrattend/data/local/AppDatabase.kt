package com.ixtalor.qrattend.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        SiswaEntity::class,
        ConfigEntity::class,
        LogAbsensiEntity::class,
        SchoolInfoEntity::class,
        HolidayEntity::class
    ],
    version = 3,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room generates this implementation; the one DAO serves all five tables.
     */
    abstract fun appDao(): AppDao

    companion object {
        // Volatile agar perubahan Instance langsung terlihat oleh semua thread
        @Volatile
        private var Instance: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // Jika Instance sudah dibuat, kembalikan segera
            return Instance ?: synchronized(this) {
                // Version 3 with destructive fallback means a schema change without a migration
                // wipes all students, configs and attendance logs, including logs not yet synced.
                Room.databaseBuilder(context, AppDatabase::class.java, "qrattend_database")
                    // Buat ulang database jika skema berubah tanpa migrasi
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { Instance = it }
            }
        }
    }
}
