/*
 * Retrofit interface whose single call asks ip-api.com's JSON endpoint for only the timezone field
 * and emits the parsed response as a Single<TimeZone>.
 */
package com.brimevia.launcher.network.api;

import com.brimevia.launcher.network.model.TimeZone;

import io.reactivex.Single;

import retrofit2.http.GET;

public interface NetworkService {
    @GET("http://ip-api.com/json/?fields=timezone")
    Single<TimeZone> getTimeZone();
}
