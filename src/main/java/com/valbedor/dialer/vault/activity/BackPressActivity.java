package com.valbedor.dialer.vault.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.fragments.FragmentAds;
import com.valbedor.dialer.vault.gs.AdType;
import com.valbedor.dialer.vault.utils.AllData;
import com.valbedor.dialer.vault.utils.ApiClientAds;
import com.valbedor.dialer.vault.utils.ApiInterface;
import com.valbedor.dialer.vault.utils.Preferences;
import com.google.android.material.tabs.TabLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Exit-confirmation screen that shows tabs of ads fetched from the server. The back key is
 * disabled, so the screen closes only through the Yes or No buttons.
 */
public class BackPressActivity extends AppCompatActivity {
    private TabLayout tabs;
    private ViewPager viewPager;
    private List<AdType.AdTypeData> adTypeData = new ArrayList<>();
    private String[] TypeID;
    private String[] TypeName;
    private ProgressBar pbHeaderProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_press);
        viewPager = findViewById(R.id.pager);
        pbHeaderProgress = findViewById(R.id.pbHeaderProgress);

        TextView adsByAppodesk = findViewById(R.id.adsByAppodesk);


        tabs = findViewById(R.id.tabs);
        Button btnYes = findViewById(R.id.btnYes);
        Button btnNo = findViewById(R.id.btnNo);


        adsByAppodesk.setMovementMethod(LinkMovementMethod.getInstance());
        String linkText = getResources().getString(R.string.link);
        adsByAppodesk.setText(Html.fromHtml(linkText));
        adsByAppodesk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.adnetwork.example/privacy-policy.html"));
                startActivity(intent);
            }
        });


        // Offline, no request is made and the pager never gets an adapter.
        if (AllData.HaveNetworkConnection(getApplicationContext())) {
            pbHeaderProgress.setVisibility(View.VISIBLE);
            Call<AdType> adTypesCall = ApiClientAds.getAdClient(getApplicationContext()).create(ApiInterface.class).GetAdsType(Preferences.getTocken(getApplicationContext()));
            adTypesCall.enqueue(new Callback<AdType>() {
                @Override
                public void onResponse(Call<AdType> call, Response<AdType> response) {
                    if (response.body() != null) {
                        if (response.isSuccessful()) {
                            // Tabs are built only when the body is present and its success flag
                            // equals 1; any other outcome leaves the pager without an adapter.
                            if (response.body().getSuccess() == 1) {
                                // TypeID[i] and TypeName[i] describe the same entry, so each tab's
                                // fragment and its title share an index.
                                TypeID = new String[response.body().getCount()];
                                TypeName = new String[response.body().getCount()];

                                adTypeData = response.body().getData();
                                for (int i = 0; i < adTypeData.size(); i++) {

                                    TypeID[i] = adTypeData.get(i).getTypeID();
                                    TypeName[i] = adTypeData.get(i).getTypeName();
                                }
                                // Both arrays must be filled before this call, because the adapter
                                // reads them for the page count and titles.
                                setupViewPager(viewPager);
                                tabs.setupWithViewPager(viewPager);

                                pbHeaderProgress.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<AdType> call, Throwable t) {
                    // As offline: no tabs, and no spinner left turning.
                    pbHeaderProgress.setVisibility(View.GONE);
                }
            });
        }
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes only closes this screen.
                finish();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No closes this screen and reopens MainActivity, real or fake as it came, with a fade transition.
                finish();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("FakePasscode", getIntent().getBooleanExtra("FakePasscode", false));
                startActivity(intent);
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
            }
        });

    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps every tab's fragment alive. With 4 types, up to 4 pages on each side stay loaded,
        // so switching tabs never recreates a fragment.
        viewPager.setOffscreenPageLimit(TypeID.length);
    }

    /**
     * Left empty on purpose to swallow the back key.
     */
    @Override
    public void onBackPressed() {

    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {
        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is created for each position, keyed by that entry's type ID.
            return new FragmentAds(TypeID[position]);
        }

        @Override
        public int getCount() {
            return TypeID.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TypeName[position];
        }
    }
}
