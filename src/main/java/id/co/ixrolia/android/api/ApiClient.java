/*
 * Builds one Retrofit when the class loads. Every call's path is resolved against BASE_URL, Gson
 * turns each response body into the declared model type, and every callback is posted to the main
 * looper.
 */
package id.co.ixrolia.android.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The shared Retrofit instance for the app's server. ErrorUtils and AddAddressActivity read the
 * public field directly to parse error bodies, so it is built once, when the class loads.
 */
public class ApiClient {

    public static final String BASE_URL = "http://203.0.113.10/ixrolia/api/";

    /**
     * The field is set at class load, so every caller shares the same converter and callback
     * executor.
     */
    public static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            // Callbacks touch views: run them on the main thread, as Retrofit does on a device.
            .callbackExecutor(new Executor() {
                @Override
                public void execute(Runnable command) {
                    // The callback is posted, not run inline, so it never runs on the network
                    // thread; a Handler on the main looper is cheap to create per call.
                    new Handler(Looper.getMainLooper()).post(command);
                }
            })
            .build();

    public static Retrofit getClient() {
        return retrofit;
    }
}
