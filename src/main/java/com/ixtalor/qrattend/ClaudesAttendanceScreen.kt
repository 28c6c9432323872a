/*
 * Root composable that gates the app in two steps. It watches the license and login states from
 * one shared view model and shows a spinner while the license is checked, or a blocking message if
 * it is refused. Once the license is active, it picks between device login and the main menu. The
 * same view model instance is passed down, so the login and main screens see each other's state
 * changes.
 */
package com.ixtalor.qrattend

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixtalor.qrattend.ui.LicenseState
import com.ixtalor.qrattend.ui.LoginScreen
import com.ixtalor.qrattend.ui.LoginUiState
import com.ixtalor.qrattend.ui.MainScreen
import com.ixtalor.qrattend.ui.MainViewModel
import com.ixtalor.qrattend.ui.errorRed

// Layar utama: cek lisensi, lalu login perangkat, lalu menu utama
@Composable
fun ClaudesAttendanceScreen() {
    // Created through the view model's Factory and scoped to the hosting owner, so recomposition
    // reuses this instance instead of building a new one.
    val viewModel: MainViewModel = viewModel(factory = MainViewModel.Factory)
    val licenseState by viewModel.licenseState.collectAsState()
    val loginState by viewModel.loginState.collectAsState()
    MaterialTheme {
        Surface(modifier = Modifier.fillMaxSize()) {
            // Binding the value to a local lets the Blocked branch read its message through a
            // smart cast.
            when (val license = licenseState) {
                LicenseState.Loading -> CenteredColumn {
                    CircularProgressIndicator()
                    Text("Memeriksa lisensi...")
                }
                is LicenseState.Blocked -> CenteredColumn {
                    Text("Aplikasi Diblokir", color = errorRed, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                    Text(license.message, textAlign = TextAlign.Center)
                }
                // Any login state other than DeviceSuccess, including Loading and Error, keeps the
                // login screen visible.
                LicenseState.Active ->
                    if (loginState is LoginUiState.DeviceSuccess) MainScreen(viewModel) else LoginScreen(viewModel)
            }
        }
    }
}

@Composable
private fun CenteredColumn(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) { content() }
}
