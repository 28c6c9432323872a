/*
 * One Gson-mapped entry of SiswaResponse's data list; the JSON key wali_id maps to the property
 * waliId.
 */
package com.ixtalor.qrattend.data.remote

import com.google.gson.annotations.SerializedName

data class SiswaRemote(
    @SerializedName("nis") val nis: String,
    @SerializedName("nama") val nama: String,
    @SerializedName("kelas") val kelas: String,
    @SerializedName("wali_id") val waliId: String
)
