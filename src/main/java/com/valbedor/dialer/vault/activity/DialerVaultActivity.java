/*
 * Shows one category of hidden items (images, video, audio or other files) from a folder in
 * app-private storage as a grid, and moves items into and out of it. onCreate picks the folder
 * from the launching intent's extras, builds the file array and adapter, and wires item clicks,
 * long-press multi-select through an action mode, and the add button that opens a picker. Picker
 * results come back through onActivityResult and start one of several AsyncTasks that copy files
 * under a shared progress dialog, delete the source, then rescan the folder and rebuild the
 * adapter. Every finished task advances a stored counter that chooses between an interstitial ad
 * and a rate or share dialog, and a face-down accelerometer gesture can jump to the dialer screen.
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
import android.database.Cursor;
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
import android.provider.OpenableColumns;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.adapters.ImageAdapter;
import com.valbedor.dialer.vault.gs.Image;
import com.valbedor.dialer.vault.utils.FileUtils;
import com.valbedor.dialer.vault.utils.ImagePicker;
import com.valbedor.dialer.vault.utils.Preferences;
import com.valbedor.dialer.vault.utils.VideoPicker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DialerVaultActivity extends AppCompatActivity {
    /**
     * Request code shared by the image picker and the video picker, so onActivityResult handles
     * both results the same way.
     */
    public static final int REQUEST_CODE_PICKER = 2000;
    /**
     * Request code for the system document or content picker that the add button opens for audio
     * and generic files.
     */
    public static final int REQUEST_CODE_PICKER_FILE = 2001;
    /**
     * One progress dialog shared by every copy task: each task's onPreExecute replaces it,
     * onProgressUpdate writes to it, and onPostExecute dismisses it.
     */
    private ProgressDialog pDialog;
    /**
     * The vault folder for the current category, rebuilt as filesDir/DialerVault/CurrentDir
     * whenever the grid is refreshed.
     */
    private File directory;
    /**
     * Snapshot of the vault folder's contents. Grid positions, popup actions and multi-select keys
     * all index into this array, so it must be the same array the current adapter was built from.
     */
    private File[] files;
    private RelativeLayout lout_no_files;
    /**
     * Holds the "Type" extra and doubles as the toolbar title and the word used in dialog texts;
     * it stays empty when no extra is given, which selects the generic file branch.
     */
    private String mActivityTitle = "";
    /**
     * Folder name under DialerVault for the current vault; the fake-passcode session uses the
     * "fake" prefixed variant so its items stay apart from the real ones.
     */
    private String CurrentDir;
    /**
     * Category folder without the fake prefix, used only as the unhide destination, so items from
     * either vault unhide to the same public folder.
     */
    private String CurrentMainDir;
    private GridView gridView;
    /**
     * Grid position of the last plain-clicked item, read later by the popup menu actions and the
     * delete confirmation.
     */
    private int mCurrentPosition = 0;
    /**
     * Set from the launching intent; selects the fake folders and is passed on to the image
     * viewer.
     */
    private boolean FakePasscode = false;
    private SensorManager sensorManager;
    private Sensor accelerometerSensor;
    private boolean accelerometerPresent;
    /**
     * Armed by a non-negative z reading in accelerometerListener; only while armed can a later
     * strongly negative reading trigger the switch to the dialer.
     */
    private boolean mFaceDown = false;
    /**
     * Category key ("image", "video", "audio" or "*") that drives the adapter, the click
     * behaviour, the add button and the MIME type of multi-share.
     */
    private String IntentType;
    private ImageAdapter mAdapter;
    /**
     * Rebuilt on every delete request, from either the popup menu or the action mode.
     */
    private MaterialAlertDialogBuilder deleteDialog;
    /**
     * Non-null while multi-select is active; onListItemSelect and the grid click listener use that
     * to decide between selecting and opening.
     */
    private ActionMode mActionMode;
    /**
     * Shared with the image and video pickers: passed in as their preselection and replaced by
     * their result, then cleared once MoveHidePhoto finishes.
     */
    private ArrayList<Image> images = new ArrayList<>();
    /**
     * Facebook Audience Network interstitial; showInterstitial loads this one and the AdMob one in
     * turn.
     */
    private InterstitialAd interstitialAd;
    /**
     * AdMob interstitial, fully qualified because the Facebook InterstitialAd class is the one
     * imported by name.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Returns true as soon as one item has an icon; an empty menu gives false.
     */
    private static boolean hasIcon(Menu menu) {
        for (int i = 0, count = menu.size(); i < count; i++) {
            if (menu.getItem(i).getIcon() != null) return true;
        }
        return false;
    }

    /**
     * Popup menus do not draw item icons, so the icon is turned into an image span inside the
     * title text and removed from the item itself.
     */
    private static void insertMenuItemIcon(MenuItem item) {
        Drawable icon = item.getIcon();
        // Items without an icon get a transparent placeholder of the same size so every title
        // starts at the same indent.
        if (icon == null)
            icon = new ColorDrawable(Color.TRANSPARENT);
        int iconSize = 48;
        icon.setBounds(0, 0, iconSize, iconSize);
        ImageSpan imageSpan = new ImageSpan(icon);
        // Seven spaces are prefixed to the title; the span at index 1 replaces the second space
        // with the icon, leaving spaces on both sides as padding. For a title "Share" the text
        // becomes seven spaces then "Share", with the icon drawn in place of the second character.
        SpannableStringBuilder ssb = new SpannableStringBuilder("       " + item.getTitle());
        ssb.setSpan(imageSpan, 1, 2, 0);
        item.setTitle(ssb);
        item.setIcon(null);
    }

    /**
     * Applied to the popup before show(); menus where no item has an icon are left untouched.
     */
    public static void insertMenuItemIcons(PopupMenu popupMenu) {
        Menu menu = popupMenu.getMenu();
        if (hasIcon(menu))
            for (int i = 0, count = menu.size(); i < count; i++) {
                insertMenuItemIcon(menu.getItem(i));
            }
    }

    /**
     * Shared by long-press and, while an action mode is open, by plain click. It toggles the item
     * and then starts the action mode on the first selection or finishes it when the last one is
     * cleared. For example, selecting a third item sets the title to "3 selected"; clearing the
     * only selected item finishes the mode, whose onDestroyActionMode clears the field.
     */
    private void onListItemSelect(int position) {
        mAdapter.toggleSelection(position);//Toggle the selection
        boolean hasCheckedItems = mAdapter.getSelectedCount() > 0;//Check if any items are already selected or not

        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = startSupportActionMode(modeCallBack);
        else if (!hasCheckedItems && mActionMode != null)
            // no count then finish the action mode
            mActionMode.finish();

        if (mActionMode != null)
            //set action mode title on item selection
            mActionMode.setTitle(mAdapter.getSelectedCount() + " selected");
    }

    /**
     * Shows a non-cancelable dialog: id 1 uses the rate layout and opens the app's store page, any
     * other id uses the share layout and opens a plain-text share chooser. Only the two values 1
     * and 2 are passed by the task post-execute steps.
     */
    private void showDialogs(final Integer id) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(id == 1 ? R.layout.layout_rate_dialog : R.layout.layout_share_dialog);
        dialog.setCancelable(false);
        MaterialButton btn_cancel = dialog.findViewById(R.id.btnNo);
        MaterialButton btn_ok = dialog.findViewById(R.id.btnYes);
        ImageView iv_gif = dialog.findViewById(R.id.animation_view);

        // Tapping the animation performs the same action as the Yes button; for the rate dialog it
        // also closes the dialog, while the share dialog stays open.
        iv_gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (id == 1) {
                    dialog.cancel();
                    try {
                        // The market: scheme needs an installed store app; when none resolves, the
                        // catch retries with the store's web address.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                } else {
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");

                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "Check out " + getResources().getString(R.string.app_name) + ", the free app for hiding photo videos and files in vault. " + "https://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent fileIntent = Intent.createChooser(sharingIntent, "Share " + getResources().getString(R.string.app_name));
                    startActivity(fileIntent);
                }
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (id == 1) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                } else {
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");

                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "Check out " + getResources().getString(R.string.app_name) + ", the free app for hiding photo videos and files in vault. " + "https://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent fileIntent = Intent.createChooser(sharingIntent, "Share " + getResources().getString(R.string.app_name));
                    startActivity(fileIntent);
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Copies the dialog window's current attributes so only the width changes; the attributes
        // are applied after show() so the window exists and the full-width layout takes effect.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
        }
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_CODE_PICKER carries a list of picked media; REQUEST_CODE_PICKER_FILE carries a
        // single content Uri. Cancelled or empty results are ignored.
        switch (requestCode) {
            case REQUEST_CODE_PICKER:
                if (resultCode == RESULT_OK && data != null) {
                    // The picker's result list replaces images, which startImagePicker() and
                    // startVideoPicker() pass back as the preselection.
                    images = data.getParcelableArrayListExtra("selectedImages");
                    new MoveHidePhoto(images).execute();
                }
                break;
            case REQUEST_CODE_PICKER_FILE:
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    // From KitKat on, the file arrives through the document picker, so the task
                    // copies from the content Uri; older versions resolve it to a filesystem path
                    // and copy from there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Read and write permission is kept for the Uri because
                        // MoveHideFile_kitkat reads it and then deletes the source through
                        // FileUtils.deleteFile on a background thread.
                        grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        if (uri != null) {
                            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        new MoveHideFile_kitkat().execute(uri);
                    } else {
                        String FilePath = FileUtils.getRealPath(getApplicationContext(), uri);
                        new MoveHideFile().execute(FilePath);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialer_vault);

        final AdView mAdView = findViewById(R.id.adView);
        final LinearLayout bannerContainer = findViewById(R.id.banner_container);

        // Ads are set up only when Preferences holds no payload; otherwise both banner containers
        // are hidden.
        if (Preferences.getPayload(getApplicationContext()) == null) {
            // When the interstitial flag reads false an AdMob interstitial is preloaded, otherwise
            // a Facebook one; showInterstitial flips this flag on each call.
            if (!Preferences.isInterstitialIsAdmob(getApplicationContext())) {
                MobileAds.initialize(getApplicationContext(), getString(R.string.app_id_admob));
                mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_admob));
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(getString(R.string.test_device_id_admob))
                        .build();
                mInterstitialAd.loadAd(adRequest);
            } else {
                AdSettings.addTestDevice(getString(R.string.test_device_id_fb));
                interstitialAd = new InterstitialAd(DialerVaultActivity.this, getString(R.string.interstitial_facebook));
                interstitialAd.loadAd();
            }
            // The banner network alternates between launches: when the flag reads false it is set
            // to true and an AdMob banner is loaded, otherwise it is set to false and a Facebook
            // banner is added to its container.
            if (!Preferences.isBannerIsAdmob(getApplicationContext())) {
                MobileAds.initialize(getApplicationContext(), getString(R.string.app_id_admob));

                Preferences.setBannerAdmob(getApplicationContext(), true);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device_id_admob)).build();
                mAdView.loadAd(adRequest);
                // The AdMob view is only made visible once an ad has loaded.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        mAdView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                AdSettings.addTestDevice(getString(R.string.test_device_id_fb));
                Preferences.setBannerAdmob(getApplicationContext(), false);
                final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, getString(R.string.banner_facebook), AdSize.BANNER_HEIGHT_50);

                bannerContainer.addView(adView);
                adView.loadAd();
            }
        } else {
            mAdView.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
        }

        Intent intent = getIntent();

        if (intent.hasExtra("FakePasscode"))
            FakePasscode = getIntent().getBooleanExtra("FakePasscode", false);

        if (intent.hasExtra("Type"))
            mActivityTitle = getIntent().getStringExtra("Type");

        // Maps the "Type" extra to folders and category. For example, "Video" with FakePasscode
        // true gives CurrentDir "fakevideo", CurrentMainDir "video" and IntentType "video"; any
        // value other than image, video or audio, including no extra at all, falls to the generic
        // "file" branch with IntentType "*".
        if (mActivityTitle.equalsIgnoreCase("Image")) {
            if (FakePasscode)
                CurrentDir = "fakeimages";
            else
                CurrentDir = "images";
            CurrentMainDir = "images";
            IntentType = "image";
        } else if (mActivityTitle.equalsIgnoreCase("Video")) {
            if (!FakePasscode)
                CurrentDir = "video";
            else
                CurrentDir = "fakevideo";
            CurrentMainDir = "video";
            IntentType = "video";
        } else if (mActivityTitle.equalsIgnoreCase("Audio")) {
            if (!FakePasscode)
                CurrentDir = "audio";
            else
                CurrentDir = "fakeaudio";
            CurrentMainDir = "audio";
            IntentType = "audio";
        } else {
            if (FakePasscode) {
                CurrentDir = "fakefile";
            } else {
                CurrentDir = "file";
            }
            CurrentMainDir = "file";
            IntentType = "*";
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(mActivityTitle);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
        FloatingActionButton fab = findViewById(R.id.fab);
        gridView = findViewById(R.id.gridview);
        lout_no_files = findViewById(R.id.lout_no_files);

        // Vault folders live under the app's private files directory, so the grid lists
        // filesDir/DialerVault/CurrentDir.
        directory = new File(getFilesDir().getAbsolutePath() + File.separator + "DialerVault" + File.separator + CurrentDir);
        files = directory.listFiles();

        mAdapter = new ImageAdapter(DialerVaultActivity.this, files, IntentType);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                onListItemSelect(position);
                return true;
            }
        });
        // An empty folder shows the placeholder layout instead of the grid content.
        if (files.length <= 0) {
            lout_no_files.setVisibility(View.VISIBLE);
        } else {
            lout_no_files.setVisibility(View.GONE);
        }

        // Only the first accelerometer is kept; accelerometerPresent gates registration in
        // onResume and onStop, so a device without one never gets the face-down listener.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> listSensors;

        if (sensorManager != null) {
            listSensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (listSensors.size() > 0) {
                accelerometerPresent = true;
                accelerometerSensor = listSensors.get(0);
            } else {
                accelerometerPresent = false;
            }
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Outside multi-select a click opens the item; while an action mode is active the
                // same click only toggles its selection.
                if (mActionMode == null) {
                    mCurrentPosition = position;
                    // Images open in the full-screen viewer, which receives the position and which
                    // vault to use; an interstitial is requested at the same time.
                    if (IntentType.equalsIgnoreCase("image")) {

                        Intent intent = new Intent(DialerVaultActivity.this, ViewHideImageActivity.class);
                        intent.putExtra("CurrentPosition", mCurrentPosition);
                        intent.putExtra("FakePasscode", FakePasscode);
                        startActivity(intent);
                        showInterstitial();
                    } else {
                        // Other categories get a popup whose actions all act on
                        // files[mCurrentPosition], the item just clicked.
                        final PopupMenu popup = new PopupMenu(DialerVaultActivity.this, view);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.menu_hide_controll, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                Intent share;
                                Uri uri;
                                switch (item.getItemId()) {
                                    case R.id.menu_share:
                                        // Vault files are private, so they are exposed to other
                                        // apps through the package's FileProvider authority,
                                        // "<package>.provider".
                                        uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", files[mCurrentPosition]);
                                        share = new Intent();
                                        share.setAction(Intent.ACTION_SEND);
                                        share.setType(getContentResolver().getType(uri));
                                        share.putExtra(Intent.EXTRA_STREAM, uri);
                                        try {
                                            startActivity(share);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(DialerVaultActivity.this, "No application found to open this file.", Toast.LENGTH_LONG).show();
                                        }
                                        break;
                                    case R.id.menu_open:
                                        uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", files[mCurrentPosition]);
                                        share = new Intent();
                                        share.setAction(Intent.ACTION_VIEW);
                                        // The viewer app needs read permission on the content Uri
                                        // to open the private file.
                                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        share.setDataAndType(uri, getContentResolver().getType(uri));
                                        try {
                                            startActivity(share);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(DialerVaultActivity.this, "No application found to open this file.", Toast.LENGTH_LONG).show();
                                        }
                                        break;
                                    // Unhide copies the file out to public storage without a
                                    // confirmation step.
                                    case R.id.menu_unhide:
                                        new MoveUnhideFile().execute(files[mCurrentPosition].getAbsolutePath());
                                        break;
                                    case R.id.menu_delete:
                                        // Deleting only moves the file into the trash folder,
                                        // after the user confirms.
                                        deleteDialog = new MaterialAlertDialogBuilder(DialerVaultActivity.this);
                                        deleteDialog.setTitle("Move to trash?");
                                        deleteDialog.setMessage("File will be moved in trash. For unhide or delete this file, Go to setting > trash");
                                        deleteDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                //move to trash file
                                                new MoveToTrashFile(files[mCurrentPosition].getAbsolutePath()).execute();

                                            }
                                        });
                                        deleteDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                dialog.dismiss();
                                            }
                                        });
                                        deleteDialog.show();
                                        break;
                                }
                                return true;
                            }
                        });
                        // Must run before show() so the icons are already embedded in the titles.
                        insertMenuItemIcons(popup);
                        popup.show();
                    }
                } else {
                    onListItemSelect(position);
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Images and videos use the in-app multi-select pickers with REQUEST_CODE_PICKER;
                // audio and other files use the system picker with REQUEST_CODE_PICKER_FILE.
                if (IntentType.equalsIgnoreCase("image")) {
                    startImagePicker();
                } else if (IntentType.equalsIgnoreCase("video")) {
                    startVideoPicker();
                } else {
                    Intent intent;
                    if (IntentType.equalsIgnoreCase("audio")) {
                        // Below KitKat only ACTION_GET_CONTENT exists; from KitKat
                        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE returns a document Uri that
                        // onActivityResult can take persistable permission on.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("audio/*");
                        } else {
                            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            intent.setType("audio/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");
                        } else {
                            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            intent.setType("*/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                        }
                    }
                    startActivityForResult(intent, REQUEST_CODE_PICKER_FILE);
                }

            }
        });

        // Shows the tap-target hint on the add button only until it has been seen once.
        if (!Preferences.isFileShowCaseShown(getApplicationContext())) {
            MaterialTapTargetPrompt.Builder sequence = new MaterialTapTargetPrompt.Builder(DialerVaultActivity.this)
                    .setTarget(fab)
                    .setPrimaryText("Add new " + mActivityTitle)
                    .setSecondaryText("Tap here to start protect your private " + mActivityTitle)
                    .setBackButtonDismissEnabled(true)
                    .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                        @Override
                        public void onPromptStateChanged(@androidx.annotation.NonNull MaterialTapTargetPrompt prompt, int state) {
                            // Any state change of the prompt, including its dismissal, marks the
                            // hint as shown, so it appears at most once across launches.
                            Preferences.setFileShowCase(getApplicationContext(), true);
                        }
                    });
            sequence.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's Up arrow simply closes this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the files left in the external ".tempDialerVault" folder each time the screen
        // comes back; only direct children are deleted, not nested folders.
        File mTempFolder = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath(), ".tempDialerVault");
        if (mTempFolder.isDirectory()) {
            String[] mChildren = mTempFolder.list();
            if (mChildren != null)
                for (String mChild : mChildren)
                    new File(mTempFolder, mChild).delete();
        }
        // Rescans the vault folder and rebuilds the adapter so that changes made in other screens,
        // such as the image viewer, appear in the grid.
        directory = new File(getFilesDir().getAbsolutePath() + File.separator + "DialerVault" + File.separator + CurrentDir);
        files = directory.listFiles();
        mAdapter = new ImageAdapter(DialerVaultActivity.this, files, IntentType);
        gridView.setAdapter(mAdapter);
        if (files.length <= 0) {
            lout_no_files.setVisibility(View.VISIBLE);
        } else {
            lout_no_files.setVisibility(View.GONE);
        }

        // The face-down listener runs only while the preference is on and an accelerometer exists;
        // onStop unregisters it under the same condition.
        if (Preferences.facedown(getApplicationContext()) && accelerometerPresent) {
            sensorManager.registerListener(accelerometerListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Preferences.facedown(getApplicationContext()) && accelerometerPresent) {
            sensorManager.unregisterListener(accelerometerListener);
        }

    }

    /**
     * Clears the field so the next selection starts a fresh action mode; called from the action
     * callbacks and from onDestroyActionMode.
     */
    public void setNullToActionMode() {
        if (mActionMode != null)
            mActionMode = null;
    }

    /**
     * Callback for the multi-select action bar. Its menu acts on every position in mAdapter's
     * selection, each of which indexes files.
     */
    private ActionMode.Callback modeCallBack = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            //inflate the menu for action mode
            mode.getMenuInflater().inflate(R.menu.menu_image, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework nothing in the menu changed, so it is not
            // refreshed after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_share:
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    SparseBooleanArray mSelectedItems = mAdapter.getSelectedIds();
                    // Walks the selection keys from last to first; each key is a grid position
                    // turned into a FileProvider Uri for files at that index.
                    for (int i = (mSelectedItems.size() - 1); i >= 0; i--) {
                        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", files[mSelectedItems.keyAt(i)]);
                        uris.add(uri);
                    }
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND_MULTIPLE);
                    share.putExtra(Intent.EXTRA_SUBJECT, "Shared from Dialer Vault android app.");
                    String types;
                    if (IntentType.equalsIgnoreCase("image"))
                        types = "image/*";
                    else if (IntentType.equalsIgnoreCase("video"))
                        types = "video/*";
                    else if (IntentType.equalsIgnoreCase("audio"))
                        types = "audio/*";
                    else types = "*/*";
                    share.setType(types);
                    share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    startActivity(share);
                    mode.finish();//dismiss the actionMode
                    setNullToActionMode();
                    break;
                case R.id.menu_unhide:
                    SparseBooleanArray mSelectedItem = mAdapter.getSelectedIds();
                    // The selected positions are handed to the task before the mode is finished,
                    // since finishing it triggers onDestroyActionMode and removeSelection.
                    new MoveUnhideFileMultiple(mSelectedItem).execute();
                    mode.finish();//dismiss the actionMode
                    setNullToActionMode();
                    break;
                case R.id.menu_delete:
                    deleteDialog = new MaterialAlertDialogBuilder(DialerVaultActivity.this);
                    deleteDialog.setTitle("Move to trash?");
                    deleteDialog.setMessage("File will be moved in trash. For unhide or delete this file, Go to setting > trash");
                    deleteDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The selection is read when the user confirms, not when the delete
                            // item was tapped; the action mode is finished only on confirmation,
                            // so Cancel keeps the items selected.
                            SparseBooleanArray mSelectedItems = mAdapter.getSelectedIds();
                            new MoveToTrashFileMultiple(mSelectedItems).execute();
                            mode.finish();//dismiss the actionMode
                            setNullToActionMode();
                        }
                    });
                    deleteDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            dialog.dismiss();
                        }
                    });
                    deleteDialog.show();
                    break;
                default:
                    // Unknown items are not handled and the field is cleared.
                    setNullToActionMode();
                    return false;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            //remove selection
            mAdapter.removeSelection();
            setNullToActionMode();
        }
    };
    /**
     * Detects turning the phone over. A reading with z at or above zero arms mFaceDown; a later
     * reading of -8 or below, near the roughly -9.8 that gravity gives with the screen facing
     * down, while armed and with the preference on, opens DialerActivity. Because the flag is
     * cleared when it fires, the screen must first return to z at or above zero before another
     * flip can trigger again.
     */
    private SensorEventListener accelerometerListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float z = event.values[2];
            if (z >= 0) {
                mFaceDown = true;
            } else if (z <= -8 && Preferences.facedown(getApplicationContext())) {
                if (mFaceDown) {
                    mFaceDown = false;
                    Intent i = new Intent(getApplicationContext(), DialerActivity.class);
                    i.putExtra("fromFirstTime", true);
                    // Starts the dialer as a fresh task that clears the existing one, and finishes
                    // this screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                }
            }
        }
    };


    /**
     * Alternates between the two ad networks on each call: it flips the stored flag, starts
     * loading a new ad for one network, and shows the other network's interstitial if that one has
     * already loaded. With the flag false, for example, it sets it to true, loads a Facebook ad
     * and shows the AdMob ad preloaded in onCreate. Nothing happens when a payload is stored.
     */
    public void showInterstitial() {
        if (Preferences.getPayload(getApplicationContext()) == null) {
            if (!Preferences.isInterstitialIsAdmob(getApplicationContext())) {

                Preferences.setInterstitialAdmob(getApplicationContext(), true);

                AdSettings.addTestDevice(getString(R.string.test_device_id_fb));
                interstitialAd = new InterstitialAd(DialerVaultActivity.this, getString(R.string.interstitial_facebook));
                interstitialAd.loadAd();
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            } else {
                Preferences.setInterstitialAdmob(getApplicationContext(), false);
                MobileAds.initialize(getApplicationContext(), getString(R.string.app_id_admob));
                mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_admob));
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(getString(R.string.test_device_id_admob))
                        .build();
                mInterstitialAd.loadAd(adRequest);
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }
        }
    }

    /**
     * Opens the in-app image picker in folder mode with multi-select and the camera, preselecting
     * the current images list; the result returns to onActivityResult under REQUEST_CODE_PICKER.
     */
    public void startImagePicker() {
        ImagePicker imagePicker = ImagePicker.create(this)
                .folderMode()
                .folderTitle()
                .imageTitle()
                .multi()
                .showCamera()
                .imageDirectory()
                .origin(images);
        imagePicker.start(REQUEST_CODE_PICKER);
    }

    /**
     * Video counterpart of startImagePicker(), with the same request code and result handling.
     */
    public void startVideoPicker() {
        VideoPicker videoPicker = VideoPicker.create(this)
                .folderMode()
                .folderTitle()
                .imageTitle()
                .multi()
                .showCamera()
                .origin(images);
        videoPicker.start(REQUEST_CODE_PICKER);
    }

    @SuppressLint("StaticFieldLeak")
    private class MoveHideFile extends AsyncTask<String, String, String> {

        protected String doInBackground(String... paths) {
            String selectedPath = paths[0];
            // The copy keeps the original name unless a vault file has it; then it takes a free one.
            String NewPath = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "DialerVault" + File.separator + CurrentDir + File.separator;
            // Splits the path at the last "/": "/sdcard/Music/a.mp3" gives the name "a.mp3" and
            // the folder "/sdcard/Music/".
            String fileName = selectedPath.substring(selectedPath.lastIndexOf("/") + 1);
            String currentPath = selectedPath.substring(0, selectedPath.lastIndexOf("/") + 1);
            try {
                File dir = new File(NewPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                long length = new File(paths[0]).length();
                FileInputStream inStream = new FileInputStream(currentPath + fileName);
                FileOutputStream outStream = new FileOutputStream(NewPath + FileUtils.freeName(NewPath, fileName));
                byte[] buffer = new byte[1024];
                int read = 0;
                long total = 0;
                while ((read = inStream.read(buffer)) != -1) {
                    total += read;
                    // Progress is bytes copied times 100 divided by the file size, computed in
                    // long arithmetic. For a 4096-byte file the first 1024-byte chunk gives 25,
                    // the last gives 100. It travels as a string and is parsed back in
                    // onProgressUpdate.
                    publishProgress("" + (int) ((total * 100) / length));
                    outStream.write(buffer, 0, read);
                }
                outStream.flush();
                outStream.close();
                inStream.close();
                // The source is deleted only after the copy has been flushed and closed; if the
                // copy throws, the deletion is skipped.
                FileUtils.deleteFile(getApplicationContext(), Uri.fromFile(new File(currentPath + fileName)));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog.cancel();
            }

            // Rescans the folder and replaces the adapter, which also clears any grid selection.
            directory = new File(getFilesDir().getAbsolutePath() + File.separator + "DialerVault" + File.separator + CurrentDir);
            files = directory.listFiles();
            mAdapter = new ImageAdapter(DialerVaultActivity.this, files, IntentType);
            gridView.setAdapter(mAdapter);
            if (files.length <= 0) {
                lout_no_files.setVisibility(View.VISIBLE);
            } else {
                lout_no_files.setVisibility(View.GONE);
            }
            // Every finished task runs this counter. Starting from 0, the first three completions
            // each show an interstitial and raise the count to 1, 2 and 3; the fourth sees 3,
            // resets it to 0 and shows a rate or share dialog instead.
            if (Preferences.getShareRateCount(getApplicationContext()) == 3) {
                Preferences.setShareRateCount(getApplicationContext(), 0);
                Random r = new Random();
                // nextInt(2) yields 0 or 1, so dialogId is 1 (rate dialog) or 2 (share dialog) with
                // equal odds.
                int dialogId = r.nextInt(3 - 1) + 1;
                showDialogs(dialogId);

            } else {
                int shareRateCount = Preferences.getShareRateCount(getApplicationContext());
                shareRateCount++;
                Preferences.setShareRateCount(getApplicationContext(), shareRateCount);
                showInterstitial();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // A determinate horizontal bar from 0 to 100 that the user cannot cancel, so the user
            // waits for the copy to finish.
            pDialog = new ProgressDialog(DialerVaultActivity.this);
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(false);
            pDialog.setTitle("Hide " + mActivityTitle);
            pDialog.setMessage("Hiding " + mActivityTitle + ". Please wait...");
            pDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            pDialog.setProgress(Integer.parseInt(values[0]));
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class MoveHidePhoto extends AsyncTask<String, String, String> {

        private ArrayList<Image> _images;

        MoveHidePhoto(ArrayList<Image> images) {
            _images = images;
        }

        protected String doInBackground(String... params) {
            int size = _images.size();
            for (int i = 0; i < size; i++) {

                String selectedPath = _images.get(i).getPath();
                String NewPath = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "DialerVault" + File.separator + CurrentDir + File.separator;
                String fileName = selectedPath.substring(selectedPath.lastIndexOf("/") + 1);
                String currentPath = selectedPath.substring(0, selectedPath.lastIndexOf("/") + 1);

                try {
                    File dir = new File(NewPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    long length = new File(_images.get(i).getPath()).length();
                    FileInputStream inStream = new FileInputStream(currentPath + fileName);
                    // FileUtils.freeName picks the destination name in the vault folder, so the
                    // copy is not written over a vault file with the same name.
                    FileOutputStream outStream = new FileOutputStream(NewPath + FileUtils.freeName(NewPath, fileName));
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    long total = 0;
                    while ((read = inStream.read(buffer)) != -1) {
                        total += read;
                        publishProgress("" + (int) ((total * 100) / length));
                        outStream.write(buffer, 0, read);
                    }
                    outStream.flush();
                    outStream.close();
                    inStream.close();
                    FileUtils.deleteFile(getApplicationContext(), Uri.fromFile(new File(currentPath + fileName)));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog.cancel();
            }
            // _images is the same list object as the images field, so this empties the picker's
            // preselection before the next pick.
            _images.clear();
            images.clear();
            directory = new File(getFilesDir().getAbsolutePath() + File.separator + "DialerVault" + File.separator + CurrentDir);
            files = directory.listFiles();
            mAdapter = new ImageAdapter(DialerVaultActivity.this, files, IntentType);
            gridView.setAdapter(mAdapter);
            if (files.length <= 0) {
                lout_no_files.setVisibility(View.VISIBLE);
            } else {
                lout_no_files.setVisibility(View.GONE);
            }
            if (Preferences.getShareRateCount(getApplicationContext()) == 3) {
                Preferences.setShareRateCount(getApplicationContext(), 0);
                Random r = new Random();
                int dialogId = r.nextInt(3 - 1) + 1;
                showDialogs(dialogId);
            } else {
                int shareRateCount = Preferences.getShareRateCount(getApplicationContext());
                shareRateCount++;
                Preferences.setShareRateCount(getApplicationContext(), shareRateCount);
                showInterstitial();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // From Lollipop a Material light alert theme is used, before that the Holo light one;
            // the other hide, unhide and trash tasks use the same choice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pDialog = new ProgressDialog(DialerVaultActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                pDialog = new ProgressDialog(DialerVaultActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            }
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(false);
            pDialog.setTitle("Hide " + mActivityTitle);
            pDialog.setMessage("Hiding " + mActivityTitle + ". Please wait...");
            pDialog.show();

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            pDialog.setProgress(Integer.parseInt(values[0]));
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class MoveHideFile_kitkat extends AsyncTask<Uri, String, String> {

        protected String doInBackground(Uri... uris) {
            Uri uri = uris[0];
            String NewPath = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "DialerVault" + File.separator + CurrentDir + File.separator;
            String fileName;
            InputStream inputStream = null;
            try {
                // A failure to open the stream is only printed; inputStream stays null, and the
                // copy loop below is then skipped.
                inputStream = getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                fileName = null;
                // The cursor is only checked for a first row; the name and size are read only when
                // that row exists.
                Cursor returnCursor = getContentResolver().query(uri, null, null, null, null, null);
                long size = 0;
                if (returnCursor != null) {
                    try {
                        if (returnCursor.moveToFirst()) {
                            fileName = FileUtils.getRealPath(getApplicationContext(), uri);
                            if (fileName != null)
                                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                            // Size stays 0 when the provider reports no size, which switches off
                            // progress updates below.
                            if (!returnCursor.isNull(sizeIndex)) {
                                size = Long.parseLong(returnCursor.getString(sizeIndex));
                            }
                        }
                    } finally {
                        returnCursor.close();
                    }
                }
                // Without a resolvable name the task ends before creating any file; onPostExecute
                // still dismisses the dialog and refreshes the grid.
                if (fileName == null)
                    return null;

                long length = size;
                try {
                    File dir = new File(NewPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    FileOutputStream outStream = new FileOutputStream(NewPath + FileUtils.freeName(NewPath, fileName));
                    byte[] buffer = new byte[1024];
                    int read;
                    long total = 0;
                    if (inputStream != null)
                        while ((read = inputStream.read(buffer)) != -1) {
                            total += read;
                            // Guarding on a known size keeps the percentage from dividing by zero;
                            // the bar then just stays at 0 until the dialog closes.
                            if (length > 0)
                                publishProgress("" + (int) ((total * 100) / length));
                            outStream.write(buffer, 0, read);
                        }
                    outStream.flush();
                    outStream.close();
                    if (inputStream != null)
                        inputStream.close();
                    FileUtils.deleteFile(getApplicationContext(), uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog.cancel();
            }

            directory = new File(getFilesDir().getAbsolutePath() + File.separator + "DialerVault" + File.separator + CurrentDir);
            files = directory.listFiles();
            mAdapter = new ImageAdapter(DialerVaultActivity.this, files, IntentType);
            gridView.setAdapter(mAdapter);
            if (files.length <= 0) {
                lout_no_files.setVisibility(View.VISIBLE);
            } else {
                lout_no_files.setVisibility(View.GONE);
            }
            if (Preferences.getShareRateCount(getApplicationContext()) == 3) {
                Preferences.setShareRateCount(getApplicationContext(), 0);
                Random r = new Random();
                int dialogId = r.nextInt(3 - 1) + 1;
                showDialogs(dialogId);
            } else {
                int shareRateCount = Preferences.getShareRateCount(getApplicationContext());
                shareRateCount++;
                Preferences.setShareRateCount(getApplicationContext(), shareRateCount);
                showInterstitial();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pDialog = new ProgressDialog(DialerVaultActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                pDialog = new ProgressDialog(DialerVaultActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            }
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(false);
            // Fixed texts are used here instead of the category title.
            pDialog.setTitle("Hide File");
            pDialog.setMessage("Hiding Please wait...");
            pDialog.show();

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            pDialog.setProgress(Integer.parseInt(values[0]));
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class MoveUnhideFile extends AsyncTask<String, String, String> {

        protected String doInBackground(String... paths) {
            String selectedPath = paths[0];
            String NewPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DialerVault" + File.separator + CurrentMainDir + File.separator;
            String fileName = selectedPath.substring(selectedPath.lastIndexOf("/") + 1);
            String currentPath = selectedPath.substring(0, selectedPath.lastIndexOf("/") + 1);
            try {
                File dir = new File(NewPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                long length = new File(paths[0]).length();
                FileInputStream inStream = new FileInputStream(currentPath + fileName);
                // The destination keeps the vault file's name as it is, without going through
                // FileUtils.freeName.
                FileOutputStream outStream = new FileOutputStream(NewPath + fileName);
                byte[] buffer = new byte[1024];
                int read = 0;
                long total = 0;
                while ((read = inStream.read(buffer)) != -1) {
                    total += read;
                    publishProgress("" + (int) ((total * 100) / length));
                    outStream.write(buffer, 0, read);
                }
                outStream.flush();
                outStream.close();
                inStream.close();
                // The vault copy is removed with File.delete, since it sits in the app's own
                // storage and needs no content resolver.
                new File(currentPath + fileName).delete();
                // The scan broadcast lets gallery and music apps see the file restored to public
                // storage.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(NewPath + fileName))));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog.cancel();
            }

            // The grid is rescanned from the vault folder, so the unhidden file disappears from
            // it.
            directory = new File(getFilesDir().getAbsolutePath() + File.separator + "DialerVault" + File.separator + CurrentDir);
            files = directory.listFiles();
            mAdapter = new ImageAdapter(DialerVaultActivity.this, files, IntentType);
            gridView.setAdapter(mAdapter);
            if (files.length <= 0) {
                lout_no_files.setVisibility(View.VISIBLE);
            } else {
                lout_no_files.setVisibility(View.GONE);
            }
            if (Preferences.getShareRateCount(getApplicationContext()) == 3) {
                Preferences.setShareRateCount(getApplicationContext(), 0);
                Random r = new Random();
                int dialogId = r.nextInt(3 - 1) + 1;
                showDialogs(dialogId);
            } else {
                int shareRateCount = Preferences.getShareRateCount(getApplicationContext());
                shareRateCount++;
                Preferences.setShareRateCount(getApplicationContext(), shareRateCount);
                showInterstitial();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pDialog = new ProgressDialog(DialerVaultActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                pDialog = new ProgressDialog(DialerVaultActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            }
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(false);
            pDialog.setTitle("Unhide " + mActivityTitle);
            pDialog.setMessage("Unhiding " + mActivityTitle + ". Please wait...");
            pDialog.show();

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            pDialog.setProgress(Integer.parseInt(values[0]));
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class MoveUnhideFileMultiple extends AsyncTask<String, String, String> {

        SparseBooleanArray mSelectedItems;

        MoveUnhideFileMultiple(SparseBooleanArray selectedItems) {
            mSelectedItems = selectedItems;
        }

        protected String doInBackground(String... paths) {
            // Goes from the last selection entry to the first; each item is copied, deleted from
            // the vault and scanned on its own, inside its own try.
            for (int i = (mSelectedItems.size() - 1); i >= 0; i--) {
                String selectedPath = files[mSelectedItems.keyAt(i)].getAbsolutePath();
                String NewPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DialerVault" + File.separator + CurrentMainDir + File.separator;
                String fileName = selectedPath.substring(selectedPath.lastIndexOf("/") + 1);
                String currentPath = selectedPath.substring(0, selectedPath.lastIndexOf("/") + 1);
                try {
                    File dir = new File(NewPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The size comes from the vault file itself; progress restarts at 0 for each
                    // item and reaches 100 at its end.
                    long length = files[mSelectedItems.keyAt(i)].length();
                    FileInputStream inStream = new FileInputStream(currentPath + fileName);
                    FileOutputStream outStream = new FileOutputStream(NewPath + fileName);
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    long total = 0;
                    while ((read = inStream.read(buffer)) != -1) {
                        total += read;
                        publishProgress("" + (int) ((total * 100) / length));
                        outStream.write(buffer, 0, read);
                    }
                    outStream.flush();
                    outStream.close();
                    inStream.close();
                    new File(currentPath + fileName).delete();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(NewPath + fileName))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog.cancel();
            }

            // The files array is replaced only after all copies finish, so the indices used in
            // doInBackground stay valid throughout.
            directory = new File(getFilesDir().getAbsolutePath() + File.separator + "DialerVault" + File.separator + CurrentDir);
            files = directory.listFiles();
            mAdapter = new ImageAdapter(DialerVaultActivity.this, files, IntentType);
            gridView.setAdapter(mAdapter);
            if (files.length <= 0) {
                lout_no_files.setVisibility(View.VISIBLE);
            } else {
                lout_no_files.setVisibility(View.GONE);
            }
            if (Preferences.getShareRateCount(getApplicationContext()) == 3) {
                Preferences.setShareRateCount(getApplicationContext(), 0);
                Random r = new Random();
                int dialogId = r.nextInt(3 - 1) + 1;
                showDialogs(dialogId);
            } else {
                int shareRateCount = Preferences.getShareRateCount(getApplicationContext());
                shareRateCount++;
                Preferences.setShareRateCount(getApplicationContext(), shareRateCount);
                showInterstitial();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pDialog = new ProgressDialog(DialerVaultActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                pDialog = new ProgressDialog(DialerVaultActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            }
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(false);
            pDialog.setTitle("Unhide " + mActivityTitle);
            pDialog.setMessage("Unhiding " + mActivityTitle + ". Please wait...");
            pDialog.show();

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            pDialog.setProgress(Integer.parseInt(values[0]));
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class MoveToTrashFile extends AsyncTask<String, String, String> {

        String filePath;

        MoveToTrashFile(String mfilePath) {
            filePath = mfilePath;
        }

        protected String doInBackground(String... paths) {
            String selectedPath = filePath;
            // Unlike the vault paths this uses getFilesDir() directly in string form, which gives
            // the same absolute path.
            String NewPath = getFilesDir() + File.separator + "trash" + File.separator;
            String fileName = selectedPath.substring(selectedPath.lastIndexOf("/") + 1);
            String currentPath = selectedPath.substring(0, selectedPath.lastIndexOf("/") + 1);
            try {
                File dir = new File(NewPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                long length = new File(filePath).length();
                FileInputStream inStream = new FileInputStream(currentPath + fileName);
                // The trash copy keeps the original file name.
                FileOutputStream outStream = new FileOutputStream(NewPath + fileName);
                byte[] buffer = new byte[1024];
                int read = 0;
                long total = 0;
                while ((read = inStream.read(buffer)) != -1) {
                    total += read;
                    // Progress for a single file: a 2048-byte file shows 50 after the first chunk
                    // and 100 after the second.
                    publishProgress("" + (int) ((total * 100) / length));
                    outStream.write(buffer, 0, read);
                }
                outStream.flush();
                outStream.close();
                inStream.close();
                new File(currentPath + fileName).delete();
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(NewPath + fileName))));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog.cancel();
            }

            // After the move the vault folder is listed again; the placeholder appears if the
            // trashed file was the last one.
            directory = new File(getFilesDir().getAbsolutePath() + File.separator + "DialerVault" + File.separator + CurrentDir);
            files = directory.listFiles();
            mAdapter = new ImageAdapter(DialerVaultActivity.this, files, IntentType);
            gridView.setAdapter(mAdapter);
            if (files.length <= 0) {
                lout_no_files.setVisibility(View.VISIBLE);
            } else {
                lout_no_files.setVisibility(View.GONE);
            }
            // Trashing counts toward the same rate or share counter as hiding and unhiding.
            if (Preferences.getShareRateCount(getApplicationContext()) == 3) {
                Preferences.setShareRateCount(getApplicationContext(), 0);
                Random r = new Random();
                int dialogId = r.nextInt(3 - 1) + 1;
                showDialogs(dialogId);
            } else {
                int shareRateCount = Preferences.getShareRateCount(getApplicationContext());
                shareRateCount++;
                Preferences.setShareRateCount(getApplicationContext(), shareRateCount);
                showInterstitial();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pDialog = new ProgressDialog(DialerVaultActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                pDialog = new ProgressDialog(DialerVaultActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            }
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(false);
            // Title and message use the category title, for example "Moving Image in trash".
            pDialog.setTitle("Moving " + mActivityTitle + " in trash");
            pDialog.setMessage("Moving " + mActivityTitle + " in trash. Please wait...");
            pDialog.show();

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            pDialog.setProgress(Integer.parseInt(values[0]));
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class MoveToTrashFileMultiple extends AsyncTask<String, String, String> {

        SparseBooleanArray mSelectedItems;

        MoveToTrashFileMultiple(SparseBooleanArray selectedItems) {
            mSelectedItems = selectedItems;
        }

        protected String doInBackground(String... paths) {
            // Keys are grid positions into the files array captured when the confirmation was
            // accepted; each item is handled in its own try, so one failure does not stop the
            // rest.
            for (int i = (mSelectedItems.size() - 1); i >= 0; i--) {
                String selectedPath = files[mSelectedItems.keyAt(i)].getAbsolutePath();
                String NewPath = getFilesDir() + File.separator + "trash" + File.separator;
                String fileName = selectedPath.substring(selectedPath.lastIndexOf("/") + 1);
                String currentPath = selectedPath.substring(0, selectedPath.lastIndexOf("/") + 1);
                try {
                    File dir = new File(NewPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Progress is per item and restarts at 0 for each file moved.
                    long length = files[mSelectedItems.keyAt(i)].length();
                    FileInputStream inStream = new FileInputStream(currentPath + fileName);
                    FileOutputStream outStream = new FileOutputStream(NewPath + fileName);
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    long total = 0;
                    while ((read = inStream.read(buffer)) != -1) {
                        total += read;
                        publishProgress("" + (int) ((total * 100) / length));
                        outStream.write(buffer, 0, read);
                    }
                    outStream.flush();
                    outStream.close();
                    inStream.close();
                    new File(currentPath + fileName).delete();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(NewPath + fileName))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog.cancel();
            }

            // Rebuilding the adapter here also drops the selection that was passed to this task.
            directory = new File(getFilesDir().getAbsolutePath() + File.separator + "DialerVault" + File.separator + CurrentDir);
            files = directory.listFiles();
            mAdapter = new ImageAdapter(DialerVaultActivity.this, files, IntentType);
            gridView.setAdapter(mAdapter);
            if (files.length <= 0) {
                lout_no_files.setVisibility(View.VISIBLE);
            } else {
                lout_no_files.setVisibility(View.GONE);
            }
            // The same four-step counter as the other tasks decides between a dialog and an
            // interstitial.
            if (Preferences.getShareRateCount(getApplicationContext()) == 3) {
                Preferences.setShareRateCount(getApplicationContext(), 0);
                Random r = new Random();
                int dialogId = r.nextInt(3 - 1) + 1;
                showDialogs(dialogId);
            } else {
                int shareRateCount = Preferences.getShareRateCount(getApplicationContext());
                shareRateCount++;
                Preferences.setShareRateCount(getApplicationContext(), shareRateCount);
                showInterstitial();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pDialog = new ProgressDialog(DialerVaultActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                pDialog = new ProgressDialog(DialerVaultActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            }
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(false);
            // The title uses the category title, for example "Moving Video in trash".
            pDialog.setTitle("Moving " + mActivityTitle + " in trash");
            pDialog.setMessage("Moving " + mActivityTitle + " in trash. Please wait...");
            pDialog.show();

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Each string published by doInBackground is parsed back to an int from 0 to 100 and
            // set on the shared dialog.
            pDialog.setProgress(Integer.parseInt(values[0]));
        }
    }
}
