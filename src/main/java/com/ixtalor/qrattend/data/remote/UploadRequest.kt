/*
 * Batch upload body; action defaults to "upload_batch", so callers pass only the AbsenPayload
 * list.
 */
package com.ixtalor.qrattend.data.remote

import com.google.gson.annotations.SerializedName

data class UploadRequest(
    @SerializedName("action") val action: String = "upload_batch",
    @SerializedName("data") val data: List<AbsenPayload>
)
