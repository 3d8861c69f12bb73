/*
 * Moves files shared into this screen out of their folders and into a private vault folder under
 * the app's files directory, then closes. onCreate reads the intent extras, picks the vault
 * subfolder from the FakePasscode flag and hands one URI or a list of URIs to an AsyncTask. The
 * task resolves each URI to a file path, copies the bytes in, deletes the source, rescans the old
 * path and counts the file. A progress dialog kept in the shared pDialog field tracks the copy; at
 * the end the task dismisses it, shows a count and finishes the activity.
 */
package com.valbedor.dialer.vault.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ShareFilesActivity extends Activity {
	/**
	 * Vault subfolder name, "file" or "fakefile"; set in onCreate before any task starts and then
	 * read by the tasks on their worker thread.
	 */
	private String CurrentDir;
	private boolean FakePasscode = false;
	/**
	 * Shared by both tasks: created in onPreExecute, updated in onProgressUpdate and dismissed in
	 * onPostExecute, all on the UI thread.
	 */
	private ProgressDialog pDialog;

	/**
	 * Hides each URI of a list in turn; a URI that cannot be resolved or whose copy throws is
	 * skipped, and the loop goes on to the next.
	 */
	@SuppressLint("StaticFieldLeak")
	private class MoveHideFileMultiple extends AsyncTask<String, String, String> {

		private ArrayList<Uri> mURIs;
		private int hidden; // files copied in and removed from their folder
		MoveHideFileMultiple(ArrayList<Uri> mURIs) {
			this.mURIs = mURIs;
		}

		protected String doInBackground(String... args) {

			int mSize = mURIs.size();
			for (int i = 0; i < mSize; i++) {

				String sdPath = FileUtils.getRealPath(getApplicationContext(), mURIs.get(i));
				// Paths already inside the app's own data directory are left alone, so a vault
				// file is never copied onto itself and then deleted.
				if (sdPath != null && isOutsideAppData(sdPath)) {
					String destPath = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator
							+ "DialerVault" + File.separator + CurrentDir + File.separator;

					// Splitting at the last '/' turns /storage/emulated/0/Download/a.pdf into
					// sourcePath /storage/emulated/0/Download/ and fileName a.pdf.
					String fileName = sdPath.substring(sdPath.lastIndexOf("/") + 1);
					String sourcePath = sdPath.substring(0, sdPath.lastIndexOf("/") + 1);
					try {
						File fp = new File(destPath);
						// Creates DialerVault and its subfolder the first time anything is hidden.
						if (!fp.exists())
							fp.mkdirs();

						File sizeF = new File(sdPath);
						long size = sizeF.length();
						FileInputStream sdCard = new FileInputStream(sourcePath + fileName);
						// A vault file with the same name is kept: the copy takes a free name.
						FileOutputStream pvCArd = new FileOutputStream(destPath + FileUtils.freeName(destPath, fileName));
						long total = 0;
						byte[] buf = new byte[1024];
						int len = 0;
						while ((len = sdCard.read(buf)) != -1) {
							total += len;
							// The percent covers the current file only, so in a list it starts
							// again at each file: a 4096-byte file reports 25, 50, 75 and 100
							// after its four chunks.
							publishProgress("" + (int) ((total * 100) / size));
							pvCArd.write(buf, 0, len);
						}
						pvCArd.flush();
						pvCArd.close();
						sdCard.close();
						// The source is deleted only after the whole copy is written and closed;
						// an exception before this point leaves the original in place and hidden
						// unchanged.
						FileUtils.deleteFile(getApplicationContext(), Uri.fromFile(new File(sourcePath + fileName)));
						scanFile(sourcePath + fileName);
						hidden++;
					} catch (FileNotFoundException fnfe1) {
						fnfe1.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The result is unused; the outcome is carried by the hidden counter.
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			Toast.makeText(getApplicationContext(), "Successfully hide " + hidden +
					" files", Toast.LENGTH_LONG).show();
			finish();
		}

		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ShareFilesActivity.this);
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(false);
			pDialog.setTitle("Hide Files");
			pDialog.setMessage("Hiding files please wait...");
			pDialog.show();
		}

		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
			// Progress travels as a String through publishProgress and is parsed back into the 0
			// to 100 range set by setMax.
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}
	}

	/**
	 * Same steps as the list task for one URI; hidden ends as 1 on success and stays 0 when the
	 * path is unresolved, inside app data, or the copy throws.
	 */
	@SuppressLint("StaticFieldLeak")
	private class MoveHideFileSingle extends AsyncTask<String, String, String> {

		private Uri FileUri;
		private int hidden; // files copied in and removed from their folder
		MoveHideFileSingle(Uri mURI) {
			this.FileUri = mURI;
		}

		protected String doInBackground(String... args) {

			String sdPath = FileUtils.getRealPath(getApplicationContext(), FileUri);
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
			Toast.makeText(getApplicationContext(), hidden == 1 ? "Successfully hide 1 file" : "Could not hide the file",
					Toast.LENGTH_LONG).show();
			finish();
		}

		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ShareFilesActivity.this);
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(false);
			pDialog.setTitle("Hide File");
			pDialog.setMessage("Hiding file please wait...");
			pDialog.show();
		}

		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}
	}

	/**
	 * Compares canonical paths, which resolve symbolic links and '..' parts before the prefix
	 * test. A sibling directory whose name merely begins with the data directory name counts as
	 * outside, since only the directory itself or names after dataDir plus a separator match; an
	 * IOException counts as inside, so the caller skips the file.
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
			// The scan runs asynchronously, so the delete in the callback happens after
			// doInBackground has already moved on.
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
	 * A null URI ends the activity with a message instead of starting a task.
	 */
	void handleSendFile(Uri fileUri) {
		if (fileUri != null) {
			new MoveHideFileSingle(fileUri).execute();

		} else {
			Toast.makeText(getApplicationContext(), "Not supported",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	void handleSendMultipleFiles(ArrayList<Uri> URIs) {
		if (URIs != null) {
			new MoveHideFileMultiple(URIs).execute();
		} else {
			Toast.makeText(getApplicationContext(), "Not supported",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		Intent intent = getIntent();


		// The flag stays false unless the extra is present; when true, files go to the separate
		// fakefile folder.
		if (getIntent().hasExtra("FakePasscode")) {
			FakePasscode = getIntent().getBooleanExtra("FakePasscode", false);
		}
		CurrentDir = "file";
		if (FakePasscode)
			CurrentDir = "fake" + CurrentDir;

		// isMultiple chooses between the URIs list extra and the single URI string extra.
		Boolean multiple = intent.getBooleanExtra("isMultiple", false);
		if (multiple) {
			handleSendMultipleFiles(intent.getParcelableArrayListExtra("URIs"));
		} else {
			// The URI extra is parsed as sent: decoding it first would cut a name holding '#' or '?'.
			Uri uri = Uri.parse(intent.getStringExtra( "URI"));
			String imagePath = Uri.decode(uri.toString());
			handleSendFile(uri);
		}
	}

}
