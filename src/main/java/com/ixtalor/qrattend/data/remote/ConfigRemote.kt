/*
 * One entry of ConfigResponse.data as parsed by Gson; batasAbsen is the only nullable field, so
 * callers must handle a missing batas_absen.
 */
package com.ixtalor.qrattend.data.remote

import com.google.gson.annotations.SerializedName

data class ConfigRemote(
    @SerializedName("hari") val hari: String,
    @SerializedName("jam_masuk") val jamMasuk: String,
    @SerializedName("batas_telat") val batasTelat: String,
    @SerializedName("batas_absen") val batasAbsen: String?,
    @SerializedName("jam_pulang") val jamPulang: String,
    @SerializedName("is_libur") val isLibur: Boolean
)
