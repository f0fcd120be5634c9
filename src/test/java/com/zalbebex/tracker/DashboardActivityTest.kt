/*
 * Robolectric tests for the dashboard. Each test stores T1 as the tracking id and serves the
 * screen from a MockWebServer: the profile request gets the profile field and every other request
 * gets the history field as JSON. A test changes what the screen sees by reassigning a field
 * before it opens or refreshes the screen. waitFor idles the main looper until the background
 * replies have reached the views.
 */
package com.zalbebex.tracker

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {
    /**
     * Defaults to a failed profile, so tests that never set one run against the offline fallback.
     */
    private var profile = MockResponse().setResponseCode(404)
    private var history = """[{"timestamp":"2026-12-18 10:00:00","latitude":12.4,"longitude":77.2}]"""
    private lateinit var server: MockWebServer

    @Before
    fun setUp() {
        // commit writes synchronously, so the id is stored before any activity is built.
        loginPrefs().edit().putString("tracking_id", "T1").commit()
        // The lambda reads profile and history when each request arrives, so a later reassignment
        // changes the next reply. Only a path carrying the T1 profile query gets profile.
        server = startBackend { request ->
            if (request.path!!.contains("get-user-credentials.php?login_id=T1")) profile else json(history)
        }
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * setup runs create, start and resume, so the requests are already in flight when it returns.
     */
    private fun open() = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()

    private fun DashboardActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun profileIsShownOrFallsBackWhenTheRequestFails() {
        profile = json("""{"customer_name":"Asha Rao","email":"asha@example.com","mobile_number":"9000000002"}""")
        val dashboard = open()
        // The test waits on the email because the fields fill only after the network reply. The
        // name must then appear both in the header and in the profile card.
        waitFor { dashboard.text(R.id.tvProfileEmail) == "asha@example.com" }
        assertEquals("Asha Rao", dashboard.text(R.id.tvUserName))
        assertEquals("Asha Rao", dashboard.text(R.id.tvProfileName))
        assertEquals("9000000002", dashboard.text(R.id.tvProfileMobile))

        // A second activity, with the profile back to 404, must show the demo profile and the
        // offline toast.
        profile = MockResponse().setResponseCode(404)
        val offline = open()
        waitFor { offline.text(R.id.tvProfileName) == "Demo User" }
        assertEquals("demo@example.com", offline.text(R.id.tvProfileEmail))
        assertTrue(ShadowToast.showedToast("Using offline data"))
    }

    @Test
    fun historyShowsTodaysFixesAndDemoRowsWhenNoneLoad() {
        history = """[{"timestamp":"2026-12-18 10:05:00","latitude":12.5,"longitude":77.25},
            {"timestamp":"2026-12-18 10:00:00","latitude":12.4,"longitude":77.2}]"""
        val dashboard = open()
        val list = dashboard.findViewById<RecyclerView>(R.id.rvLocationHistory)
        // Two records are served and the toast reports that count. Row 0 holds the first JSON
        // entry unchanged, so the rows keep the server's order.
        waitFor { ShadowToast.showedToast("Loaded 2 location records") }
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("2026-12-18 10:05:00", list.rowText(0, R.id.tvDateTime))
        assertEquals("12.5, 77.25", list.rowText(0, R.id.tvCoordinates))
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().time)
        // Two requests go out, profile and history, in no fixed order, so both paths are read. The
        // history path must carry today's date in yyyy-MM-dd form.
        val paths = listOf(server.takeRequest().path!!, server.takeRequest().path!!)
        assertTrue(paths.any { it.endsWith("/backend/api/location-history.php?login_id=T1&date=$today") })

        // An unparseable body makes the refresh fall back to three demo rows with the offline
        // toast. Only the first demo timestamp is checked.
        history = "not json"
        dashboard.findViewById<Button>(R.id.btnRefresh).performClick()
        waitFor { ShadowToast.showedToast("Using offline data") && list.adapter!!.itemCount == 3 }
        assertEquals("2024-01-15 15:00:00", list.rowText(0, R.id.tvDateTime))
    }

    @Test
    fun datesDefaultToTheLastWeekAndPickersSetThem() {
        val dashboard = open()
        // Both fields use dd MMM yyyy in the default locale: the end date is today and the start
        // date is seven days earlier.
        val format = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
        val calendar = Calendar.getInstance()
        assertEquals(format.format(calendar.time), dashboard.text(R.id.etEndDate))
        calendar.add(Calendar.DAY_OF_MONTH, -7)
        assertEquals(format.format(calendar.time), dashboard.text(R.id.etStartDate))

        dashboard.findViewById<EditText>(R.id.etEndDate).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(2026, Calendar.MARCH, 9)
        // The positive button writes the picked day into the end field in the same format.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { dashboard.text(R.id.etEndDate) == "09 Mar 2026" }
    }

    @Test
    fun liveLocationOpensTheMapAndLogoutSignsOut() {
        val dashboard = open()
        dashboard.findViewById<Button>(R.id.btnLiveLocation).performClick()
        // nextStartedActivity removes the intent it returns, so the logout check below sees only
        // the next one.
        assertEquals(LiveLocationActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component?.className)

        dashboard.findViewById<Button>(R.id.btnLogout).performClick()
        // Logout must empty every login preference, not only tracking_id, then open sign-in and
        // finish the dashboard.
        assertTrue(loginPrefs().all.isEmpty())
        assertEquals(LoginActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component?.className)
        assertTrue(dashboard.isFinishing)
    }
}
