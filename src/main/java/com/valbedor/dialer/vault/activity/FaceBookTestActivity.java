/*
 * Test screen that loads three kinds of Facebook Audience Network ads at once with the test device
 * registered. An interstitial is shown as soon as it loads. A 50dp banner reports each load,
 * error, click and impression in a toast. A batch of native ads is placed in a horizontal scroll
 * view once the batch arrives.
 */
package com.valbedor.dialer.vault.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.valbedor.dialer.vault.R;

public class FaceBookTestActivity extends AppCompatActivity {

    private InterstitialAd interstitialAd;
    private NativeAdScrollView nativeAdScrollView;

    private NativeAdsManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_book_test);
        AdSettings.addTestDevice(getString(R.string.test_device_id_fb));
        // The interstitial's listener only acts on a load, by displaying the ad at once; its other
        // callbacks are empty.
        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_facebook));
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });

        // The banner is built with the application context and placed in the layout's
        // banner_container.
        AdView adView = new AdView(getApplicationContext(), getString(R.string.banner_facebook), AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // The toast carries the library's error text, so failures show up on the device
                // without a debugger.
                Toast.makeText(
                        getApplicationContext(),
                        "Error: " + adError.getErrorMessage(),
                        Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Toast.makeText(getApplicationContext(), "Ad loaded!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Toast.makeText(getApplicationContext(), "Ad clicked!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Toast.makeText(getApplicationContext(), "Impression logged!", Toast.LENGTH_LONG).show();
            }

        });
        // Request an ad
        adView.loadAd();

        // Asks for up to 5 native ads for the native placement id in a single request.
        manager = new NativeAdsManager(getApplicationContext(), getString(R.string.native_facebook), 5);
        manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // The scroll view is built only after the batch has loaded, because it reads its
                // ads from the manager; each ad is shown in a 300dp-high native template.
                nativeAdScrollView = new NativeAdScrollView(getApplicationContext(), manager, NativeAdView.Type.HEIGHT_300);
                LinearLayout nativeAdContainer = findViewById(R.id.hscrollContainer);
                nativeAdContainer.addView(nativeAdScrollView);
            }

            @Override
            public void onAdError(AdError adError) {

            }
        });
        // MediaCacheFlag.ALL asks the library to prefetch every media asset before reporting the
        // ads as loaded.
        manager.loadAds(NativeAdBase.MediaCacheFlag.ALL);
    }

}
