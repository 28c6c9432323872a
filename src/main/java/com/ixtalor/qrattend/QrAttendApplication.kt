package com.ixtalor.qrattend

import android.app.Application
import com.ixtalor.qrattend.di.AppContainer
import com.ixtalor.qrattend.di.DefaultAppContainer

// Wrapper Dependency Injection Manual ke dalam class Application
class QrAttendApplication : Application() {
    // Container global untuk dependency aplikasi
    lateinit var container: AppContainer

    override fun onCreate() {
        super.onCreate()
        // Runs once per process before any activity; reading container earlier throws
        // UninitializedPropertyAccessException.
        container = DefaultAppContainer(this)
    }
}
