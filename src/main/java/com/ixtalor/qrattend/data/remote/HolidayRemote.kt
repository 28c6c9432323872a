/*
 * One element of HolidayResponse.data, with date and description kept as raw strings.
 */
package com.ixtalor.qrattend.data.remote

import com.google.gson.annotations.SerializedName

data class HolidayRemote(
    @SerializedName("date") val date: String,
    @SerializedName("description") val description: String
)
