/*
 * Receives one or several video URIs through intent extras, copies each resolved file into a
 * folder under the app's files directory, then deletes the original and asks the media scanner to
 * drop its media store entry. onCreate picks the target folder name into CurrentDir and then
 * starts one of two AsyncTasks, depending on the "isMultiple" extra. Both tasks share the
 * activity's pDialog. onPreExecute creates and shows it, each copied chunk moves its percentage,
 * and onPostExecute dismisses it, shows a count toast and finishes the activity. Paths that cannot
 * be resolved, or that lie inside the app's own data directory, are skipped.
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
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ShareVideoActivity extends AppCompatActivity {
    private ProgressDialog pDialog;
    private boolean FakePasscode = false;
    private String CurrentDir;

    // Rescans the original path and drops its media store entry once the file is gone
    private void scanFile(String Path) {
        try {
            MediaScannerConnection.scanFile(this, new String[]{Path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String Path, Uri uri) {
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
     * Compares canonical paths, so symlinks and ".." segments are resolved first. The trailing
     * separator keeps a sibling directory that only shares the prefix from matching, for example
     * ".../pkg2/x" against ".../pkg/". If either path cannot be canonicalised, the file counts as
     * the app's own and is not moved.
     */
    private boolean isOwnDataFile(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dataDir);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * A null URI ends the activity at once with a toast, so no task or progress dialog is ever
     * created.
     */
    void handleSendVideo(Uri videoUri) {
        if (videoUri != null) {
            new MoveHideSingleVideo(videoUri).execute();
        } else {
            Toast.makeText(getApplicationContext(), "Not supported", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * A null list is rejected here, so MoveHideVideo can call size() on its list without a check.
     */
    void handleSendMultipleVideos(ArrayList<Uri> list) {
        if (list != null) {
            new MoveHideVideo(list).execute();
        } else {
            Toast.makeText(getApplicationContext(), "Not supported", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        Intent intent = getIntent();
        if (getIntent().hasExtra("FakePasscode")) {
            this.FakePasscode = getIntent().getBooleanExtra("FakePasscode", false);
        }
        // The folder name is "fakevideo" when the FakePasscode extra is true and "video"
        // otherwise. A file then lands in filesDir/DialerVault/fakevideo/ or
        // filesDir/DialerVault/video/.
        StringBuilder sb = new StringBuilder();
        sb.append(this.FakePasscode ? "fake" : "");
        sb.append("video");
        this.CurrentDir = sb.toString();
        // "isMultiple" decides the extra that is read: a parcelable list under "URIs", or a single
        // string under "URI" that is parsed into a Uri.
        if (intent.getBooleanExtra("isMultiple", false)) {
            handleSendMultipleVideos(intent.getParcelableArrayListExtra("URIs"));
        } else {
            handleSendVideo(Uri.parse(intent.getStringExtra("URI")));
        }
    }

    /**
     * Moves one video and reports the result through the shared pDialog. The task is an inner
     * class, so it reads CurrentDir and calls isOwnDataFile and scanFile on the activity.
     */
    @SuppressLint("StaticFieldLeak")
    private class MoveHideSingleVideo extends AsyncTask<String, String, String> {
        private Uri videoUri;
        private int hidden; // files copied in and removed from their folder

        MoveHideSingleVideo(Uri videoUri) {
            this.videoUri = videoUri;
        }

        @Override
        protected String doInBackground(String... params) {
            long progress;
            // A null path means the URI could not be mapped to a file. Nothing is copied, hidden
            // stays 0 and the toast reports failure.
            String Path = FileUtils.getRealPath(getApplicationContext(), this.videoUri);
            if (Path != null && !isOwnDataFile(new File(Path))) {
                String DestinationAddress = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "DialerVault" + File.separator + CurrentDir + File.separator;
                // Splits at the last "/". For "/storage/emulated/0/DCIM/a.mp4", Name is "a.mp4"
                // and sourcePath is "/storage/emulated/0/DCIM/". A path without any "/" gives the
                // whole path as Name and an empty sourcePath.
                String Name = Path.substring(Path.lastIndexOf("/") + 1);
                String sourcePath = Path.substring(0, Path.lastIndexOf("/") + 1);
                try {
                    File destinationDir = new File(DestinationAddress);
                    if (!destinationDir.exists()) {
                        destinationDir.mkdirs();
                    }
                    File file = new File(Path);
                    // The size is read before copying and used as the divisor for the percentage.
                    // A zero-length file reads -1 on the first call, so the division is never
                    // reached.
                    long totalSizeFile = file.length();
                    InputStream inStream = new FileInputStream(sourcePath + Name);
                    // A file of the same name already in the vault folder is kept: the copy takes a free name.
                    OutputStream outStream = new FileOutputStream(DestinationAddress + FileUtils.freeName(DestinationAddress, Name));
                    byte[] buffer = new byte[1024];
                    long bytesRead = 0;
                    while (true) {
                        int length = inStream.read(buffer);
                        int read = length;
                        if (length == -1) {
                            break;
                        }
                        bytesRead += read;
                        // The multiplication is done in long, so large files do not overflow. For
                        // example, 512000 of 1024000 bytes gives 50. The value is sent as a string
                        // and parsed back in onProgressUpdate.
                        progress = (100 * bytesRead) / totalSizeFile;
                        publishProgress("" + (int) progress);
                        outStream.write(buffer, 0, read);
                    }
                    outStream.flush();
                    outStream.close();
                    inStream.close();
                    // The original is deleted only after the whole copy has been written and
                    // closed. An exception anywhere above jumps to the catch, so the source stays
                    // in place and hidden is not incremented.
                    FileUtils.deleteFile(getApplicationContext(), Uri.fromFile(new File(sourcePath + Name)));
                    // The scan runs after the delete, so the scanner finds the path missing and
                    // its callback removes the stale media store row.
                    scanFile(sourcePath + Name);
                    hidden++;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // Exactly one success gives the success message. Anything else, which here can only be
            // 0, gives the failure text.
            Toast.makeText(getApplicationContext(), hidden == 1 ? "Successfully hide 1 video" : "Could not hide the video", Toast.LENGTH_LONG).show();
            ShareVideoActivity.this.finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built on the UI thread before doInBackground starts. Because it cannot
            // be cancelled, the user waits until onPostExecute dismisses it.
            pDialog = new ProgressDialog(ShareVideoActivity.this);
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(false);
            pDialog.setTitle("Hide video");
            pDialog.setMessage("Hiding video, Please wait...");
            pDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Progress arrives as the decimal string built in doInBackground, so parseInt always
            // receives a number from 0 to 100.
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }
    }

    /**
     * Does the same per-file work as MoveHideSingleVideo, for each URI in order, and keeps one
     * running count for the final toast.
     */
    @SuppressLint("StaticFieldLeak")
    private class MoveHideVideo extends AsyncTask<String, String, String> {
        private ArrayList<Uri> videoUris;
        private int hidden; // files copied in and removed from their folder

        MoveHideVideo(ArrayList<Uri> videoUris) {
            this.videoUris = videoUris;
        }

        @Override
        protected String doInBackground(String... params) {
            long progress;
            int size = this.videoUris.size();
            // Each file is handled on its own. A failure or skip on one URI does not stop the
            // loop, it only leaves that file out of hidden.
            for (int i = 0; i < size; i++) {
                String Path = FileUtils.getRealPath(getApplicationContext(), this.videoUris.get(i));
                if (Path != null && !isOwnDataFile(new File(Path))) {
                    String DestinationAddress = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "DialerVault" + File.separator + CurrentDir + File.separator;
                    String Name = Path.substring(Path.lastIndexOf("/") + 1);
                    String sourcePath = Path.substring(0, Path.lastIndexOf("/") + 1);
                    try {
                        File destinationDir = new File(DestinationAddress);
                        if (!destinationDir.exists()) {
                            destinationDir.mkdirs();
                        }
                        File file = new File(Path);
                        long totalSizeFile = file.length();
                        InputStream inStream = new FileInputStream(sourcePath + Name);
                        OutputStream outStream = new FileOutputStream(DestinationAddress + FileUtils.freeName(DestinationAddress, Name));
                        byte[] buffer = new byte[1024];
                        long bytesRead = 0;
                        while (true) {
                            int length = inStream.read(buffer);
                            int read = length;
                            if (length == -1) {
                                break;
                            }
                            bytesRead += read;
                            // The percentage is per file, so the bar climbs from 0 to 100 again
                            // for each video rather than across the whole batch.
                            progress = (100 * bytesRead) / totalSizeFile;
                            publishProgress("" + (int) progress);
                            outStream.write(buffer, 0, read);
                        }
                        outStream.flush();
                        outStream.close();
                        inStream.close();
                        FileUtils.deleteFile(getApplicationContext(), Uri.fromFile(new File(sourcePath + Name)));
                        scanFile(sourcePath + Name);
                        hidden++;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // The toast reports how many files were actually moved. For example, three URIs with
            // one unresolvable path give "Successfully hide 2 videos".
            Toast.makeText(getApplicationContext(), "Successfully hide " + hidden + " videos", Toast.LENGTH_LONG).show();
            ShareVideoActivity.this.finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ShareVideoActivity.this);
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(false);
            pDialog.setTitle("Hide video");
            pDialog.setMessage("Hiding video, Please wait...");
            pDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }
    }
}
