/*
 * Gson-mapped reply carrying a status, a nullable stored count that defaults to 0, and an optional
 * message.
 */
package com.ixtalor.qrattend.data.remote

import com.google.gson.annotations.SerializedName

data class ScriptResponse(
    @SerializedName("status") val status: String,
    @SerializedName("stored") val stored: Int? = 0,
    @SerializedName("message") val message: String? = null
)
