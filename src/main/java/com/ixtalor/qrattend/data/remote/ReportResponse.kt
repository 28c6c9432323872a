/*
 * Gson-mapped report reply; downloadUrl and message are nullable and may be missing from the JSON.
 */
package com.ixtalor.qrattend.data.remote

import com.google.gson.annotations.SerializedName

data class ReportResponse(
    @SerializedName("status") val status: String,
    @SerializedName("download_url") val downloadUrl: String?, // Link download laporan
    @SerializedName("message") val message: String?
)
