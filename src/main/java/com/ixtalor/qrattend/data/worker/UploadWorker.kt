/*
 * Background job for WorkManager: it reaches the repository through the application's container,
 * so the application must be a QrAttendApplication, runs one pending sync and returns success once
 * that call returns.
 */
package com.ixtalor.qrattend.data.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.ixtalor.qrattend.QrAttendApplication

// Upload otomatis log yang belum tersinkron (tanpa foto) di background
class UploadWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val repository = (applicationContext as QrAttendApplication).container.absensiRepository
        repository.syncPendingData(false)
        return Result.success()
    }
}
