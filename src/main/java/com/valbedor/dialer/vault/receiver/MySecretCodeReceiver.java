/*
 * Watches dialed numbers and, when the number matches "##" plus the stored passcode, stops the
 * call and opens the dialer activity. If that activity cannot be started, the hidden launcher
 * component is enabled again.
 */
package com.valbedor.dialer.vault.receiver;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.valbedor.dialer.vault.utils.Preferences;

public class MySecretCodeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Compared ignoring case against the dialed number, so the passcode must be dialed with
        // the "##" prefix.
        String passcode = "##" + Preferences.getpasscode(context);
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        if (phoneNumber.equalsIgnoreCase(passcode)) {
            // Setting the result data to null on the outgoing-call broadcast stops the system from
            // placing the call to the code.
            if (getResultData() != null) {
                setResultData(null);
            }
            try {
                Intent myIntent = new Intent();
                myIntent.setClassName(context, "com.valbedor.dialer.vault.activity.DialerActivity");
                // A receiver's context is not an activity, so starting an activity from here needs
                // a new task.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(myIntent);


            } catch (ActivityNotFoundException e) {
                // The hide-icon preference is cleared and the ".MyDialer" component is re-enabled
                // so the app gets a launcher entry again.
                Preferences.sethideappicon(context.getApplicationContext(), false);
                context
                .getPackageManager()
                .setComponentEnabledSetting(
                new ComponentName(context.getPackageName(), context.getPackageName() + ".MyDialer"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
            }

        }
    }
}
