/*
 * Builds, once per process, the Retrofit proxy for the ad API. Its OkHttp client has a five-second
 * connect timeout, retries on connection failure and uses a network interceptor that stamps fixed
 * headers and the device id on each request. Callers get the shared instance through getApi, which
 * uses double-checked locking on the volatile field so that only one thread builds the proxy.
 */
package com.weltalin.ad.sdk.net;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.weltalin.ad.sdk.application.XCAdSDKApp;
import com.weltalin.ad.sdk.method.AppMethod;
import com.weltalin.ad.sdk.net.api.AdApi;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 主要client
 */

public class MainApiClient {

    private final static int TIMEOUT_SECONDS = 5;

    /**
     * Volatile, so a thread that sees a non-null value outside the lock also sees the fully built
     * proxy.
     */
    private volatile static AdApi api;

    public static AdApi getApi() {
        if (api == null) {
            synchronized (MainApiClient.class) {

                if(api==null){
                    // The backend.url system property overrides the base URL; when it is absent,
                    // requests go to the default host.
                    String baseUrl = System.getProperty("backend.url", "http://app.adserver.example");

                    Interceptor interceptor = chain -> addHeaders(chain);

                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.retryOnConnectionFailure(true)
                            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .addNetworkInterceptor(interceptor);

                    Retrofit.Builder reBuilder = new Retrofit.Builder();
                    if (XCAdSDKApp.isTest()) {
                        // the test environment uses the same base url
                    }

                    api = reBuilder.baseUrl(baseUrl)
                            .client(builder.build())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build()
                            .create(AdApi.class);
                }

            }
        }

        return api;
    }

    /**
     * As a network interceptor this runs on every network attempt, retries included, and
     * AppMethod.getDeviceId() is called again for each request.
     */
    private static Response addHeaders(Interceptor.Chain chain) throws IOException {
        Request request = chain.request().newBuilder().header("Authorization", "Authorization")
                .header("userAgent", "android")
                .header("app-version", "1.0.0")
                .header("deviceId", AppMethod.getDeviceId())
                .build();
        return chain.proceed(request);
    }
}
