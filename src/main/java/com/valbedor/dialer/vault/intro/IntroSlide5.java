/*
 * Provides the intro slide that gathers storage, camera, contacts and phone permissions and blocks
 * advancing until every one is granted. The button inflated in onCreateView triggers a single
 * system request for all six. The intro screen then calls canMoveFurther on each advance attempt
 * and shows cantMoveFurtherErrorMessage while it is false. Nothing stores the request result, so
 * the check always reads the current grants.
 */
package com.valbedor.dialer.vault.intro;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valbedor.dialer.vault.R;
import com.google.android.material.button.MaterialButton;

import io.github.dreierf.materialintroscreen.SlideFragment;

public class IntroSlide5 extends SlideFragment {

    @Override
    public int backgroundColor() {
        // Colour resource IDs, the same pair HideContactPermissionSlide returns.
        return R.color.colorPrimary;
    }

    @Override
    public int buttonsColor() {
        return R.color.pink;
    }

    /**
     * All six must be granted, and any single denial keeps this false. The list must match the
     * array passed in requestAllPermissions. A permission added here without also being
     * requested leaves the slide impossible to pass.
     */
    @Override
    public boolean canMoveFurther() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                ;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        // A literal string that is not taken from resources, so it appears in this wording in
        // every locale.
        return "Grant permission to move further";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot false leaves attaching to the fragment machinery; true would add the view
        // to the container twice.
        View view = inflater.inflate(R.layout.intro_slide5, container, false);

        // btn_grant_permission must be present in intro_slide5, or findViewById returns null and
        // the listener call throws.
        MaterialButton btnPermission = view.findViewById(R.id.btn_grant_permission);

        btnPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts the request; the slide unlocks later, when canMoveFurther sees all
                // six grants.
                requestAllPermissions();
            }
        });

        return view;
    }

    /**
     * Asks for the storage, camera, contacts and phone permissions, all in one call with the six
     * listed in canMoveFurther.
     */
    private void requestAllPermissions() {

        // Sent through the activity, so any result callback lands in the activity, not this
        // fragment. Request code 11 matches HideContactPermissionSlide, so a shared result handler
        // cannot tell the two requests apart by code. Permissions the user has already blocked
        // permanently may get no dialog, leaving the slide locked.
        ActivityCompat.requestPermissions(getActivity(), new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.WRITE_CONTACTS
                },
                11);

    }
}
