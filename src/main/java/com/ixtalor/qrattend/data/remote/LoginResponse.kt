/*
 * Gson-mapped login reply; message and data are nullable, so callers must handle their absence.
 */
package com.ixtalor.qrattend.data.remote

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String?,
    @SerializedName("data") val data: TeacherData?
)
