package com.valbedor.dialer.vault.utils;

import com.valbedor.dialer.vault.gs.Ad;
import com.valbedor.dialer.vault.gs.AdType;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The ad web service, relative to Preferences.getADWebService (see ApiClientAds).
 */
public interface ApiInterface {

    /** The ad categories, shown as the tabs of BackPressActivity. */
    @FormUrlEncoded
    @POST("GetAdsType")
    Call<AdType> GetAdsType(@Field("tocken") String tocken);

    /** Up to limit ads of one category. */
    @FormUrlEncoded
    @POST("getAds")
    Call<Ad> getAds(@Field("tocken") String tocken, @Field("typeID") String typeID,
                    @Field("packageName") String packageName, @Field("limit") String limit);

    /** Counts a click on an ad. */
    @FormUrlEncoded
    @POST("setCount")
    Call<Ad> setCount(@Field("tocken") String tocken, @Field("adID") String adID);
}
