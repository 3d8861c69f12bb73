/*
 * Turns a phone keypad into a passcode gate and contact search. onCreateView wires the views and
 * reads the passcode state from Preferences and the host DialerActivity, then parseIntent records
 * any content shared into the activity. While unlocking, each change to the number field reaches
 * onTextChanged, which restarts the contacts loader. onCreateLoader builds a T9 GLOB query, and
 * onLoadFinished shows the top match, whose number QueryHandler fetches asynchronously. Pressing
 * call checks the entry against the real passcode, then the fake passcode, then a fixed recovery
 * string, before opening the main or share screen; any other entry is dialled, and a short one can
 * first trigger a front-camera capture. Long presses on 1 to 9 read and set speed-dial slots
 * through a contact-picker result.
 */
package com.valbedor.dialer.vault.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.mrapp.android.dialog.MaterialDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.activity.ContactInfoActivity;
import com.valbedor.dialer.vault.activity.ContactPickerActivity;
import com.valbedor.dialer.vault.activity.DialerActivity;
import com.valbedor.dialer.vault.activity.ForgetPasscodeActivity;
import com.valbedor.dialer.vault.activity.MainActivity;
import com.valbedor.dialer.vault.activity.ShareAudioActivity;
import com.valbedor.dialer.vault.activity.ShareFilesActivity;
import com.valbedor.dialer.vault.activity.ShareImageActivity;
import com.valbedor.dialer.vault.activity.ShareVideoActivity;
import com.valbedor.dialer.vault.adapters.AdapterDialerContactList;
import com.valbedor.dialer.vault.listener.OnPictureCapturedListener;
import com.valbedor.dialer.vault.stickylistheaders.StickyListHeadersListView;
import com.valbedor.dialer.vault.utils.PhotoCapture;
import com.valbedor.dialer.vault.utils.Preferences;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TreeMap;

/**
 * One instance handles every role: key clicks and long clicks, text watching of the number field,
 * loader callbacks for the contact search and photo-capture callbacks. The fields below are the
 * state those handlers share.
 */
