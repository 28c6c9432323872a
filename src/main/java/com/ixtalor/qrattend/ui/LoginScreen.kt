/*
 * Device login form: it prefills the device's ANDROID_ID, lets the operator edit it and hands the
 * text to the view model's verifyDevice. The button area follows the shared login state, so the
 * spinner, the error and the retry all come from the view model rather than from local flags.
 */
package com.ixtalor.qrattend.ui

import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

// Login perangkat kiosk dengan ID perangkat (ANDROID_ID)
@Composable
fun LoginScreen(viewModel: MainViewModel) {
    val context = LocalContext.current
    val loginState by viewModel.loginState.collectAsState()
    // Remembered, so edits survive recomposition; a null ANDROID_ID from the system becomes an
    // empty field.
    var deviceId by remember {
        mutableStateOf(Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "")
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Login Perangkat", color = primaryBlue, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        OutlinedTextField(
            value = deviceId,
            onValueChange = { deviceId = it },
            label = { Text("ID Perangkat") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // While Loading, the verify button is replaced by a spinner, so it cannot be pressed again
        // mid-request. Error shows the message with a retry that calls resetLoginState. Every
        // other state, Idle or DeviceSuccess, shows the button.
        when (val state = loginState) {
            LoginUiState.Loading -> CircularProgressIndicator()
            is LoginUiState.Error -> {
                Text(state.message, color = errorRed, textAlign = TextAlign.Center)
                TextButton(onClick = { viewModel.resetLoginState() }) { Text("Coba Lagi") }
            }
            else -> Button(onClick = { viewModel.verifyDevice(deviceId) }, modifier = Modifier.fillMaxWidth()) {
                Text("Verifikasi Perangkat")
            }
        }
    }
}
