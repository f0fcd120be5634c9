package com.zalbebex.tracker

import android.content.Context
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts a MockWebServer on 127.0.0.1 and points the app's backend setting at it. */
fun startBackend(answer: (RecordedRequest) -> MockResponse): MockWebServer {
    val server = MockWebServer()
    server.dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = answer(request)
    }
    server.start(InetAddress.getByName("127.0.0.1"), 0)
    System.setProperty("tracker.api.url", server.url("/backend/api/").toString())
    return server
}

fun json(body: String): MockResponse = MockResponse().setBody(body)

fun loginPrefs() = RuntimeEnvironment.getApplication().getSharedPreferences("login_prefs", Context.MODE_PRIVATE)

/** Idles the main looper until the app's own threads have delivered what condition looks for. */
fun waitFor(condition: () -> Boolean) {
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("condition not met")
}

/** Lays the list out and reads a text from one of its rows. */
fun RecyclerView.rowText(position: Int, id: Int): String {
    measure(0, 0)
    layout(0, 0, 1000, 2000)
    return findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()
}
