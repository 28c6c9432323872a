package com.ixtalor.qrattend.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

/**
 * Shrinks the captured photo to at most 640px on its longer side as a JPEG beside it, and returns
 * that file's path; an empty path or a file that cannot be decoded comes back unchanged.
 */
fun compressImageFile(path: String): String {
    if (path.isEmpty()) return path
    return try {
        val source = File(path)
        val bitmap = BitmapFactory.decodeFile(path) ?: return path
        val scale = minOf(1f, 640f / maxOf(bitmap.width, bitmap.height))
        val scaled = Bitmap.createScaledBitmap(
            bitmap,
            maxOf(1, (bitmap.width * scale).toInt()),
            maxOf(1, (bitmap.height * scale).toInt()),
            true
        )
        val target = File(source.parentFile, "absen_${source.nameWithoutExtension}.jpg")
        target.outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, 70, it) }
        target.absolutePath
    } catch (e: Exception) {
        path
    }
}
