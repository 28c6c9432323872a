/*
 * Shared color palette plus a small statistics card. The colors mark statuses across the screens,
 * and the card tints its background with the same color it uses for its icon and text.
 */
package com.ixtalor.qrattend.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Warna aplikasi
val primaryBlue = Color(0xFF1565C0)
/**
 * Also the color for synced logs and the default status color.
 */
val successGreen = Color(0xFF2E7D32)
val errorRed = Color(0xFFC62828)
val warningOrange = Color(0xFFEF6C00)
val infoCyan = Color(0xFF00838F)
val textGray = Color(0xFF757575)

// Kotak kecil statistik: ikon, jumlah, label
@Composable
fun StatBox(modifier: Modifier, label: String, count: Int, color: Color, icon: ImageVector) {
    // The background is the given color at 12 percent alpha, so the full-strength icon and numbers
    // stand out against it.
    Card(modifier = modifier, colors = CardDefaults.cardColors(containerColor = color.copy(alpha = 0.12f))) {
        Column(modifier = Modifier.padding(12.dp)) {
            Icon(icon, contentDescription = label, tint = color)
            Text("$count", color = color, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Text(label, color = color, fontSize = 12.sp)
        }
    }
}
