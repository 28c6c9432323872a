/*
 * Main operator screen shown after device login: a top bar with the report menu and logout, four
 * tabs for scanning, daily counts, history and settings, and report dialogs drawn above
 * everything. All data comes from one MainViewModel through StateFlows collected here or in each
 * tab, and actions go back as view model calls, often with toast callbacks for their result.
 * Report generation is asynchronous: the dialogs only start it, and the reportState effect below
 * opens the returned link or shows the error.
 */
package com.ixtalor.qrattend.ui

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixtalor.qrattend.data.local.SiswaEntity
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * TERLAMBAT is not among these, so the manual dialog cannot record a late arrival.
 */
private val STATUS_MANUAL = listOf("HADIR", "IZIN", "SAKIT", "PULANG")

/**
 * HADIR, PULANG and any unrecognised status fall through to green.
 */
private fun statusColor(status: String) = when (status) {
    "TERLAMBAT" -> errorRed
    "SAKIT" -> warningOrange
    "IZIN" -> infoCyan
    else -> successGreen
}

// Layar utama setelah login: kiosk, dashboard, riwayat, pengaturan
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(viewModel: MainViewModel) {
    val context = LocalContext.current
    val schoolInfo by viewModel.schoolInfo.collectAsState()
    val reportState by viewModel.reportState.collectAsState()
    // Held as MutableState objects rather than delegated values, so the menu content receives the
    // objects themselves and can change them.
    val showReportMenu = remember { mutableStateOf(false) }
    val showDailyReportDialog = remember { mutableStateOf(false) }
    val showMonthlyReportDialog = remember { mutableStateOf(false) }
    // Index 0 to 3 follows the order of the TabRow titles; the when below sends any index past 2
    // to Settings.
    val selectedTab = remember { mutableIntStateOf(0) }
    // Both lambdas capture the current context and are handed to the tabs, so child code can
    // report results or open links.
    val toast: (String) -> Unit = { Toast.makeText(context, it, Toast.LENGTH_LONG).show() }
    val openUrl: (String) -> Unit = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }

    // Keyed on reportState, so it reruns on every change. Success opens the link in an ACTION_VIEW
    // activity and Error toasts the message. Both then reset the state so the same result is not
    // handled again.
    LaunchedEffect(reportState) {
        when (val state = reportState) {
            is ReportUiState.Success -> { openUrl(state.url); viewModel.resetReportState() }
            is ReportUiState.Error -> { toast(state.message); viewModel.resetReportState() }
            else -> {}
        }
    }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text(schoolInfo?.nama ?: "QR Attend", fontWeight = FontWeight.Bold, color = primaryBlue) },
            actions = {
                Box {
                    TextButton(onClick = { showReportMenu.value = true }) { Text("Laporan") }
                    DropdownMenu(expanded = showReportMenu.value, onDismissRequest = { showReportMenu.value = false }) {
                        // The menu content receives the menu flag and both dialog flags; the
                        // dialogs at the end of this function open when either dialog flag becomes
                        // true.
                        ReportMenuContent(showReportMenu, showDailyReportDialog, showMonthlyReportDialog)
                    }
                }
                TextButton(onClick = { viewModel.logout() }) { Text("Keluar") }
            }
        )
    }) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            TabRow(selectedTabIndex = selectedTab.intValue, indicator = { TabIndicatorContent(it, selectedTab) }) {
                listOf("Scan", "Dashboard", "Riwayat", "Pengaturan").forEachIndexed { index, title ->
                    Tab(selected = selectedTab.intValue == index, onClick = { selectedTab.intValue = index }, text = { Text(title, fontSize = 12.sp) })
                }
            }
            // Report progress shows under the tabs on every tab, since a report can be started
            // from the top bar at any time.
            if (reportState == ReportUiState.Loading) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            when (selectedTab.intValue) {
                0 -> KioskTab(viewModel)
                1 -> DashboardTab(viewModel, toast)
                2 -> HistoryTab(viewModel)
                else -> SettingsTab(viewModel, toast, openUrl)
            }
        }
    }
    // Placed after the Scaffold so the dialog draws above it; dismissing clears the flag and
    // removes the dialog from composition, which drops its remembered fields.
    if (showDailyReportDialog.value) ReportDialog(viewModel, daily = true) { showDailyReportDialog.value = false }
    if (showMonthlyReportDialog.value) ReportDialog(viewModel, daily = false) { showMonthlyReportDialog.value = false }
}

