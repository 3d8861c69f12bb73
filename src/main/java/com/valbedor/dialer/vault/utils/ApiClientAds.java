package com.valbedor.dialer.vault.utils;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClientAds {

    private static Retrofit retrofit;

    /**
     * A Retrofit client on the ad web service address stored in Preferences, with Gson bodies. The
     * client is reused while that address stays the same.
     */
    public static Retrofit getAdClient(Context context) {
        String baseUrl = Preferences.getADWebService(context);
        // Retrofit needs the base address to end with a slash.
        if (baseUrl != null && !baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
