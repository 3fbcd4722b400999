/*
 * Serves a single JPEG file through a content URI, so another app that holds a granted URI
 * permission can write the avatar straight into this app's private files directory. AVATAR_URI is
 * the URI callers hand out. openFile ignores the URI's path and always opens the same file,
 * getType always answers image/jpeg, and the table operations do nothing.
 */
package com.zalvilor.news.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the camera app write the new avatar into this app's files directory, as avatar.jpg, which
 * UserPreferenceFragment then reads. The capture intent names AVATAR_URI as its output; the
 * provider is declared in the manifest with this authority, not exported, granting URI permissions.
 */
public class ImageProvider extends ContentProvider {
    public static final String AUTHORITY = "com.zalvilor.news.imageprovider";
    /**
     * The path segment only names the file for the receiver; openFile does not read it.
     */
    public static final Uri AVATAR_URI = Uri.parse("content://" + AUTHORITY + "/avatar.jpg");

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Every URI of this provider opens filesDir/avatar.jpg; mode "w" creates or truncates it.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getFilesDir(), "avatar.jpg");
        // parseMode turns the mode string into open flags; if the file cannot be opened,
        // FileNotFoundException reaches the caller of openFile.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    // The avatar is only read and written as a file; the table operations are not offered.

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
