/*
 * Builds a RecyclerView over adData and, when online, makes two levels of Retrofit calls.
 * GetAdsType returns the list of types, and one getAds request is then sent for each type. Each
 * type owns a slot in adsByType at its position in the type list. Every ads response fills its
 * slot and rebuilds adData from all the slots, so the shown order follows the type order whatever
 * order the responses arrive in. Retrofit runs these callbacks on the main thread, where the lists
 * and adapter are touched.
 */
package com.valbedor.dialer.vault.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.activity.InterstitialActivity;
import com.valbedor.dialer.vault.adapters.AdsAdepter;
import com.valbedor.dialer.vault.gs.Ad;
import com.valbedor.dialer.vault.gs.AdType;
import com.valbedor.dialer.vault.utils.AllData;
import com.valbedor.dialer.vault.utils.ApiClientAds;
import com.valbedor.dialer.vault.utils.ApiInterface;
import com.valbedor.dialer.vault.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The dialer's "more" tab: the promoted apps of every ad type in one list, fetched the way
 * BackPressActivity and FragmentAds do it. A tap opens InterstitialActivity with the ad's fields.
 */
public class FragmentMore extends Fragment {
    /**
     * The hosting activity, taken in onCreateView and used as context for the adapter, the
     * requests and the launched intent.
     */
    private Activity mContext;
    private ProgressBar pbHeaderProgress;
    private AdsAdepter mAdapter;
    /**
     * The list the adapter shows: the ads of each type in the order the server lists the types.
     */
    private final List<Ad.AdData> adData = new ArrayList<>();
    private final List<List<Ad.AdData>> adsByType = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_more);
        pbHeaderProgress = view.findViewById(R.id.pb_more);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter holds this same adData instance, so clearing and refilling it and then
        // calling notifyDataSetChanged updates the shown rows.
        mAdapter = new AdsAdepter(mContext, adData, new AdsAdepter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(mContext, InterstitialActivity.class);
                // The ID arrives as a String and is sent as an int.
                intent.putExtra("AdID", Integer.parseInt(adData.get(position).getID()));
                intent.putExtra("AdLink", adData.get(position).getAdLink());
                intent.putExtra("AdTitle", adData.get(position).getAdTitle());
                intent.putExtra("AdDisc", adData.get(position).getAdDesc());
                intent.putExtra("AdBanner", adData.get(position).getAdBanner());
                intent.putExtra("AdLogo", adData.get(position).getAdIcon());
                intent.putExtra("AdDownloadCount", adData.get(position).getAdDownload());
                intent.putExtra("AdRate", adData.get(position).getAdStar());
                intent.putExtra("AdBigBanner", adData.get(position).getAdBigBanner());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(mAdapter);

        // Offline, no request is made and the list stays empty.
        if (AllData.HaveNetworkConnection(mContext)) {
            pbHeaderProgress.setVisibility(View.VISIBLE);
            final ApiInterface apiInterface = ApiClientAds.getAdClient(mContext).create(ApiInterface.class);
            apiInterface.GetAdsType(Preferences.getTocken(mContext)).enqueue(new Callback<AdType>() {
                @Override
                public void onResponse(Call<AdType> call, Response<AdType> response) {
                    // If any of these checks fails, no ads requests are sent and the list stays
                    // empty.
                    if (response.body() != null && response.isSuccessful() && response.body().getSuccess() == 1
                            && response.body().getData() != null) {
                        List<AdType.AdTypeData> types = response.body().getData();
                        // All slots are created before any request goes out, so
                        // adsByType.set(slot) in a later callback is always in range.
                        for (int i = 0; i < types.size(); i++) {
                            adsByType.add(new ArrayList<Ad.AdData>());
                        }
                        for (int i = 0; i < types.size(); i++) {
                            // Requests run in parallel. With three types, a reply for type 2 shows
                            // its ads alone; when type 0 replies, the rebuild puts its ads first.
                            loadAds(apiInterface, types.get(i).getTypeID(), i);
                        }
                    }
                }

                @Override
                public void onFailure(Call<AdType> call, Throwable t) {
                }
            });
        }
        return view;
    }

    /**
     * Loads up to 10 ads of one type into its slot, then rebuilds the shown list in type order.
     */
    private void loadAds(ApiInterface apiInterface, String typeID, final int slot) {
        // Asks for at most 10 ads; the count is passed as the string "10".
        apiInterface.getAds(Preferences.getTocken(mContext), typeID, mContext.getPackageName(), "10").enqueue(new Callback<Ad>() {
            @Override
            public void onResponse(Call<Ad> call, Response<Ad> response) {
                if (response.body() != null && response.body().getData() != null) {
                    // set replaces the slot's contents, so a slot never holds the same response
                    // twice.
                    adsByType.set(slot, response.body().getData());
                    // The shown list is rebuilt from every slot in order, and slots with no reply
                    // yet contribute nothing.
                    adData.clear();
                    for (List<Ad.AdData> ads : adsByType) {
                        adData.addAll(ads);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Hidden by the first ads response that has data.
                    pbHeaderProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<Ad> call, Throwable t) {
            }
        });
    }
}
