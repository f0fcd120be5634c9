/*
 * Fetches the Maps API key from the backend and caches it: initialize builds the Retrofit service,
 * then getGoogleMapsApiKey returns the cached key or calls the backend on the IO dispatcher,
 * stores a non-empty key and writes it into the application's meta-data bundle. Failures return
 * null and are not cached, so each later call tries again.
 */
package com.zalbebex.tracker

import android.content.Context
import android.os.Bundle
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiKeyManager {

    private lateinit var apiKeyService: ApiKeyService
    /**
     * Null until a fetch succeeds; this cache is separate from the one held by ConfigManager.
     */
    private var cachedApiKey: String? = null

    fun initialize() {
        val retrofit = Retrofit.Builder()
            .baseUrl(Backend.apiBaseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        apiKeyService = retrofit.create(ApiKeyService::class.java)
    }

    suspend fun getGoogleMapsApiKey(context: Context): String? = withContext(Dispatchers.IO) {
        try {
            // Check if we have a cached API key
            cachedApiKey?.let { return@withContext it }

            val response = apiKeyService.getGoogleMapsApiKey()
            
            if (response.isSuccessful) {
                val apiResponse = response.body()
                // A 2xx reply with a null body, success false, or a null or empty key falls
                // through to the error log below.
                if (apiResponse?.success == true && !apiResponse.api_key.isNullOrEmpty()) {
                    cachedApiKey = apiResponse.api_key
                    
                    // Set the API key in the manifest meta-data
                    setApiKeyInManifest(context, apiResponse.api_key)
                    
                    return@withContext apiResponse.api_key
                }
            }

            Log.e("ApiKeyManager", "Failed to fetch API key from backend")
            return@withContext null

        } catch (e: Exception) {
            // This also catches the exception thrown when initialize was never called, since
            // apiKeyService is lateinit.
            Log.e("ApiKeyManager", "Error fetching API key", e)
            return@withContext null
        }
    }

    private fun setApiKeyInManifest(context: Context, apiKey: String) {
        try {
            // The app's own ApplicationInfo, not the package manager's copy, so the key is kept.
            val applicationInfo = context.applicationInfo
            
            // Meta-data is null when the manifest declares none, so a new Bundle is made and
            // assigned back.
            val metaData = applicationInfo.metaData ?: Bundle()
            
            // Set the API key in metadata
            metaData.putString("com.google.android.geo.API_KEY", apiKey)
            
            // Update the application info
            applicationInfo.metaData = metaData
            
        } catch (e: Exception) {
            Log.e("ApiKeyManager", "Error setting API key in manifest", e)
        }
    }
}
