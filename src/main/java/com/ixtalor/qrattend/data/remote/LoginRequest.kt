/*
 * Gson-serialized login request body; action defaults to "login_teacher", so callers normally pass
 * only the username and password.
 */
package com.ixtalor.qrattend.data.remote

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    @SerializedName("action") val action: String = "login_teacher",
    @SerializedName("username") val username: String, // Username Guru
    @SerializedName("password") val password: String  // Password Guru
)
