/*
 * Keeps one base URL. Each call of createRetrofitClient builds a new OkHttp client with fixed
 * timeouts and a Retrofit instance that parses replies with Gson.
 */
package com.zennetia.android.app.atlaslife.rest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for one base URL. The callers catch ConnectException and
 * SocketTimeoutException, which the timeouts below raise.
 */
public class RetrofitAPI {

    private static final int CONNECT_TIMEOUT_SECONDS = 30;
    /**
     * The read timeout counts the wait for data, so a server that accepts a connection but never
     * answers fails the call after 60 seconds.
     */
    private static final int READ_TIMEOUT_SECONDS = 60;

    private String baseUrl;

    public RetrofitAPI(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Retrofit createRetrofitClient() {
        // Each call builds a fresh OkHttpClient, so clients made here share no connection pool.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }
}
