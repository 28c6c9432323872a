/*
 * Sealed state types for the kiosk, login, report and license flows, matched with when in the
 * screens so each state gets its own view.
 */
package com.ixtalor.qrattend.ui

import com.ixtalor.qrattend.data.local.SiswaEntity

// State layar kiosk (scan QR)
sealed interface KioskUiState {
    data object Standby : KioskUiState
    data object Processing : KioskUiState
    data class Success(val siswa: SiswaEntity, val time: String, val status: String) : KioskUiState
    data class Error(val message: String) : KioskUiState
}

// State login perangkat
sealed interface LoginUiState {
    data object Idle : LoginUiState
    data object Loading : LoginUiState
    /**
     * Reaching this state is what switches the root screen from login to the main menu.
     */
    data class DeviceSuccess(val deviceName: String) : LoginUiState
    data class Error(val message: String) : LoginUiState
}

// State pembuatan laporan
sealed interface ReportUiState {
    data object Idle : ReportUiState
    data object Loading : ReportUiState
    data class Success(val url: String) : ReportUiState
    data class Error(val message: String) : ReportUiState
}

// State lisensi aplikasi
sealed interface LicenseState {
    data object Loading : LicenseState
    data object Active : LicenseState
    /**
     * The message is shown unchanged on the blocking screen.
     */
    data class Blocked(val message: String) : LicenseState
}
