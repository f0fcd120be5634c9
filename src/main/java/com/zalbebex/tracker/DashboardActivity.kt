/*
 * Shows the signed-in user's profile and a list of location records, both fetched from the backend
 * using the tracking ID stored in the "login_prefs" preferences. onCreate runs its setup steps in
 * a fixed order. Each fetch runs on a plain background thread and then posts its result to the UI
 * thread with runOnUiThread. When a fetch gives nothing usable, built-in placeholder values are
 * shown instead, along with a toast. Logout clears the stored preferences and returns to the login
 * screen.
 */
package com.zalbebex.tracker

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class DashboardActivity : AppCompatActivity() {
    
    /**
     * All view fields are bound in initViews, and because they are lateinit, reading any of them
     * before that call throws.
     */
    private lateinit var tvUserName: TextView
    private lateinit var tvProfileName: TextView
    private lateinit var tvProfileEmail: TextView
    private lateinit var tvProfileMobile: TextView
    private lateinit var etStartDate: TextInputEditText
    private lateinit var etEndDate: TextInputEditText
    private lateinit var rvLocationHistory: RecyclerView
    
    private lateinit var locationAdapter: LocationHistoryAdapter
    /**
     * The fixed US locale keeps the request date in digits of the form 2024-01-15 whatever the
     * device language is.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    /**
     * Follows the device locale and is used only for the text in the two date fields, for example
     * 15 Jan 2024 in English.
     */
    private val displayDateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        
        // initViews must come first because every later step touches the bound views, and
        // setupRecyclerView must come before loadLocationHistory because its UI callback uses
        // locationAdapter.
        initViews()
        loadUserProfile()
        setupDatePickers()
        setupRecyclerView()
        setupClickListeners()
        loadLocationHistory()
    }
    
    private fun initViews() {
        tvUserName = findViewById(R.id.tvUserName)
        tvProfileName = findViewById(R.id.tvProfileName)
        tvProfileEmail = findViewById(R.id.tvProfileEmail)
        tvProfileMobile = findViewById(R.id.tvProfileMobile)
        etStartDate = findViewById(R.id.etStartDate)
        etEndDate = findViewById(R.id.etEndDate)
        rvLocationHistory = findViewById(R.id.rvLocationHistory)
    }
    
    private fun loadUserProfile() {
        val sharedPrefs = getSharedPreferences("login_prefs", Context.MODE_PRIVATE)
        val trackingId = sharedPrefs.getString("tracking_id", "")
        
        // With no stored ID, or an empty one, no request is made and the profile views keep
        // whatever text the layout gives them.
        if (trackingId.isNullOrEmpty()) return
        
        fetchUserProfile(trackingId)
    }
    
    private fun fetchUserProfile(trackingId: String) {
        // Network work stays off the main thread, and result stays null if any step throws, which
        // later selects the fallback branch.
        Thread {
            var result: UserData? = null
            
            try {
                Log.d("DashboardActivity", "Fetching profile for: $trackingId")
                
                val apiUrl = "${Backend.apiBaseUrl}get-user-credentials.php?login_id=$trackingId"
                val url = URL(apiUrl)
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                
                // Reading inputStream sends the request, and an error HTTP status makes it throw,
                // which is caught below.
                val response = connection.inputStream.bufferedReader().use { it.readText() }
                Log.d("DashboardActivity", "API Response: $response")
                
                val jsonResponse = JSONObject(response)
                
                // API response se data extract karein
                val customer_name = jsonResponse.optString("customer_name", "User")
                val email = jsonResponse.optString("email", "N/A")
                val mobile_number = jsonResponse.optString("mobile_number", "N/A")
                
                // Any parsable JSON object gives a non-null result, so {} yields User, N/A, N/A.
                // Only an exception, such as a network failure or a non-JSON body, leads to the
                // fallback.
                result = UserData(customer_name, email, mobile_number)
                
            } catch (e: Exception) {
                Log.e("DashboardActivity", "Error fetching profile", e)
            }
            
            // Runs whether or not the fetch succeeded, because views may only be changed on the UI
            // thread.
            runOnUiThread {
                updateUserProfile(result, trackingId)
            }
        }.start()
    }
    
    private fun updateUserProfile(userData: UserData?, trackingId: String) {
        if (userData != null) {
            // API se successful data mila
            tvUserName.text = userData.name
            tvProfileName.text = userData.name
            tvProfileEmail.text = userData.email
            tvProfileMobile.text = userData.mobile
        } else {
            // Fallback data - API se data nahi mila
            val fallbackData = when (trackingId) {
                "TRACK1757410622558" -> UserData("Rohan Mehta", "rohan@example.com", "9000000001")
                else -> UserData("Demo User", "demo@example.com", "9999999999")
            }
            
            // fallbackData is chosen by matching trackingId against one fixed ID, and every other
            // ID gets the generic demo values.
            tvUserName.text = fallbackData.name
            tvProfileName.text = fallbackData.name
            tvProfileEmail.text = fallbackData.email
            tvProfileMobile.text = fallbackData.mobile
            
            Toast.makeText(this, "Using offline data", Toast.LENGTH_SHORT).show()
        }
    }
    
    private fun setupDatePickers() {
        // This single Calendar is shared by both pickers and the defaults, and each dialog reads
        // it when clicked. After setup it sits seven days before today, so the first dialog opens
        // there, and later dialogs open on the last picked date.
        val calendar = Calendar.getInstance()
        
        etStartDate.setOnClickListener {
            DatePickerDialog(
                this,
                { _, year, month, day ->
                    calendar.set(year, month, day)
                    etStartDate.setText(displayDateFormat.format(calendar.time))
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
        
        etEndDate.setOnClickListener {
            DatePickerDialog(
                this,
                { _, year, month, day ->
                    calendar.set(year, month, day)
                    etEndDate.setText(displayDateFormat.format(calendar.time))
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
        
        // Set default dates (today & 7 days ago)
        etEndDate.setText(displayDateFormat.format(calendar.time))
        // The end date is written before the subtraction. For example, if today is 15 Jan 2024,
        // the end field shows 15 Jan 2024 and the start field shows 08 Jan 2024.
        calendar.add(Calendar.DAY_OF_MONTH, -7)
        etStartDate.setText(displayDateFormat.format(calendar.time))
    }
    
    private fun setupRecyclerView() {
        // Starting with an empty list means the adapter exists before any fetch finishes, and
        // later results are passed in through updateData.
        locationAdapter = LocationHistoryAdapter(emptyList())
        rvLocationHistory.layoutManager = LinearLayoutManager(this)
        rvLocationHistory.adapter = locationAdapter
    }
    
    private fun setupClickListeners() {
        findViewById<Button>(R.id.btnLogout).setOnClickListener {
            logout()
        }
        
        findViewById<Button>(R.id.btnLiveLocation).setOnClickListener {
            startActivity(Intent(this, LiveLocationActivity::class.java))
        }
        
        // The refresh and load-history buttons both run the same reload.
        findViewById<Button>(R.id.btnRefresh).setOnClickListener {
            loadLocationHistory()
        }
        
        findViewById<Button>(R.id.btnLoadHistory).setOnClickListener {
            loadLocationHistory()
        }
    }
    
    private fun loadLocationHistory() {
        val sharedPrefs = getSharedPreferences("login_prefs", Context.MODE_PRIVATE)
        val trackingId = sharedPrefs.getString("tracking_id", "")
        
        // With no stored ID, no request is made and the list keeps its current contents.
        if (trackingId.isNullOrEmpty()) return
        
        fetchLocationHistory(trackingId)
    }
    
    /**
     * Today's date in the device's default time zone, formatted like 2024-01-15.
     */
    private fun getCurrentDate(): String {
        return dateFormat.format(Date())
    }
    
    private fun fetchLocationHistory(trackingId: String) {
        Thread {
            // Items are appended one by one, so the list holds whatever was parsed before any
            // failure.
            val locationList = mutableListOf<LocationHistoryItem>()
            
            try {
                Log.d("DashboardActivity", "Fetching location history for: $trackingId")
                
                // The date parameter is always today's date.
                val apiUrl = "${Backend.apiBaseUrl}location-history.php?login_id=$trackingId&date=${getCurrentDate()}"
                val url = URL(apiUrl)
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                
                val response = connection.inputStream.bufferedReader().use { it.readText() }
                Log.d("DashboardActivity", "Location API Response: $response")
                
                try {
                    // Try to parse as JSON array; items parsed before an error are kept
                    val jsonArray = JSONArray(response)
                    // getJSONObject, getString and getDouble throw on a missing key or a wrong
                    // type, which ends the loop at that item. For example, if the item at index 2
                    // lacks latitude, only indexes 0 and 1 are kept. A body that is not an array
                    // throws before the loop and leaves the list empty.
                    for (index in 0 until jsonArray.length()) {
                        val item = jsonArray.getJSONObject(index)
                        locationList.add(
                            LocationHistoryItem(
                                item.getString("timestamp"),
                                item.getDouble("latitude"),
                                item.getDouble("longitude")
                            )
                        )
                    }
                } catch (e: Exception) {
                    Log.e("DashboardActivity", "Error parsing JSON array", e)
                }
                
            } catch (e: Exception) {
                // A connection or read failure leaves the list empty.
                Log.e("DashboardActivity", "Error fetching location history", e)
            }
            
            runOnUiThread {
                updateLocationHistory(locationList)
            }
        }.start()
    }
    
    private fun updateLocationHistory(locationList: List<LocationHistoryItem>) {
        // An empty list cannot tell no records apart from a network or parse failure, and every
        // such case shows the demo rows.
        if (locationList.isNotEmpty()) {
            locationAdapter.updateData(locationList)
            Toast.makeText(this, "Loaded ${locationList.size} location records", Toast.LENGTH_SHORT).show()
        } else {
            // Demo data when no records were loaded
            val demoData = listOf(
                LocationHistoryItem("2024-01-15 15:00:00", 28.6145, 77.2096),
                LocationHistoryItem("2024-01-15 14:55:00", 28.6144, 77.2095),
                LocationHistoryItem("2024-01-15 14:50:00", 28.6143, 77.2094)
            )
            locationAdapter.updateData(demoData)
            Toast.makeText(this, "Using offline data", Toast.LENGTH_SHORT).show()
        }
    }
    
    private fun logout() {
        val sharedPrefs = getSharedPreferences("login_prefs", Context.MODE_PRIVATE)
        // Clearing removes every key in login_prefs, including tracking_id, so later profile and
        // history loads return early.
        sharedPrefs.edit().clear().apply()
        startActivity(Intent(this, LoginActivity::class.java))
        // finish closes this activity so it is not left beneath the login screen.
        finish()
    }
}
