/*
 * Provides an intro slide that asks for call and contact permissions and holds the user on it
 * until all are granted. The intro screen calls canMoveFurther when the user tries to advance and
 * shows cantMoveFurtherErrorMessage when it returns false. The button wired in onCreateView starts
 * the system permission request, whose result is not handled here. As a result, each attempt to
 * advance rechecks the live permission state rather than relying on a stored outcome.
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

public class HideContactPermissionSlide extends SlideFragment {

    @Override
    public int backgroundColor() {
        // Returns colour resource IDs, not ARGB values.
        return R.color.colorPrimary;
    }

    @Override
    public int buttonsColor() {
        return R.color.pink;
    }

    /**
     * All three must be granted, and a single denial keeps this false. Keep this list in step with
     * the array in requestPhoneAndContactsPermissions. A permission checked here but never
     * requested would block this slide for good.
     */
    @Override
    public boolean canMoveFurther() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                ;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        // A hard-coded literal rather than a string resource, so it is not translated with the
        // app's resources.
        return "Grant permission to move further";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's view is added to the container by the
        // fragment machinery; passing true would attach it twice.
        View view = inflater.inflate(R.layout.hide_contact_permission_slide, container, false);

        // The ID must exist in hide_contact_permission_slide; otherwise findViewById returns null
        // and setOnClickListener below throws.
        MaterialButton btnPermission = view.findViewById(R.id.btn_grant_permission_contact_permission);

        btnPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPhoneAndContactsPermissions();
            }
        });

        return view;
    }

    /**
     * Asks for the phone and contacts permissions checked in canMoveFurther.
     */
    private void requestPhoneAndContactsPermissions() {

        // The request goes through the hosting activity, so the result arrives in the activity's
        // onRequestPermissionsResult, not in this fragment's. Request code 11 is the same one
        // IntroSlide5 uses. If the user has permanently denied a permission, the system may skip
        // the dialog, and canMoveFurther then stays false.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS
                },
                11);

    }
}
