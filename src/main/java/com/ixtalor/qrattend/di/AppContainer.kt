/*
 * Wires the app's dependencies by hand: one OkHttp client with long timeouts, a Retrofit API
 * service, and a repository built from that service, the Room DAO and the license URL. The service
 * and the repository are both created lazily on first use. The repository is all the interface
 * exposes.
 */
package com.ixtalor.qrattend.di

import android.content.Context
import com.ixtalor.qrattend.data.local.AppDatabase
import com.ixtalor.qrattend.data.remote.AbsensiApiService
import com.ixtalor.qrattend.data.repository.AbsensiRepository
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// Kontainer dependency aplikasi
interface AppContainer {
    val absensiRepository: AbsensiRepository
}

/**
 * baseUrl must end with "/" so the relative "exec?action=..." paths resolve against it.
 */
class DefaultAppContainer(
    private val context: Context,
    baseUrl: String = "https://script.google.com/macros/s/YOUR_SCRIPT_ID/",
    private val licenseUrl: String = "https://script.google.com/macros/s/YOUR_DEPLOYMENT_ID/exec"
) : AppContainer {
    // Google Apps Script lambat, jadi timeout dibuat longgar
    private val client = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Retrofit rejects a base URL without a trailing slash; because this block is lazy, that
     * failure surfaces on first repository access rather than at construction.
     */
    private val apiService: AbsensiApiService by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AbsensiApiService::class.java)
    }

    override val absensiRepository: AbsensiRepository by lazy {
        AbsensiRepository(AppDatabase.getDatabase(context).appDao(), apiService, licenseUrl)
    }
}
