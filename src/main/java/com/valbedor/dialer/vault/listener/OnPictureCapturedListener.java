/*
 * Callback pair for photo capture: onCaptureDone fires with a path and JPEG bytes for one photo,
 * and onDoneCapturingAllPhotos delivers the full set. The set comes as a TreeMap, so iterating it
 * follows sorted key order.
 */
package com.valbedor.dialer.vault.listener;

import java.util.TreeMap;

public interface OnPictureCapturedListener {

    void onCaptureDone(String intruderPath, byte[] jpegData);
    void onDoneCapturingAllPhotos(TreeMap<String, byte[]> picturesTaken);
}
