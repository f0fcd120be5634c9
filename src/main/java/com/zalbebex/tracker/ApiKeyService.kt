/*
 * Retrofit interface for one GET that returns the API key reply.
 */
package com.zalbebex.tracker

import retrofit2.Response
import retrofit2.http.GET

interface ApiKeyService {
    @GET("get-android-api-key.php")
    suspend fun getGoogleMapsApiKey(): Response<ApiKeyResponse>
}
