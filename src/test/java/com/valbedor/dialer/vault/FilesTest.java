/*
 * Tests how files move into and out of the vault's private folders under the app's files dir:
 * hiding through the in-app pickers, the document picker and shares from other apps, unhiding to a
 * DialerVault folder on external storage, the trash, path resolution and deletion in FileUtils,
 * and the icons of the Files grid. Helpers build paths on both sides (vault for private folders,
 * ext for external storage), seed files, and list names sorted so assertions do not depend on file
 * system order. Copies run in the background, so results are awaited with until, which steps the
 * host up to 200 times. galleryCount checks that hidden files have left the media store.
 */
package com.valbedor.dialer.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import com.valbedor.dialer.vault.activity.ShareImageActivity;
import com.valbedor.dialer.vault.activity.ShareVideoActivity;
import com.valbedor.dialer.vault.utils.FileUtils;
import com.valbedor.dialer.vault.utils.Preferences;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import phone.DocumentsStandIn;
import phone.Phone;

public class FilesTest extends AppTest {
    private File vault(String dir) {
        // Private sections are folders under filesDir/DialerVault; real and fake sections use
        // different names, for example images and fakeimages.
        return new File(app.getFilesDir(), "DialerVault/" + dir);
    }

    private static File ext(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    private static List<String> names(File dir) {
        String[] list = dir.list();
        // A missing folder lists as null and is treated as empty; sort(null) uses natural String
        // order, so names come back alphabetical.
        List<String> out = list == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(list));
        out.sort(null);
        return out;
    }

