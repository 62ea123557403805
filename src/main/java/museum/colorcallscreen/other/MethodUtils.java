/*
 * Loads the theme list from a JSON asset and looks up a caller in the contacts by phone number.
 * Both lookups share queryContact, which asks PhoneLookup for a single column, so each result is
 * read at index 0.
 */
package museum.colorcallscreen.other;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import museum.colorcallscreen.R;
import museum.colorcallscreen.adapter.Theme;

/**
 * Đọc danh sách theme và thông tin danh bạ
 */
public class MethodUtils {

    // Reads the JSON array of {name, thumb, gif} at assetPath; empty when it cannot be read.
    public static ArrayList<Theme> getAllTheme(Context context, String assetPath) {
        // try-with-resources closes the asset stream whether parsing returns or throws.
        try (InputStream inputStream = context.getAssets().open(assetPath)) {
            return new Gson().fromJson(new InputStreamReader(inputStream, "UTF-8"),
                    new TypeToken<ArrayList<Theme>>() {
                    }.getType());
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Returns "" when the cursor is null or no contact matches the number. When several contacts
     * match, the first row wins.
     */
    public static String getContactName(Context context, String phoneNumber) {
        String name = "";
        Cursor cursor = queryContact(context, phoneNumber, ContactsContract.PhoneLookup.DISPLAY_NAME);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    // The contact's photo, else the placeholder avatar.
    public static Bitmap getContactsPhotoDetails(Context context, String phoneNumber) {
        Bitmap photo = null;
        Cursor cursor = queryContact(context, phoneNumber, ContactsContract.PhoneLookup._ID);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Builds the contact URI from the PhoneLookup _ID, which is what
                // openContactPhotoInputStream expects.
                Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0));
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
                        context.getContentResolver(), contactUri);
                if (inputStream != null) {
                    // decodeStream yields null on undecodable data, which also falls through to
                    // the placeholder.
                    photo = BitmapFactory.decodeStream(inputStream);
                }
            }
            cursor.close();
        }
        return photo != null ? photo : BitmapFactory.decodeResource(context.getResources(), R.drawable.img_avatar);
    }

    private static Cursor queryContact(Context context, String phoneNumber, String column) {
        // Uri.encode escapes characters such as + or # so that the number stays one path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        return context.getContentResolver().query(uri, new String[]{column}, null, null, null);
    }
}
