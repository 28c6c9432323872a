/*
 * Gson-mapped school details read from the keys nama, thnAjaran and semester, each a non-nullable
 * string.
 */
package com.ixtalor.qrattend.data.remote

import com.google.gson.annotations.SerializedName

data class SchoolInfoData(
    @SerializedName("nama") val nama: String,
    @SerializedName("thnAjaran") val thnAjaran: String,
    @SerializedName("semester") val semester: String
)
