package com.valbedor.dialer.vault.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device administrator. While it is active the app cannot be uninstalled until the user
 * turns it off again in the device's admin settings; UninstallProtectionActivity asks for it.
 */
public class MyDevicePolicyReceiver extends DeviceAdminReceiver {
}
