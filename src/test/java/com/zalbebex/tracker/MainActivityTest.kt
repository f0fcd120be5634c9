/*
 * Robolectric test for the device list. A MockWebServer serves two active devices and one device's
 * location by exact path, with 404 for anything else. The test waits until both rows are bound and
 * checks their texts, then taps the second row and waits for the location toast.
 */
package com.zalbebex.tracker

import androidx.recyclerview.widget.RecyclerView
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun activeDevicesAreListedAndATapShowsWhereOneIs() {
        // Matching on exact paths pins the query strings the client must send, including the
        // action name and tracker_id.
        val server = startBackend { request ->
            when (request.path) {
                "/backend/api/final-superadmin.php?action=get_active_devices" -> json("""{"success":true,"devices":[
                    {"tracker_id":"T1","name":"Van 1","email":"a@example.com","status":"active","last_update":"2026-12-18 09:00:00"},
                    {"tracker_id":"T2","name":"Van 2","email":"b@example.com","status":"active","last_update":null}]}""")
                "/backend/api/final-superadmin.php?action=get_device_location&tracker_id=T2" ->
                    json("""{"success":true,"location":{"timestamp":"2026-12-17 18:30:00","latitude":12.5,"longitude":77.25}}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.adapter!!.itemCount == 2 }
        assertEquals("Van 1", list.rowText(0, R.id.tvName))
        assertEquals("T2", list.rowText(1, R.id.tvTrackerId))
        assertEquals("active", list.rowText(1, R.id.tvStatus))
        assertEquals("2026-12-18 09:00:00", list.rowText(0, R.id.tvLastUpdate))
        // A null last_update must show as "No updates".
        assertEquals("No updates", list.rowText(1, R.id.tvLastUpdate))

        // The tap must request T2's location, and the toast joins the device name, the coordinates
        // and the timestamp.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor { ShadowToast.showedToast("Van 2: 12.5, 77.25 at 2026-12-17 18:30:00") }
        server.shutdown()
    }
}
