/*
 * Activity whose only startup work is handing its whole content to one Compose screen function.
 */
package com.ixtalor.qrattend

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ClaudesAttendanceScreen()
        }
    }
}
