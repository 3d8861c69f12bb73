package com.valbedor.dialer.vault.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.valbedor.dialer.vault.listener.OnPictureCapturedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TreeMap;

/**
 * Takes one photo with the front camera, without showing anything: the preview goes to an
 * off-screen SurfaceTexture. The JPEG is written to a temporary file in the cache directory; the
 * listener gets its path and bytes in onCaptureDone (and may delete that file), then
 * onDoneCapturingAllPhotos with every photo taken. Without a front camera, or when the camera
 * cannot be used, only onDoneCapturingAllPhotos is called, with an empty map.
 */
public class PhotoCapture {

    private Camera camera;
    private SurfaceTexture previewTexture;
    private boolean pictureTaken;

    @SuppressWarnings("deprecation")
    public void startCapturing(Activity activity, final OnPictureCapturedListener listener) {
        // The caller may finish the activity right away, so files go through the application.
        final Context context = activity.getApplicationContext();
        final TreeMap<String, byte[]> picturesTaken = new TreeMap<>();
        int cameraId = findFrontCamera();
        if (cameraId < 0) {
            listener.onDoneCapturingAllPhotos(picturesTaken);
            return;
        }
        try {
            camera = Camera.open(cameraId);
            previewTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(previewTexture);
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    pictureTaken = true;
                    release();
                    try {
                        File file = new File(context.getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg");
                        FileOutputStream out = new FileOutputStream(file);
                        out.write(data);
                        out.close();
                        picturesTaken.put(file.getAbsolutePath(), data);
                        listener.onCaptureDone(file.getAbsolutePath(), data);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    listener.onDoneCapturingAllPhotos(picturesTaken);
                }
            });
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            release();
            // A failure after the picture arrived has already been reported by the callback.
            if (!pictureTaken) {
                listener.onDoneCapturingAllPhotos(picturesTaken);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static int findFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    private void release() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
        }
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
    }
}
