package com.brimevia.launcher.network.adapter;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hands out one Retrofit per base URL, with Gson bodies and RxJava2 return types. The base URL
 * must end with '/'.
 */
public class RetrofitAdapter {

    private static final Map<String, Retrofit> sRetrofits = new HashMap<>();

    private RetrofitAdapter() {
    }

    /**
     * Built on the first call for a base URL and reused for every later call with the same one.
     */
    public static synchronized Retrofit getInstance(String baseUrl) {
        Retrofit retrofit = sRetrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            sRetrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
