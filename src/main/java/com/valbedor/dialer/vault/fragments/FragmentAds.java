/*
 * Fetches a list of ads for one category over Retrofit and shows it in a RecyclerView, with a
 * spinner visible until the list arrives or the request fails. The category travels in the
 * arguments: the one-argument constructor stores it and onCreate reads it back. Tapping an ad
 * opens InterstitialActivity with that ad's fields as extras.
 */
package com.valbedor.dialer.vault.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.activity.InterstitialActivity;
import com.valbedor.dialer.vault.adapters.AdsAdepter;
import com.valbedor.dialer.vault.gs.Ad;
import com.valbedor.dialer.vault.utils.ApiClientAds;
import com.valbedor.dialer.vault.utils.ApiInterface;
import com.valbedor.dialer.vault.utils.Preferences;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * The one-argument constructor is what makes this suppression necessary.
 */
@SuppressLint("ValidFragment")
public class FragmentAds extends Fragment {


    /** The framework recreates the fragment through this one; onCreate reads the category back. */
    public FragmentAds() {
    }

    @SuppressLint("ValidFragment")
    public FragmentAds(String catagoryID) {
        // catagoryID is sent with every ad request; the arguments keep it when the fragment is
        // recreated.
        this.catagoryID = catagoryID;
        // Arguments survive recreation, while the field does not; onCreate relies on this bundle.
        Bundle args = new Bundle();
        args.putString("catagoryID", catagoryID);
        setArguments(args);
    }

    private RecyclerView recyclerView;
    private String catagoryID;
    private Activity activity;
    /**
     * Replaced by the response list; the click listener reads this field, so a position indexes
     * the list the adapter was built from.
     */
    private List<Ad.AdData> adData = new ArrayList<>();
    private ProgressBar pbHeaderProgress;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached here for use in the network callbacks.
        activity = getActivity();
        // The arguments must hold catagoryID; the one-argument constructor puts it there.
        catagoryID = getArguments().getString("catagoryID");
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_ads, container, false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView = view.findViewById(R.id.recycler_view);
        pbHeaderProgress = view.findViewById(R.id.pbHeaderProgress);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        pbHeaderProgress.setVisibility(View.VISIBLE);
        // A fresh Retrofit service is built for each view.
        ApiInterface apiInterface = ApiClientAds.getAdClient(activity).create(ApiInterface.class);

        // Sends the saved token, the category, this app's package name and the literal "10".
        // enqueue runs the call off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so views can be touched there.
        apiInterface.getAds(Preferences.getTocken(activity), catagoryID, activity.getPackageName(), "10").enqueue(new retrofit2.Callback<Ad>() {
            @Override
            public void onResponse(retrofit2.Call<Ad> call, Response<Ad> response) {


                // When response.body() is null, no adapter is set and the spinner keeps showing.
                if (response.body() != null) {


                    adData = response.body().getData();

                    recyclerView.setAdapter(new AdsAdepter(activity, adData, new AdsAdepter.OnItemClickListener() {
                        @Override public void onItemClick(int position) {
                            Intent intent = new Intent(activity,InterstitialActivity.class);
                            // The ID arrives as a string and is parsed here; a non-numeric ID
                            // throws NumberFormatException on tap.
                            intent.putExtra("AdID",Integer.parseInt(adData.get(position).getID()));
                            intent.putExtra("AdLink",adData.get(position).getAdLink());
                            intent.putExtra("AdTitle",adData.get(position).getAdTitle());
                            intent.putExtra("AdDisc",adData.get(position).getAdDesc());
                            intent.putExtra("AdBanner",adData.get(position).getAdBanner());
                            intent.putExtra("AdLogo",adData.get(position).getAdIcon());
                            intent.putExtra("AdDownloadCount",adData.get(position).getAdDownload());
                            intent.putExtra("AdRate",adData.get(position).getAdStar());
                            intent.putExtra("AdBigBanner",adData.get(position).getAdBigBanner());
                            startActivity(intent);
                        }
                    }));
                    // The spinner is hidden only after the adapter is in place.
                    pbHeaderProgress.setVisibility(View.GONE);
                }
            }

            // A failed request leaves the list empty, with no spinner left turning.
            @Override
            public void onFailure(retrofit2.Call<Ad> call, Throwable t) {
                pbHeaderProgress.setVisibility(View.GONE);
            }
        });
        return view;
    }
}
