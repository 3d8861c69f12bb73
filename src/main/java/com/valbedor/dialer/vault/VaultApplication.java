package com.valbedor.dialer.vault;

import androidx.multidex.MultiDexApplication;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

public class VaultApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super has attached the base context and before the ad library is initialized.
        androidx.multidex.MultiDex.install(this);
        AudienceNetworkAds.initialize(this);
    }
}
