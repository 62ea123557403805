// Stand-in for the phone's contacts (ContactsContract) under Robolectric: answers PhoneLookup by
// number and a contact's photo from the contacts added to it. Register it with
// Robolectric.setupContentProvider(PhoneLookupProvider.class, ContactsContract.AUTHORITY).
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class PhoneLookupProvider extends ContentProvider {
    private final List<String> numbers = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private final List<byte[]> photos = new ArrayList<>();

    /** Adds a contact; its _id is its place in the list. */
    public void addContact(String number, String name, byte[] photo) {
        numbers.add(number);
        names.add(name);
        photos.add(photo);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    // phone_lookup/<number>: _id and display_name; contacts/<id>/photo: the photo's bytes.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, selectionArgs and sortOrder are ignored here, whereas the real contacts
        // provider filters and sorts by them.
        MatrixCursor cursor = new MatrixCursor(projection);
        List<String> path = uri.getPathSegments();
        for (int id = 0; id < numbers.size(); id++) {
            boolean found = path.get(0).equals("phone_lookup")
                    ? PhoneNumberUtils.compare(numbers.get(id), path.get(1))
                    : path.get(1).equals(String.valueOf(id)) && photos.get(id) != null;
            if (found) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    if (projection[i].equals(ContactsContract.PhoneLookup._ID)) {
                        row[i] = id;
                    } else if (projection[i].equals(ContactsContract.PhoneLookup.DISPLAY_NAME)) {
                        row[i] = names.get(id);
                    } else if (projection[i].equals(ContactsContract.CommonDataKinds.Photo.PHOTO)) {
                        row[i] = photos.get(id);
                    }
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes do nothing in this stub: insert gives null and delete and update give 0, unlike
        // the real contacts provider.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
