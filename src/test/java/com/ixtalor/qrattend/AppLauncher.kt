package com.ixtalor.qrattend

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixtalor.qrattend.di.DefaultAppContainer
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as Android would, under Robolectric, against the server given by
 * -Dqrattend.server (the stand-in in stubs/). Not part of the test run; run it by name:
 * mvn -B test -Dtest=AppLauncher -Dqrattend.server=http://127.0.0.1:8080/
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    // The host's part, before the activity starts: the startup provider and the server's address.
    @get:Rule(order = 0) val host = object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<QrAttendApplication>()
            app.contentResolver.acquireContentProviderClient("com.ixtalor.qrattend.androidx-startup")!!.close()
            val server = System.getProperty("qrattend.server", "http://127.0.0.1:8080/")
            app.container = DefaultAppContainer(app, server, server + "exec")
        }
    }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        waitFor { compose.onAllNodesWithText("Memeriksa lisensi...").fetchSemanticsNodes().isEmpty() }
        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
        println("Layar QR Attend:\n" + texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).joinToString("\n"))
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/qrattend-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Tangkapan layar: target/qrattend-start.png")
    }
}
