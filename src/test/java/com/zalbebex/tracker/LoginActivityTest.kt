/*
 * Robolectric test for sign-in that needs no server: it drives the id field and the button, then
 * reads the stored preference and the started intent.
 */
package com.zalbebex.tracker

import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Test
    fun signInRefusesAnEmptyIdAndStoresATypedOne() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val etTrackingId = activity.findViewById<EditText>(R.id.etTrackingId)
        val btnLogin = activity.findViewById<Button>(R.id.btnLogin)

        // Spaces only: trimmed to empty, so the field shows an error, nothing is stored and no
        // activity starts.
        etTrackingId.setText("   ")
        btnLogin.performClick()
        assertNotNull(etTrackingId.error)
        assertFalse(loginPrefs().contains("tracking_id"))
        assertNull(shadowOf(activity).nextStartedActivity)

        // Surrounding spaces are dropped before storing, and success starts the dashboard and
        // finishes sign-in.
        etTrackingId.setText(" TRACK42 ")
        btnLogin.performClick()
        assertEquals("TRACK42", loginPrefs().getString("tracking_id", null))
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }
}
