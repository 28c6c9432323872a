/*
 * Renders the attendance summary card on the dashboard: a bold heading above a two-by-two grid of
 * StatBox tiles for present, late, sick and excused counts. The four counts come in as plain Ints
 * and are passed straight to StatBox together with a label, a colour value and an outlined icon,
 * so this composable holds no state of its own. Because it is declared on ColumnScope, it can only
 * be called from inside a column layout. The layout is fixed: each row holds two tiles with an 8dp
 * gap, and an 8dp gap separates the two rows.
 */
package com.ixtalor.qrattend.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Assignment
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.MedicalServices
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Isi kartu ringkasan kehadiran pada Dashboard
@Composable
internal fun ColumnScope.DashboardStatsContent(
    hadirCount: Int,
    telatCount: Int,
    sakitCount: Int,
    izinCount: Int
) {
    // The 16dp padding applies to all four sides of the card content, so it sets the inner margin
    // around the heading and both rows.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Ringkasan",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        // A 12dp gap separates the heading from the grid, slightly larger than the 8dp gaps
        // between tiles.
        Spacer(modifier = Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Both tiles in a row use weight(1f), so they share the width left after the 8dp
            // spacer equally. For example, a 300dp row gives each tile (300 - 8) / 2 = 146dp.
            StatBox(
                modifier = Modifier.weight(1f),
                label = "Hadir",
                count = hadirCount,
                color = successGreen,
                icon = Icons.Outlined.CheckCircle
            )
            Spacer(modifier = Modifier.width(8.dp))
            StatBox(
                modifier = Modifier.weight(1f),
                label = "Terlambat",
                count = telatCount,
                color = errorRed,
                icon = Icons.Outlined.Warning
            )
        }
        // This vertical gap matches the 8dp horizontal spacers, so the spacing is the same in both
        // directions across the grid.
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            StatBox(
                modifier = Modifier.weight(1f),
                label = "Sakit",
                count = sakitCount,
                color = warningOrange,
                icon = Icons.Outlined.MedicalServices
            )
            Spacer(modifier = Modifier.width(8.dp))
            StatBox(
                modifier = Modifier.weight(1f),
                label = "Izin",
                count = izinCount,
                color = infoCyan,
                icon = Icons.Outlined.Assignment
            )
        }
    }
}
