/*
 * Runs the share flow for audio in a fixed order. onCreate reads the "FakePasscode" flag, sets
 * CurrentDir, and passes the shared URI or URI list to one MoveHideAudio task. The task shows a
 * progress dialog in onPreExecute and copies each file on a background thread, feeding per-chunk
 * percentages back to the dialog. onPostExecute then dismisses the dialog, reports how many files
 * were hidden and finishes the activity. The activity and the task share pDialog and CurrentDir,
 * so both must be set before the step that reads them.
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * ShareVideoActivity's flow for shared audio: copies each shared file into the vault folder
 * "audio" ("fakeaudio" with the fake passcode), then deletes the original and its media store
 * entry.
 */
public class ShareAudioActivity extends AppCompatActivity {
    /**
     * Created by MoveHideAudio.onPreExecute; onProgressUpdate and onPostExecute use it afterwards,
     * which AsyncTask's callback order allows.
     */
    private ProgressDialog pDialog;
    private boolean FakePasscode = false;
    /**
     * Folder name under files/DialerVault, either "audio" or "fakeaudio"; set in onCreate before
     * the task starts, because doInBackground reads it.
     */
    private String CurrentDir;

    // Rescans the original path and drops its media store entry once the file is gone
    private void scanFile(String Path) {
        try {
            MediaScannerConnection.scanFile(this, new String[]{Path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String Path, Uri uri) {
                    // A null uri means the scan produced no media store entry, so there is nothing
                    // to delete.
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
     * Files already under this app's data directory (the vault itself included) are never copied
     * or deleted; an unresolvable path counts as the app's own.
     */
    private boolean isOwnDataFile(File file) {
        try {
            // The trailing separator stops a sibling directory from matching by prefix: a data dir
            // "/data/app" must not match "/data/app2/x". Canonical paths resolve "..", so a path
            // like "/sdcard/../data/app/f" is compared by where it really points.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dataDir);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Wraps the single URI in a one-element list, so single and multiple shares go through the
     * same task.
     */
    void handleSendAudio(Uri audioUri) {
        if (audioUri != null) {
            ArrayList<Uri> list = new ArrayList<>();
            list.add(audioUri);
            new MoveHideAudio(list).execute();
        } else {
            Toast.makeText(getApplicationContext(), "Not supported", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * An empty but non-null list still runs the task, which hides nothing and reports "0 audios".
     */
    void handleSendMultipleAudios(ArrayList<Uri> list) {
        if (list != null) {
            new MoveHideAudio(list).execute();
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
        // Without the extra, the flag stays false and the real "audio" folder is used.
        if (getIntent().hasExtra("FakePasscode")) {
            this.FakePasscode = getIntent().getBooleanExtra("FakePasscode", false);
        }
        // The fake passcode keeps its hidden audio apart in "fakeaudio".
        this.CurrentDir = (this.FakePasscode ? "fake" : "") + "audio";
        // A multiple share arrives as a list under "URIs"; a single share as a string under "URI".
        if (intent.getBooleanExtra("isMultiple", false)) {
            handleSendMultipleAudios(intent.<Uri>getParcelableArrayListExtra("URIs"));
        } else {
            handleSendAudio(Uri.parse(intent.getStringExtra("URI")));
        }
    }

    /**
     * Moves each URI in turn off the UI thread; one failing file does not stop the rest. Progress
     * is per file.
     */
    @SuppressLint("StaticFieldLeak")
    private class MoveHideAudio extends AsyncTask<String, String, String> {
        private ArrayList<Uri> audioUris;
        /**
         * Written only on the background thread and read in onPostExecute, which AsyncTask runs
         * after doInBackground returns.
         */
        private int hidden; // files copied in and removed from their folder

        MoveHideAudio(ArrayList<Uri> audioUris) {
            this.audioUris = audioUris;
        }

        @Override
        protected String doInBackground(String... params) {
            // Files are handled one after another, each with its own try block.
            for (int i = 0; i < this.audioUris.size(); i++) {
                // A URI that resolves to no path, or to a file under the app's data directory, is
                // skipped and not counted.
                String Path = FileUtils.getRealPath(getApplicationContext(), this.audioUris.get(i));
                if (Path != null && !isOwnDataFile(new File(Path))) {
                    // For example, this resolves to filesDir/DialerVault/audio/ normally, or to
                    // filesDir/DialerVault/fakeaudio/ with the fake passcode.
                    String DestinationAddress = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "DialerVault" + File.separator + CurrentDir + File.separator;
                    // Split at the last "/": "/sdcard/Music/a.mp3" gives Name "a.mp3" and
                    // sourcePath "/sdcard/Music/".
                    String Name = Path.substring(Path.lastIndexOf("/") + 1);
                    String sourcePath = Path.substring(0, Path.lastIndexOf("/") + 1);
                    try {
                        File destinationDir = new File(DestinationAddress);
                        if (!destinationDir.exists()) {
                            destinationDir.mkdirs();
                        }
                        long totalSizeFile = new File(Path).length();
                        InputStream inStream = new FileInputStream(sourcePath + Name);
                        OutputStream outStream = new FileOutputStream(DestinationAddress + FileUtils.freeName(DestinationAddress, Name));
                        // The buffer is copied in 1 KB chunks, and a progress update is published
                        // for each chunk.
                        byte[] buffer = new byte[1024];
                        long bytesRead = 0;
                        int length;
                        while ((length = inStream.read(buffer)) != -1) {
                            bytesRead += length;
                            // Multiplying before dividing keeps integer division from rounding to
                            // 0 until the end, and long arithmetic avoids overflow on large files.
                            // For 4096 bytes read of 8192, this gives 409600 / 8192 = 50. For an
                            // empty file, read returns -1 at once, so no division happens.
                            publishProgress("" + (int) ((100 * bytesRead) / totalSizeFile));
                            outStream.write(buffer, 0, length);
                        }
                        outStream.flush();
                        outStream.close();
                        inStream.close();
                        // The original goes only after the copy is flushed and closed.
                        FileUtils.deleteFile(getApplicationContext(), Uri.fromFile(new File(sourcePath + Name)));
                        scanFile(sourcePath + Name);
                        // Counted only when the copy, delete and scan all finished without an
                        // exception.
                        hidden++;
                    } catch (Exception e) {
                        // A failure ends only this file; the loop goes on with the next URI.
                        e.printStackTrace();
                    }
                }
            }
            // The result is unused; the outcome is carried by the hidden field.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // Picks the singular message for exactly one file and the plural one otherwise,
            // including 0.
            if (hidden == 1)
                Toast.makeText(getApplicationContext(), "Successfully hide 1 audio", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getApplicationContext(), "Successfully hide " + hidden + " audios", Toast.LENGTH_LONG).show();
            // The activity closes whatever the count, so the share screen never stays open.
            ShareAudioActivity.this.finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog exists before any
            // progress arrives.
            pDialog = new ProgressDialog(ShareAudioActivity.this);
            pDialog.setIndeterminate(false);
            // A maximum of 100 matches the percentage computed in doInBackground.
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so the dialog cannot be dismissed while files are still being
            // copied.
            pDialog.setCancelable(false);
            pDialog.setTitle("Hide audio");
            pDialog.setMessage("Hiding audio, Please wait...");
            pDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Progress travels as a String because the task's progress type is String; it is
            // parsed back to the percentage here.
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }
    }
}
