/*
 * Calls AbsensiRepository directly, through the container School points at its local server, and
 * checks what each call sends and how it maps the JSON answer.
 */
package com.ixtalor.qrattend

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class RepositoryCallsTest {
    @get:Rule val school = School()

    @Test
    fun loginTeacherPostsCredentialsAndGivesTheRefusal() = runBlocking {
        school.answers["login_teacher"] = """{"status":"error","message":"Password salah"}"""
        val result = school.app.container.absensiRepository.loginTeacher("guru1", "rahasia")
        assertEquals("Password salah", result!!.message)
        // takeRequest returns the first request the server received, here the login POST.
        val request = school.server.takeRequest()
        assertEquals("POST", request.method)
        val body = school.sent("login_teacher").single()
        assertTrue(body, body.contains("\"username\":\"guru1\"") && body.contains("\"password\":\"rahasia\""))
    }

    @Test
    fun generateQrIndividualGivesTheLink() = runBlocking {
        school.answers["generate_qrcode_individual"] = """{"status":"success","download_url":"http://127.0.0.1/kartu.html"}"""
        // The answer's download_url comes back as downloadUrl.
        assertEquals("http://127.0.0.1/kartu.html", school.app.container.absensiRepository.generateQrIndividual()!!.downloadUrl)
    }
}
