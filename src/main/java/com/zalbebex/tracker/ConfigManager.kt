/*
 * Fetches the API key with a new OkHttp client on every call, adding an app token and a User-Agent
 * header to each request, and stores a non-empty key in its own cache. updateApiKeyFromBackend
 * runs on the IO dispatcher and reports success as a Boolean; getCachedApiKey then returns that
 * key, or null until a fetch has succeeded. Unlike ApiKeyManager, it never returns early from the
 * cache, so each call goes to the network.
 */
package com.zalbebex.tracker

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ConfigManager {

    private lateinit var apiKeyService: ApiKeyService
    private var cachedApiKey: String? = null

    fun initialize() {
        val retrofit = Retrofit.Builder()
            .baseUrl("https://tracker-api.example/backend/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        apiKeyService = retrofit.create(ApiKeyService::class.java)
    }

    suspend fun updateApiKeyFromBackend(): Boolean = withContext(Dispatchers.IO) {
        try {
            // The interceptor copies each outgoing request with both headers added before passing
            // it on.
            val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val request = chain.request().newBuilder()
                        .addHeader("X-App-Token", "YOUR_APP_TOKEN")
                        .addHeader("User-Agent", "zalbebex.tracker/1.0")
                        .build()
                    chain.proceed(request)
                }
                .build()

            val retrofit = Retrofit.Builder()
                .baseUrl("https://tracker-api.example/backend/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()

            val service = retrofit.create(ApiKeyService::class.java)
            val response = service.getGoogleMapsApiKey()

            if (response.isSuccessful) {
                val result = response.body()
                // Any failure leaves the previously cached key in place, so getCachedApiKey can
                // still return an older key.
                if (result?.success == true && !result.api_key.isNullOrEmpty()) {
                    cachedApiKey = result.api_key
                    Log.d("ConfigManager", "API key updated from backend")
                    return@withContext true
                }
            }

            Log.w("ConfigManager", "Failed to fetch API key from backend")
            return@withContext false

        } catch (e: Exception) {
            Log.e("ConfigManager", "Error fetching API key", e)
            return@withContext false
        }
    }

    fun getCachedApiKey(): String? = cachedApiKey

}
