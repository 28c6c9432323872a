/*
 * Gson-mapped wrapper that pairs a status string with nullable SchoolInfoData.
 */
package com.ixtalor.qrattend.data.remote

import com.google.gson.annotations.SerializedName

data class SchoolInfoResponse(
    @SerializedName("status") val status: String,
    @SerializedName("data") val data: SchoolInfoData?
)
