/*
 * Builds the single Retrofit instance the app shares on its first call, with Gson conversion and
 * callbacks posted to the main looper. Later calls return that same object, so the base URL
 * property is read only once.
 */
package com.zendato.interfaces;

import android.os.Handler;
import android.os.Looper;

import com.zendato.utils.AppConfig;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit = null;

    /**
     * One Retrofit for the app, on AppConfig.BASE_URL unless the system property zendato.baseUrl
     * names another server. Callbacks run on the main thread, since the screens touch their views
     * in them.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("zendato.baseUrl", AppConfig.BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Callbacks run only when the main looper reaches them in its queue,
                            // after any work already queued there.
                            handler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
