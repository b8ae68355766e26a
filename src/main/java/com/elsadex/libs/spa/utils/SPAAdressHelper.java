/*
 * Reads a person's email, postal address, phone number and given and family name from the Android
 * contacts provider and packs them into an FFUserInfo. getContactInfo looks up one contact by its
 * ID with four separate queries, one for each kind of data. getProfileInfo reads the device
 * owner's profile with a single query, and each row's MIME type decides which fields that row
 * fills. ProfileQueryHelper holds the column list for that query together with the position of
 * each column in it, so the two must be changed together. Both methods return empty strings for
 * any kind of data that has no row.
 */
package com.elsadex.libs.spa.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.elsadex.libs.spa.models.FFUserInfo;

public class SPAAdressHelper {

    /**
     * Takes only the first row of the address, phone and email queries, so when a contact has
     * several entries of one kind, the provider's default order decides which one is used. A
     * matching row replaces the empty-string default with the column value, which may be null when
     * that column is empty.
     */
    public static FFUserInfo getContactInfo(String contactID, Context context){
        String street = "";
        String locality = "";
        String region = "";
        String postcode = "";
        String mobileNo = "";
        String email = "";
        String firstName = "";
        String surName = "";

        // The contact ID is bound to the single placeholder as a query argument rather than
        // spliced into the SQL text.
        String WHERE = ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?";

        // Adressdata
        Cursor name = context.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, WHERE, new String[]{contactID}, null);
        if (name != null) {
            if (name.moveToFirst()) {
                locality = name.getString(name.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                region = name.getString(name.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                street = name.getString(name.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                postcode = name.getString(name.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
            }
            name.close();
        }

        // Telefon
        Cursor phoneNumber = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactID }, null);
        if (phoneNumber != null) {
            if (phoneNumber.moveToFirst()) {
                mobileNo = phoneNumber.getString(phoneNumber.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            phoneNumber.close();
        }


        // Email
        Cursor emailCur = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { contactID }, null);
        if (emailCur != null) {
            if (emailCur.moveToFirst()) {
                email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
            }
            emailCur.close();
        }

        // The Data table holds every kind of contact row, so the MIME type filter limits the
        // result to structured names; mimetype and contact_id are the raw column names behind
        // Data.MIMETYPE and Data.CONTACT_ID.
        String where = "mimetype = ? AND contact_id = ?";
        String[] whereArgs = new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, contactID };
        Cursor nameCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, whereArgs, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
        if (nameCursor != null) {
            // Unlike the queries above, this loops over all rows, so when the contact has several
            // name rows the last one in GIVEN_NAME order wins; given and family name always come
            // from the same row.
            while (nameCursor.moveToNext()) {
                firstName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                surName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
            }
            nameCursor.close();
        }
        return new FFUserInfo(email, street, locality, region, postcode, mobileNo, firstName, surName);
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public interface ProfileQueryHelper {
        /**
         * The order of this array fixes the column positions given by the constants below; a
         * column added, removed or moved here must be matched there, or getProfileInfo reads the
         * wrong column.
         */
        String[] PROJECTION = {
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.IS_PRIMARY,

                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,

                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,

                ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,

                ContactsContract.Data.MIMETYPE,
        };

        /**
         * These are zero-based indexes into PROJECTION, read with Cursor.getString(int) in
         * getProfileInfo.
         */
        int EMAIL = 0;
        int EMAILCHECK = 1;

        int NAME_FAMILY = 2;
        int NAME_GIVEN = 3;

        int PHONE = 4;
        int PHONECHECK = 5;

        int ADDRESS_STREET = 6;
        int ADDRESS_CITY = 7;
        int ADDRESS_REGION = 8;
        int ADDRESS_POSTCODE = 9;

        /**
         * This is the position of Data.MIMETYPE, which is read first for every row to pick which
         * of the other positions apply.
         */
        int MIEMETYPE = 10;
    }

    /**
     * Walks the profile's data rows once, overwriting the fields that belong to each row's kind.
     * Kinds with no profile row keep their empty strings, and a null cursor yields an FFUserInfo
     * made only of empty strings.
     */
    public static FFUserInfo getProfileInfo(Context context) {
        // Unique entry uri to the profile
        Uri dataUri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);

        // The rows are sorted primary-last, and the loop below keeps the last row of each kind, so
        // with several emails or phones the primary one is kept.
        Cursor data = context.getContentResolver().query(
                dataUri,
                ProfileQueryHelper.PROJECTION,
                ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
                },
                ContactsContract.Data.IS_PRIMARY + " ASC"
                );

        String street = "";
        String locality = "";
        String region = "";
        String postcode = "";
        String mobileNo = "";
        String email= "";
        String firstName = "";
        String surName = "";

        if (data != null) {
            while (data.moveToNext()) {
                // The selection admits only the four MIME types tested below, so exactly one
                // branch handles each row.
                String mimeType = data.getString(ProfileQueryHelper.MIEMETYPE);
                if (mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                    email = data.getString(ProfileQueryHelper.EMAIL);
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                    firstName = data.getString(ProfileQueryHelper.NAME_GIVEN);
                    surName = data.getString(ProfileQueryHelper.NAME_FAMILY);
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                    street = data.getString(ProfileQueryHelper.ADDRESS_STREET);
                    locality = data.getString(ProfileQueryHelper.ADDRESS_CITY);
                    region = data.getString(ProfileQueryHelper.ADDRESS_REGION);
                    postcode = data.getString(ProfileQueryHelper.ADDRESS_POSTCODE);
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                    mobileNo =  data.getString(ProfileQueryHelper.PHONE);
                }

            }

            data.close();
        }
        return new FFUserInfo(email, street, locality, region, postcode, mobileNo, firstName, surName);
    }
}
