package com.valbedor.dialer.vault.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * Turns the URIs handed in by pickers and share intents into filesystem paths, and deletes the
 * originals once they have been copied into the vault.
 */
public class FileUtils {

    private static final String DATA = MediaStore.MediaColumns.DATA;

    /**
     * A name that no file in folder has yet: name itself, else "name (n).ext" with the lowest free
     * n, so that hiding a file never overwrites one hidden earlier under the same name.
     */
    public static String freeName(String folder, String name) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        String free = name;
        for (int n = 1; new File(folder, free).exists(); n++)
            free = base + " (" + n + ")" + ext;
        return free;
    }

    /**
     * The filesystem path behind uri, or null when it cannot be worked out. file: URIs give their
     * path; document URIs of the external storage, downloads and media providers are decoded from
     * their document id; any other content: URI is asked for its _data column.
     */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:DCIM/a.jpg" lies on the primary storage, "1234-5678:a.jpg" on that volume.
                String[] split = docId.split(":", 2);
                String relative = split.length > 1 ? split[1] : "";
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + File.separator + relative;
                }
                return "/storage/" + split[0] + File.separator + relative;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                if (TextUtils.isDigitsOnly(docId)) {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    String path = getDataColumn(context, contentUri, null, null);
                    if (path != null) {
                        return path;
                    }
                }
                return getDataColumn(context, uri, null, null);
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                // "image:42" is row 42 of the images table.
                String[] split = docId.split(":", 2);
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                if (split.length < 2) {
                    return null;
                }
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
        }
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Deletes the file or document behind uri. A file: URI removes the file itself and its media
     * store row; a content: URI is deleted through its provider, and failing that through the
     * path it resolves to. Returns whether something was deleted.
     */
    public static boolean deleteFile(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            String path = uri.getPath();
            boolean deleted = path != null && new File(path).delete();
            try {
                // Keeps the gallery from listing a file that is gone.
                resolver.delete(MediaStore.Files.getContentUri("external"), DATA + "=?", new String[]{path});
            } catch (Exception ignored) {
            }
            return deleted;
        }
        boolean deleted = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
                deleted = DocumentsContract.deleteDocument(resolver, uri);
            } else {
                deleted = resolver.delete(uri, null, null) > 0;
            }
        } catch (Exception ignored) {
        }
        if (!deleted) {
            String path = getRealPath(context, uri);
            deleted = path != null && new File(path).delete();
        }
        return deleted;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
            // A provider without a _data column, or one we may not read.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
