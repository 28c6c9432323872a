/*
 * Reply of checkLicense; latestVersion and forceUpdate are nullable, so callers must handle
 * replies that omit latest_version or force_update.
 */
package com.ixtalor.qrattend.data.remote

import com.google.gson.annotations.SerializedName

data class LicenseResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String,
    @SerializedName("latest_version") val latestVersion: String?,
    @SerializedName("force_update") val forceUpdate: Boolean?
)
