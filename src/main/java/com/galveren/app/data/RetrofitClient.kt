package com.galveren.app.data

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * Retrofit rejects a base URL whose path does not end in a slash. The system property
     * galveren.api.url points it at another server.
     */
    private val BASE_URL = System.getProperty("galveren.api.url", "https://api.example/")

    val api: Api by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(Api::class.java)
    }
}
