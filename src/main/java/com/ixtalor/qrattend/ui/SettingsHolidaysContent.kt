/*
 * Renders holidays from a Compose State as a read-only list, redrawn when the state's value
 * changes. An empty list gives one gray placeholder line. Otherwise each holiday is a row of its
 * description and date, followed by a faint divider.
 */
package com.ixtalor.qrattend.ui

import androidx.compose.foundation.layout.Arrangement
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
import com.ixtalor.qrattend.data.local.HolidayEntity

@Composable
fun SettingsHolidaysContent(holidays: State<List<HolidayEntity>>) {
    if (holidays.value.isEmpty()) {
        Text("Tidak ada data hari libur.", color = textGray, fontSize = 12.sp)
    } else {
        holidays.value.forEach { h ->
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                // weight(1f) gives the description all the width the date leaves free, so a long
                // description wraps instead of pushing the date off the row.
                Text(h.description, modifier = Modifier.weight(1f), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // The date string is shown exactly as stored, without parsing or reformatting.
                Text(h.date, color = textGray, fontSize = 12.sp)
            }
            Divider(color = Color.LightGray.copy(alpha = 0.5f))
        }
    }
}
