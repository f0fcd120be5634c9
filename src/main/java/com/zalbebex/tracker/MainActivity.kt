/*
 * Builds a Retrofit client on the configured backend base URL and fills the device list from the
 * active-devices call. Tapping a row asks for that device's latest fix and shows it in a toast.
 * Both requests run in lifecycleScope coroutines, so they are cancelled with the activity. Every
 * failure path (non-2xx response, success not true, missing body or location, or a thrown
 * exception) ends in the same short toast instead of a crash.
 */
package com.zalbebex.tracker

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Lists the active devices; tapping one shows where it was last seen.
 */
class MainActivity : AppCompatActivity() {
    
    /**
     * Assigned in onCreate before any request is launched, and both loadDevices and the row-tap
     * callback rely on that order.
     */
    private lateinit var apiService: ApiService
    /**
     * The adapter is created with the activity, and its click lambda captures this activity to run
     * showDeviceLocation.
     */
    private val deviceAdapter = DeviceAdapter { device -> showDeviceLocation(device) }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        
        // Backend.apiBaseUrl is read once here, so a changed tracker.api.url property only affects
        // activities created afterwards.
        val retrofit = Retrofit.Builder()
            .baseUrl(Backend.apiBaseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        apiService = retrofit.create(ApiService::class.java)
        
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = deviceAdapter
        
        loadDevices()
    }
    
    private fun loadDevices() {
        lifecycleScope.launch {
            try {
                val response = apiService.getActiveDevices()
                val body = response.body()
                // Both checks are needed: a 2xx reply can still carry success false, and a non-2xx
                // reply leaves body() null.
                if (response.isSuccessful && body?.success == true) {
                    deviceAdapter.updateDevices(body.devices)
                } else {
                    showToast("Failed to load devices")
                }
            } catch (e: Exception) {
                Log.e("MainActivity", "Error loading devices", e)
                showToast("Failed to load devices")
            }
        }
    }
    
    private fun showDeviceLocation(device: Device) {
        lifecycleScope.launch {
            try {
                val response = apiService.getDeviceLocation(trackerId = device.tracker_id)
                val body = response.body()
                val location = body?.location
                // location is copied to a local val first so the null check smart-casts it. A
                // reply with success true but a null location still gets the no-location toast.
                if (response.isSuccessful && body?.success == true && location != null) {
                    showToast("${device.name}: ${location.latitude}, ${location.longitude} at ${location.timestamp}")
                } else {
                    showToast("No location for ${device.name}")
                }
            } catch (e: Exception) {
                Log.e("MainActivity", "Error loading device location", e)
                showToast("No location for ${device.name}")
            }
        }
    }
    
    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