public class FragmentDialer extends Fragment implements
        View.OnClickListener, TextWatcher, View.OnLongClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, OnPictureCapturedListener {
    /**
     * Key prefix in the "CallScreenDesign" preferences. The slot digit is appended to it, so
     * long-pressing 3 reads and writes "speedDialSlot3".
     */
    public static final String PREFERENCE_SPEED_DIAL_SLOT = "speedDialSlot";
    /**
     * Matched in onActivityResult to recognise the contact-picker result that either speed-dial
     * dialog starts.
     */
    private final int REQUEST_CODE_PICK_CONTACT = 123;
    /**
     * Copied from DialerActivity in onCreateView. When true, the keypad creates a new passcode
     * instead of unlocking, and both the contact search and the add button stay inactive.
     */
    private boolean ChangePasscode = false;
    /**
     * The slot of the last long press. It is kept in a field because the picker result and the
     * asynchronous query that stores the number arrive later and write to this slot.
     */
    private int speedDialSlot;
    /**
     * Only read together with ChangePasscode. It decides whether the confirmed entry is saved as
     * the fake passcode or the real one.
     */
    private boolean FakePin = false;
    private RelativeLayout btn_call;
    /**
     * Holds the typed characters. Its input type is TYPE_NULL, so its text changes only through
     * the keypad handlers, which rebuild it around the current selection.
     */
    private EditText phoneNumber;
    private LinearLayout lout_more;
    private RelativeLayout lout_dial;
    private StickyListHeadersListView contactList;
    private String mSearchTerm; // The search term (if any) to append to the
    // WHERE clause.
    private String Passcode = "";
    /**
     * Compared with the entry on call only when Preferences reports the fake PIN as enabled. A
     * match opens the same screens as the real passcode, but with the "FakePasscode" extra set to
     * true.
     */
    private String FakePasscode = "";
    /**
     * The first entry while a passcode is being created. It stays null until the first call press,
     * and the second press is compared against it.
     */
    private String Passcode1 = null;
    private ImageView btn_cancel, btn_add;
    private Activity mContext;
    private TextView txt_dial_contact_name, txt_dial_contact_number,
            txt_passcode_text, txt_contact_counter;
    private ImageView img_down;
    /**
     * Maximum field length that onCharacterPressed accepts. It is lowered to 4 while a passcode is
     * created, and reaching it at that stage triggers the call-button prompt in onTextChanged.
     */
    private Integer limit = 20;
    private Animation LeftToRightIn, LeftToRightOut, RightToLeftIn,
            RightToLeftOut;
    /**
     * Set by parseIntent to "Image", "Video", "Audio" or "Files" for a send action that has a MIME
     * type, otherwise left null. After a successful entry it picks which share activity opens.
     */
    private String IntentType = null;
    /**
     * Chooses which field carries the shared content: mURIs when true, mURI when false. It is also
     * passed on to the share activity as the "isMultiple" extra.
     */
    private boolean isMultiple = false;
    private Uri mURI = null;
    private ArrayList<Uri> mURIs = new ArrayList<Uri>();
    /**
     * Used only by takeSnapShots, which is the capture path for devices below Lollipop.
     */
    private Camera mCamera;
    /**
     * Created in onCreateView from the activity's ContentResolver, so the query callbacks arrive
     * on the main thread.
     */
    private QueryHandler mQueryHandler; // Runs the contact number lookups
    private AdapterDialerContactList mContactsAdapter; // The cursor adapter for
    // the contact list.
    private boolean mT9MatchStartOfNamesOnly;
    private boolean mT9OrderByTimesContacted;
    private boolean mFavoriteContactsFirst;
    private boolean mT9MatchPhoneNumbers;

    /**
     * Opens the contacts app's show-or-create screen for the typed number. If no activity handles
     * that action, it falls back to a plain insert screen with the number prefilled as the phone
     * field.
     */
    private void addPhoneNumber(String phoneNumber) {
        try {
            Intent callIntent = new Intent(
                    ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                    Uri.parse("tel:" + phoneNumber));
            startActivity(callIntent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_INSERT,
                    ContactsContract.Contacts.CONTENT_URI);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
            startActivity(intent);
        }
    }

    /**
     * Places a call directly with ACTION_CALL. A null or empty number only shows a toast. Without
     * CALL_PHONE permission it shows a toast and requests the permission with request code 1, and
     * the call is not retried here, so the user has to press call again after granting.
     */
    private void callNumberAndFinish(CharSequence number) {
        if (number == null || number.length() == 0) {
            Toast.makeText(mContext, "ContactDetail has no phone number", Toast.LENGTH_SHORT).show();
            return;
        }

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(mContext, "Call phone permission is not granted", Toast.LENGTH_SHORT).show();

            ActivityCompat.requestPermissions(mContext,
                    new String[]{Manifest.permission.CALL_PHONE},
                    1);
        } else {
            try {
                // Uri.encode escapes characters such as '#' so they stay part of the tel: number
                // rather than being read as a URI fragment.
                Uri uri = Uri.parse("tel:" + Uri.encode(number.toString()));
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, "Call not supported", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills the field with a number handed in through the intent and puts the caret at the end.
     * The text change also goes through onTextChanged, so in unlock mode a contact search starts
     * for it.
     */
    private void dialNumber(String number) {
        phoneNumber.setText(number);
        phoneNumber.setSelection(phoneNumber.getText().length());
        phoneNumber.setSelected(false);
    }

    /**
     * Scans the cameras in index order and returns the first front-facing one, or -1 if there is
     * none. With a back camera at 0 and a front camera at 1, it returns 1.
     */
    private int findFrontFacingCamera() {
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Inserts ch at the caret, or replaces the selected range with it. For example, "1234" with
     * the caret at 2 and '9' gives "12934" with the caret at 3, and "1234" with 1..3 selected
     * gives "194" with the caret at 2. The length check is made before insertion, so once the
     * field holds limit characters every key is ignored, including one that would replace a
     * selection.
     */
    private void onCharacterPressed(char ch) {

        if (phoneNumber.getText().length() < limit) {
            // get the phone number text from the edit text
            CharSequence phoneNumberText = phoneNumber.getText();
            // get the start position of the cursor
            int selectionStart = phoneNumber.getSelectionStart();
            // get the end position of the cursor
            int selectionEnd = phoneNumber.getSelectionEnd();
            // get the length of the phone number text
            int textLength = phoneNumberText.length();
            // The caret stays hidden while the field is empty. It becomes visible again when the
            // field itself is tapped (the EditTextPhoneNumber case in onClick).
            if (phoneNumberText.length() == 0) {
                phoneNumber.setCursorVisible(false);

            }
            // part1 to store the text before the cursor
            CharSequence part1 = phoneNumberText.subSequence(0,
                    selectionStart);
            CharSequence part2 = phoneNumberText.subSequence(selectionEnd,
                    textLength);
            CharSequence newText = (new StringBuilder(part1.toString()))
                    .append(ch).append(part2.toString()).toString();

            // setText resets the selection, so the old start position read above is used to place
            // the caret just after the inserted character.
            phoneNumber.setText(newText);
            // set the cursor to the old position + 1,ie: new position
            phoneNumber.setSelection(selectionStart + 1);


        }
    }

    /**
     * With no selection, removes the character before the caret and does nothing at position 0;
     * "12345" with the caret at 3 becomes "1245" with the caret at 2. With a selection, removes
     * the selected range and leaves the caret at its start; "12345" with 1..4 selected becomes
     * "15" with the caret at 1.
     */
    private void onDeletePressed() {
        // get the phone number input in the edit text
        CharSequence phoneNumberText = phoneNumber.getText();
        int selectionStart = phoneNumber.getSelectionStart();
        int selectionEnd = phoneNumber.getSelectionEnd();

        if (selectionStart == selectionEnd) {

            // is the start position of the cursor equal to 0
            if (selectionStart == 0) {
                return;
            }
            int numberOfCharactersToDelete = 1;
            CharSequence newText = (new StringBuilder(phoneNumberText
                    .subSequence(0, selectionStart - numberOfCharactersToDelete)
                    .toString())).append(
                    phoneNumberText
                            .subSequence(selectionStart, phoneNumberText.length())
                            .toString()).toString();

            phoneNumber.setText(newText);
            // move the cursor to the (old position-1)
            phoneNumber.setSelection(selectionStart
                    - numberOfCharactersToDelete);
            // if phoneNumberText is none
            if (newText.length() == 0) {

                txt_dial_contact_number.setText("");

                txt_dial_contact_name.setText("");
                phoneNumber.setCursorVisible(false);

            }
        } else {

            // The caret is then set to selectionEnd minus this count, which equals selectionStart,
            // the point where the removed range began.
            int numberOfCharactersToDelete = selectionEnd - selectionStart;
            CharSequence newText = (new StringBuilder(phoneNumberText
                    .subSequence(0, selectionStart).toString()))
                    .append(phoneNumberText
                            .subSequence(selectionEnd, phoneNumberText.length())
                            .toString()).toString();

            phoneNumber.setText(newText);
            phoneNumber.setSelection(selectionEnd
                    - numberOfCharactersToDelete);
            if (newText.length() == 0) {

                txt_dial_contact_number.setText("");

                txt_dial_contact_name.setText("");

                phoneNumber.setCursorVisible(false);

            }
        }
    }

    /**
     * Reads the activity's launch intent. An "ActionView" extra equal to "Dial" (compared without
     * regard to case) prefills the keypad with the "Number" extra. A send action with a MIME type
     * is classified by its prefix, and its stream URI or URI list is stored until the passcode is
     * entered.
     */
    private void parseIntent(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();

        if (intent.hasExtra("ActionView")
                && intent.getStringExtra("ActionView").equalsIgnoreCase("Dial")) {
            dialNumber(intent.getStringExtra("Number"));
        }

        // "image/jpeg" maps to Image and "video/mp4" to Video, while a type such as
        // "application/pdf" falls through to Files.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                IntentType = "Image";
                isMultiple = false;
                mURI = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            } else if (type.startsWith("video/")) {
                IntentType = "Video";
                isMultiple = false;
                mURI = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            } else if (type.startsWith("audio/")) {
                IntentType = "Audio";
                isMultiple = false;
                mURI = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            } else {
                IntentType = "Files";
                isMultiple = false;
                mURI = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }
            // A single share without a stream cannot be handled, so the activity finishes. The
            // toast uses the application context, which outlives the finishing activity.
            if (mURI == null) {
                mContext.finish();
                Toast.makeText(mContext.getApplicationContext(),
                        "Not supported", Toast.LENGTH_LONG).show();
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                IntentType = "Image";
                isMultiple = true;
                // For multiple items the stream extra is read as a parcelable list, and the list
                // replaces the empty one the field was created with.
                mURIs = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            } else if (type.startsWith("video/")) {
                IntentType = "Video";
                isMultiple = true;
                mURIs = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            } else if (type.startsWith("audio/")) {
                IntentType = "Audio";
                isMultiple = true;
                mURIs = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            } else {
                IntentType = "Files";
                isMultiple = true;
                mURIs = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (mURIs == null) {
                    mContext.finish();
                    Toast.makeText(mContext.getApplicationContext(),
                            "Not supported", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Capture path for devices below Lollipop. It releases any camera still held, opens the first
     * front camera and previews into an off-screen SurfaceView, then takes one JPEG. When no front
     * camera exists, nothing is opened and the break-in count is not changed.
     */
    private void takeSnapShots() {
        final SurfaceView surfaceView = new SurfaceView(mContext);

        // if camera is already open - release it
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }

        // cameraId is the frontal camera id (at least one frontal
        // camera necessary).
        if (findFrontFacingCamera() >= 0) {
            mCamera = Camera.open(findFrontFacingCamera());
            try {
                // A failure to attach the preview surface is only logged, and preview and capture
                // still go ahead.
                mCamera.setPreviewDisplay(surfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCamera.startPreview();
            // Only the JPEG callback is given, so the picture arrives as compressed bytes in
            // onPictureTaken.
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] image, Camera c) {

                    try {
                        // Files go to DialerVault/intruderselfie under the app's private files
                        // directory, which is the same location onCaptureDone uses.
                        String fileLocation = mContext.getFilesDir()
                                .getAbsolutePath()
                                + File.separator
                                + "DialerVault"
                                + File.separator
                                + "intruderselfie" + File.separator;
                        // The name has a resolution of one second, so two captures within the same
                        // second write to the same path.
                        String timeStamp = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                .format(Calendar.getInstance().getTime());
                        FileOutputStream fos = new FileOutputStream(
                                fileLocation + timeStamp + "_breakin.jpg");
                        fos.write(image);
                        fos.close();

                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs whether or not the write succeeded: the camera is stopped and
                        // released, and the stored break-in count goes up by one.
                        c.stopPreview();
                        c.release();
                        int breakincount = Preferences
                                .getBreakIncount(mContext);
                        breakincount = breakincount + 1;
                        Preferences.setBreakIncount(mContext, breakincount);
                    }
                }
            });

        }

    }

    // Speed dial
    private boolean trySpeedDial(int speedDialSlot) {
        this.speedDialSlot = speedDialSlot;
        SharedPreferences prefs = mContext
                .getApplicationContext()
                .getSharedPreferences("CallScreenDesign", Context.MODE_PRIVATE);
        final String phoneNumber = prefs.getString(
                PREFERENCE_SPEED_DIAL_SLOT + speedDialSlot, null);
        if (phoneNumber == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                    mContext);
            builder.setTitle("Speed Dial");
            builder.setMessage("Set speed dial number");
            // Both Set here and Edit below start the picker for a result. It is started from the
            // fragment, so the result comes back to this fragment's onActivityResult.
            builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    Intent intent = new Intent(mContext,
                            ContactPickerActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT);
                    mContext.overridePendingTransition(
                            R.anim.slide_from_up,
                            R.anim.slide_to_down);
                }
            });

            // Cancel only closes the dialog, leaving the slot empty.
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @SuppressLint("NewApi")
                public void onClick(DialogInterface dialogInterface, int which) {

                }
            });

            builder.show();
            return false;
        } else { // Speed dial number is already set
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                    mContext);
            builder.setTitle("Speed Dial");
            builder.setMessage("Speed dial for " + phoneNumber);
            builder.setNegativeButton("Edit", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    Intent intent = new Intent(mContext,
                            ContactPickerActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT);
                    mContext.overridePendingTransition(
                            R.anim.slide_from_up,
                            R.anim.slide_to_down);
                }
            });

            builder.setPositiveButton("Call", new DialogInterface.OnClickListener() {
                @SuppressLint("NewApi")
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Without CALL_PHONE permission, callNumberAndFinish shows the toast and
                    // requests the permission, as the keypad's call does, and the activity stays
                    // open.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // Tells the user and asks for the permission, as the keypad's call does.
                        callNumberAndFinish(phoneNumber);
                        return;
                    }
                    // With the permission granted, it calls the stored number and finishes the
                    // activity.
                    Uri uri = Uri.parse("tel:" + phoneNumber);
                    Intent intent = new Intent(Intent.ACTION_CALL, uri);
                    startActivity(intent);
                    mContext.finish();
                }
            });

            builder.show();

            return true;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * Handles the speed-dial picker result. The picker returns the contact's lookup key, and
     * QueryHandler then looks up that contact's phone rows and stores the first number under the
     * current speedDialSlot. A cancelled picker or any other request code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_CONTACT && resultCode == Activity.RESULT_OK) {
            String lookupKey = data.getStringExtra("lookupkey");
            mQueryHandler.setSpeedDial(lookupKey);
        }

    }

    /**
     * Capture callback for Lollipop and later. PhotoCapture hands over a temporary file path and
     * the picture bytes; the bytes are written to the intruderselfie folder under a timestamp name
     * and the temporary file is deleted. If writing throws, the delete and the break-in count
     * increment are both skipped.
     */
    @Override
    public void onCaptureDone(String pictureUrl, byte[] pictureData) {

        try {
            String fileLocation = mContext.getFilesDir().getAbsolutePath()
                    + File.separator + "DialerVault" + File.separator
                    + "intruderselfie" + File.separator;
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault())
                    .format(Calendar.getInstance().getTime());
            FileOutputStream fos = new FileOutputStream(fileLocation
                    + timeStamp + "_breakin.jpg");
            fos.write(pictureData);
            fos.close();
            File f_temp = new File(pictureUrl);
            f_temp.delete();

            int breakincount = Preferences.getBreakIncount(mContext);
            breakincount = breakincount + 1;
            Preferences.setBreakIncount(mContext, breakincount);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Routes each view by id. Digits, star and hash go to onCharacterPressed, cancel deletes, add
     * offers to save the number as a contact, and call runs the passcode logic. Tapping the
     * matched name copies its number into the field, and the more row toggles between the keypad
     * and the full match list.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lout_num0:
                onCharacterPressed('0');
                break;
            case R.id.lout_num1:
                onCharacterPressed('1');
                break;
            case R.id.lout_num2:
                onCharacterPressed('2');
                break;
            case R.id.lout_num3:
                onCharacterPressed('3');
                break;
            case R.id.lout_num4:
                onCharacterPressed('4');
                break;
            case R.id.lout_num5:
                onCharacterPressed('5');
                break;
            case R.id.lout_num6:
                onCharacterPressed('6');
                break;
            case R.id.lout_num7:
                onCharacterPressed('7');
                break;
            case R.id.lout_num8:
                onCharacterPressed('8');
                break;
            case R.id.lout_num9:
                onCharacterPressed('9');
                break;
            case R.id.lout_numstar:
                onCharacterPressed('*');
                break;
            case R.id.lout_numhash:
                onCharacterPressed('#');
                break;
            case R.id.btn_cancel:
                onDeletePressed();
                break;
            case R.id.btn_add:
                // Add works only in unlock mode, so a passcode being created or changed is never
                // offered as a contact number.
                if (Passcode != null && !ChangePasscode) {
                    addPhoneNumber(phoneNumber.getText().toString());
                }
                break;
            case R.id.btn_call:
                // With no passcode, call runs creation: the first press stores the entry and
                // clears the field, and the second press compares against it. Entering 1234 then
                // 1234 saves it; entering 1234 then 4321 shows a toast and clears the field, but
                // the first entry is kept, so the next try must again match 1234.
                String number = phoneNumber.getText().toString();
                if (Passcode == null) {
                    if (Passcode1 == null) {
                        Passcode1 = number;
                        txt_passcode_text.setText("Confirm passcode");
                        phoneNumber.setText("");
                    } else {
                        if (Passcode1.equalsIgnoreCase(number)) {
                            // In change mode the confirmed entry replaces the real or the fake
                            // passcode, depending on FakePin. On a first setup it is saved as the
                            // real passcode and the user goes straight in.
                            if (ChangePasscode && FakePin == false) {
                                Preferences.savepasscode(mContext, Passcode1);
                            } else if (ChangePasscode && FakePin == true) {
                                Preferences.savefakepasscode(mContext,
                                        Passcode1);
                            } else {
                                Preferences.savepasscode(mContext, Passcode1);
                                // A null IntentType means the activity was not opened by a share,
                                // so the main screen opens. Otherwise the matching share activity
                                // gets either the URI list or the single URI as a string.
                                if (IntentType == null) {
                                    Intent intent = new Intent(mContext,
                                            MainActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent;
                                    switch (IntentType) {
                                        case "Image":
                                            intent = new Intent(mContext,
                                                    ShareImageActivity.class);
                                            intent.putExtra("isMultiple",
                                                    isMultiple);
                                            if (isMultiple) {
                                                intent.putExtra("URIs", mURIs);
                                                mContext.startActivity(intent);
                                            } else {
                                                intent.putExtra("URI",
                                                        mURI.toString());
                                                mContext.startActivity(intent);
                                            }
                                            break;
                                        case "Video":
                                            intent = new Intent(mContext,
                                                    ShareVideoActivity.class);
                                            intent.putExtra("isMultiple",
                                                    isMultiple);
                                            if (isMultiple) {
                                                intent.putExtra("URIs", mURIs);
                                                mContext.startActivity(intent);
                                            } else {
                                                intent.putExtra("URI",
                                                        mURI.toString());
                                                mContext.startActivity(intent);
                                            }
                                            break;
                                        case "Audio":
                                            intent = new Intent(mContext,
                                                    ShareAudioActivity.class);
                                            intent.putExtra("isMultiple",
                                                    isMultiple);
                                            if (isMultiple) {
                                                intent.putExtra("URIs", mURIs);
                                                mContext.startActivity(intent);
                                            } else {
                                                intent.putExtra("URI",
                                                        mURI.toString());
                                                mContext.startActivity(intent);
                                            }
                                            break;
                                        case "Files":
                                            intent = new Intent(mContext,
                                                    ShareFilesActivity.class);
                                            intent.putExtra("isMultiple",
                                                    isMultiple);
                                            if (isMultiple) {
                                                intent.putExtra("URIs", mURIs);
                                                mContext.startActivity(intent);
                                            } else {
                                                intent.putExtra("URI",
                                                        mURI.toString());
                                                mContext.startActivity(intent);
                                            }
                                            break;
                                    }
                                }
                            }
                            // Every confirmed match, including a change of either passcode, ends
                            // this activity.
                            mContext.finish();

                        } else {
                            Toast.makeText(mContext, "Passcode dose not match.",
                                    Toast.LENGTH_SHORT).show();
                            phoneNumber.setText("");
                        }
                    }
                } else {
                    // Unlock mode, where an empty entry does nothing. Checks run in order: the
                    // real passcode, then the fake passcode (only when enabled in Preferences),
                    // then the literal "123456789", which opens ForgetPasscodeActivity. Any other
                    // entry is dialled. If the fake passcode equals the real one, the real branch
                    // is taken.
                    if (!number.equalsIgnoreCase("")) {
                        Intent intent;
                        if (number.equalsIgnoreCase(Passcode)) {
                            if (IntentType == null) {
                                intent = new Intent(mContext, MainActivity.class);
                                // The "FakePasscode" extra, false here and true in the fake
                                // branch, is how the opened screen learns which space was
                                // unlocked.
                                intent.putExtra("FakePasscode", false);
                                startActivity(intent);
                            } else {
                                switch (IntentType) {
                                    case "Image":
                                        intent = new Intent(mContext,
                                                ShareImageActivity.class);
                                        intent.putExtra("isMultiple", isMultiple);
                                        intent.putExtra("FakePasscode", false);
                                        if (isMultiple) {
                                            intent.putExtra("URIs", mURIs);
                                            mContext.startActivity(intent);
                                        } else {
                                            intent.putExtra("URI",
                                                    mURI.toString());
                                            mContext.startActivity(intent);
                                        }
                                        break;
                                    case "Video":
                                        intent = new Intent(mContext,
                                                ShareVideoActivity.class);
                                        intent.putExtra("isMultiple", isMultiple);
                                        intent.putExtra("FakePasscode", false);
                                        if (isMultiple) {
                                            intent.putExtra("URIs", mURIs);
                                            mContext.startActivity(intent);
                                        } else {
                                            intent.putExtra("URI",
                                                    mURI.toString());
                                            mContext.startActivity(intent);
                                        }
                                        break;
                                    case "Audio":
                                        intent = new Intent(mContext,
                                                ShareAudioActivity.class);
                                        intent.putExtra("isMultiple", isMultiple);
                                        intent.putExtra("FakePasscode", false);
                                        if (isMultiple) {
                                            intent.putExtra("URIs", mURIs);
                                            mContext.startActivity(intent);
                                        } else {
                                            intent.putExtra("URI",
                                                    mURI.toString());
                                            mContext.startActivity(intent);
                                        }
                                        break;
                                    case "Files":
                                        intent = new Intent(mContext,
                                                ShareFilesActivity.class);
                                        intent.putExtra("isMultiple", isMultiple);
                                        intent.putExtra("FakePasscode", false);
                                        if (isMultiple) {
                                            intent.putExtra("URIs", mURIs);
                                            mContext.startActivity(intent);
                                        } else {
                                            intent.putExtra("URI",
                                                    mURI.toString());
                                            mContext.startActivity(intent);
                                        }
                                        break;
                                }
                            }
                            mContext.finish();

                        } else if (number.equalsIgnoreCase(FakePasscode)
                                && Preferences.getfakepin(mContext)) {
                            if (IntentType == null) {
                                intent = new Intent(mContext, MainActivity.class);
                                intent.putExtra("FakePasscode", true);
                                startActivity(intent);
                            } else {
                                switch (IntentType) {
                                    case "Image":
                                        intent = new Intent(mContext,
                                                ShareImageActivity.class);
                                        intent.putExtra("isMultiple", isMultiple);
                                        intent.putExtra("FakePasscode", true);
                                        if (isMultiple) {
                                            intent.putExtra("URIs", mURIs);
                                            mContext.startActivity(intent);
                                        } else {
                                            intent.putExtra("URI",
                                                    mURI.toString());
                                            mContext.startActivity(intent);
                                        }
                                        break;
                                    case "Video":
                                        intent = new Intent(mContext,
                                                ShareVideoActivity.class);
                                        intent.putExtra("isMultiple", isMultiple);
                                        intent.putExtra("FakePasscode", true);
                                        if (isMultiple) {
                                            intent.putExtra("URIs", mURIs);
                                            mContext.startActivity(intent);
                                        } else {
                                            intent.putExtra("URI",
                                                    mURI.toString());
                                            mContext.startActivity(intent);
                                        }
                                        break;
                                    case "Audio":
                                        intent = new Intent(mContext,
                                                ShareAudioActivity.class);
                                        intent.putExtra("isMultiple", isMultiple);
                                        intent.putExtra("FakePasscode", true);
                                        if (isMultiple) {
                                            intent.putExtra("URIs", mURIs);
                                            mContext.startActivity(intent);
                                        } else {
                                            intent.putExtra("URI",
                                                    mURI.toString());
                                            mContext.startActivity(intent);
                                        }
                                        break;
                                    case "Files":
                                        intent = new Intent(mContext,
                                                ShareFilesActivity.class);
                                        intent.putExtra("isMultiple", isMultiple);
                                        intent.putExtra("FakePasscode", true);
                                        if (isMultiple) {
                                            intent.putExtra("URIs", mURIs);
                                            mContext.startActivity(intent);
                                        } else {
                                            intent.putExtra("URI",
                                                    mURI.toString());
                                            mContext.startActivity(intent);
                                        }
                                        break;
                                }
                            }
                            mContext.finish();

                        } else if (number.equalsIgnoreCase("123456789")) {
                            intent = new Intent(mContext,
                                    ForgetPasscodeActivity.class);
                            startActivity(intent);
                            mContext.finish();
                        } else {
                            // A wrong entry of at most 4 characters with break-in alerts on starts
                            // a capture before the call. From Lollipop it goes through
                            // PhotoCapture and onCaptureDone; below that, takeSnapShots runs after
                            // one second. So "5555" captures and then dials, while "5551234" only
                            // dials.
                            if (number.length() <= 4
                                    && Preferences.getbreakinalert(mContext)) {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    PhotoCapture capture = new PhotoCapture();
                                    capture.startCapturing(mContext, this);
                                } else {
                                    Handler timerHandler = new Handler();
                                    Runnable timerRunnable = new Runnable() {

                                        @Override
                                        public void run() {

                                            takeSnapShots();
                                        }
                                    };
                                    timerHandler.postDelayed(timerRunnable, 1000);
                                }
                            }
                            // The entry is passed on as a number to call, whether or not a capture
                            // was started.
                            callNumberAndFinish(phoneNumber.getText());
                        }
                    }
                }
                break;
            case R.id.EditTextPhoneNumber:
                phoneNumber.setCursorVisible(true);
                break;
            // Acts only when a matched number is shown. It replaces the field with that number,
            // puts the caret at the end and clears the name label so the same match is not offered
            // again.
            case R.id.TxtDialContactname:
                if (txt_dial_contact_number.getText().length() != 0) {

                    CharSequence phoneNumberText = phoneNumber.getText();

                    CharSequence newText = phoneNumberText.subSequence(
                            phoneNumber.getSelectionEnd(),
                            phoneNumberText.length());

                    phoneNumber.setText(newText);

                    if (newText.length() == 0) {
                        phoneNumber.setCursorVisible(false);
                    }
                    phoneNumber.setSelection(0);
                    phoneNumber.setText(txt_dial_contact_number.getText()
                            .toString());
                    phoneNumber.setSelection(txt_dial_contact_number.getText()
                            .length());

                    txt_dial_contact_name.setText("");

                }
                break;
            // Toggles between the keypad and the full match list, and the arrow image follows the
            // state: down while the keypad shows, up while the list shows.
            case R.id.lout_dial_contact_more:
                if (contactList.getVisibility() == View.VISIBLE) {
                    lout_dial.setVisibility(View.VISIBLE);
                    contactList.setVisibility(View.GONE);
                    img_down.setImageResource(R.drawable.img_down);
                } else {
                    lout_dial.setVisibility(View.GONE);
                    contactList.setVisibility(View.VISIBLE);
                    img_down.setImageResource(R.drawable.img_up);
                }

                break;
        }
    }

    /**
     * With no search term, loads every contact that has a phone number, sorted by name. With a
     * term, it builds a GLOB pattern: each digit is replaced by the entry at that digit's index in
     * the t9lookup string array, '+' is kept, and any other character becomes a two-case class, so
     * 'a' becomes "[aA]".
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The adapter and the item-click handler read the lookup key, display name and contact id
        // from these columns.
        String[] projection = new String[]{Contacts._ID, Contacts.LOOKUP_KEY,
                Contacts.DISPLAY_NAME_PRIMARY, Contacts.CONTACT_STATUS,
                Contacts.TIMES_CONTACTED, Contacts.LAST_TIME_CONTACTED,
                Contacts.STARRED, Phone.CONTACT_ID};
        if (mSearchTerm != null && !mSearchTerm.equalsIgnoreCase("")
                && mSearchTerm.length() != 0) {
            String[] t9Entries = getResources().getStringArray(R.array.t9lookup);

            StringBuilder tempStringBuilder = new StringBuilder();

            Uri baseUri;
            final String mSelection;
            final String[] mSelectionArgs;

            // sanitize input string
            String sanitizedSearch = mSearchTerm.trim();

            // The term is trimmed first, so spaces at either end do not become bracket classes in
            // the pattern.
            for (int j = 0, length = sanitizedSearch.length(); j < length;
                 ++j) {
                char ch = sanitizedSearch.charAt(j);
                if (ch >= '0' && ch <= '9') {
                    tempStringBuilder.append(t9Entries[ch - '0']);
                } else if (ch == '+') { // Allow + character
                    tempStringBuilder.append(ch);
                } else {
                    tempStringBuilder.append("[");
                    tempStringBuilder.append(Character.toLowerCase(ch));
                    tempStringBuilder.append(Character.toUpperCase(ch));
                    tempStringBuilder.append("]");
                }
            }

            // Matching phone numbers switches the source to phone data rows. These rows can be
            // matched by number as well as by name, with one row per stored number.
            if (mT9MatchPhoneNumbers) {
                baseUri = CommonDataKinds.Phone.CONTENT_URI;
            } else {
                baseUri = Contacts.CONTENT_URI;
            }

            // Without the leading "*", the pattern has to match from the first character of the
            // display name. With it, the match can start anywhere in the name.
            String t9Search = (mT9MatchStartOfNamesOnly) ? tempStringBuilder
                    .toString() : "*" + tempStringBuilder.toString();

            // For the typed term "55", the arguments are the T9 pattern followed by "*" for the
            // name, and "55%" for a number that starts with 55.
            if (mT9MatchPhoneNumbers) {
                mSelection = "(display_name GLOB ?) OR (data1 LIKE ?)";
                mSelectionArgs = new String[]{t9Search + "*",
                        sanitizedSearch + "%"};
            } else {
                mSelection = "(has_phone_number = 1) AND display_name GLOB ?";
                mSelectionArgs = new String[]{t9Search + "*",};
            }

            StringBuilder sb = new StringBuilder();

            // Each optional sort clause ends with a comma so the name clause can always come last.
            // With the flags set in onCreateView, only the name ordering is used.
            if (mFavoriteContactsFirst) {
                sb.append(Contacts.STARRED).append(" DESC,");
            }

            if (mT9OrderByTimesContacted) {
                sb.append(Contacts.TIMES_CONTACTED).append(" DESC,");
                sb.append(Contacts.LAST_TIME_CONTACTED).append(" DESC, ");
            }

            sb.append(Contacts.DISPLAY_NAME_PRIMARY)
                    .append(" COLLATE LOCALIZED ASC");
            // Filter the entire contact database based on the search text.
            return new CursorLoader(mContext, baseUri, projection, mSelection,
                    mSelectionArgs, sb.toString());

        }

        return new CursorLoader(mContext, Contacts.CONTENT_URI, projection,
                Contacts.HAS_PHONE_NUMBER + "=1", null,
                Contacts.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED ASC");
    }

    /**
     * Sets up the keypad in an order the code depends on. mContext comes first because most calls
     * below use it, then the views and their listeners. The passcode state is read from
     * Preferences and from the host, which must be a DialerActivity for the casts to work.
     * parseIntent runs last, once the number field exists for dialNumber to fill.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        final View view = inflater.inflate(R.layout.fragment_dialpad,
                container, false);
        Typeface lightTf;
        lightTf = Typeface.createFromAsset(mContext.getAssets(),
                "Roboto-Light.ttf");

        LeftToRightIn = AnimationUtils.loadAnimation(mContext,
                R.anim.slide_in_left);
        RightToLeftIn = AnimationUtils.loadAnimation(mContext,
                R.anim.slide_in_right);
        LeftToRightOut = AnimationUtils.loadAnimation(mContext,
                R.anim.slide_out_left);
        RightToLeftOut = AnimationUtils.loadAnimation(mContext,
                R.anim.slide_out_right);

        contactList = view
                .findViewById(R.id.ContactListView);

        mT9MatchStartOfNamesOnly = true;
        mT9OrderByTimesContacted = false;
        mFavoriteContactsFirst = false;
        mT9MatchPhoneNumbers = true;
        mQueryHandler = new QueryHandler(mContext.getContentResolver());

        mContactsAdapter = new AdapterDialerContactList(
                mContext);
        mContactsAdapter.getFilter().filter(null);
        contactList.setAdapter(mContactsAdapter);

        // Opens the contact's detail screen for the clicked row. The adapter's cursor is moved to
        // that position first so the lookup key, name and contact id come from the clicked entry.
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long itemId) {
                Cursor cursor = mContactsAdapter.getCursor();
                cursor.moveToPosition(position);

                Intent intent = new Intent(mContext,
                        ContactInfoActivity.class);

                intent.putExtra("lookupkey", cursor.getString(cursor
                        .getColumnIndex(Contacts.LOOKUP_KEY)));

                intent.putExtra("name", cursor.getString(cursor
                        .getColumnIndex(Contacts.DISPLAY_NAME_PRIMARY)));

                intent.putExtra("contactid", cursor.getString(cursor
                        .getColumnIndex(Phone.CONTACT_ID)));

                startActivity(intent);

                mContext.overridePendingTransition(R.anim.slide_from_right,
                        R.anim.slide_to_left);
            }
        });

        txt_dial_contact_name = view
                .findViewById(R.id.TxtDialContactname);

        txt_dial_contact_number = view
                .findViewById(R.id.TxtDialContactNumber);

        // Each key has both listeners, so a short press types its character and a long press is
        // handled by onLongClick.
        ImageView lout_num1, lout_num2, lout_num3, lout_num4, lout_num5, lout_num6, lout_num7, lout_num8, lout_num9, lout_numstar, lout_numhash, lout_num0;

        lout_num0 = view.findViewById(R.id.lout_num0);
        lout_num1 = view.findViewById(R.id.lout_num1);
        lout_num2 = view.findViewById(R.id.lout_num2);
        lout_num3 = view.findViewById(R.id.lout_num3);
        lout_num4 = view.findViewById(R.id.lout_num4);
        lout_num5 = view.findViewById(R.id.lout_num5);
        lout_num6 = view.findViewById(R.id.lout_num6);
        lout_num7 = view.findViewById(R.id.lout_num7);
        lout_num8 = view.findViewById(R.id.lout_num8);
        lout_num9 = view.findViewById(R.id.lout_num9);
        lout_numstar = view.findViewById(R.id.lout_numstar);
        lout_numhash = view.findViewById(R.id.lout_numhash);

        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_add = view.findViewById(R.id.btn_add);
        phoneNumber = view.findViewById(R.id.EditTextPhoneNumber);
        btn_call = view.findViewById(R.id.btn_call);
        lout_more = view
                .findViewById(R.id.lout_dial_contact_more);
        lout_dial = view.findViewById(R.id.layout_dialpad);

        img_down = view.findViewById(R.id.img_down);

        ImageView caliconhelp = view
                .findViewById(R.id.ic_calc_help);
        txt_contact_counter = view
                .findViewById(R.id.txt_dial_contact_counter);

        lout_num7.setOnClickListener(this);
        lout_num7.setOnLongClickListener(this);
        lout_num8.setOnClickListener(this);
        lout_num8.setOnLongClickListener(this);
        lout_num9.setOnClickListener(this);
        lout_num9.setOnLongClickListener(this);

        lout_num4.setOnClickListener(this);
        lout_num4.setOnLongClickListener(this);
        lout_num5.setOnClickListener(this);
        lout_num5.setOnLongClickListener(this);
        lout_num6.setOnClickListener(this);
        lout_num6.setOnLongClickListener(this);

        lout_num1.setOnClickListener(this);
        lout_num1.setOnLongClickListener(this);
        lout_num2.setOnClickListener(this);
        lout_num2.setOnLongClickListener(this);
        lout_num3.setOnClickListener(this);
        lout_num3.setOnLongClickListener(this);

        lout_numstar.setOnClickListener(this);
        lout_numstar.setOnLongClickListener(this);
        lout_num0.setOnClickListener(this);
        lout_num0.setOnLongClickListener(this);
        lout_numhash.setOnClickListener(this);
        lout_numhash.setOnLongClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_cancel.setOnLongClickListener(this);
        btn_add.setOnClickListener(this);
        btn_call.setOnClickListener(this);
        txt_dial_contact_name.setOnClickListener(this);
        lout_more.setOnClickListener(this);

        // TYPE_NULL keeps the soft keyboard from opening, so the keypad handlers are the only way
        // the text changes.
        phoneNumber.setInputType(InputType.TYPE_NULL);
        // Registered before the setText("") below. Clearing an empty field reports start, before
        // and count as 0, which onTextChanged ignores.
        phoneNumber.addTextChangedListener(this);
        phoneNumber.requestFocus();

        TextView txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, txt9, txt_numstar, txt_num0, txt_num1, txt_num2, txt_num3, txt_num4, txt_num5, txt_num6, txt_num7, txt_num8, txt_num9, txt_numhash, txt_nump;
        txt1 = view.findViewById(R.id.txt1);
        txt2 = view.findViewById(R.id.txt2);
        txt3 = view.findViewById(R.id.txt3);
        txt4 = view.findViewById(R.id.txt4);
        txt5 = view.findViewById(R.id.txt5);
        txt6 = view.findViewById(R.id.txt6);
        txt7 = view.findViewById(R.id.txt7);
        txt8 = view.findViewById(R.id.txt8);
        txt9 = view.findViewById(R.id.txt9);
        txt_numstar = view.findViewById(R.id.txt_numstar);
        txt_num0 = view.findViewById(R.id.txt_num0);
        txt_num1 = view.findViewById(R.id.txt_num1);
        txt_num2 = view.findViewById(R.id.txt_num2);
        txt_num3 = view.findViewById(R.id.txt_num3);
        txt_num4 = view.findViewById(R.id.txt_num4);
        txt_num5 = view.findViewById(R.id.txt_num5);
        txt_num6 = view.findViewById(R.id.txt_num6);
        txt_num7 = view.findViewById(R.id.txt_num7);
        txt_num8 = view.findViewById(R.id.txt_num8);
        txt_num9 = view.findViewById(R.id.txt_num9);
        txt_numhash = view.findViewById(R.id.txt_numhash);
        txt_nump = view.findViewById(R.id.txt_nump);
        txt_passcode_text = view.findViewById(R.id.txt_passcode_text);

        txt1.setTypeface(lightTf);
        txt2.setTypeface(lightTf);
        txt3.setTypeface(lightTf);
        txt4.setTypeface(lightTf);
        txt5.setTypeface(lightTf);
        txt6.setTypeface(lightTf);
        txt7.setTypeface(lightTf);
        txt8.setTypeface(lightTf);
        txt9.setTypeface(lightTf);
        txt_numstar.setTypeface(lightTf);
        txt_num0.setTypeface(lightTf);
        txt_num1.setTypeface(lightTf);
        txt_num2.setTypeface(lightTf);
        txt_num3.setTypeface(lightTf);
        txt_num4.setTypeface(lightTf);
        txt_num5.setTypeface(lightTf);
        txt_num6.setTypeface(lightTf);
        txt_num7.setTypeface(lightTf);
        txt_num8.setTypeface(lightTf);
        txt_num9.setTypeface(lightTf);
        txt_numhash.setTypeface(lightTf);
        txt_nump.setTypeface(lightTf);
        btn_cancel.setVisibility(View.GONE);
        btn_add.setVisibility(View.GONE);
        // A passcode that is present but not matched still lets the entry be dialled, so both
        // stored passcodes are needed here before any call press.
        Passcode = Preferences.getpasscode(mContext);
        FakePasscode = Preferences.getfakepasscode(mContext);
        phoneNumber.setText("");
        ChangePasscode = ((DialerActivity) mContext).getChangePasscode();
        FakePin = ((DialerActivity) mContext).getFakePin();
        // The help icon is hidden only for normal unlocking with a passcode already set. It shows
        // during first setup, in change mode and in fake-PIN mode.
        if (Passcode != null && (ChangePasscode == false && FakePin == false)) {
            caliconhelp.setVisibility(View.GONE);
        } else {
            caliconhelp.setVisibility(View.VISIBLE);
        }
        // First run: entries are capped at 4 characters, a prompt asks for a new passcode and an
        // instruction dialog that cannot be cancelled is shown.
        if (Passcode == null) {
            limit = 4;
            txt_passcode_text.setVisibility(View.VISIBLE);
            txt_passcode_text.setText("Create a 4-digit passcode");
            MaterialDialog.Builder diaBuilder = new MaterialDialog.Builder(
                    mContext);

            diaBuilder.setTitle("Instruction");
            diaBuilder.setCancelable(false);
            diaBuilder.showHeader(true);
            diaBuilder.setHeaderBackgroundColor(ContextCompat.getColor(mContext, R.color.pink));
            diaBuilder.setHeaderIcon(R.drawable.header_icon_instraction);
            diaBuilder
                    .setMessage("Enter a 4-digit passcode, and press call button to continue. \n\nOnce set up, you can enter the PIN code and press call button to unlock private space.");
            MaterialDialog alert = diaBuilder.create();
            diaBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            });

            alert.show();
        }

        // Change mode clears only this field's copy of the passcode so the call button runs the
        // create-and-confirm flow. The stored value stays until the new one is confirmed.
        if (ChangePasscode == true) {
            limit = 4;
            Passcode = null;
            txt_passcode_text.setVisibility(View.VISIBLE);
            txt_passcode_text.setText("Create a 4-digit passcode");
        }
        // Shows the same instruction dialog as first setup whenever the help icon is tapped.
        caliconhelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View helpView) {
                MaterialDialog.Builder diaBuilder = new MaterialDialog.Builder(
                        mContext);

                diaBuilder.setTitle("Instruction");
                diaBuilder.setCancelable(false);
                diaBuilder.showHeader(true);
                diaBuilder.setHeaderBackgroundColor(ContextCompat.getColor(mContext, R.color.pink));
                diaBuilder.setHeaderIcon(R.drawable.header_icon_instraction);
                diaBuilder
                        .setMessage("Enter a 4-digit passcode, and press call button to continue. \n\n Once set up, you can enter the PIN code and press call button to unlock private space.");
                MaterialDialog alert = diaBuilder.create();
                diaBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });

                alert.show();

            }

        });

        Intent intent = mContext.getIntent();

        parseIntent(intent);

        return view;
    }

    /**
     * Left empty because each picture is saved as it arrives in onCaptureDone.
     */
    @Override
    public void onDoneCapturingAllPhotos(TreeMap<String, byte[]> picturesTaken) {

    }

    /**
     * Shows the best match for the current term. The first row's name goes to the label at once,
     * while its number is requested from QueryHandler and filled in when that query completes.
     * When the field is not empty, the more row shows the match count, for example "3" for three
     * rows, or is hidden when nothing matched.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Swap the new cursor in. (The framework will take care of closing the
        // old cursor once we return.)
        mContactsAdapter.swapCursor(cursor);

        // An empty term clears both labels before the first row is read.
        if (mSearchTerm.length() <= 0) {
            txt_dial_contact_name.setText("");
            txt_dial_contact_number.setText("");
        }

        // An empty result clears both labels, so a failed search does not leave an old match on
        // screen.
        if (cursor.moveToFirst()) {
            String name = cursor.getString(AdapterDialerContactList.COLUMN_DISPLAY_NAME);
            String lookupKey = cursor.getString(AdapterDialerContactList.COLUMN_LOOKUP_KEY);
            mQueryHandler.getContactNumber(lookupKey);
            txt_dial_contact_name.setText(name.trim());
        } else {
            txt_dial_contact_name.setText("");
            txt_dial_contact_number.setText("");

        }

        if (phoneNumber.getText().length() > 0) {
            if (cursor.getCount() > 0) {
                lout_more.setVisibility(View.VISIBLE);

                txt_contact_counter.setText("" + cursor.getCount());
            } else {
                lout_more.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished has
        // been deleted. We need to make sure we don't still have it hanging
        // around.
        mContactsAdapter.swapCursor(null);
    }

    /**
     * Long presses on 1 to 9 go to speed dial. On 0 the press inserts '+' in place of the
     * selection; "44" with the caret at 0 becomes "+44" with the caret at 1. On cancel it removes
     * everything before the selection end; "12345" with the caret at 3 becomes "45". These two
     * return true so no click follows.
     */
    @Override
    public boolean onLongClick(View v) {

        CharSequence phoneNumberText = phoneNumber.getText();
        int selectionStart = phoneNumber.getSelectionStart();
        int selectionEnd = phoneNumber.getSelectionEnd();
        switch (v.getId()) {
            case R.id.lout_num1:
                return trySpeedDial(1);
            case R.id.lout_num2:
                return trySpeedDial(2);
            case R.id.lout_num3:
                return trySpeedDial(3);
            case R.id.lout_num4:
                return trySpeedDial(4);
            case R.id.lout_num5:
                return trySpeedDial(5);
            case R.id.lout_num6:
                return trySpeedDial(6);
            case R.id.lout_num7:
                return trySpeedDial(7);
            case R.id.lout_num8:
                return trySpeedDial(8);
            case R.id.lout_num9:
                return trySpeedDial(9);
            case R.id.lout_num0:
                CharSequence newText = (new StringBuilder(phoneNumberText
                        .subSequence(0, selectionStart).toString())).append('+')
                        .append(phoneNumberText
                                .subSequence(selectionEnd,
                                        phoneNumberText.length()).toString()).toString();

                phoneNumber.setText(newText);
                phoneNumber.setSelection(selectionStart + 1);
                return true;
            case R.id.btn_call:
                return false;
            case R.id.btn_cancel:

                // Only the text after the selection end is kept, and the preview labels are
                // cleared once nothing is left.
                newText = phoneNumberText.subSequence(selectionEnd,
                        phoneNumberText.length());
                phoneNumber.setText(newText);

                if (newText.length() == 0) {
                    phoneNumber.setCursorVisible(false);
                    txt_dial_contact_number.setText("");
                    txt_dial_contact_name.setText("");

                }
                return true;
        }
        return false;
    }

    /**
     * A change that reports start, before and count all as 0 is ignored. At the first entry that
     * reaches the passcode length during creation, a one-time prompt points at the call button;
     * any state change of that prompt records it as shown. Otherwise the cancel and add buttons
     * animate out when the field empties and in when it fills.
     */
    @Override
    public void onTextChanged(final CharSequence s, int start, int before,
                              int count) {
        if (start == 0 && before == 0 && count == 0) {
            return;
        } else {
            if (Passcode == null && s.length() == limit
                    && !Preferences.isDialerShowCaseShown(mContext)) {
                MaterialTapTargetPrompt.Builder builderDialerShowCase = new MaterialTapTargetPrompt.Builder(
                        mContext);
                builderDialerShowCase.setTarget(btn_call);
                builderDialerShowCase
                        .setPrimaryText("Now press call button to continue");
                builderDialerShowCase.setBackButtonDismissEnabled(true);
                builderDialerShowCase.setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {

                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {

                        Preferences.setDialerShowCase(mContext, true);

                    }
                });

                builderDialerShowCase.show();
            }

            // Emptying the field hides the more row and brings the keypad back with the down
            // arrow, as the more toggle in onClick does.
            if (s.length() <= 0) {
                btn_cancel.startAnimation(RightToLeftOut);
                lout_more.setVisibility(View.GONE);

                lout_dial.setVisibility(View.VISIBLE);
                contactList.setVisibility(View.GONE);

                img_down.setImageResource(R.drawable.img_down);

                RightToLeftOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        btn_cancel.setVisibility(View.GONE);
                        // When its animation ends, each button is hidden, and it comes back with
                        // its in-animation only if s still has text.
                        if (s.length() > 0) {
                            btn_cancel.setVisibility(View.VISIBLE);
                            btn_cancel.startAnimation(RightToLeftIn);
                        }

                    }
                });
                btn_add.startAnimation(LeftToRightOut);
                LeftToRightOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        btn_add.setVisibility(View.GONE);
                        if (s.length() > 0) {
                            btn_add.setVisibility(View.VISIBLE);
                            btn_add.startAnimation(LeftToRightIn);
                        }

                    }
                });

            } else {
                // The buttons animate in only while hidden, so typing further digits does not
                // replay the animation.
                if (btn_cancel.getVisibility() == View.GONE) {
                    btn_cancel.setVisibility(View.VISIBLE);
                    btn_cancel.startAnimation(RightToLeftIn);
                }
                if (btn_add.getVisibility() == View.GONE) {
                    btn_add.setVisibility(View.VISIBLE);
                    btn_add.startAnimation(LeftToRightIn);
                }

                // While a passcode is being created or changed, the typed digits never reach the
                // contacts query. In unlock mode each change stores the term first, because
                // onCreateLoader reads it when the loader restarts.
                if (Passcode != null && ChangePasscode == false) {

                    mSearchTerm = s.toString();
                    getLoaderManager().restartLoader(0, null, this);
                }
            }
        }

    }

    /**
     * AsyncQueryHandler runs each query on a worker thread and delivers onQueryComplete on the
     * thread that created the handler, which is the main thread here, so the view updates are made
     * there. The token passed to startQuery selects what is done with the result.
     */
    @SuppressLint("HandlerLeak")
    private class QueryHandler extends AsyncQueryHandler {

        private static final int TOKEN_CALL_CONTACT = 2;
        private static final int TOKEN_GET_CONTACT_NUMBER = 5;
        private static final int TOKEN_SET_SPPED_DIAL = 6;

        QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            switch (token) {
                // Picks a super-primary number when one exists, otherwise the first row's number.
                // With rows A (not primary) and B (super primary), B is called, and then the
                // activity finishes.
                case TOKEN_CALL_CONTACT:
                    if (c.moveToFirst()) {
                        String contactNumber = c
                                .getString(c
                                        .getColumnIndex(CommonDataKinds.Phone.NUMBER));

                        do {
                            int value = c.getInt(c
                                    .getColumnIndex(CommonDataKinds.Phone.IS_SUPER_PRIMARY));
                            if (value == 1) {
                                contactNumber = c
                                        .getString(c
                                                .getColumnIndex(CommonDataKinds.Phone.NUMBER));
                                break;
                            }
                        } while (c.moveToNext());

                        c.close();
                        Uri uri = Uri.parse("tel:" + Uri.encode(contactNumber));
                        Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        startActivity(intent);
                        mContext.finish();

                    } else {
                        Toast.makeText(mContext, "ContactDetail has no phone number", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Fills the number label under the matched name with the first phone row of the
                // contact found by onLoadFinished.
                case TOKEN_GET_CONTACT_NUMBER:
                    if (c.moveToFirst()) {
                        String contactNumber = c.getString(c
                                .getColumnIndex(CommonDataKinds.Phone.NUMBER));

                        txt_dial_contact_number.setText(contactNumber);
                    } else {
                        Toast.makeText(mContext, "ContactDetail has no phone number", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Saves the first phone number of the picked contact under the slot held in
                // speedDialSlot when the query completes. apply() writes the preference in the
                // background, so the number is in the editor's in-memory copy at once.
                case TOKEN_SET_SPPED_DIAL:
                    if (c.moveToFirst()) {
                        String contactNumber = c.getString(c
                                .getColumnIndex(CommonDataKinds.Phone.NUMBER));
                        SharedPreferences prefs = mContext
                                .getSharedPreferences("CallScreenDesign",
                                        Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString(PREFERENCE_SPEED_DIAL_SLOT + speedDialSlot,
                                contactNumber);
                        edit.apply();
                    } else {
                        Toast.makeText(mContext, "ContactDetail has no phone number", Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
            // Each answer's cursor is read above and not kept.
            c.close();
        }

        /**
         * Asks for all columns of the phone rows whose lookup key equals the given one. The answer
         * arrives in onQueryComplete under the get-number token.
         */
        void getContactNumber(String lookupKey) {
            startQuery(TOKEN_GET_CONTACT_NUMBER, null,
                    CommonDataKinds.Phone.CONTENT_URI, null,
                    Phone.LOOKUP_KEY + "=?",
                    new String[]{lookupKey}, null);
        }

        /**
         * The same lookup-key query as getContactNumber, but tagged so that the result is stored
         * as a speed-dial number instead of being shown.
         */
        void setSpeedDial(String lookupKey) {
            startQuery(TOKEN_SET_SPPED_DIAL, null,
                    CommonDataKinds.Phone.CONTENT_URI, null,
                    Phone.LOOKUP_KEY + "=?",
                    new String[]{lookupKey}, null);
        }
    }
}
