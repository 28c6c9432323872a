/*
 * Renders a read-only schedule list from a Compose State, redrawing whenever the state's value
 * changes. An empty list shows one gray placeholder line. Otherwise each entry becomes a row with
 * the day name on the left and, on the right, either a red day-off marker or its entry time,
 * lateness limit and leave time, followed by a faint divider.
 */
package com.ixtalor.qrattend.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixtalor.qrattend.data.local.ConfigEntity

@Composable
fun SettingsConfigsContent(configs: State<List<ConfigEntity>>) {
    if (configs.value.isEmpty()) {
        Text("Belum ada data jadwal.", color = textGray, fontSize = 12.sp)
    } else {
        // Entries appear in the list's own order, with no sorting or duplicate removal, and a
        // divider follows every row, including the last.
        configs.value.forEach { c ->
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text(c.hari, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // A day-off entry shows only the marker, so its time fields are never displayed.
                if (c.isLibur) {
                    Text("LIBUR", color = errorRed, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                } else {
                    Column(horizontalAlignment = Alignment.End) {
                        Text("Masuk: ${c.jamMasuk} (Max ${c.batasTelat})", fontSize = 12.sp)
                        Text("Pulang: ${c.jamPulang}", fontSize = 12.sp)
                    }
                }
            }
            Divider(color = Color.LightGray.copy(alpha = 0.5f))
        }
    }
}
