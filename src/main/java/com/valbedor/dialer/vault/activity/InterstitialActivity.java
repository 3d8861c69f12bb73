/*
 * Shows a full-screen promotion for another app, built entirely from extras on the launching
 * intent: title, description, rating, download count, banner and logo file names, a numeric ad ID
 * and the target package. Both images are fetched with Glide from a base address kept in
 * Preferences, followed by the extra's file name. Pressing the install button first reports the ad
 * ID through a Retrofit call. Only once the server answers does it open the store listing for the
 * package named by AdLink.
 */
package com.valbedor.dialer.vault.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.gs.Ad;
import com.valbedor.dialer.vault.utils.ApiClientAds;
import com.valbedor.dialer.vault.utils.ApiInterface;
import com.valbedor.dialer.vault.utils.Preferences;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InterstitialActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, so the no-title and fullscreen
    // setup comes first.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_interstitial);
    ImageView mBanner = findViewById(R.id.banner_app);
    ImageView mAppLogo = findViewById(R.id.img_logo);
    TextView mAppTitle = findViewById(R.id.txt_title);
    TextView mAppDisc = findViewById(R.id.txtDisc);
    TextView mAppRate = findViewById(R.id.txtRate);
    TextView mAppDownloadCount = findViewById(R.id.downloadCount);
    FloatingActionButton fab = findViewById(R.id.btnInstall);
    RatingBar ratingBar = findViewById(R.id.ratingBar);
    TextView textView = findViewById(R.id.adsByAppodesk);
    Context mContext = getApplicationContext();

    // LinkMovementMethod makes links inside the HTML string tappable; the click listener below
    // also opens the privacy page for a tap anywhere on the text.
    textView.setMovementMethod(LinkMovementMethod.getInstance());
    textView.setText(Html.fromHtml(getResources().getString(R.string.link)));

    textView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.ads-provider.example/privacy-policy.html"));
        startActivity(it);
      }
    });

    // The image address is the stored resource base followed by the extra, so a base ending in a
    // slash plus an extra of banner.png gives one joined address; the default drawable shows while
    // loading and on error.
    Glide.with(mContext)
        .load(Preferences.getADRes(mContext) + getIntent().getStringExtra("AdBigBanner"))
        .apply(new RequestOptions().placeholder(R.drawable.default_promo).error(R.drawable.default_promo))
        .into(mBanner);

    Glide.with(mContext)
        .load(Preferences.getADRes(mContext) + getIntent().getStringExtra("AdLogo"))
        .apply(new RequestOptions().placeholder(R.drawable.default_icon).error(R.drawable.default_icon))
        .into(mAppLogo);

    mAppTitle.setText(getIntent().getStringExtra("AdTitle"));
    mAppDisc.setText(getIntent().getStringExtra("AdDisc"));
    mAppRate.setText("(" + getIntent().getStringExtra("AdRate") + ")");
    mAppDownloadCount.setText(getIntent().getStringExtra("AdDownloadCount"));
    // AdRate must hold a number string: "4.5" shows "(4.5)" in the label above and fills four and
    // a half stars here, while a missing or non-numeric extra throws.
    ratingBar.setRating(Float.parseFloat(getIntent().getStringExtra("AdRate")));
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        final ProgressDialog pdialog = new ProgressDialog(InterstitialActivity.this);
        pdialog.setMessage("Loading...");
        // The user cannot dismiss the dialog; only the two callbacks below close it.
        pdialog.setCancelable(false);
        pdialog.show();
        ApiInterface apiService = ApiClientAds.getAdClient(getApplicationContext()).create(ApiInterface.class);
        // A missing AdID extra falls back to 0, so the server then receives "0".
        Call<Ad> call = apiService.setCount(Preferences.getTocken(getApplicationContext()), String.valueOf(getIntent().getIntExtra("AdID", 0)));
        call.enqueue(new Callback<Ad>() {
          @Override
          public void onResponse(Call<Ad> call, Response<Ad> response) {
            // Retrofit calls onResponse for any HTTP reply, error codes included, so the store
            // opens whenever the server answered; on a network failure only the dialog closes.
            try {
              startActivity(new Intent(
                  Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getIntent().getStringExtra("AdLink"))));
            } catch (ActivityNotFoundException anfe) {
              // Reached when no app handles the market scheme, falling back to the web listing for
              // the same package.
              startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getIntent().getStringExtra("AdLink"))));
            }
            if (pdialog.isShowing())
              pdialog.dismiss();
          }

          @Override
          public void onFailure(Call<Ad> call, Throwable t) {
            if (pdialog.isShowing())
              pdialog.dismiss();
          }
        });

      }
    });
  }
}
