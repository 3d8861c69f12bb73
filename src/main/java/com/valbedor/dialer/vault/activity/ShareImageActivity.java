/*
 * Moves images shared into this screen out of their folders and into a private vault folder under
 * the app's files directory, then closes. onCreate reads the intent extras, chooses the images or
 * fakeimages subfolder from the FakePasscode flag and starts one of two AsyncTasks, for a list of
 * URIs or a single URI. For each image the task resolves the URI to a path, skips it when it lies
 * in the app's data directory, copies it into the vault under a free name, deletes the source and
 * asks the media scanner to drop the old entry. The progress dialog in pDialog is built before the
 * work, updated per chunk and dismissed at the end, after which the activity finishes.
 */
package com.valbedor.dialer.vault.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ShareImageActivity extends AppCompatActivity {
    /**
     * Vault subfolder name, "images" or "fakeimages"; fixed in onCreate before either task runs.
     */
    private String CurrentDir;
    private boolean FakePasscode = false;
    /**
     * Only one task runs per activity instance, so the two task classes can share this single
     * dialog field.
     */
    private ProgressDialog pDialog;

    /**
     * List task: hidden counts the images fully moved, which can be fewer than the list size when
     * some are skipped or fail.
     */
    @SuppressLint("StaticFieldLeak")
    private class MoveHidePhoto extends AsyncTask<String, String, String> {

        private ArrayList<Uri> imageUris;
        private int hidden; // files copied in and removed from their folder

        MoveHidePhoto(ArrayList<Uri> imageUris) {
            this.imageUris = imageUris;
        }

        protected String doInBackground(String... args) {

            // The size is read once; the list is not changed while the loop runs.
            int mSize = imageUris.size();
            for (int i = 0; i < mSize; i++) {

                String sdPath = FileUtils.getRealPath(getApplicationContext(), imageUris.get(i));
                // A null path means the URI could not be mapped to a file; such an image is
                // skipped silently and not counted.
                if (sdPath != null && isOutsideAppData(sdPath)) {
                    // For example filesDir/DialerVault/images/ in normal mode, or
                    // filesDir/DialerVault/fakeimages/ when FakePasscode is set.
                    String destPath = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator
                            + "DialerVault" + File.separator + CurrentDir + File.separator;

                    // With no '/' in the path, lastIndexOf gives -1, so fileName is the whole path
                    // and sourcePath is empty.
                    String fileName = sdPath.substring(sdPath.lastIndexOf("/") + 1);
                    String sourcePath = sdPath.substring(0, sdPath.lastIndexOf("/") + 1);
                    try {
                        File fp = new File(destPath);
                        if (!fp.exists())
                            fp.mkdirs();

                        File sizeF = new File(sdPath);
                        // The length is read before copying and is the denominator of the progress
                        // percent below.
                        long size = sizeF.length();
                        FileInputStream sdCard = new FileInputStream(sourcePath + fileName);
                        // A vault image with the same name is kept: the copy takes a free name.
                        FileOutputStream pvCArd = new FileOutputStream(destPath + FileUtils.freeName(destPath, fileName));
                        long total = 0;
                        byte[] buf = new byte[1024];
                        int len = 0;
                        while ((len = sdCard.read(buf)) != -1) {
                            total += len;
                            // Percent of the current image, truncated by the int cast: a 3000-byte
                            // image reports 34, 68 and 100 after chunks ending at 1024, 2048 and
                            // 3000 bytes.
                            publishProgress("" + (int) ((total * 100) / size));
                            pvCArd.write(buf, 0, len);
                        }
                        // The copy is flushed and closed before the source is removed, so the
                        // vault file is complete when the delete runs.
                        pvCArd.flush();
                        pvCArd.close();
                        sdCard.close();
                        // Removal goes through FileUtils with a file URI built from the original
                        // path.
                        FileUtils.deleteFile(getApplicationContext(), Uri.fromFile(new File(sourcePath + fileName)));
                        // Scanning the now missing path lets the callback below clear the media
                        // store entry.
                        scanFile(sourcePath + fileName);
                        // Reached only when copy, delete and scan calls all return without
                        // throwing.
                        hidden++;

                    } catch (FileNotFoundException fnfe1) {
                        fnfe1.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // The count shown is hidden, not the number of URIs received.
            Toast.makeText(getApplicationContext(), "Successfully hide " + hidden +
                    " images", Toast.LENGTH_LONG).show();
            finish();

        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so pDialog is set before any progress
            // update arrives.
            pDialog = new ProgressDialog(ShareImageActivity.this);
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(false);
            pDialog.setTitle("Hide images");
            pDialog.setMessage("Hiding images, Please wait...");
            pDialog.show();
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Turns the String from publishProgress back into an int for the bar, whose maximum is
            // 100.
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }
    }

    /**
     * Single-image task with the same copy, delete and scan steps; hidden is either 0 or 1 when it
     * ends.
     */
    @SuppressLint("StaticFieldLeak")
    private class MoveHideSinglePhoto extends AsyncTask<String, String, String> {

        private Uri imageUri;
        private int hidden; // files copied in and removed from their folder
        MoveHideSinglePhoto(Uri imageUri) {
            this.imageUri = imageUri;
        }
        protected String doInBackground(String... args) {

            String sdPath = FileUtils.getRealPath(getApplicationContext(), imageUri);
            if (sdPath != null && isOutsideAppData(sdPath)) {
                String destPath = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "DialerVault" +
                        File.separator + CurrentDir + File.separator;
                String fileName = sdPath.substring(sdPath.lastIndexOf("/") + 1);
                String sourcePath = sdPath.substring(0, sdPath.lastIndexOf("/") + 1);
                try {
                    File fp = new File(destPath);
                    if (!fp.exists())
                        fp.mkdirs();

                    File sizeF = new File(sdPath);
                    long size = sizeF.length();
                    FileInputStream sdCard = new FileInputStream(sourcePath + fileName);
                    FileOutputStream pvCArd = new FileOutputStream(destPath + FileUtils.freeName(destPath, fileName));
                    long total = 0;
                    byte[] buf = new byte[1024];
                    int len = 0;
                    while ((len = sdCard.read(buf)) != -1) {
                        total += len;
                        publishProgress("" + (int) ((total * 100) / size));
                        pvCArd.write(buf, 0, len);
                    }
                    pvCArd.flush();
                    pvCArd.close();
                    sdCard.close();
                    FileUtils.deleteFile(getApplicationContext(), Uri.fromFile(new File(sourcePath + fileName)));
                    scanFile(sourcePath + fileName);
                    hidden++;

                } catch (FileNotFoundException fnfe1) {
                    fnfe1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // hidden of 1 means the one image was moved; 0 covers an unresolved path, a path in
            // app data, or a copy that threw.
            Toast.makeText(getApplicationContext(), hidden == 1 ? "Successfully hide 1 images" : "Could not hide the image",
                    Toast.LENGTH_LONG).show();
            finish();

        }

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ShareImageActivity.this);
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(false);
            pDialog.setTitle("Hide images");
            pDialog.setMessage("Hiding images, Please wait...");
            pDialog.show();
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

    }

    /**
     * True only when the canonical path is neither the app's data directory nor below it. For
     * example, with data directory /data/user/0/app, /data/user/0/app/files/x is inside and gives
     * false, while /data/user/0/app2/x is outside because the prefix test adds a separator. A path
     * that cannot be resolved gives false.
     */
    private boolean isOutsideAppData(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(path).getCanonicalPath();
            return !(canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator));
        } catch (IOException e) {
            return false;
        }
    }

    // Rescans the original path and removes any remaining media store entry for it
    private void scanFile(String path) {
        try {
            // MediaScannerConnection reports back later on its own; the callback deletes the
            // returned content URI when the scanner gives one.
            MediaScannerConnection.scanFile(this, new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            if (uri != null) {
                                getContentResolver().delete(uri, null, null);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null URI shows "Not supported" and finishes without starting a task.
     */
    void handleSendImage(Uri imageUri) {
        if (imageUri != null) {
            new MoveHideSinglePhoto(imageUri).execute();

        } else {
            Toast.makeText(getApplicationContext(), "Not supported",
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * A missing URIs extra reaches here as null and ends the activity the same way.
     */
    void handleSendMultipleImages(ArrayList<Uri> imageUris) {
        if (imageUris != null) {
            new MoveHidePhoto(imageUris).execute();
        } else {
            Toast.makeText(getApplicationContext(), "Not supported",
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        Intent intent = getIntent();
        // Without the extra the flag keeps its false default, and images go to the normal images
        // folder.
        if (getIntent().hasExtra("FakePasscode")) {
            FakePasscode = getIntent().getBooleanExtra("FakePasscode", false);
        }
        // Built here before any task is started, since the tasks read it from their worker thread.
        CurrentDir = "images";
        if (FakePasscode)
            CurrentDir = "fake" + CurrentDir;

        // isMultiple selects between the URIs list extra and the single URI string extra.
        Boolean multiple = intent.getBooleanExtra("isMultiple", false);
        if (multiple) {
            handleSendMultipleImages(intent.getParcelableArrayListExtra("URIs"));
        } else {
            // The single-image URI arrives as a string extra and is parsed back into a Uri.
            Uri uri = Uri.parse(intent.getStringExtra("URI"));
            handleSendImage(uri);
        }
    }
}
