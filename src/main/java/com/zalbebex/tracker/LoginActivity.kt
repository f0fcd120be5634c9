/*
 * Sign-in screen: on tap it trims the typed id and refuses a blank one with an error on the field.
 * Otherwise it saves the id, starts the dashboard and finishes itself.
 */
package com.zalbebex.tracker

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText

/**
 * Sign-in: stores the typed tracking id as "tracking_id" in "login_prefs", which the dashboard and
 * the live map read, then opens the dashboard.
 */
class LoginActivity : AppCompatActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        
        val etTrackingId = findViewById<TextInputEditText>(R.id.etTrackingId)
        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            // Trimming makes an all-space entry count as empty, and " TRACK42 " is stored as
            // "TRACK42".
            val trackingId = etTrackingId.text.toString().trim()
            if (trackingId.isEmpty()) {
                etTrackingId.error = "Please enter your tracking ID"
                return@setOnClickListener
            }
            
            // apply writes to disk in the background, but the in-memory value can already be read
            // by the next screen.
            getSharedPreferences("login_prefs", Context.MODE_PRIVATE).edit()
                .putString("tracking_id", trackingId)
                .apply()
            startActivity(Intent(this, DashboardActivity::class.java))
            // finish takes sign-in off the back stack, so Back from the dashboard does not return
            // here.
            finish()
        }
    }
}
