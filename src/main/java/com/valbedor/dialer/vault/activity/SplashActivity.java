/*
 * Runs the startup screen. It forces immersive full screen, subscribes to a messaging topic and,
 * when a network is present, fetches remote config. It stores three server values in Preferences
 * and compares a remote version number with the built-in appVersion. A newer remote version shows
 * a blocking update dialog. Otherwise the billing library is initialised to record or clear the
 * purchase payload, and navigateToMain opens DialerActivity after a two-second delay. Without a
 * network, or when the fetch fails and no values are stored, a message and a retry button that
 * reruns the same check are shown.
 */
package com.valbedor.dialer.vault.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.utils.AllData;
import com.valbedor.dialer.vault.utils.Preferences;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class SplashActivity extends AppCompatActivity {
    private BillingProcessor mBillingProcessor;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private MaterialButton btnRetry;
    private Integer appVersion;
    private String latestVersion = "1";
    private ProgressBar splashProgress;
    private TextView txtSplashProgress;
    /**
     * Set by the billing callback when any product in RemoveAdsActivity.Products is owned; it
     * decides whether the stored payload is cleared.
     */
    private Boolean isPurchsed = false;

    /**
     * Creates the billing processor, whose handler drives the rest of startup. An error still
     * leads to DialerActivity. After initialisation, navigateToMain is reached only when
     * loadOwnedPurchasesFromGoogle returns true.
     */
    private void CheckPurchse() {
        this.mBillingProcessor = new BillingProcessor(getApplicationContext(), AllData.getKey(), new BillingProcessor.IBillingHandler() {


            public void onBillingError(int i, Throwable th) {
                SplashActivity.this.navigateToMain();
            }

            public void onBillingInitialized() {
                if (mBillingProcessor.loadOwnedPurchasesFromGoogle()) {
                    String[] products = RemoveAdsActivity.Products;
                    int length = products.length;
                    // Every owned product sets the flag and writes its developer payload, so when
                    // several are owned, the last one with transaction details is the one kept.
                    for (int i = 0; i < length; i++) {
                        if (mBillingProcessor.isPurchased(products[i])) {
                            isPurchsed = true;
                            TransactionDetails purchaseInfo = mBillingProcessor.getPurchaseTransactionDetails(products[i]);
                            if (purchaseInfo != null) {
                                Preferences.setPayload(getApplicationContext(), purchaseInfo.purchaseInfo.purchaseData.developerPayload);
                            }
                        }
                    }
                    // With no owned product, a payload left from an earlier purchase is cleared,
                    // so Preferences only holds a payload while something is owned.
                    if (!isPurchsed && Preferences.getPayload(getApplicationContext()) != null) {
                        Preferences.setPayload(getApplicationContext(), null);
                    }
                    navigateToMain();
                }
            }

            @Override

            public void onProductPurchased(String productId, TransactionDetails details) {
            }

            @Override
            public void onPurchaseHistoryRestored() {
            }
        });
    }

    /**
     * Used on the fetch-failure path with stored values present. It only updates the message and
     * reruns the network check; navigation is started by the caller.
     */
    private void StartWithoutPreference() {
        setMessageToTextview("setting up remote server data..");
        getData();
    }

    /**
     * Only toggles the spinner and retry button and sets the message. It does not fetch anything
     * itself.
     */
    private void getData() {
        if (AllData.HaveNetworkConnection(getApplicationContext())) {
            setMessageToTextview("connecting to server..");
            networkAvailable();
            return;
        }
        noNetworkConnection("No internet connection! Please connect your device with internet and retry.");
    }

    private void getRemoteData() {
        setMessageToTextview("fetching data from remote server..");
        this.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        configSettings.setDeveloperModeEnabled(false);
        FirebaseRemoteConfigSettings settings = configSettings.build();
        this.mFirebaseRemoteConfig.setConfigSettings(settings);
        // The argument is the cache expiration in seconds, which is 12 hours. Within that window a
        // cached result can complete the task without a new request. The listener is tied to this
        // activity.
        this.mFirebaseRemoteConfig.fetch(43200L).addOnCompleteListener(this, new OnCompleteListener<Void>() {

            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Activation makes the fetched values visible to the getString calls that
                    // follow.
                    mFirebaseRemoteConfig.activateFetched();
                    setLinks(mFirebaseRemoteConfig.getString("ADRes"), mFirebaseRemoteConfig.getString("ADWebService"), mFirebaseRemoteConfig.getString("Tocken"));
                    latestVersion = mFirebaseRemoteConfig.getString("VersionDialerVault");
                    try {
                        // Compares the remote version with the hard-coded appVersion. For example,
                        // "29" against 28 shows the update dialog, while "28" goes on to the
                        // purchase check. A value that is not a number is caught below and also
                        // goes to the purchase check.
                        if (Integer.valueOf(SplashActivity.this.latestVersion).intValue() > SplashActivity.this.appVersion.intValue()) {
                            SplashActivity.this.showDialogs();
                        } else {
                            SplashActivity.this.CheckPurchse();
                        }
                    } catch (NumberFormatException e) {
                        SplashActivity.this.CheckPurchse();
                    }
                } else if (Preferences.getADWebService(SplashActivity.this.getApplicationContext()) == null || Preferences.getADRes(SplashActivity.this.getApplicationContext()) == null) {
                    SplashActivity.this.noNetworkConnection("Connectivity issue with server please try again after some time");
                } else {
                    SplashActivity.this.StartWithoutPreference();
                    SplashActivity.this.navigateToMain();
                }
            }
        });
    }

    private void navigateToMain() {
        setMessageToTextview("starting application..");
        // The handler is created on the main thread, so the runnable also runs there. The extra
        // "fromFirstTime" is always true. The splash finishes, so going back from DialerActivity
        // does not return here.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                SplashActivity.this.startActivity(new Intent(SplashActivity.this.getApplicationContext(), DialerActivity.class).putExtra("fromFirstTime", true));
                SplashActivity.this.finish();
            }
        }, 2000);
    }

    private void networkAvailable() {
        this.splashProgress.setVisibility(View.VISIBLE);
        this.btnRetry.setVisibility(View.GONE);
    }

    private void noNetworkConnection(String message) {
        this.splashProgress.setVisibility(View.GONE);
        this.txtSplashProgress.setText(message);
        this.btnRetry.setVisibility(View.VISIBLE);
    }

    /**
     * Persists the three remote strings before the version check, so a later launch whose fetch
     * fails can still use the last stored values.
     */
    private void setLinks(String ad_res, String web_service_ad, String tocken) {
        setMessageToTextview("setting up remote server data..");
        Preferences.setADRes(getApplicationContext(), ad_res);
        Preferences.setADWebService(getApplicationContext(), web_service_ad);
        Preferences.setTocken(getApplicationContext(), tocken);
        getData();
    }

    private void setMessageToTextview(String message) {
        this.txtSplashProgress.setText(message);
    }

    /**
     * The dialog cannot be cancelled, and its buttons open the store or close the app, so a newer
     * remote version never leads on to DialerActivity.
     */
    private void showDialogs() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_update_dialog);
        dialog.setCancelable(false);
        MaterialButton btnNo = dialog.findViewById(R.id.btnNo);
        dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The market scheme is tried first. If no installed app handles it,
                    // ActivityNotFoundException falls back to the web store page.
                    SplashActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SplashActivity.this.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    SplashActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + SplashActivity.this.getPackageName())));
                }
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SplashActivity.this.finish();
            }
        });
        WindowManager.LayoutParams alertParams = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            alertParams.copyFrom(dialog.getWindow().getAttributes());
        }
        // MATCH_PARENT makes the update dialog span the full screen width. The attributes are
        // applied after show().
        alertParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setAttributes(alertParams);
        }
    }

    /**
     * Left empty so the back button cannot leave the splash while startup is still running.
     */
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View decorView;
        super.onCreate(savedInstanceState);

        int sdkVersion = Build.VERSION.SDK_INT;
        // The fixed number that the remote "VersionDialerVault" value is compared against. The SDK
        // level is read only for the KitKat check below.
        appVersion = 28;

        FirebaseApp.initializeApp(getApplicationContext());

        // The topic name is the app_name_short string resource, so every install with the same
        // resource joins the same topic.
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.app_name_short));
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                public void onSystemUiVisibilityChange(int visibility) {
                    // Re-applies the same flags whenever the system clears
                    // SYSTEM_UI_FLAG_FULLSCREEN, so the splash stays full screen.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            });
        }
        // The window-level fullscreen flag is set on every API level, while the immersive flags
        // above apply only from KitKat on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        this.splashProgress = findViewById(R.id.splash_progress);
        this.txtSplashProgress = findViewById(R.id.txt_splash_progress);
        this.btnRetry = findViewById(R.id.btn_retry);
        // Tints the spinner white; SRC_IN keeps the drawable's shape and replaces its colour.
        this.splashProgress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // The fetch is asynchronous, so networkAvailable runs before any of its callbacks and
        // shows the spinner while it waits.
        if (AllData.HaveNetworkConnection(getApplicationContext())) {
            getRemoteData();
            networkAvailable();
        } else {
            noNetworkConnection("No internet connection! Please connect your device with internet and retry.");
        }
        // Retry repeats the same network check as onCreate, so a new fetch starts each time a
        // network is present when pressed.
        this.btnRetry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AllData.HaveNetworkConnection(SplashActivity.this.getApplicationContext())) {
                    SplashActivity.this.getRemoteData();
                    SplashActivity.this.networkAvailable();
                    return;
                }
                SplashActivity.this.noNetworkConnection("No internet connection! Please connect your device with internet and retry.");
            }
        });
    }
}
