/*
 * Reply of checkDevice; deviceName is nullable, so a reply without device_name still maps.
 */
package com.ixtalor.qrattend.data.remote

import com.google.gson.annotations.SerializedName

data class DeviceCheckResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String,
    @SerializedName("device_name") val deviceName: String?
)
