/*
 * Maps "primary:" document ids to files under the emulated external storage and answers the
 * document picker's calls for them, doing less than the phone's provider where noted below.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;

/**
 * Stand-in for the phone's external-storage documents provider, which the system document picker
 * answers with: document ids "primary:Download/a.pdf" name files on the phone's storage; a document
 * can be queried, read and deleted (a deleted file also leaves the gallery).
 */
public class DocumentsStandIn extends DocumentsProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
        Document.COLUMN_SIZE, Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS};

    /** Lists the provider with the phone (as a documents provider) and installs it; repeated calls are harmless. */
    public static void register() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.packageName = "com.android.externalstorage";
        info.name = DocumentsStandIn.class.getName();
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = info.packageName;
        pkg.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(pkg);
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(info.packageName, info.name),
            new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        ContentProviderController.of(new DocumentsStandIn()).create(info);
    }

    /** The document URI the picker hands back for a file on the phone's storage. */
    public static Uri uriFor(File file) {
        register();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        String path = file.getAbsolutePath();
        String id = "primary:" + (path.startsWith(root) ? path.substring(root.length()) : path);
        Uri uri = DocumentsContract.buildDocumentUri(AUTHORITY, id);
        // Reads go straight to the file: the host's file descriptors can't be closed through a
        // ParcelFileDescriptor on this JVM.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new java.io.FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    private static File fileOf(String documentId) throws FileNotFoundException {
        if (!documentId.startsWith("primary:")) {
            throw new FileNotFoundException(documentId);
        }
        return new File(Environment.getExternalStorageDirectory(), documentId.substring("primary:".length()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The host's resolver calls this form; the phone's resolver would call the Bundle form. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
            CancellationSignal signal) {
        return query(uri, projection, (android.os.Bundle) null, signal);
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // No rows are returned, not even the primary root that the phone's provider lists.
        return new MatrixCursor(projection == null ? new String[] {DocumentsContract.Root.COLUMN_ROOT_ID} : projection);
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        File file = fileOf(documentId);
        if (!file.exists()) {
            throw new FileNotFoundException(documentId);
        }
        MatrixCursor cursor = new MatrixCursor(projection == null ? COLUMNS : projection);
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, documentId);
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_SIZE, file.length());
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        row.add(Document.COLUMN_MIME_TYPE, mime == null ? "application/octet-stream" : mime);
        // Only deletion is flagged, whereas the phone also marks writable files as writable and
        // renamable; a directory also gets a type guessed from its name here, not the directory
        // MIME type.
        row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_DELETE);
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        // Always empty, whereas the phone's provider lists the directory's files here.
        return new MatrixCursor(projection == null ? COLUMNS : projection);
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        File file = fileOf(documentId);
        // A non-empty directory fails to delete here and gives FileNotFoundException, whereas the
        // phone's provider deletes its contents first.
        if (!file.delete()) {
            throw new FileNotFoundException(documentId);
        }
        MediaStandIn.remove(file);
    }
}