    private static void write(File dir, String... names) throws Exception {
        dir.mkdirs();
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // Each file's content is its own name, so every seeded file is non-empty and
                // distinct from the others.
                out.write(name.getBytes());
            }
        }
    }

    /** Lets the app's background copies finish: settles until the condition holds. */
    private void until(BooleanSupplier done) {
        // Same wait with a clock step of 0 passed to waitFor; the icon test passes 100 instead.
        until(done, 0);
    }

    private void until(BooleanSupplier done, long clockStep) {
        // At most 200 rounds; the assert after the loop fails the test if the condition never came
        // true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            host.waitFor(clockStep);
        }
        assertTrue(done.getAsBoolean());
    }

    private int gridCount() {
        return ((GridView) host.find("gridview")).getCount();
    }

    private void unlock() {
        setUpUser("1234");
        toDialer();
        dial("1234");
        host.tap("btn_call");
    }

    private int galleryCount() {
        // Counts every row of the external Files table with no selection, so zero means no file on
        // external storage is left in the media store.
        try (Cursor c = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Shares names from another app, then types the passcode on the keypad that comes up. */
    private void shareAndUnlock(String passcode, String mime, String... names) {
        Phone.share(host, mime, names);
        // The wait lets the keypad come up before the passcode is dialled.
        host.waitFor(2500);
        dial(passcode);
        host.tap("btn_call");
    }

    @Test
    public void photosHiddenThroughPickerAreViewedAndUnhidden() throws Exception {
        Phone.placeFile("DCIM/a.jpg", "a");
        Phone.placeFile("DCIM/b.jpg", "b");
        unlock();
        host.tap("tile_main_photos");
        host.tap("fab");
        Phone.permissions(host, true);
        host.row("imgpicker_recycler", 0, false);
        host.row("imgpicker_recycler", 0, false);
        host.row("imgpicker_recycler", 1, false);
        host.menu("Done");
        // The grid count is awaited because hiding runs in the background; afterwards the
        // originals must be gone from DCIM and from the media store.
        until(() -> gridCount() == 2);
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), names(vault("images")));
        assertFalse(ext("DCIM/a.jpg").exists());
        assertEquals(0, galleryCount());

        // Opening the second cell shows the viewer at '2/2', a 1-based position over the two
        // items.
        host.row("gridview", 1, false);
        assertNotNull(host.find("2/2"));
        host.back();
        // The test relies on grid position 0 matching list()[0]; a long press then selects that
        // file for unhiding.
        String first = vault("images").list()[0];
        host.row("gridview", 0, true);
        host.menu("menu_unhide");
        until(() -> gridCount() == 1);
        // Unhiding moves the file, under its own name, to DialerVault/images on external storage
        // and removes the private copy.
        assertTrue(ext("DialerVault/images/" + first).exists());
        assertFalse(new File(vault("images"), first).exists());
    }

    @Test
    public void videoFromPickerAndFileFromDocumentPickerAreHidden() throws Exception {
        Phone.placeFile("DCIM/v.mp4", "v");
        Phone.placeFile("Download/d.pdf", "d");
        unlock();
        host.tap("tile_main_videos");
        host.tap("fab");
        Phone.permissions(host, true);
        host.row("imgpicker_recycler", 0, false);
        host.row("imgpicker_recycler", 0, false);
        host.menu("Done");
        until(() -> gridCount() == 1);
        assertEquals(Arrays.asList("v.mp4"), names(vault("video")));
        host.back();

        host.tap("tile_main_files");
        host.tap("fab");
        // The Files section goes through the system document picker: its first pending request is
        // ACTION_OPEN_DOCUMENT, which Phone.pickFile answers.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, host.pending.get(0).intent.getAction());
        Phone.pickFile(host, "Download/d.pdf");
        // Waits for both the grid entry and the removal of the source file.
        until(() -> gridCount() == 1 && !ext("Download/d.pdf").exists());
        assertEquals(Arrays.asList("d.pdf"), names(vault("file")));
        assertEquals(0, galleryCount());
    }

    @Test
    public void multiSelectionUnhidesTrashesAndShares() throws Exception {
        unlock();
        write(vault("file"), "w.txt", "x.txt", "y.txt", "z.txt");
        host.tap("tile_main_files");
        // Grid positions follow the folder's list order here, so order maps each position to a
        // name.
        String[] order = vault("file").list();
        // A long press starts selection with position 0, a tap adds position 1 ('2 selected') and
        // a second tap removes it ('1 selected'), so only order[0] is unhidden.
        host.row("gridview", 0, true);
        host.row("gridview", 1, false);
        assertNotNull(host.find("2 selected"));
        host.row("gridview", 1, false);
        assertNotNull(host.find("1 selected"));
        host.menu("menu_unhide");
        until(() -> gridCount() == 3);
        assertTrue(ext("DialerVault/file/" + order[0]).exists());
        assertEquals(3, vault("file").list().length);

        // The listing is read again after the unhide so that position 1 names the file being
        // trashed.
        order = vault("file").list();
        host.row("gridview", 1, true);
        host.menu("menu_delete");
        host.dialogButton("positive");
        until(() -> gridCount() == 2);
        // Deleting from a section moves the file into filesDir/trash instead of erasing it.
        assertEquals(Arrays.asList(order[1]), names(new File(app.getFilesDir(), "trash")));

        host.row("gridview", 0, true);
        host.row("gridview", 1, false);
        host.menu("menu_share");
        host.waitFor(2500);
        // The only app on this phone that takes a share is this one.
        Intent share = host.top().getIntent();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // Both selected files go out in one ACTION_SEND_MULTIPLE carrying two streams.
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void trashDeletesOneForGoodAndUnhidesSeveral() throws Exception {
        unlock();
        File trash = new File(app.getFilesDir(), "trash");
        write(trash, "p.jpg", "q.mp3", "r.pdf");
        host.tap("tile_main_trash");
        String[] order = trash.list();
        // In the trash a single tap offers Delete, which erases the file for good: it is gone from
        // the trash folder, not moved.
        host.row("gridview", 0, false);
        host.tap("Delete");
        assertEquals(2, gridCount());
        assertFalse(new File(trash, order[0]).exists());

        host.row("gridview", 0, true);
        host.row("gridview", 1, false);
        host.menu("menu_unhide");
        // Unhiding from the trash sends both remaining files to DialerVault/file on external
        // storage, whatever their kind.
        until(() -> names(trash).isEmpty() && gridCount() == 0);
        assertTrue(ext("DialerVault/file/" + order[1]).exists());
        assertTrue(ext("DialerVault/file/" + order[2]).exists());
    }

    @Test
    public void sharedItemsGoToTheVaultOfThePasscodeEntered() throws Exception {
        // Real passcode 1234 and an active fake passcode 5555; each share lands in the section of
        // whichever passcode is typed, fake sections having names starting with 'fake'.
        setUpUser("1234");
        Preferences.savefakepasscode(app, "5555");
        Preferences.setfakepin(app, true);
        Phone.placeFile("DCIM/a.jpg", "a");
        Phone.placeFile("DCIM/b.jpg", "b");
        Phone.placeFile("Movies/v.mp4", "v");
        Phone.placeFile("Music/m.mp3", "m");
        Phone.placeFile("Download/d.pdf", "d");
        Phone.placeFile("Download/e.txt", "e");
        shareAndUnlock("1234", "image/jpeg", "DCIM/a.jpg", "DCIM/b.jpg");
        until(() -> vault("images").list().length == 2 && !ext("DCIM/b.jpg").exists());
        assertEquals("Successfully hide 2 images", ShadowToast.getTextOfLatestToast());
        // A second a.jpg from another folder does not overwrite the first: it is stored as 'a
        // (1).jpg'.
        Phone.placeFile("Pictures/a.jpg", "a2");
        shareAndUnlock("1234", "image/jpeg", "Pictures/a.jpg");
        until(() -> !ext("Pictures/a.jpg").exists());
        assertEquals(Arrays.asList("a (1).jpg", "a.jpg", "b.jpg"), names(vault("images")));
        shareAndUnlock("1234", "video/mp4", "Movies/v.mp4");
        until(() -> names(vault("video")).contains("v.mp4") && !ext("Movies/v.mp4").exists());
        // Audio shared under the fake passcode goes to fakeaudio.
        shareAndUnlock("5555", "audio/mpeg", "Music/m.mp3");
        until(() -> names(vault("fakeaudio")).contains("m.mp3") && !ext("Music/m.mp3").exists());
        // A PDF and a text file shared together under 5555 both go to fakefile, and the real file
        // folder stays empty.
        shareAndUnlock("5555", "application/pdf", "Download/d.pdf", "Download/e.txt");
        until(() -> names(vault("fakefile")).size() == 2);
        assertTrue(names(vault("file")).isEmpty());
        assertEquals(0, galleryCount());
    }

    @Test
    public void realPathOfFileMediaAndDocumentUris() throws Exception {
        File a = Phone.placeFile("DCIM/a.jpg", "a");
        // A file URI resolves to the file's absolute path.
        assertEquals(a.getAbsolutePath(), FileUtils.getRealPath(app, Uri.fromFile(a)));
        long id;
        // The media store row for the placed file gives its _id, and the content URI built from it
        // must resolve to the same path.
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, null, null, null)) {
            c.moveToFirst();
            id = c.getLong(0);
        }
        Uri media = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        assertEquals(a.getAbsolutePath(), FileUtils.getRealPath(app, media));
        assertEquals(a.getAbsolutePath(), FileUtils.getRealPath(app, DocumentsStandIn.uriFor(a)));
        // For a document id of the form volume:path the part before the colon becomes the /storage
        // folder: '1234-5678:x/b.pdf' gives /storage/1234-5678/x/b.pdf.
        assertEquals("/storage/1234-5678/x/b.pdf", FileUtils.getRealPath(app,
            DocumentsContract.buildDocumentUri(DocumentsStandIn.AUTHORITY, "1234-5678:x/b.pdf")));
        // An http URI has no local path and resolves to null.
        assertNull(FileUtils.getRealPath(app, Uri.parse("http://example.invalid/a.jpg")));

        // deleteFile removes the file and its media store entry, and returns false once the file
        // is already gone.
        assertTrue(FileUtils.deleteFile(app, Uri.fromFile(a)));
        assertFalse(a.exists());
        assertEquals(0, galleryCount());
        assertFalse(FileUtils.deleteFile(app, Uri.fromFile(a)));
    }

    @Test
    public void shareScreensLeaveFilesInsideTheAppAlone() throws Exception {
        unlock();
        write(vault("images"), "in.jpg");
        write(vault("video"), "in.mp4");
        // Every path segment of the external storage dir is replaced by '..', so a dir /a/b/c
        // becomes /../../.. and the path below climbs back to the root.
        String up = ext("").getAbsolutePath().replaceAll("[^/]+", "..");
        // Appending the private images folder's absolute path makes sneaky name in.jpg inside the
        // app, reached through external storage.
        File sneaky = new File(ext("") + up + vault("images").getAbsolutePath() + "/in.jpg");
        // Both share screens are handed files that already sit inside the app; each must leave
        // them in place, the image screen reporting it could not hide the image and the video
        // screen reporting 0 videos hidden.
        host.open(new Intent(app, ShareImageActivity.class).putExtra("URI", Uri.fromFile(sneaky).toString()));
        host.open(new Intent(app, ShareVideoActivity.class).putExtra("isMultiple", true)
            .putExtra("URIs", new ArrayList<>(Arrays.asList(Uri.fromFile(new File(vault("video"), "in.mp4"))))));
        until(() -> !(host.top() instanceof ShareImageActivity || host.top() instanceof ShareVideoActivity));
        assertEquals(Arrays.asList("in.jpg"), names(vault("images")));
        assertEquals(Arrays.asList("in.mp4"), names(vault("video")));
        assertTrue(ShadowToast.showedToast("Could not hide the image"));
        assertTrue(ShadowToast.showedToast("Successfully hide 0 videos"));
    }

    /** Each file of the Files section shows its kind's icon (told apart by colour), by extension in any case. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fileGridShowsAnIconPerKind() throws Exception {
        unlock();
        // Upper-case extensions (DOCX, JPG) and a name with no extension check how the icon is
        // chosen.
        write(vault("file"), "a.pdf", "b.DOCX", "c.mp3", "d.JPG", "e.zip", "noext");
        host.tap("tile_main_files");
        GridView grid = (GridView) host.find("gridview");
        Map<String, String> shown = new TreeMap<>();
        until(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i);
                Drawable icon = ((ImageView) cell.findViewById(R.id.img_gridview_item)).getDrawable();
                // An image view that fades its picture in holds a TransitionDrawable, whose layer
                // 1 is the picture left showing.
                if (icon instanceof TransitionDrawable) {
                    icon = ((TransitionDrawable) icon).getDrawable(1);
                }
                // Returning false while any cell still lacks a bitmap makes until step the clock
                // by 100 and try again.
                if (!(icon instanceof BitmapDrawable)) {
                    return false;
                }
                Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
                // The centre pixel of each icon is recorded as a hex ARGB string keyed by the
                // cell's title; the TreeMap keeps titles sorted for the string comparison below.
                shown.put(((TextView) cell.findViewById(R.id.txt_gridview_item_title)).getText().toString(),
                    Integer.toHexString(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)));
            }
            return shown.size() == 6;
        }, 100);
        // e.zip and noext get the same centre colour, so an unknown extension and a missing one
        // end in the same icon.
        assertEquals("{a.pdf=ffd32f2f, b.DOCX=ff1976d2, c.mp3=ff7b1fa2, d.JPG=fff57c00, e.zip=ff757575, noext=ff757575}",
            shown.toString());
    }
}
