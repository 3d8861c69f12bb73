/*
 * Shows one device contact: the name comes from the "name" extra, and every phone number stored
 * under the "contactid" extra is read from the contacts provider and added as one inflated row.
 * Each row's call button dials the number directly once CALL_PHONE is granted, and otherwise asks
 * for that permission. Each row's message button opens a messaging app addressed to the number.
 * When no number row is added, a "no number" text shows in place of the list.
 */
package com.valbedor.dialer.vault.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valbedor.dialer.vault.R;

/**
 * One device contact from the contacts tab, the dialer's list or the favourites: its name and
 * phone numbers, each with call and message actions. Extras: "lookupkey", "name", "contactid".
 */
public class ContactInfoActivity extends AppCompatActivity {

    /**
     * Parent of the number rows; kept as a field so buildNumberRow can inflate each row against it
     * and get its layout params.
     */
    private LinearLayout lout_contact_info_numbers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(R.string.screen_contact_info_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        TextView txt_contact_info_name = findViewById(R.id.txt_contact_info_name);
        TextView txt_contact_info_no_number = findViewById(R.id.txt_contact_info_no_number);
        lout_contact_info_numbers = findViewById(R.id.lout_contact_info_numbers);

        txt_contact_info_name.setText(getIntent().getStringExtra("name"));

        // A missing "contactid" skips the query, so count stays 0 and only the no-number text is
        // shown.
        String contactId = getIntent().getStringExtra("contactid");
        int count = 0;
        if (contactId != null) {
            // The id is bound as a selection argument and only Phone.NUMBER is projected, so
            // column 0 below is the number; a contact with two numbers gives two rows and count 2.
            Cursor c = getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER},
                    Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
            if (c != null) {
                while (c.moveToNext()) {
                    lout_contact_info_numbers.addView(buildNumberRow(c.getString(0)));
                    count++;
                }
                // Closed after the loop, once every row has been built from the cursor.
                c.close();
            }
        }
        // count is 0 for a missing id, a null cursor or a contact with no phone rows.
        txt_contact_info_no_number.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * One row of contact_details_number_row, with the ids ContactBottomSheetFragment uses.
     */
    private View buildNumberRow(final String number) {
        // attachToRoot is false: the row takes the parent's layout params, but onCreate adds it
        // itself.
        View row = LayoutInflater.from(this).inflate(R.layout.contact_details_number_row, lout_contact_info_numbers, false);
        TextView txt_contact_number_details = row.findViewById(R.id.txt_contact_number_details);
        ImageView img_contact_number_call = row.findViewById(R.id.img_contact_number_call);
        ImageView img_contact_number_message = row.findViewById(R.id.img_contact_number_message);

        txt_contact_number_details.setText(number);
        img_contact_number_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without CALL_PHONE the permission is requested and this tap places no call.
                if (ContextCompat.checkSelfPermission(ContactInfoActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 has no result handler here, so the call is not retried; a
                    // second tap after granting places it.
                    ActivityCompat.requestPermissions(ContactInfoActivity.this,
                            new String[]{Manifest.permission.CALL_PHONE}, 1);
                    return;
                }
                // Uri.encode escapes characters such as '#' that would otherwise end the tel:
                // number; ACTION_CALL dials at once, without a confirming dialer screen.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number))));
            }
        });
        img_contact_number_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with smsto: opens a messaging app with the number as recipient and
                // no body.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number))));
            }
        });
        return row;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow only finishes, returning to whichever screen opened this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
