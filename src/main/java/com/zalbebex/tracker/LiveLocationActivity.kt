/*
 * Shows one user's latest reported position on a Google map by polling a backend every five
 * seconds. onCreate reads the tracking id from preferences and wires the views, then requests the
 * map only after the Maps key lookup returns; onMapReady starts a main-thread Handler loop. Each
 * tick fetches JSON on a new background thread and applies the result to the marker, camera and
 * speed card on the UI thread. A missing, stale or failed response shows a toast, stops the loop
 * and closes the screen two seconds later. A layers panel switches the map type, and a switch
 * toggles the map toolbar.
 */
package com.zalbebex.tracker

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.switchmaterial.SwitchMaterial

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.launch

import org.json.JSONObject

class LiveLocationActivity : AppCompatActivity(), OnMapReadyCallback {
    
    /**
     * Set only in onMapReady; every use outside it checks isInitialized first, because the layer
     * and label controls can fire before the map exists.
     */
    private lateinit var googleMap: GoogleMap
    private lateinit var layersPanel: View
    /**
     * Highlighted layer button; selectLayer clears it before marking the new one, so at most one
     * button is highlighted.
     */
    private var selectedLayer: View? = null
    private lateinit var speedCard: androidx.cardview.widget.CardView
    private lateinit var tvSpeed: TextView
    /**
     * Drives the polling loop on the main thread; removeCallbacksAndMessages(null) on this handler
     * stops polling both after a failed fetch and in onDestroy.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Empty until onCreate reads it; when the preference is absent it stays empty and the request
     * is still sent with an empty login_id.
     */
    private var trackingId: String = ""
    /**
     * True until the first marker is placed, so the camera zooms to level 15 once and later
     * updates only pan, keeping any zoom the user chose.
     */
    private var isFirstLocationUpdate = true
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_location)
        
        // Get tracking ID from shared preferences
        val sharedPrefs = getSharedPreferences("login_prefs", MODE_PRIVATE)
        trackingId = sharedPrefs.getString("tracking_id", "") ?: ""
        
        initViews()
        // The Maps API key is fetched (or taken from the cache) before the map is requested; a
        // null key does not stop the map.
        ApiKeyManager.initialize()
        // setupMap runs only after the key lookup returns, so the map request, and therefore
        // polling, start after it; lifecycleScope cancels this coroutine if the activity is
        // destroyed first.
        lifecycleScope.launch {
            ApiKeyManager.getGoogleMapsApiKey(this@LiveLocationActivity)
            setupMap()
        }
    }
    
    private fun initViews() {
        tvSpeed = findViewById(R.id.tvSpeed)
        speedCard = findViewById(R.id.speedCard)
        layersPanel = findViewById(R.id.layersPanel)
        
        // Back button
        findViewById<FloatingActionButton>(R.id.fabBack).setOnClickListener {
            finish()
        }
        
        // Layers button
        findViewById<FloatingActionButton>(R.id.fabLayers).setOnClickListener {
            toggleLayersPanel()
        }
        
        // Setup layer selection
        setupLayerButtons()
        
        // Setup labels toggle
        setupLabelsToggle()
    }
    
    private fun setupMap() {
        // The cast throws if the layout holds no SupportMapFragment under this id; getMapAsync
        // later calls onMapReady on the main thread.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
        mapFragment.getMapAsync(this)
        }
    
    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        
        // Enable map controls
        googleMap.uiSettings.isZoomControlsEnabled = true
        googleMap.uiSettings.isMyLocationButtonEnabled = true
        googleMap.uiSettings.isCompassEnabled = true
        googleMap.uiSettings.isMapToolbarEnabled = true
        
        // Start live location updates
        startLiveLocationUpdates()
    }
    
    private fun startLiveLocationUpdates() {
        // The runnable posts itself again after each tick, so it runs at once and then every 5000
        // ms. The delay counts from when a tick starts its fetch thread, not from when that fetch
        // finishes, so with 10 s timeouts several fetches can be in flight at once.
        val runnable = object : Runnable {
            override fun run() {
                updateLiveLocation()
                handler.postDelayed(this, 5000) // Update every 5 seconds
            }
        }
        handler.post(runnable)
    }
    
    private fun updateLiveLocation() {
        // Run API call in background thread
        Thread {
            // The network call stays off the main thread; only the map and view changes are posted
            // back with runOnUiThread.
            val locationData = getLiveLocationData(trackingId)
            
            runOnUiThread {
                // Null means the fetch failed or the location was missing or stale;
                // getLiveLocationData has already shown the toast and scheduled finish, so this
                // branch only stops polling.
                if (locationData != null) {
                    val position = LatLng(locationData.latitude, locationData.longitude)
                    
                    // clear() removes every marker on the map, so only the newest position's
                    // marker remains after each update.
                    if (::googleMap.isInitialized) {
                        // Clear existing markers
                        googleMap.clear()
                        
                        // Add marker
                        googleMap.addMarker(
                            MarkerOptions()
                                .position(position)
                                .title("Live Location")
                        )
                        
                        // Animate camera to new position
                        if (isFirstLocationUpdate) {
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15f))
                            isFirstLocationUpdate = false
                        } else {
                            // Pans without changing zoom, so the user's own zoom level survives
                            // each five-second update.
                            googleMap.animateCamera(CameraUpdateFactory.newLatLng(position))
                        }
                    }
                    
                    // Update speed if available
                    if (locationData.speed > 0) {
                        // Shown only for a positive speed and truncated, not rounded: 45.9 becomes
                        // "45". A missing speed arrives as 0.0 and hides the card.
                        speedCard.visibility = View.VISIBLE
                        tvSpeed.text = locationData.speed.toInt().toString()
                    } else {
                        speedCard.visibility = View.GONE
                    }
                    
                        } else {
                    // Stop updates if no tracking ID or API failed
                    handler.removeCallbacksAndMessages(null)
                }
            }
        }.start()
    }
    
    /**
     * Runs on a polling thread. Sends a GET with the tracking id as login_id, reads the whole body
     * as JSON, and returns a position only when success is true, a location object exists and its
     * timestamp is recent. Every other outcome, including HTTP error statuses (getInputStream
     * throws for them), timeouts, non-JSON bodies and a missing latitude or longitude, shows the
     * toast, schedules finish and returns null.
     */
    private fun getLiveLocationData(trackingId: String): LiveLocationData? {
        return try {
            Log.d("LiveLocationActivity", "Fetching live location for: $trackingId")
            
            // Call PHP API to get latest location data for this user
            val url = URL("${Backend.apiBaseUrl}get-user-location.php?login_id=$trackingId")
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            // Connecting and each read wait at most 10 s before throwing, which lands in the catch
            // below.
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            
            val response = BufferedReader(InputStreamReader(connection.inputStream)).use { it.readText() }
            Log.d("LiveLocationActivity", "Live location API response: $response")
            
            val jsonResponse = JSONObject(response)
            
            if (jsonResponse.optBoolean("success", false) && jsonResponse.has("location")) {
                val locationObj = jsonResponse.getJSONObject("location")
                
                // Check if location data is recent (within last 2 minutes)
                val timestamp = locationObj.optString("timestamp", "")
                // A missing timestamp defaults to an empty string here, which fails parsing and so
                // counts as stale.
                if (isLocationDataRecent(timestamp)) {
                    LiveLocationData(
                        latitude = locationObj.getDouble("latitude"),
                        longitude = locationObj.getDouble("longitude"),
                        speed = locationObj.optDouble("speed", 0.0)
                    )
                } else {
                    // Location data is too old, show toast and go back
                    showGpsNotEnabledAndGoBack()
                    null
                }
            } else {
                // No location data found, show toast and go back
                showGpsNotEnabledAndGoBack()
                null
            }
        } catch (e: Exception) {
            Log.e("LiveLocationActivity", "Error fetching live location", e)
            // API failed, show toast and go back
            showGpsNotEnabledAndGoBack()
            null
        }
    }
    
    /**
     * Called from the background thread, so the toast and the delayed finish are posted to the UI
     * thread.
     */
    private fun showGpsNotEnabledAndGoBack() {
                runOnUiThread {
            Toast.makeText(this, "GPS Not Enabled", Toast.LENGTH_SHORT).show()
            // Go back after a short delay; a separate handler keeps this
            // from being cancelled when the update loop is stopped
            Handler(Looper.getMainLooper()).postDelayed({
                finish()
            }, 2000)
        }
    }
    
    /**
     * Parses the text in the device's default time zone and accepts it when it is at most 120000
     * ms behind the device clock: a gap of 90000 ms passes, 150000 ms fails. A timestamp ahead of
     * the device clock gives a negative gap and also passes. Text whose start does not fit the
     * pattern throws, and the catch returns false.
     */
    private fun isLocationDataRecent(timestamp: String): Boolean {
        return try {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val locationTime = dateFormat.parse(timestamp)?.time ?: 0L
            val currentTime = System.currentTimeMillis()
            
            // Check if location is within 2 minutes (120000 ms)
            currentTime - locationTime <= 120000
        } catch (e: Exception) {
            Log.e("LiveLocationActivity", "Error parsing timestamp: $timestamp", e)
            false
        }
    }
    
    private fun getFallbackLocationData(trackingId: String): LiveLocationData {
        // Return user-specific fallback data
        return if (trackingId == "TRACK1757410622558") {
            LiveLocationData(
                latitude = 28.6139,
                longitude = 77.2090,
                speed = 45.0
            )
        } else {
            // Default fallback
            LiveLocationData(
                latitude = 28.6139,
                longitude = 77.2090,
                speed = 35.0
            )
        }
    }
    
    private fun toggleLayersPanel() {
        // Any state other than VISIBLE, including INVISIBLE, opens the panel; VISIBLE closes it.
        layersPanel.visibility = if (layersPanel.visibility == View.VISIBLE) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }
    
    /**
     * Wires the four layer buttons to map types; the street view entry sets the hybrid type. This
     * runs from initViews before the map exists, so it only sets click handlers and marks Road Map
     * selected, matching the map's initial normal type.
     */
    private fun setupLayerButtons() {
        val layerRoadMap = layersPanel.findViewById<View>(R.id.layerRoadMap)
        val layerSatellite = layersPanel.findViewById<View>(R.id.layerSatellite)
        val layerTerrain = layersPanel.findViewById<View>(R.id.layerTerrain)
        val layerStreetView = layersPanel.findViewById<View>(R.id.layerStreetView)
        
        layerRoadMap.setOnClickListener {
            selectLayer(layerRoadMap, GoogleMap.MAP_TYPE_NORMAL)
        }
        
        layerSatellite.setOnClickListener {
            selectLayer(layerSatellite, GoogleMap.MAP_TYPE_SATELLITE)
        }
        
        layerTerrain.setOnClickListener {
            selectLayer(layerTerrain, GoogleMap.MAP_TYPE_TERRAIN)
        }
        
        layerStreetView.setOnClickListener {
            selectLayer(layerStreetView, GoogleMap.MAP_TYPE_HYBRID)
        }
        
        // Close button
        layersPanel.findViewById<View>(R.id.btnClose).setOnClickListener {
            layersPanel.visibility = View.GONE
        }
        
        // Select Road Map by default
        selectedLayer = layerRoadMap
        layerRoadMap.isSelected = true
    }
    
    private fun selectLayer(layer: View, mapType: Int) {
        // Update selection
        selectedLayer?.isSelected = false
        layer.isSelected = true
        selectedLayer = layer
        
        // Update map type
        if (::googleMap.isInitialized) {
            // A choice made before the map is ready changes only the highlighted button.
            googleMap.mapType = mapType
        }
    }
    
    /**
     * The labels switch sets the map toolbar flag, which onMapReady first turns on; changes made
     * before the map is ready are dropped.
     */
    private fun setupLabelsToggle() {
        val switchLabelsInPanel = layersPanel.findViewById<SwitchMaterial>(R.id.switchLabels)
        
        switchLabelsInPanel.setOnCheckedChangeListener { _, isChecked ->
            if (::googleMap.isInitialized) {
                googleMap.uiSettings.isMapToolbarEnabled = isChecked
            }
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending polling tick so no new fetch threads start; a fetch already running
        // still finishes and posts its result to the UI thread.
        handler.removeCallbacksAndMessages(null)
    }
}
