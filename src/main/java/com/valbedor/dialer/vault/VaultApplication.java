package com.valbedor.dialer.vault;

import a.n.b_2;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

public class VaultApplication extends b_2 {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super has attached the base context and before the ad library is initialized.
        a.n.a_2.a(this);
        AudienceNetworkAds.initialize(this);
    }
}
