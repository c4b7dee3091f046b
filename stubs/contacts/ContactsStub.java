/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), for tests and the
 * start example only; it is not built into the app. Backed by an in-memory SQLite database, it
 * answers the queries that the app makes with the projection, selection, arguments and sort it
 * is given. Register it with Robolectric.setupContentProvider(ContactsStub.class,
 * ContactsContract.AUTHORITY) and fill it with addContact().
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;

public class ContactsStub extends ContentProvider {

    private static final int CONTACTS = 1, PHOTO = 2, DATA = 3, DIMENSIONS = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        // Phone.CONTENT_URI is answered from all data rows here, unlike the real provider, which
        // returns only phone rows; a query must select the phone mimetype itself to get only
        // numbers.
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "photo_dimensions", DIMENSIONS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT,"
                + " photo_id INTEGER, has_phone_number INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB)");
        // Data rows carry their contact's columns, as the real provider's data view does.
        db.execSQL("CREATE VIEW data_view AS SELECT data._id AS _id, contact_id, mimetype, data1,"
                + " data2, data3, data15, lookup, display_name, photo_id, has_phone_number"
                + " FROM data JOIN contacts ON contacts._id = contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA:
                return db.query("data_view", projection, selection, selectionArgs, null, null, sortOrder);
            case PHOTO:
                return db.query("data", projection,
                        "_id = (SELECT photo_id FROM contacts WHERE _id = ?)",
                        new String[] { uri.getPathSegments().get(1) }, null, null, null);
            // Only DISPLAY_MAX_DIM is returned, always 720 and whatever the projection; the real
            // provider reports its own configured sizes and THUMBNAIL_MAX_DIM as well.
            case DIMENSIONS:
                // The largest display photo this provider keeps, in pixels.
                return db.rawQuery("SELECT 720 AS " + ContactsContract.DisplayPhoto.DISPLAY_MAX_DIM, null);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Adds a contact with its name, an optional photo (encoded image bytes) and phone numbers,
     * each given as { number, Phone.TYPE value, label }, and notifies Contacts.CONTENT_URI.
     * Returns the contact id.
     */
    public long addContact(String given, String family, byte[] photo, String[]... phones) {
        ContentValues contact = new ContentValues();
        contact.put(Contacts.DISPLAY_NAME, given + " " + family);
        contact.put(Contacts.HAS_PHONE_NUMBER, phones.length > 0 ? 1 : 0);
        long id = db.insert("contacts", null, contact);
        contact.clear();
        contact.put(Contacts.LOOKUP_KEY, "lookup" + id);
        if (photo != null) {
            contact.put(Contacts.PHOTO_ID, addData(id, Photo.CONTENT_ITEM_TYPE, null, null, null, photo));
        }
        db.update("contacts", contact, "_id = ?", new String[] { String.valueOf(id) });
        addData(id, StructuredName.CONTENT_ITEM_TYPE, given + " " + family, given, family, null);
        for (String[] phone : phones) {
            addData(id, Phone.CONTENT_ITEM_TYPE, phone[0], phone[1], phone[2], null);
        }
        getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        return id;
    }

    private long addData(long contactId, String mimetype, String data1, String data2, String data3,
                         byte[] data15) {
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.CONTACT_ID, contactId);
        row.put(ContactsContract.Data.MIMETYPE, mimetype);
        row.put("data1", data1);
        row.put("data2", data2);
        row.put("data3", data3);
        row.put("data15", data15);
        return db.insert("data", null, row);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; the real contacts provider returns the MIME type of its URIs.
        return null;
    }

    /**
     * Rows enter only through addContact; the real provider accepts inserts, updates and deletes
     * through the resolver, which here all throw.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("use addContact");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
