/*
 * Displays the fragment_call_log_new layout with no behaviour of its own; the public no-argument
 * constructor lets the framework recreate it.
 */
package com.valbedor.dialer.vault.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbedor.dialer.vault.R;

public class FragmentCallLogNew extends Fragment{

    public FragmentCallLogNew() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_call_log_new, container, false);
    }


}
