/*
 * Shows the files held in the app's private trash folder as a grid and lets the user open, share,
 * delete or move them back out to a public folder on external storage. The field files is the
 * single list every action indexes into: grid positions and selected ids are positions in it.
 * After each change the folder is listed again and a new ImageAdapter is built from it. Tapping
 * opens a per-item popup menu, while a long press starts a multi-select action mode whose menu
 * acts on all selected items. Moves run in AsyncTasks behind a progress dialog and end in an ad or
 * a rate/share prompt. Flipping the phone face down can jump to DialerActivity.
 */
package com.valbedor.dialer.vault.activity;

import androidx.appcompat.view.ActionMode;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.adapters.ImageAdapter;
import com.valbedor.dialer.vault.utils.Preferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TrashActivity extends AppCompatActivity {
    /**
     * The trash folder, getFilesDir()/trash; it is rebuilt from the same path before every
     * listing.
     */
    private File directory;
    /**
     * Snapshot of the trash folder's entries; the indexes used by the grid, the popup menu and the
     * selection all refer to this array, so it is refreshed after anything that removes entries.
     */
    private File[] files;
    private GridView gridView;
    private RelativeLayout lout_no_files;
    private ActionMode mActionMode;
    private ImageAdapter mAdapter;
    private ProgressDialog pDialog;
    private boolean accelerometerPresent;
    private SensorManager sensorManager;
    private Sensor accelerometerSensor;
    /**
     * Set once the phone has been seen face up (z >= 0), so the face-down jump fires only on a
     * real flip and only once per flip.
     */
    private boolean mFaceDown = false;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private com.facebook.ads.InterstitialAd interstitialAd;

    /**
     * True if at least one item in the menu has an icon; the popup only gets the icon-in-title
     * layout when this holds.
     */
    private static boolean hasIcon(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getIcon() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the item's icon into its title: the title is padded with seven spaces and an ImageSpan
     * covers the character at index 1, so the icon is drawn inline. The bounds are 48 by 48
     * pixels. An item with no icon gets a transparent drawable of the same size, so all titles
     * line up. The icon itself is then cleared so it is not drawn a second time.
     */
    private static void insertMenuItemIcon(MenuItem menuItem) {
        Drawable drawable = menuItem.getIcon();
        if (drawable == null) {
            drawable = new ColorDrawable(Color.TRANSPARENT);
        }
        drawable.setBounds(0, 0, 48, 48);

        ImageSpan imageSpan = new ImageSpan(drawable);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("       " + menuItem.getTitle());
        spannableStringBuilder.setSpan(imageSpan, 1, 2, 0);

        menuItem.setTitle(spannableStringBuilder);
        menuItem.setIcon((Drawable) null);
    }

    /**
     * Popup menus do not show item icons by default, so this puts each icon into its item's title
     * with insertMenuItemIcon before the menu is shown.
     */
    public static void insertMenuItemIcons(PopupMenu popupMenu) {
        Menu menu = popupMenu.getMenu();
        if (hasIcon(menu)) {
            for (int i = 0; i < menu.size(); i++) {
                insertMenuItemIcon(menu.getItem(i));
            }
        }
    }

    /**
     * Callback for the multi-select action mode that onListItemSelect starts; its menu acts on
     * every position in mAdapter.getSelectedIds().
     */
    private ActionMode.Callback modeCallBack = new ActionMode.Callback() {


        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_image, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the action mode that nothing in the menu was changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                case R.id.menu_delete:

                    // Bulk delete asks first; files are only removed when the user confirms.
                    final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(TrashActivity.this);
                    builder.setTitle("Delete?");
                    builder.setMessage("Are you sure you want to delete this file?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            android.util.SparseBooleanArray selected = TrashActivity.this.mAdapter.getSelectedIds();
                            // Selected keys are positions in files; the loop runs from the last
                            // entry to the first.
                            for (int i = (selected.size() - 1); i >= 0; i--) {
                                files[selected.keyAt(i)].delete();
                            }

                            // Deleting shifts the positions of the remaining files, so the folder
                            // is listed again and the grid gets a new adapter instead of reusing
                            // the old indexes.
                            directory = new File(getFilesDir().getAbsolutePath() + File.separator + "trash");
                            files = directory.listFiles();
                            mAdapter = new ImageAdapter(TrashActivity.this, files, "*");
                            gridView.setAdapter(mAdapter);
                            if (files.length > 0) {
                                lout_no_files.setVisibility(View.GONE);
                            } else {
                                lout_no_files.setVisibility(View.VISIBLE);
                            }
                            mode.finish();
                            // Clears the field so that the next tap on the grid shows the popup
                            // menu instead of toggling a selection.
                            setNullToActionMode();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return true;

                case R.id.menu_share:
                    ArrayList<Uri> shareFileUri_arr = new ArrayList<>();
                    Uri shareFileUri;
                    android.util.SparseBooleanArray selected = mAdapter.getSelectedIds();
                    for (int i = (selected.size() - 1); i >= 0; i--) {

                        // Each file is exposed through the app's FileProvider, whose authority is
                        // the package name plus ".provider", so the receiving app gets a content
                        // URI it can read.
                        shareFileUri = FileProvider.getUriForFile(getApplicationContext(),
                                getApplicationContext().getPackageName() + ".provider", files[selected.keyAt(i)]);
                        shareFileUri_arr.add(shareFileUri);
                    }

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Shared from Dialer Vault android app.");
                    // A wildcard type is used because the selection may mix images, videos and
                    // other files.
                    intent.setType("*/*");
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareFileUri_arr);

                    startActivity(intent);
                    mode.finish();
                    setNullToActionMode();
                    return true;


                case R.id.menu_unhide:
                    // The selection is handed to the task before the mode ends; the copy and
                    // delete work then runs off the main thread.
                    new MoveUnhideFileMultiple(mAdapter.getSelectedIds()).execute();
                    mode.finish();
                    setNullToActionMode();
                    return true;


                default:
                    // Unknown item: the action mode field is cleared and false tells the framework
                    // the click was not handled.
                    setNullToActionMode();
                    return false;
            }

        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends (back, done button or mode.finish()); it clears the
            // adapter's selection and the field so the grid goes back to tap-to-open.
            mAdapter.removeSelection();
            setNullToActionMode();
        }
    };

    private SensorEventListener accelerometerListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {

            // values[2] is the acceleration along the axis out of the screen: about +9.8 when
            // lying face up and about -9.8 when lying face down.
            float z = event.values[2];


            // Any reading of zero or more arms the trigger. Example: the phone lies face up (z ≈
            // 9.8), is flipped (z ≈ -9.8 ≤ -8) and DialerActivity opens. Readings between -8 and 0
            // change nothing.
            if (z >= 0) {
                mFaceDown = true;
            } else if (z <= -8 && Preferences.facedown(getApplicationContext())) {

                if (mFaceDown) {
                    mFaceDown = false;

                    Intent intent = new Intent(getApplicationContext(), DialerActivity.class);
                    intent.putExtra("fromFirstTime", true);
                    // NEW_TASK together with CLEAR_TASK drops every activity in the task, so back
                    // does not return to the trash screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    TrashActivity.this.finish();
                }
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trash);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Trash");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }


        gridView = findViewById(R.id.gridview);
        lout_no_files = findViewById(R.id.lout_no_files);


        // Ads are set up only while Preferences.getPayload returns null; otherwise both banner
        // views are hidden.
        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id_admob));
        final AdView mAdView = findViewById(R.id.adView);
        LinearLayout bannerContainer = findViewById(R.id.banner_container);

        if (Preferences.getPayload(getApplicationContext()) == null) {


            // The flag picks the network: false loads a Google interstitial and true loads a
            // Facebook one. showInterstitial flips the flag later.
            if (!Preferences.isInterstitialIsAdmob(getApplicationContext())) {
                MobileAds.initialize(getApplicationContext(), getString(R.string.app_id_admob));
                mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(TrashActivity.this);
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_admob));
                mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.test_device_id_admob)).build());
            } else {
                AdSettings.addTestDevice(getString(R.string.test_device_id_fb));
                interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_facebook));
                interstitialAd.loadAd();
            }


            // The banner flag is flipped every time the screen is created, so the banner network
            // alternates between AdMob and Facebook on each visit.
            if (!Preferences.isBannerIsAdmob(getApplicationContext())) {
                Preferences.setBannerAdmob(getApplicationContext(), true);
                mAdView.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.test_device_id_admob)).build());
                // The AdMob banner is made visible only once an ad has actually loaded.
                mAdView.setAdListener(new AdListener(){
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        mAdView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                AdSettings.addTestDevice(getString(R.string.test_device_id_fb));
                Preferences.setBannerAdmob(getApplicationContext(), false);
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, getString(R.string.banner_facebook), AdSize.BANNER_HEIGHT_50);
                bannerContainer.addView(adView);
                adView.loadAd();
            }

        } else {
            mAdView.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
        }

        directory = new File(getFilesDir().getAbsolutePath() + File.separator + "trash");

        // listFiles returns null if the folder does not exist yet, which is why the check below
        // tests for null as well as for an empty array.
        files = directory.listFiles();



        // A long press always goes through selection, so it can start, extend or end multi-select
        // mode.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                onListItemSelect(position);
                return true;
            }
        });

        if (files != null && files.length > 0) {
            mAdapter = new ImageAdapter(TrashActivity.this, files, "*");
            gridView.setAdapter(mAdapter);
            lout_no_files.setVisibility(View.GONE);
        } else {
            lout_no_files.setVisibility(View.VISIBLE);
        }



        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager != null) {
            // The first accelerometer in the list is used; without one, the face-down feature is
            // never registered in onResume.
            List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (sensorList.size() > 0) {
                accelerometerPresent = true;
                accelerometerSensor = sensorList.get(0);
            } else {
                accelerometerPresent = false;
            }

        }



        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                // With no action mode a tap opens the per-item popup; while the mode is active a
                // tap toggles the item's selection instead.
                if (mActionMode == null) {


                    PopupMenu popupMenu = new PopupMenu(TrashActivity.this, view);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_hide_controll, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {


                            switch (item.getItemId()) {
                                case R.id.menu_open:

                                    String mimeType;
                                    Uri fileUri = FileProvider.getUriForFile(getApplicationContext(),
                                            getApplicationContext().getPackageName() + ".provider", files[position]);



                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    // The read grant lets the viewing app open the content URI
                                    // even though the file lives in private storage.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    // The MIME type comes from the provider for this URI, so the
                                    // viewer chosen by the system matches the file type.
                                    mimeType = getContentResolver().getType(fileUri);

                                    intent.setDataAndType(fileUri, mimeType);


                                    // If no installed app can handle the type, a toast is shown
                                    // instead of a crash from ActivityNotFoundException.
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(TrashActivity.this, "No application found to open this file.", Toast.LENGTH_LONG).show();
                                    }
                                    return true;


                                case R.id.menu_share:


                                    Uri shareFileUri = FileProvider.getUriForFile(getApplicationContext(),
                                            getApplicationContext().getPackageName() + ".provider", files[position]);


                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.setType(getContentResolver().getType(shareFileUri));
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri);

                                    try {
                                        startActivity(shareIntent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(TrashActivity.this, "No application found to open this file.", Toast.LENGTH_LONG).show();
                                    }
                                    // Breaks to the final return true, the same result the other
                                    // cases give.
                                    break;


                                case R.id.menu_delete:

                                    // A single delete from the popup happens at once, with no
                                    // confirmation, and is followed by the same relist as the bulk
                                    // delete.
                                    files[position].delete();

                                    directory = new File(getFilesDir().getAbsolutePath() + File.separator + "trash");

                                    files = directory.listFiles();
                                    mAdapter = new ImageAdapter(TrashActivity.this, files, "*");
                                    gridView.setAdapter(mAdapter);
                                    if (files.length > 0) {
                                        lout_no_files.setVisibility(View.GONE);
                                    } else {
                                        lout_no_files.setVisibility(View.VISIBLE);
                                    }
                                    return true;

                                case R.id.menu_unhide:


                                    // Only the absolute path is handed over; the task splits it
                                    // into a folder and a name itself.
                                    new MoveUnhideFile()
                                            .execute(files[position].getAbsolutePath());
                                    return true;


                                default:
                            }


                            return true;
                        }
                    });
                    insertMenuItemIcons(popupMenu);
                    popupMenu.show();

                } else {
                    onListItemSelect(position);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every file directly inside the hidden temp folder on external storage is removed each
        // time the screen resumes; File.delete does not remove a folder that still has content.
        File tempDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), ".tempDialerVault");

        if (tempDir.isDirectory()) {
            String[] allFiles = tempDir.list();
            if (allFiles != null) {
                for (String allFile : allFiles) {
                    new File(tempDir, allFile).delete();
                }
            }
        }

        // Relisting here picks up changes made while the screen was in the background, such as
        // files added to the trash elsewhere.
        directory = new File(getFilesDir().getAbsolutePath() + File.separator + "trash");

        files = directory.listFiles();
        if (files != null && files.length > 0) {
            mAdapter = new ImageAdapter(TrashActivity.this, files, "*");
            gridView.setAdapter(mAdapter);
            lout_no_files.setVisibility(View.GONE);
        } else {
            lout_no_files.setVisibility(View.VISIBLE);
        }


        // The listener is registered only while the face-down preference is on and an
        // accelerometer exists; onStop unregisters it under the same test.
        if (Preferences.facedown(getApplicationContext()) && accelerometerPresent) {
            sensorManager.registerListener(accelerometerListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }


    }

    /**
     * Toggles one position. The first selected item starts the action mode and removing the last
     * one finishes it. Example: select two items and the title reads "2 selected"; deselect both
     * and the mode closes.
     */
    private void onListItemSelect(int position) {
        mAdapter.toggleSelection(position);
        boolean hasCheckedItems = mAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null) {
            mActionMode = startSupportActionMode(modeCallBack);
        } else if (!hasCheckedItems && mActionMode != null) {
            mActionMode.finish();
        }

        // mActionMode can still be non-null right after finish(), because onDestroyActionMode is
        // what clears it.
        if (mActionMode != null)
            mActionMode.setTitle(mAdapter.getSelectedCount() + " selected");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Preferences.facedown(getApplicationContext()) && accelerometerPresent) {
            sensorManager.unregisterListener(accelerometerListener);
        }
    }

    /**
     * Only forgets the reference; it does not end a running mode.
     */
    public void setNullToActionMode() {
        if (mActionMode != null)
            mActionMode = null;
    }

    /**
     * Moves one file out of the trash to DialerVault/file on external storage, with a progress
     * dialog that blocks the screen until it is done.
     */
    @SuppressLint("StaticFieldLeak")
    private class MoveUnhideFile extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            // From Lollipop on, the dialog uses the Material light alert theme; older versions get
            // the Holo light theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pDialog = new ProgressDialog(TrashActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                pDialog = new ProgressDialog(TrashActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            }
            pDialog.setIndeterminate(false);
            // Progress is a percentage, so the bar runs from 0 to 100 and the dialog cannot be
            // dismissed while copying.
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(false);
            pDialog.setTitle("Unhide file ");
            pDialog.setMessage("Unhiding file. Please wait...");
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... paths) {
            int count;
            try {

                String oldPathOfFile = paths[0];
                String album = "file";

                String newPathOfFile = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DialerVault" + File.separator + album + File.separator;

                // The path is split at its last '/'. Example: ".../files/trash/a.jpg" gives
                // fileName "a.jpg" and folderPath ".../files/trash/".
                String fileName = oldPathOfFile.substring(oldPathOfFile.lastIndexOf("/") + 1);
                String folderPath = oldPathOfFile.substring(0, oldPathOfFile.lastIndexOf("/") + 1);

                File filePath = new File(newPathOfFile);
                // Creates DialerVault/file and any missing parents on first use.
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }

                long total = 0;
                byte data[] = new byte[1024];

                long fileLength = new File(paths[0]).length();

                InputStream input = new FileInputStream(folderPath + "" + fileName);
                // Opening the target with FileOutputStream replaces any file of the same name
                // already in the destination.
                OutputStream output = new FileOutputStream(newPathOfFile + "" + fileName);


                while ((count = input.read(data)) != -1) {
                    total += count;

                    // Percentage copied so far. Example: for a 2048-byte file, after the first
                    // 1024-byte chunk (1024 * 100) / 2048 = 50.
                    publishProgress("" + (int) ((total * 100) / fileLength));

                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

                // The original is deleted only after the copy has been flushed and closed, so the
                // data exists in two places rather than none during the move.
                new File(folderPath + "" + fileName).delete();

                // Asks the media scanner to index the new file so gallery apps can see it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(newPathOfFile + "" + fileName))));


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Progress travels as a string and is parsed back into the int the dialog expects.
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog.cancel();
            }
            // The moved file is gone from the trash, so the folder is listed again and the grid
            // gets a new adapter.
            directory = new File(getFilesDir().getAbsolutePath() + File.separator + "trash");
            files = directory.listFiles();
            mAdapter = new ImageAdapter(TrashActivity.this, files, "*");
            gridView.setAdapter(mAdapter);
            if (files.length > 0) {
                lout_no_files.setVisibility(View.GONE);
            } else {
                lout_no_files.setVisibility(View.VISIBLE);
            }


            // Counts finished moves: the counter rises by one on each move and an interstitial is
            // offered, and when it reaches 3 it resets to 0 and a rate or share dialog is shown
            // instead. Starting from 0, moves one to three show ads and the fourth shows the
            // dialog.
            if (Preferences.getShareRateCount(getApplicationContext()) == 3) {
                Preferences.setShareRateCount(getApplicationContext(), 0);
                // nextInt(2) gives 0 or 1, so selected is 1 (rate dialog) or 2 (share dialog) with
                // equal chance.
                int number = new Random().nextInt(2);
                int selected = number + 1;
                showDialogs(selected);
            } else {
                int rate = Preferences.getShareRateCount(getApplicationContext());
                Preferences.setShareRateCount(getApplicationContext(), (rate + 1));
                showInterstitial();
            }


        }
    }

    /**
     * Flips the interstitial flag, starts loading an ad from the other network, then shows the ad
     * loaded earlier if it is ready. Example: flag false loads Facebook and shows the Google ad;
     * flag true loads Google and shows the Facebook ad. Nothing happens while a payload is stored.
     */
    public void showInterstitial() {
        if (Preferences.getPayload(getApplicationContext()) == null) {
            if (!Preferences.isInterstitialIsAdmob(getApplicationContext())) {
                Preferences.setInterstitialAdmob(getApplicationContext(), true);
                AdSettings.addTestDevice(getString(R.string.test_device_id_fb));
                interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_facebook));
                interstitialAd.loadAd();
                if (mInterstitialAd != null) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            } else {
                Preferences.setInterstitialAdmob(getApplicationContext(), false);
                mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(TrashActivity.this);
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_admob));
                mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.test_device_id_admob)).build());
                if (interstitialAd != null) {
                    if (interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    }
                } else {
                    Log.e("AAA", "Not Loaded");
                }
            }
        }
    }

    /**
     * Same move as MoveUnhideFile, but for every position in the selection handed over by the
     * action mode, one file after another.
     */
    @SuppressLint("StaticFieldLeak")
    private class MoveUnhideFileMultiple extends AsyncTask<String, String, String> {

        /**
         * Positions in files to move; the keys are read from the last to the first.
         */
        android.util.SparseBooleanArray mSelectedItems;

        MoveUnhideFileMultiple(android.util.SparseBooleanArray mSelectedItems) {
            this.mSelectedItems = mSelectedItems;
        }

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */

        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pDialog = new ProgressDialog(TrashActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                pDialog = new ProgressDialog(TrashActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            }
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(false);
            pDialog.setTitle("Unhide file ");
            pDialog.setMessage("Unhiding file. Please wait...");
            pDialog.show();

        }

        /**
         * Moves the selected files out of the trash in background thread
         */
        @Override
        protected String doInBackground(String... paths) {

            // The try is inside the loop, so a failure on one file is printed and the remaining
            // files are still moved.
            for (int i = (mSelectedItems.size() - 1); i >= 0; i--) {

                int count;
                try {

                    // The path comes from files at the selected position, so files must not be
                    // relisted until this loop finishes; onPostExecute is where that happens.
                    String oldPathOfFile = files[mSelectedItems.keyAt(i)].getAbsolutePath();
                    String album = "file";

                    String newPathOfFile = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DialerVault" + File.separator + album + File.separator;

                    String fileName = oldPathOfFile.substring(oldPathOfFile.lastIndexOf("/") + 1);
                    String folderPath = oldPathOfFile.substring(0, oldPathOfFile.lastIndexOf("/") + 1);

                    File filePath = new File(newPathOfFile);
                    if (!filePath.exists()) {
                        filePath.mkdirs();
                    }

                    long total = 0;
                    byte data[] = new byte[1024];

                    long fileLength = files[mSelectedItems.keyAt(i)].length();

                    InputStream input = new FileInputStream(folderPath + "" + fileName);
                    OutputStream output = new FileOutputStream(newPathOfFile + "" + fileName);


                    while ((count = input.read(data)) != -1) {
                        total += count;

                        // The percentage is per file, so the bar goes back to zero at the start of
                        // each file.
                        publishProgress("" + (int) ((total * 100) / fileLength));

                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();

                    new File(folderPath + "" + fileName).delete();

                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(newPathOfFile + "" + fileName))));


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog.cancel();
            }
            // After all moves the trash is relisted; the same counter logic as in MoveUnhideFile
            // then picks an ad or a rate/share dialog.
            directory = new File(getFilesDir().getAbsolutePath() + File.separator + "trash");
            files = directory.listFiles();
            mAdapter = new ImageAdapter(TrashActivity.this, files, "*");
            gridView.setAdapter(mAdapter);
            if (files.length > 0) {
                lout_no_files.setVisibility(View.GONE);
            } else {
                lout_no_files.setVisibility(View.VISIBLE);
            }


            if (Preferences.getShareRateCount(getApplicationContext()) == 3) {
                Preferences.setShareRateCount(getApplicationContext(), 0);
                int number = new Random().nextInt(2);
                int selected = number + 1;
                showDialogs(selected);
            } else {
                int rate = Preferences.getShareRateCount(getApplicationContext());
                Preferences.setShareRateCount(getApplicationContext(), (rate + 1));
                showInterstitial();
            }


        }
    }

    /**
     * Builds a full-width dialog that cannot be cancelled by back or an outside tap: id 1 uses the
     * rate layout and any other value the share layout. Both layouts must contain btnNo, btnYes
     * and animation_view.
     */
    private void showDialogs(final Integer id) {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(id == 1 ? R.layout.layout_rate_dialog : R.layout.layout_share_dialog);
        dialog.setCancelable(false);


        MaterialButton alertNo = dialog.findViewById(R.id.btnNo);
        MaterialButton alertYes = dialog.findViewById(R.id.btnYes);
        ImageView animation_view = dialog.findViewById(R.id.animation_view);


        animation_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image acts like Yes, except that for the share layout the dialog
                // stays open behind the chooser.
                if (id == 1) {
                    dialog.cancel();

                    try {
                        // Opens the store app on this package; if no app handles market: links,
                        // the same page is opened as a web URL.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));

                    }

                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(
                            Intent.EXTRA_TEXT,
                            "Check out " + getResources().getString(R.string.app_name)
                                    + ", the free app for hiding photo videos and files in vault. "
                                    + "https://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent chooser = Intent.createChooser(intent, "Share " + getResources().getString(R.string.app_name));
                    startActivity(chooser);
                }

            }
        });


        alertYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is closed before launching, so it is not left on screen when the user
                // comes back.
                dialog.cancel();
                if (id == 1) {

                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));

                    }

                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(
                            Intent.EXTRA_TEXT,
                            "Check out " + getResources().getString(R.string.app_name)
                                    + ", the free app for hiding photo videos and files in vault. "
                                    + "https://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent chooser = Intent.createChooser(intent, "Share " + getResources().getString(R.string.app_name));
                    startActivity(chooser);
                }

            }
        });

        alertNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // The window's current attributes are copied so that only the width changes; they are
        // applied after show(), once the window exists.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            lp.copyFrom(dialog.getWindow().getAttributes());
        }
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.show();
        dialog.getWindow().setAttributes(lp);


    }
}
