/*
 * Lets the user choose pictures or videos from the media store and returns them to the caller.
 * onCreate reads the options from extras, builds the toolbar menu and checks the read permission;
 * once granted, loadMedia fills one flat list and a folder map, and showContent shows folders or
 * the flat grid. The grid adapter and the tap handler share shownImages and selected, so swapping
 * the shown list or toggling an item only needs a notify. The camera path saves or resolves the
 * shot, adds it to selected and ends through finishWithResult, the same exit as taps and Done.
 */
package com.valbedor.dialer.vault.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.adapters.FolderPickerAdapter;
import com.valbedor.dialer.vault.gs.Folder;
import com.valbedor.dialer.vault.gs.Image;
import com.valbedor.dialer.vault.listener.OnFolderClickListener;
import com.valbedor.dialer.vault.listener.OnImageClickListener;
import com.valbedor.dialer.vault.other.GridSpacingItemDecoration;
import com.valbedor.dialer.vault.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The picture (or video) picker opened by ImagePicker and VideoPicker. It lists the media store's
 * items, newest first, either grouped in folders (tap a folder to see its items, back returns to
 * the folders) or all in one grid. A tap chooses an item; in multi mode taps toggle items and Done
 * returns them. The result is RESULT_OK with the chosen gs.Image list as the EXTRA_SELECTED_IMAGES
 * ("selectedImages") parcelable ArrayList extra, or RESULT_CANCELED when nothing was chosen.
 */
public class ImagePickerActivity extends AppCompatActivity implements OnFolderClickListener, OnImageClickListener {

    /** boolean: list videos instead of pictures. */
    public static final String EXTRA_VIDEO = "video";
    /** boolean: show folders first. */
    public static final String EXTRA_FOLDER_MODE = "folderMode";
    /** String: title of the folder list. */
    public static final String EXTRA_FOLDER_TITLE = "folderTitle";
    /** String: title of the item grid when folders are not used. */
    public static final String EXTRA_IMAGE_TITLE = "imageTitle";
    /** boolean: several items may be chosen. */
    public static final String EXTRA_MULTI = "multi";
    /** boolean: offer a Camera action. */
    public static final String EXTRA_SHOW_CAMERA = "showCamera";
    /** String: folder under the app's pictures directory for camera shots. */
    public static final String EXTRA_IMAGE_DIRECTORY = "imageDirectory";
    /** ArrayList of gs.Image: chosen items, in the request (preselection) and in the result. */
    public static final String EXTRA_SELECTED_IMAGES = "selectedImages";

    /**
     * Request code for the capture app; onActivityResult ignores results with any other code.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Request code for the read permission; only it triggers loadMedia in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 2;
    /**
     * Resource ids reused as ids for menu items added in code, so the toolbar listener can tell
     * them apart.
     */
    private static final int MENU_CAMERA = R.id.imgpicker_menu_camera;
    private static final int MENU_DONE = R.id.imgpicker_menu_done;

    /**
     * The mode flags and titles below come from extras once in onCreate and do not change
     * afterwards.
     */
    private boolean video;
    private boolean folderMode;
    private boolean multi;
    private String folderTitle;
    private String imageTitle;
    private String imageDirectory;

    /**
     * Chosen items, seeded from the request's preselection; contains and remove rely on
     * Image.equals, and single mode replaces the contents on each tap.
     */
    private final ArrayList<Image> selected = new ArrayList<>();
    /**
     * Folders in order of their newest item, filled by loadMedia.
     */
    private final ArrayList<Folder> folders = new ArrayList<>();
    /**
     * Every readable item, newest first; the grid shows this list when folder mode is off.
     */
    private final ArrayList<Image> allImages = new ArrayList<>();
    /**
     * The list the grid adapter reads: allImages or one folder's own list, held by reference.
     */
    private List<Image> shownImages = new ArrayList<>();
    /**
     * Tells onBackPressed whether back should return to the folder list or close the picker.
     */
    private boolean showingFolders;

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private FolderPickerAdapter folderAdapter;
    private ImageGridAdapter imageAdapter;
    /**
     * Kept so setColumns can remove the previous decoration; without that, each switch would add
     * spacing on top of the old.
     */
    private RecyclerView.ItemDecoration spacing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        Intent intent = getIntent();
        video = intent.getBooleanExtra(EXTRA_VIDEO, false);
        folderMode = intent.getBooleanExtra(EXTRA_FOLDER_MODE, false);
        multi = intent.getBooleanExtra(EXTRA_MULTI, false);
        folderTitle = intent.getStringExtra(EXTRA_FOLDER_TITLE);
        imageTitle = intent.getStringExtra(EXTRA_IMAGE_TITLE);
        imageDirectory = intent.getStringExtra(EXTRA_IMAGE_DIRECTORY);
        // The preselection is optional; without it the picker starts with nothing chosen.
        ArrayList<Image> origin = intent.getParcelableArrayListExtra(EXTRA_SELECTED_IMAGES);
        if (origin != null) {
            selected.addAll(origin);
        }

