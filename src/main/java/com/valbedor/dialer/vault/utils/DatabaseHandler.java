package com.valbedor.dialer.vault.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valbedor.dialer.vault.gs.ContactDetail;
import com.valbedor.dialer.vault.gs.ContactNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts hidden in the vault. The real vault and the fake one (opened with the fake
 * passcode) each have their own pair of tables: one row per contact, and one row per phone number
 * pointing at its contact's id.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "contactvault.db";

    private static final String TABLE_CONTACTS = "contacts";
    private static final String TABLE_CONTACT_NUMBERS = "contact_numbers";
    private static final String TABLE_FAKE_CONTACTS = "fake_contacts";
    private static final String TABLE_FAKE_CONTACT_NUMBERS = "fake_contact_numbers";

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_CONTACT_ID = "contact_id";
    private static final String KEY_NUMBER = "number";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{TABLE_CONTACTS, TABLE_FAKE_CONTACTS}) {
            db.execSQL("CREATE TABLE " + table + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_NAME + " TEXT)");
        }
        for (String table : new String[]{TABLE_CONTACT_NUMBERS, TABLE_FAKE_CONTACT_NUMBERS}) {
            db.execSQL("CREATE TABLE " + table + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_CONTACT_ID + " INTEGER, " + KEY_NUMBER + " TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one version exists so far.
    }

    /** Returns the new row id, which callers use as the owner id of the contact's numbers. */
    public long addContact(ContactDetail contact) {
        return insertContact(TABLE_CONTACTS, contact);
    }

    public long addFakeContact(ContactDetail contact) {
        return insertContact(TABLE_FAKE_CONTACTS, contact);
    }

    public void addContactNumber(ContactNumber number) {
        insertNumber(TABLE_CONTACT_NUMBERS, number);
    }

    public void addFakeContactNumber(ContactNumber number) {
        insertNumber(TABLE_FAKE_CONTACT_NUMBERS, number);
    }

    /** All contacts of the real vault, sorted by name. */
    public List<ContactDetail> getAllContacts() {
        return readContacts(TABLE_CONTACTS);
    }

    public List<ContactDetail> getAllFakeContacts() {
        return readContacts(TABLE_FAKE_CONTACTS);
    }

    /** The numbers stored for one vault contact, in the order they were added. */
    public List<ContactNumber> getContactNumbers(int contactId) {
        return readNumbers(TABLE_CONTACT_NUMBERS, contactId);
    }

    public List<ContactNumber> getFakeContactNumbers(int contactId) {
        return readNumbers(TABLE_FAKE_CONTACT_NUMBERS, contactId);
    }

    /** Deletes the contact row whose id is contact.getID(). */
    public void deleteContact(ContactDetail contact) {
        delete(TABLE_CONTACTS, KEY_ID, contact.getID());
    }

    public void deleteFakeContact(ContactDetail contact) {
        delete(TABLE_FAKE_CONTACTS, KEY_ID, contact.getID());
    }

    /** Deletes every number owned by the contact whose id is contact.getID(). */
    public void deleteContactNumber(ContactDetail contact) {
        delete(TABLE_CONTACT_NUMBERS, KEY_CONTACT_ID, contact.getID());
    }

    public void deleteFakeContactNumber(ContactDetail contact) {
        delete(TABLE_FAKE_CONTACT_NUMBERS, KEY_CONTACT_ID, contact.getID());
    }

    private long insertContact(String table, ContactDetail contact) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getName());
        return getWritableDatabase().insert(table, null, values);
    }

    private void insertNumber(String table, ContactNumber number) {
        ContentValues values = new ContentValues();
        values.put(KEY_CONTACT_ID, number.getContactID());
        values.put(KEY_NUMBER, number.getContactNumber());
        getWritableDatabase().insert(table, null, values);
    }

    private List<ContactDetail> readContacts(String table) {
        List<ContactDetail> contacts = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(table, new String[]{KEY_ID, KEY_NAME},
                null, null, null, null, KEY_NAME + " COLLATE NOCASE ASC");
        try {
            while (cursor.moveToNext()) {
                contacts.add(new ContactDetail(cursor.getInt(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    private List<ContactNumber> readNumbers(String table, int contactId) {
        List<ContactNumber> numbers = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(table, new String[]{KEY_ID, KEY_CONTACT_ID, KEY_NUMBER},
                KEY_CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null, null, KEY_ID + " ASC");
        try {
            while (cursor.moveToNext()) {
                ContactNumber number = new ContactNumber(cursor.getInt(1), cursor.getString(2));
                number.setID(cursor.getInt(0));
                numbers.add(number);
            }
        } finally {
            cursor.close();
        }
        return numbers;
    }

    private void delete(String table, String column, int id) {
        getWritableDatabase().delete(table, column + "=?", new String[]{String.valueOf(id)});
    }
}