/**
 * Scanning tab: a button launches the camera scanner, and the scanned text plus the saved image
 * path go to onQrScanned. The kiosk state then drives a spinner, the result or an error.
 */
@Composable
private fun KioskTab(viewModel: MainViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    // Scan yang dibatalkan tidak mengembalikan contents, jadi tidak diproses
    val scanner = rememberLauncherForActivityResult(ScanContract()) { result ->
        result.contents?.let { viewModel.onQrScanned(it, result.barcodeImagePath ?: "") }
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        when (val state = uiState) {
            // setBarcodeImageEnabled asks the scanner to save the captured frame, whose path comes
            // back as barcodeImagePath; a missing path is passed on as an empty string.
            KioskUiState.Standby -> Button(onClick = {
                scanner.launch(
                    ScanOptions().setDesiredBarcodeFormats(ScanOptions.QR_CODE)
                        .setBarcodeImageEnabled(true).setPrompt("Arahkan QR Code ke kamera")
                )
            }) { Text("Scan QR", fontSize = 20.sp) }
            // No scan button is shown during Processing, so a second scan cannot start until the
            // view model leaves this state.
            KioskUiState.Processing -> CircularProgressIndicator()
            is KioskUiState.Success -> {
                // One color for both the name and the status, for example red for TERLAMBAT and
                // green for HADIR.
                val color = statusColor(state.status)
                Text(state.siswa.nama, color = color, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                Text("Kelas ${state.siswa.kelas}")
                Text("Jam ${state.time}")
                Text(state.status, color = color, fontWeight = FontWeight.Bold, fontSize = 20.sp)
            }
            is KioskUiState.Error -> Text(state.message, color = errorRed, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Dashboard tab: school details, the student count and today's totals per status, plus the entry
 * point to manual attendance.
 */
@Composable
private fun DashboardTab(viewModel: MainViewModel, toast: (String) -> Unit) {
    val logs by viewModel.historyLogs.collectAsState(initial = emptyList())
    val studentCount by viewModel.studentCount.collectAsState()
    val info by viewModel.schoolInfo.collectAsState()
    var showManual by remember { mutableStateOf(false) }
    // Recomputed on every recomposition from the device clock in yyyy-MM-dd form and matched by
    // plain string equality against each log's tanggal, so a log stored in another format is not
    // counted.
    val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    val todayLogs = logs.filter { it.tanggal == today }
    // Counts today's logs with an exact status match; PULANG is never passed to the stats below,
    // so it does not appear in these totals.
    fun count(status: String) = todayLogs.count { it.status == status }
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(info?.nama ?: "Belum ada data sekolah", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        Text("Tahun Ajaran ${info?.thnAjaran ?: "-"} - Semester ${info?.semester ?: "-"}", color = textGray)
        Text("Jumlah Siswa: $studentCount")
        Card(modifier = Modifier.fillMaxWidth()) {
            // Arguments go in the order HADIR, TERLAMBAT, SAKIT, IZIN; today's logs HADIR, HADIR,
            // SAKIT, PULANG give 2, 0, 1, 0.
            DashboardStatsContent(count("HADIR"), count("TERLAMBAT"), count("SAKIT"), count("IZIN"))
        }
        Button(onClick = { showManual = true }, modifier = Modifier.fillMaxWidth()) { Text("Absen Manual") }
    }
    if (showManual) ManualAbsensiDialog(viewModel, toast) { showManual = false }
}

/**
 * Manual attendance dialog: type a name or NIS, pick one of up to five matches, then tap a status
 * to submit it for that student.
 */
@Composable
private fun ManualAbsensiDialog(viewModel: MainViewModel, toast: (String) -> Unit, onDismiss: () -> Unit) {
    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf(emptyList<SiswaEntity>()) }
    var selected by remember { mutableStateOf<SiswaEntity?>(null) }
    // A new query cancels the running search and starts another; a blank query clears the list
    // without calling searchSiswa.
    LaunchedEffect(query) { results = if (query.isBlank()) emptyList() else viewModel.searchSiswa(query) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Absen Manual") },
        text = {
            Column {
                OutlinedTextField(value = query, onValueChange = { query = it }, label = { Text("Cari nama / NIS") }, singleLine = true)
                results.take(5).forEach { siswa ->
                    Text(
                        "${siswa.nama} (${siswa.nis}) ${siswa.kelas}",
                        modifier = Modifier.fillMaxWidth().clickable { selected = siswa }.padding(8.dp),
                        fontWeight = if (selected == siswa) FontWeight.Bold else FontWeight.Normal
                    )
                }
                // The status buttons appear only after a student is selected, so a status is never
                // submitted without one.
                selected?.let { siswa ->
                    Row(modifier = Modifier.horizontalScroll(rememberScrollState())) {
                        // On success the message is toasted and the dialog closes. On failure only
                        // the toast appears, and the dialog stays open for another choice.
                        STATUS_MANUAL.forEach { status ->
                            TextButton(onClick = {
                                viewModel.submitManualAbsensi(siswa, status, { toast(it); onDismiss() }, toast)
                            }) { Text(status, color = statusColor(status)) }
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Tutup") } }
    )
}

/**
 * History tab listing the stored logs in the order historyLogs emits them, with each row's status
 * color and sync state.
 */
@Composable
private fun HistoryTab(viewModel: MainViewModel) {
    val logs by viewModel.historyLogs.collectAsState(initial = emptyList())
    if (logs.isEmpty()) Text("Belum ada riwayat absen.", modifier = Modifier.padding(16.dp), color = textGray)
    LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        items(logs) { log ->
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(log.namaSiswa, fontWeight = FontWeight.Bold)
                    Text("${log.nis} - ${log.tanggal} ${log.jam}", color = textGray, fontSize = 12.sp)
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(log.status, color = statusColor(log.status), fontWeight = FontWeight.Bold)
                    // isSynced picks both the label and its color, so every unsynced log reads as
                    // Pending in orange.
                    Text(if (log.isSynced) "Terkirim" else "Pending", color = if (log.isSynced) successGreen else warningOrange, fontSize = 12.sp)
                }
            }
            Divider(color = Color.LightGray.copy(alpha = 0.5f))
        }
    }
}

/**
 * Settings tab: it shows school info, the schedule and holidays. It also offers master-data
 * download, upload with optional photos, QR card generation and a log reset.
 */
@Composable
private fun SettingsTab(viewModel: MainViewModel, toast: (String) -> Unit, openUrl: (String) -> Unit) {
    val info by viewModel.schoolInfo.collectAsState()
    // Kept as State objects rather than delegated values and passed whole to the content
    // composables.
    val configs = viewModel.configList.collectAsState()
    val holidays = viewModel.holidayList.collectAsState()
    val isSyncing by viewModel.isSyncing.collectAsState()
    // Plain remembered state, so the photo switch returns to off whenever this tab leaves
    // composition, such as after switching tabs.
    var includePhotos by remember { mutableStateOf(false) }
    var confirmReset by remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Info Sekolah", fontWeight = FontWeight.Bold)
        Text(info?.let { "${it.nama} - ${it.thnAjaran} - Semester ${it.semester}" } ?: "Belum ada data sekolah.", fontSize = 12.sp)
        Text("Jadwal", fontWeight = FontWeight.Bold)
        SettingsConfigsContent(configs)
        Text("Hari Libur", fontWeight = FontWeight.Bold)
        SettingsHolidaysContent(holidays)
        if (isSyncing) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        // Download and upload are disabled together while isSyncing is true, so a second sync
        // cannot be started from these buttons.
        Button(onClick = { viewModel.downloadAllMasterData(toast) }, enabled = !isSyncing, modifier = Modifier.fillMaxWidth()) { Text("Download Data Master") }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Switch(checked = includePhotos, onCheckedChange = { includePhotos = it })
            Text("  Sertakan foto")
        }
        Button(onClick = { viewModel.syncData(includePhotos, toast) }, enabled = !isSyncing, modifier = Modifier.fillMaxWidth()) { Text("Upload Data") }
        // The callback gets either a link to open or an error; with neither, a fixed failure
        // message is toasted.
        Button(onClick = {
            viewModel.generateBatchCards { url, error -> if (url != null) openUrl(url) else toast(error ?: "Gagal membuat kartu QR") }
        }, modifier = Modifier.fillMaxWidth()) { Text("Kartu QR") }
        Button(
            onClick = { confirmReset = true },
            colors = ButtonDefaults.buttonColors(containerColor = errorRed),
            modifier = Modifier.fillMaxWidth()
        ) { Text("Reset Log Absen") }
    }
    // Logs are cleared only through this confirmation, and the dialog closes right after
    // clearAllLogs is called.
    if (confirmReset) AlertDialog(
        onDismissRequest = { confirmReset = false },
        title = { Text("Reset Log Absen?") },
        text = { Text("Semua riwayat absen dihapus. Data siswa dan pengaturan tetap.") },
        confirmButton = { TextButton(onClick = { viewModel.clearAllLogs(); confirmReset = false }) { Text("Hapus") } },
        dismissButton = { TextButton(onClick = { confirmReset = false }) { Text("Batal") } }
    )
}

/**
 * Report dialog for one class: daily asks for a date, monthly for a month and year. Confirming
 * starts the request and closes the dialog at once, and the outcome arrives later through
 * reportState.
 */
@Composable
private fun ReportDialog(viewModel: MainViewModel, daily: Boolean, onDismiss: () -> Unit) {
    val classList by viewModel.classList.collectAsState()
    // Read once when the dialog opens, so the defaults stay fixed while it is shown.
    val now = remember { Calendar.getInstance() }
    // The first class is taken only at first composition; if classList is still empty then, kelas
    // stays empty and the confirm button stays disabled until a class is picked.
    var kelas by remember { mutableStateOf(classList.firstOrNull() ?: "") }
    var tanggal by remember { mutableStateOf(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(now.time)) }
    // Calendar.MONTH counts from zero, so January gives 0 and becomes "1" here.
    var bulan by remember { mutableStateOf("${now.get(Calendar.MONTH) + 1}") }
    var tahun by remember { mutableStateOf("${now.get(Calendar.YEAR)}") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (daily) "Laporan Harian" else "Laporan Bulanan") },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                classList.forEach { k ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = kelas == k, onClick = { kelas = k })
                        Text(k)
                    }
                }
                if (daily) {
                    OutlinedTextField(value = tanggal, onValueChange = { tanggal = it }, label = { Text("Tanggal (yyyy-MM-dd)") }, singleLine = true)
                } else {
                    OutlinedTextField(value = bulan, onValueChange = { bulan = it }, label = { Text("Bulan (1-12)") }, singleLine = true)
                    // Month and year stay free text and are passed to generateReport exactly as
                    // typed.
                    OutlinedTextField(value = tahun, onValueChange = { tahun = it }, label = { Text("Tahun") }, singleLine = true)
                }
            }
        },
        confirmButton = {
            Button(onClick = {
                if (daily) viewModel.generateDailyReport(kelas, tanggal) else viewModel.generateReport(kelas, bulan, tahun)
                onDismiss()
            }, enabled = kelas.isNotEmpty()) { Text("Buat Laporan") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Batal") } }
    )
}