        toolbar = findViewById(R.id.imgpicker_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        // Items go straight into the toolbar's menu and are handled by its listener, not by
        // onOptionsItemSelected.
        Menu menu = toolbar.getMenu();
        if (intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false)) {
            menu.add(Menu.NONE, MENU_CAMERA, 0, R.string.imgpicker_camera).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (multi) {
            menu.add(Menu.NONE, MENU_DONE, 1, R.string.imgpicker_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == MENU_CAMERA) {
                    openCamera();
                    return true;
                } else if (item.getItemId() == MENU_DONE) {
                    finishWithResult();
                    return true;
                }
                // Any other item is left to default handling.
                return false;
            }
        });

        emptyView = findViewById(R.id.imgpicker_empty);
        recyclerView = findViewById(R.id.imgpicker_recycler);
        folderAdapter = new FolderPickerAdapter(this, this);
        // Reads shownImages and selected from the activity; it starts empty until showImages
        // points it at a list.
        imageAdapter = new ImageGridAdapter(this);

        String permission = readPermission();
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadMedia();
        } else {
            // Until the result arrives, the recycler has no adapter; onRequestPermissionsResult
            // then loads or shows the empty state.
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
        }
    }

    private String readPermission() {
        // From Android 13 the media read permission is split by type, so video mode asks for
        // READ_MEDIA_VIDEO and picture mode for READ_MEDIA_IMAGES.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return video ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_MEDIA_IMAGES;
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // An empty grantResults array (an interrupted request) counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadMedia();
            } else {
                // Nothing can be listed; the empty text says so.
                showContent();
            }
        }
    }

    /** Reads every existing picture or video from the media store, grouped by folder (bucket). */
    private void loadMedia() {
        // Cleared so a second load does not duplicate items or folders.
        folders.clear();
        allImages.clear();
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Columns are read by index below: 0 is the file path, 1 the folder name.
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        // Insertion order is kept, so rows Camera, Screenshots, Camera give folders Camera (2
        // items) then Screenshots (1).
        LinkedHashMap<String, Folder> byName = new LinkedHashMap<>();
        Cursor cursor = getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows whose file is gone (already moved into the vault) are left out.
                    if (path == null || !new File(path).exists()) {
                        continue;
                    }
                    Image image = new Image(path);
                    String bucket = cursor.getString(1);
                    if (bucket == null) {
                        // A row without a folder name is grouped under its file's parent directory
                        // name.
                        bucket = new File(path).getParentFile().getName();
                    }
                    Folder folder = byName.get(bucket);
                    if (folder == null) {
                        folder = new Folder(bucket);
                        byName.put(bucket, folder);
                    }
                    folder.getImages().add(image);
                    allImages.add(image);
                }
            } finally {
                cursor.close();
            }
        }
        folders.addAll(byName.values());
        // Runs with empty lists when the query returns null, so the empty text appears.
        showContent();
    }

    private void showContent() {
        if (folderMode) {
            showFolders();
        } else {
            showImages(allImages, imageTitle);
        }
    }

    private void showFolders() {
        showingFolders = true;
        toolbar.setTitle(folderTitle);
        // Folders use two columns and items three; each switch rebuilds the layout manager and
        // spacing.
        setColumns(2);
        folderAdapter.setData(folders);
        recyclerView.setAdapter(folderAdapter);
        emptyView.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
        updateSubtitle();
    }

    private void showImages(List<Image> images, String title) {
        showingFolders = false;
        shownImages = images;
        toolbar.setTitle(title);
        setColumns(3);
        recyclerView.setAdapter(imageAdapter);
        // shownImages may now be a different list, so the whole grid is rebound.
        imageAdapter.notifyDataSetChanged();
        emptyView.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        updateSubtitle();
    }

    private void setColumns(int columns) {
        recyclerView.setLayoutManager(new GridLayoutManager(this, columns));
        if (spacing != null) {
            recyclerView.removeItemDecoration(spacing);
        }
        // 4 dp in pixels; at density 2.0 that is 8 px, cast down to a whole number.
        int px = (int) (4 * getResources().getDisplayMetrics().density);
        spacing = new GridSpacingItemDecoration(columns, px, true);
        recyclerView.addItemDecoration(spacing);
    }

    private void updateSubtitle() {
        // Shown only in multi mode with at least one chosen item, e.g. the count 3 formatted into
        // imgpicker_selected_count; null clears it.
        toolbar.setSubtitle(multi && !selected.isEmpty()
                ? getString(R.string.imgpicker_selected_count, selected.size()) : null);
    }

    @Override
    public void onFolderClick(Folder folder) {
        // The folder's own list becomes shownImages, so taps index into it by position.
        showImages(folder.getImages(), folder.getFolderName());
    }

    @Override
    public void onClick(View v, int position) {
        Image image = shownImages.get(position);
        // Single mode drops any preselection and returns the tapped item at once.
        if (!multi) {
            selected.clear();
            selected.add(image);
            finishWithResult();
            return;
        }
        if (selected.contains(image)) {
            selected.remove(image);
        } else {
            selected.add(image);
        }
        // Only the tapped cell is rebound, which shows or hides its cover.
        imageAdapter.notifyItemChanged(position);
        updateSubtitle();
    }

    @Override
    public void onBackPressed() {
        // Inside a folder, back returns to the folder list; otherwise the picker closes with
        // Activity's default result, RESULT_CANCELED.
        if (folderMode && !showingFolders) {
            showFolders();
        } else {
            super.onBackPressed();
        }
    }

    private void finishWithResult() {
        // Done with nothing chosen returns RESULT_CANCELED and no data.
        if (selected.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putParcelableArrayListExtra(EXTRA_SELECTED_IMAGES, selected);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private void openCamera() {
        // No output URI is given, so the capture app answers with a content URI or, for pictures,
        // a small bitmap in the "data" extra.
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.imgpicker_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A camera result is added to the chosen items and returned at once. The camera app answers
     * with the URI of what it saved, or (for a picture) with a bitmap that is saved here as a JPEG.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled shots and results for other request codes change nothing.
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null) {
            return;
        }
        String path = null;
        if (data.getData() != null) {
            // getRealPath may give null, which ends in the toast below.
            path = FileUtils.getRealPath(this, data.getData());
        } else if (!video) {
            // A video result without a URI leaves path null.
            Bitmap bitmap = data.getParcelableExtra("data");
            if (bitmap != null) {
                path = saveShot(bitmap);
            }
        }
        if (path == null) {
            Toast.makeText(this, R.string.imgpicker_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        Image shot = new Image(path);
        // Skips a duplicate when the shot equals an item already chosen.
        if (!selected.contains(shot)) {
            selected.add(shot);
        }
        // The picker closes right after a shot, even in multi mode, returning the earlier choices
        // plus the shot.
        finishWithResult();
    }

    private String saveShot(Bitmap bitmap) {
        // App-specific external pictures directory; null when external storage is unavailable,
        // then the internal files directory is used.
        File base = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base == null) {
            base = getFilesDir();
        }
        File dir = imageDirectory != null ? new File(base, imageDirectory) : base;
        dir.mkdirs();
        // Named "IMG_" plus the current time in milliseconds, so shots taken one after another get
        // distinct names.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // A write failure gives null, and onActivityResult then shows the no-camera toast.
            return null;
        }
    }

    /** The grid of the shown pictures or videos; chosen ones carry a coloured "Selected" cover. */
    private class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageHolder> {

        private final Context context;
        private final LayoutInflater inflater;

        ImageGridAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // Reads the activity's current list, so replacing shownImages and notifying is enough
            // to switch content.
            return shownImages.size();
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageHolder(inflater.inflate(R.layout.imgpicker_item_image, parent, false));
        }

        @Override
        public void onBindViewHolder(final ImageHolder holder, int position) {
            Image image = shownImages.get(position);
            Glide.with(context).load(image.getPath()).into(holder.thumb);
            // The cover follows selected, so toggling and notifyItemChanged keep it in step.
            holder.check.setVisibility(selected.contains(image) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's current position is used because the bound position can be
                    // stale after changes; NO_POSITION (item being removed) is ignored.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        ImagePickerActivity.this.onClick(v, pos);
                    }
                }
            });
        }

        class ImageHolder extends RecyclerView.ViewHolder {
            final ImageView thumb;
            final TextView check;

            ImageHolder(View itemView) {
                super(itemView);
                thumb = itemView.findViewById(R.id.imgpicker_thumb);
                check = itemView.findViewById(R.id.imgpicker_check);
            }
        }
    }
}
