/*
 * Gson-mapped teacher details carried as LoginResponse.data after a login call.
 */
package com.ixtalor.qrattend.data.remote

import com.google.gson.annotations.SerializedName

data class TeacherData(
    @SerializedName("username") val username: String,
    @SerializedName("nama") val nama: String,
    @SerializedName("kelas") val kelas: String
)
