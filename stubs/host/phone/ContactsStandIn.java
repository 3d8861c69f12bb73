// Stand-in for the phone's contacts provider (authority "com.android.contacts") and call-log
// provider (authority "call_log"), which Robolectric does not have. Backed by an in-memory SQLite
// database; it answers the URIs, columns, updates, inserts and deletes the app uses.
package phone;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsStandIn extends ContentProvider {

    private static final String CONTACTS_AUTHORITY = ContactsContract.AUTHORITY;
    private static final String CALL_LOG_AUTHORITY = CallLog.AUTHORITY;

    private static final int CONTACTS = 1, CONTACTS_ID = 2, CONTACTS_FILTER = 3, CONTACTS_LOOKUP = 4,
            CONTACTS_LOOKUP_ID = 5, CONTACTS_PHOTO = 6, RAW_CONTACTS = 10, RAW_CONTACTS_ID = 11,
            DATA = 20, DATA_ID = 21, PHONES = 22, PHONES_ID = 23, PHONES_FILTER = 24,
            PHONE_LOOKUP = 30, CALLS = 40, CALLS_ID = 41, CALLS_FILTER = 42;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CONTACTS_AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(CONTACTS_AUTHORITY, "contacts/#", CONTACTS_ID);
        MATCHER.addURI(CONTACTS_AUTHORITY, "contacts/#/photo", CONTACTS_PHOTO);
        MATCHER.addURI(CONTACTS_AUTHORITY, "contacts/filter", CONTACTS_FILTER);
        MATCHER.addURI(CONTACTS_AUTHORITY, "contacts/filter/*", CONTACTS_FILTER);
        MATCHER.addURI(CONTACTS_AUTHORITY, "contacts/lookup/*", CONTACTS_LOOKUP);
        MATCHER.addURI(CONTACTS_AUTHORITY, "contacts/lookup/*/#", CONTACTS_LOOKUP_ID);
        MATCHER.addURI(CONTACTS_AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(CONTACTS_AUTHORITY, "raw_contacts/#", RAW_CONTACTS_ID);
        MATCHER.addURI(CONTACTS_AUTHORITY, "data", DATA);
        MATCHER.addURI(CONTACTS_AUTHORITY, "data/#", DATA_ID);
        MATCHER.addURI(CONTACTS_AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(CONTACTS_AUTHORITY, "data/phones/#", PHONES_ID);
        MATCHER.addURI(CONTACTS_AUTHORITY, "data/phones/filter", PHONES_FILTER);
        MATCHER.addURI(CONTACTS_AUTHORITY, "data/phones/filter/*", PHONES_FILTER);
        MATCHER.addURI(CONTACTS_AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(CALL_LOG_AUTHORITY, "calls", CALLS);
        MATCHER.addURI(CALL_LOG_AUTHORITY, "calls/#", CALLS_ID);
        MATCHER.addURI(CALL_LOG_AUTHORITY, "calls/filter/*", CALLS_FILTER);
    }

    private static final String[] SCHEMA = {
            "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT,"
                    + " display_name TEXT, display_name_alt TEXT, starred INTEGER NOT NULL DEFAULT 0,"
                    + " times_contacted INTEGER NOT NULL DEFAULT 0,"
                    + " last_time_contacted INTEGER NOT NULL DEFAULT 0, contact_status TEXT,"
                    + " has_phone_number INTEGER NOT NULL DEFAULT 0, photo_id INTEGER, photo_uri TEXT,"
                    + " photo_thumb_uri TEXT, in_visible_group INTEGER NOT NULL DEFAULT 1,"
                    + " contact_last_updated_timestamp INTEGER)",
            "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                    + " account_type TEXT, account_name TEXT, deleted INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                    + " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0,"
                    + " is_super_primary INTEGER NOT NULL DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT,"
                    + " data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT,"
                    + " data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 BLOB)",
            "CREATE VIEW view_data AS SELECT data._id AS _id, data.raw_contact_id AS raw_contact_id,"
                    + " raw_contacts.contact_id AS contact_id, data.mimetype AS mimetype,"
                    + " data.is_primary AS is_primary, data.is_super_primary AS is_super_primary,"
                    + " data.data1 AS data1, data.data2 AS data2, data.data3 AS data3, data.data4 AS data4,"
                    + " data.data5 AS data5, data.data6 AS data6, data.data7 AS data7, data.data8 AS data8,"
                    + " data.data9 AS data9, data.data10 AS data10, data.data11 AS data11,"
                    + " data.data12 AS data12, data.data13 AS data13, data.data14 AS data14,"
                    + " data.data15 AS data15, raw_contacts.account_type AS account_type,"
                    + " raw_contacts.account_name AS account_name, contacts.lookup AS lookup,"
                    + " contacts.display_name AS display_name, contacts.display_name_alt AS display_name_alt,"
                    + " contacts.starred AS starred, contacts.times_contacted AS times_contacted,"
                    + " contacts.last_time_contacted AS last_time_contacted,"
                    + " contacts.contact_status AS contact_status,"
                    + " contacts.has_phone_number AS has_phone_number, contacts.photo_id AS photo_id,"
                    + " contacts.photo_uri AS photo_uri, contacts.photo_thumb_uri AS photo_thumb_uri,"
                    + " contacts.in_visible_group AS in_visible_group"
                    + " FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id"
                    + " JOIN contacts ON raw_contacts.contact_id = contacts._id",
            "CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, contact_id, _id AS data_id,"
                    + " lookup, display_name, data1 AS number, data2 AS type, data3 AS label,"
                    + " data4 AS normalized_number, starred, times_contacted, last_time_contacted,"
                    + " has_phone_number, photo_id, photo_uri, photo_thumb_uri, in_visible_group, mimetype"
                    + " FROM view_data",
            "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                    + " presentation INTEGER NOT NULL DEFAULT 1, date INTEGER, duration INTEGER,"
                    + " type INTEGER, new INTEGER NOT NULL DEFAULT 1, name TEXT, numbertype INTEGER,"
                    + " numberlabel TEXT, is_read INTEGER NOT NULL DEFAULT 0, normalized_number TEXT,"
                    + " countryiso TEXT)",
    };

    /** Matches a stored normalized number (column expression first) against a dialled one: equal
     *  digits, or the same last 7 digits when both have at least 7. Takes the digits three times. */
    private static String numberMatch(String column) {
        String n = "REPLACE(COALESCE(" + column + ",''),'+','')";
        return "(" + n + " = ? OR (length(" + n + ") >= 7 AND length(?) >= 7 AND substr(" + n
                + ", -7) = substr(?, -7)))";
    }

    /** The provider registered last; its database is closed when a new test registers anew. */
    private static ContactsStandIn registered;

    private SQLiteOpenHelper helper;

    // ---------------------------------------------------------------- static API

    /** Registers the provider for both authorities, once per Robolectric test environment. */
    public static synchronized void register() {
        ContentProvider current = ShadowContentResolver.getProvider(ContactsContract.AUTHORITY_URI);
        if (current instanceof ContactsStandIn
                && ShadowContentResolver.getProvider(CallLog.CONTENT_URI) == current) {
            return;
        }
        if (registered != null) {
            registered.helper.close();
        }
        registered = Robolectric.setupContentProvider(ContactsStandIn.class,
                CONTACTS_AUTHORITY + ";" + CALL_LOG_AUTHORITY);
    }

    /** Adds a local contact with one mobile number per entry, as the system contacts app would;
     *  returns the new contact's id. */
    public static long addContact(String name, String... numbers) {
        register();
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name).build());
        for (String number : numbers) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, number)
                    .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        }
        try {
            ContentProviderResult[] results = resolver().applyBatch(CONTACTS_AUTHORITY, ops);
            long rawId = ContentUris.parseId(results[0].uri);
            try (Cursor c = resolver().query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawId),
                    new String[]{RawContacts.CONTACT_ID}, null, null, null)) {
                c.moveToFirst();
                return c.getLong(0);
            }
        } catch (Exception e) {
            throw new IllegalStateException("adding contact " + name + " failed", e);
        }
    }

    /** Adds a call-log entry (type: CallLog.Calls.INCOMING_TYPE, OUTGOING_TYPE, MISSED_TYPE ...);
     *  the cached name is filled from the contacts when the number belongs to one. */
    public static void addCall(String number, int type, long date, int duration) {
        register();
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.NEW, type == CallLog.Calls.MISSED_TYPE ? 1 : 0);
        resolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /** Number of contacts in the address book. */
    public static int contactCount() {
        register();
        try (Cursor c = resolver().query(Contacts.CONTENT_URI, new String[]{Contacts._ID}, null, null, null)) {
            return c.getCount();
        }
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    // ---------------------------------------------------------------- provider

    @Override
    public boolean onCreate() {
        // No name: an in-memory database, new for each provider instance.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
            case CONTACTS_FILTER:
                return Contacts.CONTENT_TYPE;
            case CONTACTS_ID:
            case CONTACTS_LOOKUP:
            case CONTACTS_LOOKUP_ID:
                return Contacts.CONTENT_ITEM_TYPE;
            case RAW_CONTACTS:
                return RawContacts.CONTENT_TYPE;
            case RAW_CONTACTS_ID:
                return RawContacts.CONTENT_ITEM_TYPE;
            case DATA:
                return Data.CONTENT_TYPE;
            case PHONES:
            case PHONES_FILTER:
                return Phone.CONTENT_TYPE;
            case PHONES_ID:
                return Phone.CONTENT_ITEM_TYPE;
            case PHONE_LOOKUP:
                return ContactsContract.PhoneLookup.CONTENT_TYPE;
            case CALLS:
            case CALLS_FILTER:
                return CallLog.Calls.CONTENT_TYPE;
            case CALLS_ID:
                return CallLog.Calls.CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = MATCHER.match(uri);
        String table;
        // Conditions of this provider's own (values as parameters), ANDed before the caller's.
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        switch (match) {
            case CONTACTS:
                table = "contacts";
                break;
            case CONTACTS_ID:
                table = "contacts";
                and(where, args, "_id = ?", uri.getLastPathSegment());
                break;
            case CONTACTS_LOOKUP:
            case CONTACTS_LOOKUP_ID:
                table = "contacts";
                and(where, args, "_id = ?", String.valueOf(contactIdForLookup(uri)));
                break;
            case CONTACTS_FILTER: {
                table = "contacts";
                String term = filterTerm(uri);
                if (!term.isEmpty()) {
                    String like = likeEscape(term);
                    String digits = digits(term);
                    if (digits.isEmpty()) {
                        and(where, args, "(display_name LIKE ? ESCAPE '\\' OR display_name LIKE ? ESCAPE '\\')",
                                like + "%", "% " + like + "%");
                    } else {
                        and(where, args, "(display_name LIKE ? ESCAPE '\\' OR display_name LIKE ? ESCAPE '\\'"
                                        + " OR _id IN (SELECT contact_id FROM view_data WHERE mimetype = ?"
                                        + " AND REPLACE(COALESCE(data4,''),'+','') LIKE ?))",
                                like + "%", "% " + like + "%", Phone.CONTENT_ITEM_TYPE, "%" + digits + "%");
                    }
                }
                break;
            }
            case CONTACTS_PHOTO:
                table = "(SELECT _id, contact_id, data15 FROM view_data WHERE mimetype = ?)";
                args.add(Photo.CONTENT_ITEM_TYPE);
                and(where, args, "contact_id = ?", uri.getPathSegments().get(1));
                break;
            case RAW_CONTACTS:
                table = "raw_contacts";
                break;
            case RAW_CONTACTS_ID:
                table = "raw_contacts";
                and(where, args, "_id = ?", uri.getLastPathSegment());
                break;
            case DATA:
                table = "view_data";
                break;
            case DATA_ID:
            case PHONES_ID:
                table = "view_data";
                and(where, args, "_id = ?", uri.getLastPathSegment());
                break;
            case PHONES:
                table = "view_data";
                and(where, args, "mimetype = ?", Phone.CONTENT_ITEM_TYPE);
                break;
            case PHONES_FILTER: {
                table = "view_data";
                and(where, args, "mimetype = ?", Phone.CONTENT_ITEM_TYPE);
                String term = filterTerm(uri);
                if (!term.isEmpty()) {
                    String like = likeEscape(term);
                    String digits = digits(term);
                    and(where, args, "(display_name LIKE ? ESCAPE '\\' OR display_name LIKE ? ESCAPE '\\'"
                                    + " OR (? <> '' AND REPLACE(COALESCE(data4,''),'+','') LIKE ?))",
                            like + "%", "% " + like + "%", digits, "%" + digits + "%");
                }
                break;
            }
            case PHONE_LOOKUP: {
                table = "view_phone_lookup";
                String d = digits(uri.getLastPathSegment());
                and(where, args, "mimetype = ?", Phone.CONTENT_ITEM_TYPE);
                and(where, args, numberMatch("normalized_number"), d, d, d);
                break;
            }
            case CALLS:
                table = "calls";
                break;
            case CALLS_ID:
                table = "calls";
                and(where, args, "_id = ?", uri.getLastPathSegment());
                break;
            case CALLS_FILTER: {
                table = "calls";
                String d = digits(uri.getLastPathSegment());
                and(where, args, numberMatch("normalized_number"), d, d, d);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(projection == null || projection.length == 0 ? "*" : TextUtils.join(", ", projection));
        sql.append(" FROM ").append(table);
        if (!TextUtils.isEmpty(selection)) {
            and(where, args, "(" + selection + ")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            sql.append(" ORDER BY ").append(sortOrder);
        } else if (match == CALLS || match == CALLS_ID || match == CALLS_FILTER) {
            sql.append(" ORDER BY ").append(CallLog.Calls.DEFAULT_SORT_ORDER);
        }
        Cursor cursor = db().rawQuery(sql.toString(), args.toArray(new String[0]));
        cursor.setNotificationUri(getContext().getContentResolver(), notifyUri(match));
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        SQLiteDatabase db = db();
        Uri result;
        int match = MATCHER.match(uri);
        switch (match) {
            case RAW_CONTACTS: {
                db.beginTransaction();
                try {
                    long contactId;
                    if (v.containsKey(RawContacts.CONTACT_ID)) {
                        contactId = v.getAsLong(RawContacts.CONTACT_ID);
                        v.remove(RawContacts.CONTACT_ID);
                    } else {
                        contactId = -1;
                    }
                    long rawId = db.insertOrThrow("raw_contacts", null, v);
                    // A new raw contact always gets its own new contact here, even when another
                    // contact has the same name or number. The Android contacts provider instead
                    // aggregates matching raw contacts into one contact.
                    if (contactId < 0) {
                        // One aggregate per raw contact; its lookup key names the raw contact.
                        ContentValues c = new ContentValues();
                        c.put(Contacts.LOOKUP_KEY, "0r" + rawId);
                        c.put(Contacts.CONTACT_LAST_UPDATED_TIMESTAMP, System.currentTimeMillis());
                        contactId = db.insertOrThrow("contacts", null, c);
                    }
                    ContentValues link = new ContentValues();
                    link.put(RawContacts.CONTACT_ID, contactId);
                    db.update("raw_contacts", link, "_id = ?", new String[]{String.valueOf(rawId)});
                    db.setTransactionSuccessful();
                    result = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawId);
                } finally {
                    db.endTransaction();
                }
                break;
            }
            case DATA:
            case PHONES: {
                if (match == PHONES) {
                    v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                }
                if (Phone.CONTENT_ITEM_TYPE.equals(v.getAsString(Data.MIMETYPE))
                        && v.getAsString(Phone.NORMALIZED_NUMBER) == null && v.getAsString(Phone.NUMBER) != null) {
                    v.put(Phone.NORMALIZED_NUMBER, PhoneNumberUtils.normalizeNumber(v.getAsString(Phone.NUMBER)));
                }
                long id = db.insertOrThrow("data", null, v);
                refreshContacts(db);
                result = ContentUris.withAppendedId(Data.CONTENT_URI, id);
                break;
            }
            case CALLS: {
                String number = v.getAsString(CallLog.Calls.NUMBER);
                if (number != null) {
                    String d = digits(number);
                    v.put(CallLog.Calls.CACHED_NORMALIZED_NUMBER, PhoneNumberUtils.normalizeNumber(number));
                    if (!v.containsKey(CallLog.Calls.CACHED_NAME)) {
                        try (Cursor c = db.rawQuery("SELECT display_name, type, label FROM view_phone_lookup"
                                        + " WHERE mimetype = ? AND " + numberMatch("normalized_number") + " LIMIT 1",
                                new String[]{Phone.CONTENT_ITEM_TYPE, d, d, d})) {
                            if (c.moveToFirst()) {
                                v.put(CallLog.Calls.CACHED_NAME, c.getString(0));
                                v.put(CallLog.Calls.CACHED_NUMBER_TYPE, c.isNull(1) ? null : c.getInt(1));
                                v.put(CallLog.Calls.CACHED_NUMBER_LABEL, c.getString(2));
                            }
                        }
                    }
                }
                long id = db.insertOrThrow("calls", null, v);
                result = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
                break;
            }
            default:
                throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        notifyChange(match);
        return result;
    }

    /** The table that an update or delete of {@code uri} writes, with the uri's own row condition and the
     *  caller's selection added to {@code where} / {@code args}. */
    private String writeTarget(Uri uri, int match, String selection, String[] selectionArgs, StringBuilder where,
            List<String> args, String verb) {
        String table;
        switch (match) {
            case CONTACTS:
                table = "contacts";
                break;
            case CONTACTS_ID:
                table = "contacts";
                and(where, args, "_id = ?", uri.getLastPathSegment());
                break;
            case CONTACTS_LOOKUP:
            case CONTACTS_LOOKUP_ID:
                table = "contacts";
                and(where, args, "_id = ?", String.valueOf(contactIdForLookup(uri)));
                break;
            case RAW_CONTACTS:
                table = "raw_contacts";
                break;
            case RAW_CONTACTS_ID:
                table = "raw_contacts";
                and(where, args, "_id = ?", uri.getLastPathSegment());
                break;
            case DATA:
                table = "data";
                break;
            case DATA_ID:
            case PHONES_ID:
                table = "data";
                and(where, args, "_id = ?", uri.getLastPathSegment());
                break;
            case CALLS:
                table = "calls";
                break;
            case CALLS_ID:
                table = "calls";
                and(where, args, "_id = ?", uri.getLastPathSegment());
                break;
            default:
                throw new UnsupportedOperationException("Cannot " + verb + " " + uri);
        }
        if (!TextUtils.isEmpty(selection)) {
            and(where, args, "(" + selection + ")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return table;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = db();
        int match = MATCHER.match(uri);
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        String table = writeTarget(uri, match, selection, selectionArgs, where, args, "update");
        int count = db.update(table, values, where.length() == 0 ? null : where.toString(),
                args.toArray(new String[0]));
        if (table.equals("data") || table.equals("raw_contacts")) {
            refreshContacts(db);
        }
        if (count > 0) {
            notifyChange(match);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = db();
        int match = MATCHER.match(uri);
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        String table = writeTarget(uri, match, selection, selectionArgs, where, args, "delete");
        String w = where.length() == 0 ? null : where.toString();
        String[] a = args.toArray(new String[0]);
        int count;
        db.beginTransaction();
        try {
            if (table.equals("contacts")) {
                // A contact goes with its raw contacts and their data rows.
                String ids = "SELECT _id FROM contacts" + (w == null ? "" : " WHERE " + w);
                db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts"
                        + " WHERE contact_id IN (" + ids + "))", a);
                db.execSQL("DELETE FROM raw_contacts WHERE contact_id IN (" + ids + ")", a);
                count = db.delete("contacts", w, a);
            } else if (table.equals("raw_contacts")) {
                String ids = "SELECT _id FROM raw_contacts" + (w == null ? "" : " WHERE " + w);
                db.execSQL("DELETE FROM data WHERE raw_contact_id IN (" + ids + ")", a);
                count = db.delete("raw_contacts", w, a);
                db.execSQL("DELETE FROM contacts WHERE _id NOT IN (SELECT contact_id FROM raw_contacts"
                        + " WHERE contact_id IS NOT NULL)");
            } else {
                count = db.delete(table, w, a);
            }
            if (!table.equals("calls")) {
                refreshContacts(db);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange(match);
        }
        return count;
    }

    /** Runs the batch in one transaction through ContentProvider's own applyBatch, which resolves
     *  back references and calls insert/update/delete. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Recomputes each contact's display name (structured name, else first number, else first
     *  email) and has_phone_number from its data rows. */
    private static void refreshContacts(SQLiteDatabase db) {
        String rows = "SELECT %s FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id"
                + " WHERE raw_contacts.contact_id = contacts._id AND data.mimetype = ? ORDER BY data._id LIMIT 1";
        String nameExpr = "COALESCE(data1, NULLIF(TRIM(COALESCE(data2,'') || ' ' || COALESCE(data3,'')), ''))";
        String name = "COALESCE((" + String.format(rows, nameExpr) + "), (" + String.format(rows, "data1")
                + "), (" + String.format(rows, "data1") + "))";
        // display_name_alt receives the same text as display_name here, while the Android contacts
        // provider fills it in family-name-first order. Nickname and organization rows are never
        // used as name sources in this stub, though the Android provider ranks them above phone
        // numbers and emails.
        db.execSQL("UPDATE contacts SET display_name = " + name + ", display_name_alt = " + name
                        + ", has_phone_number = EXISTS(" + String.format(rows, "1") + ")",
                new Object[]{StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE,
                        StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE,
                        Phone.CONTENT_ITEM_TYPE});
    }

    /** Contact id named by contacts/lookup/KEY[/ID]: by key, else by the id; -1 when neither. */
    private long contactIdForLookup(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String key = segments.get(2);
        try (Cursor c = db().rawQuery("SELECT _id FROM contacts WHERE lookup = ?", new String[]{key})) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        if (segments.size() > 3) {
            try (Cursor c = db().rawQuery("SELECT _id FROM contacts WHERE _id = ?", new String[]{segments.get(3)})) {
                if (c.moveToFirst()) {
                    return c.getLong(0);
                }
            }
        }
        return -1;
    }

    private static void and(StringBuilder where, List<String> args, String condition, String... values) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append(condition);
        args.addAll(Arrays.asList(values));
    }

    private static String filterTerm(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String last = segments.get(segments.size() - 1);
        return "filter".equals(last) ? "" : last.trim();
    }

    private static String likeEscape(String s) {
        return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    private static String digits(String number) {
        StringBuilder sb = new StringBuilder();
        for (char ch : (number == null ? "" : number).toCharArray()) {
            if (ch >= '0' && ch <= '9') {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    private static Uri notifyUri(int match) {
        return match >= CALLS ? CallLog.CONTENT_URI : ContactsContract.AUTHORITY_URI;
    }

    private void notifyChange(int match) {
        getContext().getContentResolver().notifyChange(notifyUri(match), null, false);
    }
}
