package com.ixtalor.qrattend.data.remote

import com.google.gson.annotations.SerializedName

// Data Class untuk response daftar siswa
data class SiswaResponse(
    @SerializedName("status") val status: String,
    @SerializedName("data") val data: List<SiswaRemote>
)
