/*
 * Gson data class whose properties are written under the snake_case JSON keys in @SerializedName,
 * so renaming a Kotlin property such as deviceId does not change the key sent.
 */
package com.ixtalor.qrattend.data.remote

import com.google.gson.annotations.SerializedName

data class AbsenPayload(
    @SerializedName("nis") val nis: String,
    @SerializedName("timestamp") val timestamp: String,
    @SerializedName("tanggal") val tanggal: String,
    @SerializedName("status") val status: String,
    @SerializedName("keterangan") val keterangan: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("foto_base64") val fotoBase64: String
)
