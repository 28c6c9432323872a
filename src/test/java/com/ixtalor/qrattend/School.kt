package com.ixtalor.qrattend

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.ixtalor.qrattend.data.local.AppDatabase
import com.ixtalor.qrattend.di.DefaultAppContainer
import com.ixtalor.qrattend.ui.MainScreen
import com.ixtalor.qrattend.ui.MainViewModel
import java.time.Duration
import java.util.SimpleTimeZone
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * The school's server for a test, on 127.0.0.1: answers each action with [answers] (404 when
 * missing) and keeps the requests. Ordered first, it points the app's container at the server and
 * empties the database before the activity starts. The licence always refuses.
 */
class School : ExternalResource() {
    val server = MockWebServer()
    val answers = mutableMapOf("check_license" to """{"status":"EXPIRED","message":"Lisensi tidak aktif"}""")
    val requests = mutableListOf<Pair<String, String>>() // action to "path body"
    lateinit var app: QrAttendApplication
    val dao get() = AppDatabase.getDatabase(app).appDao()

    override fun before() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val body = request.body.readUtf8()
                val action = request.requestUrl!!.queryParameter("action")
                    ?: Regex("\"action\":\"(\\w+)\"").find(body)!!.groupValues[1]
                synchronized(requests) { requests += action to "${request.path} $body" }
                return answers[action]?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
        app = ApplicationProvider.getApplicationContext()
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        app.container = DefaultAppContainer(app, server.url("/").toString(), server.url("/exec").toString())
        runBlocking(Dispatchers.IO) { AppDatabase.getDatabase(app).clearAllTables() }
    }

    override fun after() {
        TimeZone.setDefault(zone)
        server.shutdown()
    }

    private val zone = TimeZone.getDefault()

    /** Sets the local time of day to [hhmm] (and 20 s), today by UTC's date, through the default time zone. */
    fun clock(hhmm: String) {
        val (h, m) = hhmm.split(":").map { it.toInt() }
        val day = 24 * 3600 * 1000L
        TimeZone.setDefault(SimpleTimeZone(((h * 60 + m) * 60_000L + 20_000 - System.currentTimeMillis() % day).toInt(), "Sekolah"))
    }

    fun sent(action: String) = synchronized(requests) { requests.filter { it.first == action }.map { it.second } }
}

/** Runs the main looper, 100 ms of its clock a step, until [done] holds. */
fun waitFor(done: () -> Boolean) {
    repeat(300) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
    fail("condition not reached")
}

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

/** The activity's MainViewModel, the one ClaudesAttendanceScreen gets through MainViewModel.Factory. */
val AppRule.viewModel get() = ViewModelProvider(activity, MainViewModel.Factory)[MainViewModel::class.java]

fun AppRule.shown(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

/** Shows the main screen, as after a device login: the refused licence keeps the app itself blocked. */
fun AppRule.mainScreen(): MainViewModel {
    val model = viewModel
    activity.setContent { MainScreen(model) }
    return model
}
