/*
 * Robolectric tests for the live map and the Maps key lookup, run against a MockWebServer with T1
 * signed in. The server answers the key request with apiKey and each location poll with the next
 * queued fix, or "{}" once the queue is empty. A test therefore scripts successive polls by
 * queuing JSON before it opens the screen. The main looper is advanced by hand to fire the polling
 * timer, and the map is read through getMapAsync.
 */
package com.zalbebex.tracker

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.switchmaterial.SwitchMaterial
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LiveLocationActivityTest {
    /**
     * Polls take one entry each from the front, so fixes are served in the order they were queued.
     */
    private val fixes = ArrayDeque<String>()
    /**
     * Starts as a server error, which the key test uses as its failing case.
     */
    private var apiKey = MockResponse().setResponseCode(500)
    private lateinit var server: MockWebServer

    @Before
    fun setUp() {
        loginPrefs().edit().putString("tracking_id", "T1").commit()
        server = startBackend { request ->
            when {
                request.path!!.endsWith("get-android-api-key.php") -> apiKey
                request.path!!.endsWith("get-user-location.php?login_id=T1") -> json(fixes.removeFirstOrNull() ?: "{}")
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    @After
    fun tearDown() = server.shutdown()

    private fun fix(latitude: Double, speed: Double, ageMillis: Long): String {
        // The timestamp is now minus ageMillis in local time, so age decides freshness: 30_000 is
        // 30 seconds old and 600_000 is ten minutes old.
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis() - ageMillis)
        return """{"success":true,"location":{"latitude":$latitude,"longitude":77.5,"speed":$speed,"timestamp":"$time"}}"""
    }

    /** Opens the screen and returns it with the map it was handed. */
    private fun openMap(): Pair<LiveLocationActivity, GoogleMap> {
        val activity = Robolectric.buildActivity(LiveLocationActivity::class.java).setup().get()
        var map: GoogleMap? = null
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
        // The callback is posted to the main looper, so map stays null until waitFor idles it.
        fragment.getMapAsync { map = it }
        waitFor { map != null }
        return activity to map!!
    }

    @Test
    fun freshFixIsShownAndAStaleOneClosesTheScreen() {
        // Three polls are scripted: a fresh moving fix, a current fix with speed 0, and a fix ten
        // minutes old.
        fixes += fix(12.5, 42.9, 30_000)
        fixes += fix(12.6, 0.0, 0)
        fixes += fix(12.7, 10.0, 600_000)
        val (activity, map) = openMap()
        val speedCard = activity.findViewById<View>(R.id.speedCard)
        waitFor { map.markers.isNotEmpty() && speedCard.visibility == View.VISIBLE }
        assertEquals(LatLng(12.5, 77.5), map.cameraPosition.target)
        assertEquals(15f, map.cameraPosition.zoom)
        // A speed of 42.9 must read "42", so the fraction is dropped rather than rounded.
        assertEquals("42", activity.findViewById<TextView>(R.id.tvSpeed).text.toString())

        // Five seconds fire the next poll. The second fix moves the camera, leaves a single
        // marker, keeps zoom 15 and hides the speed card at speed 0.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
        waitFor { map.cameraPosition.target == LatLng(12.6, 77.5) && speedCard.visibility == View.GONE }
        assertEquals(1, map.markers.size)
        assertEquals(15f, map.cameraPosition.zoom)

        // The stale fix must raise the GPS toast and finish the screen within two more seconds,
        // without moving the camera.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
        waitFor { ShadowToast.showedToast("GPS Not Enabled") }
        val requests = server.requestCount
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertTrue(activity.isFinishing)
        assertEquals(LatLng(12.6, 77.5), map.cameraPosition.target)
        // Ten more seconds plus a real sleep for any reply in flight must add no request, so
        // polling stops once the screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS)
        Thread.sleep(200)
        assertEquals(requests, server.requestCount)
    }

    @Test
    fun layersPanelSetsTheMapTypeAndControls() {
        val (activity, map) = openMap()
        val panel = activity.findViewById<View>(R.id.layersPanel)
        activity.findViewById<View>(R.id.fabLayers).performClick()
        assertEquals(View.VISIBLE, panel.visibility)

        // Street view maps to the hybrid type, and only the tapped option stays selected.
        activity.findViewById<View>(R.id.layerSatellite).performClick()
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType)
        activity.findViewById<View>(R.id.layerStreetView).performClick()
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mapType)
        assertTrue(activity.findViewById<View>(R.id.layerStreetView).isSelected)
        assertFalse(activity.findViewById<View>(R.id.layerSatellite).isSelected)
        assertFalse(activity.findViewById<View>(R.id.layerRoadMap).isSelected)

        val labels = activity.findViewById<SwitchMaterial>(R.id.switchLabels)
        // The labels switch drives the map toolbar setting in both directions.
        labels.isChecked = false
        assertFalse(map.uiSettings.isMapToolbarEnabled)
        labels.isChecked = true
        assertTrue(map.uiSettings.isMapToolbarEnabled)

        activity.findViewById<Button>(R.id.btnClose).performClick()
        assertEquals(View.GONE, panel.visibility)
        activity.findViewById<View>(R.id.fabBack).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun mapsApiKeyIsNullOnFailureThenFetchedOnceAndKept() {
        // Reflection clears the object's cached key, so this test starts with nothing cached
        // whatever earlier tests left.
        ApiKeyManager::class.java.getDeclaredField("cachedApiKey").apply { isAccessible = true }.set(ApiKeyManager, null)
        val context = RuntimeEnvironment.getApplication()
        ApiKeyManager.initialize()
        // With the server still returning 500, the lookup yields null.
        assertNull(runBlocking { ApiKeyManager.getGoogleMapsApiKey(context) })

        apiKey = json("""{"success":true,"api_key":"KEY-1","message":"ok"}""")
        assertEquals("KEY-1", runBlocking { ApiKeyManager.getGoogleMapsApiKey(context) })
        // A fetched key must also be written into the application's metadata under the Maps key
        // name.
        assertEquals("KEY-1", context.applicationInfo.metaData?.getString("com.google.android.geo.API_KEY"))
        val requests = server.requestCount
        assertEquals("KEY-1", runBlocking { ApiKeyManager.getGoogleMapsApiKey(context) })
        // The third call adds no request: the failure was not cached, but the success is.
        assertEquals(requests, server.requestCount)
    }
}
