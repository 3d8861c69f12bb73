package com.valbedor.dialer.vault.utils;

import android.app.Activity;
import android.content.Intent;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.activity.ImagePickerActivity;
import com.valbedor.dialer.vault.gs.Image;

import java.util.ArrayList;

/**
 * Builder for ImagePickerActivity listing the device's videos. start(requestCode) opens it for a
 * result; the chosen videos come back as the "selectedImages" parcelable list of gs.Image.
 */
public class VideoPicker {

    private final Activity activity;
    private final Intent intent;

    private VideoPicker(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.EXTRA_VIDEO, true);
    }

    public static VideoPicker create(Activity activity) {
        return new VideoPicker(activity);
    }

    /** Lists the folders first; tapping one shows its videos. */
    public VideoPicker folderMode() {
        intent.putExtra(ImagePickerActivity.EXTRA_FOLDER_MODE, true);
        return this;
    }

    /** Titles the folder list. */
    public VideoPicker folderTitle() {
        intent.putExtra(ImagePickerActivity.EXTRA_FOLDER_TITLE, activity.getString(R.string.imgpicker_folder_title));
        return this;
    }

    /** Titles the video grid when folders are not used (a folder's grid is titled with its name). */
    public VideoPicker imageTitle() {
        intent.putExtra(ImagePickerActivity.EXTRA_IMAGE_TITLE, activity.getString(R.string.imgpicker_video_title));
        return this;
    }

    /** Lets several videos be chosen before Done; otherwise a tap returns at once. */
    public VideoPicker multi() {
        intent.putExtra(ImagePickerActivity.EXTRA_MULTI, true);
        return this;
    }

    /** Adds a Camera action whose recording is returned as the chosen video. */
    public VideoPicker showCamera() {
        intent.putExtra(ImagePickerActivity.EXTRA_SHOW_CAMERA, true);
        return this;
    }

    /** Videos shown as already chosen; null chooses none. */
    public VideoPicker origin(ArrayList<Image> images) {
        intent.putParcelableArrayListExtra(ImagePickerActivity.EXTRA_SELECTED_IMAGES, images);
        return this;
    }

    public void start(int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
