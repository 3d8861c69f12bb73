/*
 * Shows a bottom sheet for one hidden contact. It reads ContactID, ContactName and FakePasscode
 * from the arguments, loads the contact's numbers from either the real or the fake store of
 * DatabaseHandler, and adds one row per number with call and SMS buttons. The host activity must
 * implement onDeleteContactEventListener. It is cast in onActivityCreated and receives the
 * contact's ID from both the delete and the unhide button. Unhide first writes the name and
 * numbers into the device contacts provider, and fires the event only if that batch succeeds.
 */
package com.valbedor.dialer.vault.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.gs.ContactNumber;
import com.valbedor.dialer.vault.utils.DatabaseHandler;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class ContactBottomSheetFragment extends BottomSheetDialogFragment
{

    /**
     * Parent for the number rows, assigned in setupDialog before buildAddressLayout inflates any
     * row against it.
     */
    private LinearLayout lout_contact_details_number;
    private int mContactID;
    private String mContactName;
    /**
     * The host activity, set in onActivityCreated; both buttons call it when tapped.
     */
    private onDeleteContactEventListener Mcallback;
    /**
     * Filled in setupDialog and reused by unhide, so the device contact gets exactly the numbers
     * the sheet listed.
     */
    private List<ContactNumber> lstContactNumber;


    /**
     * Inflates one row with its parent but without attaching it, so the parent's layout params
     * apply; the caller must addView it. Both click listeners capture contactnumber.
     */
    private LinearLayout buildAddressLayout(final String contactnumber)
    {

        LinearLayout mLayout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.contact_details_number_row, lout_contact_details_number, false);
        TextView txt_contact_number_details = mLayout.findViewById(R.id.txt_contact_number_details);
        ImageView img_contact_number_call = mLayout.findViewById(R.id.img_contact_number_call);
        ImageView img_contact_number_message = mLayout.findViewById(R.id.img_contact_number_message);

        txt_contact_number_details.setText(contactnumber);
        img_contact_number_call.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uri.encode escapes characters such as '#' that would otherwise end the tel:
                // URI's number part.
                Uri uri = Uri.parse("tel:" + Uri.encode(contactnumber));
                Intent callIntent = new Intent(Intent.ACTION_CALL, uri);


                // Without CALL_PHONE this tap only requests the permission with request code 1 and
                // places no call.
                if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    {
                        androidx.core.app.ActivityCompat.requestPermissions(
                                getActivity(),
                                new String[]{Manifest.permission.CALL_PHONE},
                                1);
                    }
                    return;
                }
                startActivity(callIntent);
            }
        });

        img_contact_number_message.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // fromParts encodes the number as the scheme-specific part of an sms: URI.
                Intent intentMessage = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", contactnumber, null));
                startActivity(intentMessage);
            }
        });
        return mLayout;
    }

    /**
     * Implemented by the host activity; onDeleteEvent gets mContactID from both the delete and the
     * unhide button.
     */
    public interface onDeleteContactEventListener
    {
        void onDeleteEvent(int ID);
    }

    /**
     * Writes one new device contact with the given name and one mobile entry per number, as a
     * single batch. Returns false when the provider refuses it.
     */
    private boolean createNewContact(Context aContext, List<ContactNumber> contactNumbers, String Name)
    {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Index 0. The later inserts back-reference this operation's result, so every row attaches
        // to the raw contact created in the same batch.
        int rawContactInsertIndex = ops.size();
        // A null account type and name create a raw contact bound to no sync account.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(StructuredName.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, Name) // Name of the
                // contact
                .build());

        // Adds one Phone row per number, each typed as mobile. An empty list gives a contact with
        // only a name.
        for( ContactNumber contactNumber: contactNumbers){
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            rawContactInsertIndex)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                            contactNumber.getContactNumber())
                    .withValue(
                            ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }

        // Asking the Contact provider to create a new contact
        try
        {
            // Any exception from the batch, whether remote, operation or permission, lands in the
            // catch and yields false.
            aContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Runs before any button can be tapped, so Mcallback is set by the time a click
            // handler uses it.
            Mcallback = (onDeleteContactEventListener) getActivity();
        } catch (ClassCastException e) {
            // Rethrows with a fixed message; the original exception is not chained.
            throw new ClassCastException(" must implement onSomeEventListener");
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style)
    {

        super.setupDialog(dialog, style);
        // Builds the sheet's content by hand and hands it to the dialog below, instead of
        // returning a view from onCreateView.
        View contentView = View.inflate(getContext(), R.layout.fragment_contact_sheet, null);
        DatabaseHandler dbHandler = new DatabaseHandler(getActivity());

        LinearLayout.LayoutParams lparams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        // The fragment must be created with an arguments bundle; a missing ContactID reads as 0.
        mContactID = getArguments().getInt("ContactID", 0);
        mContactName =  getArguments().getString("ContactName");
        boolean isfakepassword =  getArguments().getBoolean("FakePasscode", false);
        TextView txt_contact_name_details = contentView.findViewById(R.id.txt_contact_name_details);
        RelativeLayout btn_unhide_contact = contentView.findViewById(R.id.btn_unhide_contact);
        RelativeLayout btn_delete_contact = contentView.findViewById(R.id.btn_delete_contact);
        lout_contact_details_number = contentView.findViewById(R.id.lout_contact_details_number);

        // The FakePasscode flag picks which store the numbers come from, for the same ContactID.
        if(!isfakepassword) {
            lstContactNumber = dbHandler.getContactNumbers(mContactID);
        }
        else
        {
            lstContactNumber = dbHandler.getFakeContactNumbers(mContactID);
        }
        // Adds rows in the order the handler returns the numbers.
        for (int index= 0;  index< lstContactNumber.size(); index++)
        {
            LinearLayout address_layout = buildAddressLayout(lstContactNumber.get(index).getContactNumber());
            lout_contact_details_number.addView(address_layout, lparams);
        }
        txt_contact_name_details.setText(mContactName);

        dialog.setContentView(contentView);
        btn_unhide_contact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unhide writes the device contact first, then fires the same delete event as the
                // delete button; a failed write keeps the contact in the vault.
                if (createNewContact(getActivity(), lstContactNumber, mContactName))
                    Mcallback.onDeleteEvent(mContactID);
                else
                    Toast.makeText(getActivity(), "Could not unhide the contact", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });

        btn_delete_contact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Delete only notifies the host with the ID; the sheet itself removes nothing.
                Mcallback.onDeleteEvent(mContactID);
                dialog.dismiss();
            }
        });
    }

}
