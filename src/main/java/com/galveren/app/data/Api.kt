/*
 * Retrofit suspend endpoints for fetching proxies, locations and a connection, and for posting
 * heartbeats; replies decode into this package's classes.
 */
package com.galveren.app.data

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface Api {
    @GET("api/get_proxies.php")
    suspend fun getProxies(): ProxyResponse

    @GET("api/get_locations.php")
    suspend fun getLocations(): GetLocationsResponse

    @GET("api/get_connection.php")
    suspend fun getConnection(@Query("country") country: String? = null): GetConnectionResponse

    @POST("api/heartbeat.php")
    suspend fun heartbeat(@Body request: HeartbeatRequest): HeartbeatResponse
}
