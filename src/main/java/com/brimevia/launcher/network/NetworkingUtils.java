/*
 * Lazily creates one Retrofit service per API, each built by RetrofitAdapter with its own base
 * URL, and caches it in a static field so later calls return the same instance.
 */
package com.brimevia.launcher.network;

import com.brimevia.launcher.autolock.ApiConnectionService;
import com.brimevia.launcher.network.adapter.RetrofitAdapter;
import com.brimevia.launcher.network.api.NetworkService;

public class NetworkingUtils {
    private static NetworkService networkService;
    private static ApiConnectionService apiConnectionService;

    private NetworkingUtils() {
    }

    public static NetworkService getNetworkService() {
        if (networkService == null) {
            // The base URL applies only to relative paths; the one endpoint in NetworkService uses
            // an absolute URL, which Retrofit requests as it stands.
            networkService = RetrofitAdapter.getInstance("http://www.google.com/").create(NetworkService.class);
        }

        return networkService;
    }
    public static ApiConnectionService getApiConnectionService() {
        if (apiConnectionService == null) {
            apiConnectionService = RetrofitAdapter.getInstance("http://api.launcher.example/").create(ApiConnectionService.class);
        }

        return apiConnectionService;
    }



}
