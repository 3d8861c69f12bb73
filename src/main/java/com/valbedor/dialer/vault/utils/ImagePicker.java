package com.valbedor.dialer.vault.utils;

import android.app.Activity;
import android.content.Intent;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.activity.ImagePickerActivity;
import com.valbedor.dialer.vault.gs.Image;

import java.util.ArrayList;

/**
 * Builder for ImagePickerActivity listing the device's pictures. start(requestCode) opens it for a
 * result; the chosen pictures come back as the "selectedImages" parcelable list of gs.Image.
 */
public class ImagePicker {

    /** Folder under the app's pictures directory that camera shots from the picker go to. */
    private static final String CAMERA_DIRECTORY = "Camera";

    private final Activity activity;
    private final Intent intent;

    private ImagePicker(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.EXTRA_VIDEO, false);
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    /** Lists the folders first; tapping one shows its pictures. */
    public ImagePicker folderMode() {
        intent.putExtra(ImagePickerActivity.EXTRA_FOLDER_MODE, true);
        return this;
    }

    /** Titles the folder list. */
    public ImagePicker folderTitle() {
        intent.putExtra(ImagePickerActivity.EXTRA_FOLDER_TITLE, activity.getString(R.string.imgpicker_folder_title));
        return this;
    }

    /** Titles the picture grid when folders are not used (a folder's grid is titled with its name). */
    public ImagePicker imageTitle() {
        intent.putExtra(ImagePickerActivity.EXTRA_IMAGE_TITLE, activity.getString(R.string.imgpicker_image_title));
        return this;
    }

    /** Lets several pictures be chosen before Done; otherwise a tap returns at once. */
    public ImagePicker multi() {
        intent.putExtra(ImagePickerActivity.EXTRA_MULTI, true);
        return this;
    }

    /** Adds a Camera action whose shot is returned as the chosen picture. */
    public ImagePicker showCamera() {
        intent.putExtra(ImagePickerActivity.EXTRA_SHOW_CAMERA, true);
        return this;
    }

    /** Puts camera shots in the "Camera" folder. */
    public ImagePicker imageDirectory() {
        intent.putExtra(ImagePickerActivity.EXTRA_IMAGE_DIRECTORY, CAMERA_DIRECTORY);
        return this;
    }

    /** Pictures shown as already chosen; null chooses none. */
    public ImagePicker origin(ArrayList<Image> images) {
        intent.putParcelableArrayListExtra(ImagePickerActivity.EXTRA_SELECTED_IMAGES, images);
        return this;
    }

    public void start(int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
