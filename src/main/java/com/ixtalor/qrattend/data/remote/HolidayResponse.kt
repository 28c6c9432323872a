/*
 * Reply of getHolidays: a status string and the list of HolidayRemote entries.
 */
package com.ixtalor.qrattend.data.remote

import com.google.gson.annotations.SerializedName

data class HolidayResponse(
    @SerializedName("status") val status: String,
    @SerializedName("data") val data: List<HolidayRemote>
)
