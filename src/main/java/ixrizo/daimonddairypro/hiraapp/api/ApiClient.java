package ixrizo.daimonddairypro.hiraapp.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ixrizo.daimonddairypro.hiraapp.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * The base URL is the string resource base_url. Callbacks are posted to the main looper, so
     * they may touch views on any platform.
     */
    public static Retrofit getClient(Context context) {
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    public static ApiService getApiService(Retrofit retrofit) {
        return retrofit.create(ApiService.class);
    }
}
