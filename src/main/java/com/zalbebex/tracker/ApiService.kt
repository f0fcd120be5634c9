/*
 * Retrofit calls to one PHP endpoint, told apart by the action query value, which defaults per
 * method so callers pass only trackerId where needed.
 */
package com.zalbebex.tracker

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {
    @GET("final-superadmin.php")
    suspend fun getActiveDevices(
        @Query("action") action: String = "get_active_devices"
    ): Response<DevicesResponse>

    @GET("final-superadmin.php")
    suspend fun getDeviceLocation(
        @Query("action") action: String = "get_device_location",
        @Query("tracker_id") trackerId: String
    ): Response<LocationResponse>
}
