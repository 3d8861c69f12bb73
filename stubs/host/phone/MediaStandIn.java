/*
 * Keeps storage files in one in-memory SQLite table, recreated by register and filled by add and
 * remove, and answers queries narrowed by the URI's kind, a trailing numeric id, the caller's
 * selection and the sort order.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's media store (authority "media"): the pictures, videos and sounds on its storage,
 * in an SQLite table that answers the app's gallery queries (images, video, audio and files URIs).
 */
public class MediaStandIn extends ContentProvider {
    private static SQLiteDatabase db;

    /** A new, empty store for this run (each test gets its own). */
    public static synchronized void register() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
            + " title TEXT, bucket_id TEXT, bucket_display_name TEXT, mime_type TEXT, media_type INTEGER,"
            + " _size INTEGER, date_added INTEGER, date_modified INTEGER, duration INTEGER DEFAULT 0)");
        Robolectric.setupContentProvider(MediaStandIn.class, "media");
    }

    /** Lists a file placed on the storage, by its kind from the name's ending. */
    public static synchronized void add(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        String mime = name.endsWith(".png") ? "image/png" : name.matches(".*\\.(jpe?g)$") ? "image/jpeg"
            : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        int type = mime.startsWith("image") ? 1 : mime.startsWith("audio") ? 2 : mime.startsWith("video") ? 3 : 0;
        File folder = file.getAbsoluteFile().getParentFile();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("title", file.getName());
        values.put("bucket_id", String.valueOf(folder.getAbsolutePath().hashCode()));
        values.put("bucket_display_name", folder.getName());
        values.put("mime_type", mime);
        values.put("media_type", type);
        values.put("_size", file.length());
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        db.delete("files", "_data = ?", new String[] {file.getAbsolutePath()});
        db.insert("files", null, values);
    }

    /** Drops a file's row, as the phone does when the file is deleted. */
    public static synchronized void remove(File file) {
        db.delete("files", "_data = ?", new String[] {file.getAbsolutePath()});
    }

    private static String kind(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        return path.contains("/images/") ? "1" : path.contains("/audio/") ? "2" : path.contains("/video/") ? "3" : null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT ").append(projection == null ? "*" : String.join(", ", projection))
            .append(" FROM files WHERE 1");
        String kind = kind(uri);
        if (kind != null) {
            sql.append(" AND media_type = ?");
            args.add(kind);
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            sql.append(" AND _id = ?");
            args.add(last);
        }
        if (selection != null) {
            sql.append(" AND (").append(selection).append(')');
            args.addAll(Arrays.asList(selectionArgs == null ? new String[0] : selectionArgs));
        }
        if (sortOrder != null) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        return db.rawQuery(sql.toString(), args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where Android's media provider answers a MIME type for its
        // collection and item URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The URI is ignored here, so an id at the end of an item URI narrows nothing, unlike
        // Android's media provider.
        return db.delete("files", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, selection, selectionArgs);
    }
}
