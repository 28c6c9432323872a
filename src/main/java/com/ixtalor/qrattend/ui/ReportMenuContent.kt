/*
 * Supplies the two items of the report dropdown. Each click closes the menu and opens either the
 * daily or the monthly report dialog. All three flags are MutableState objects owned by the
 * caller, and these items only write to them.
 */
package com.ixtalor.qrattend.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.ReportMenuContent(
    showReportMenu: MutableState<Boolean>,
    showDailyReportDialog: MutableState<Boolean>,
    showMonthlyReportDialog: MutableState<Boolean>
) {
    DropdownMenuItem(
        text = { Text("Laporan Harian") },
        onClick = remember {
            {
                // Both flags change within one click handler, so the next recomposition hides the
                // menu and shows the dialog together.
                showReportMenu.value = false
                showDailyReportDialog.value = true
            }
        }
    )
    DropdownMenuItem(
        text = { Text("Laporan Bulanan") },
        onClick = remember {
            {
                showReportMenu.value = false
                showMonthlyReportDialog.value = true
            }
        }
    )
}
