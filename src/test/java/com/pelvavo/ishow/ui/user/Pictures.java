/*
 * Serves a fake MediaStore images provider for tests. put copies a PNG from the app's resources
 * into the external files folder count times, records each path, and registers an input stream for
 * the content URI with id i + 1. query returns rows for those same paths, using the 1-based list
 * position as the id, so a row's id and its registered stream match. insert appends a path and
 * returns the next id; delete and update change nothing and report 0.
 */
package com.pelvavo.ishow.ui.user;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the device's picture store (MediaStore images, authority "media"), holding the
 * pictures a test puts on the device. Robolectric has no media provider of its own.
 */
public class Pictures extends ContentProvider {
    /**
     * Row i of the store is paths.get(i) with id i + 1; put and insert both append to this list.
     */
    private final List<String> paths = new ArrayList<>();

    /** Registers the store with the given number of pictures (copies of a PNG of the app). */
    public static void put(int count) {
        // Robolectric creates the provider and registers it under MediaStore.AUTHORITY, so the
        // app's queries for images reach it.
        Pictures store = Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        for (int i = 0; i < count; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "picture" + i + ".png");
            try {
                // Files.copy without options fails if the target already exists, and put turns
                // that into a RuntimeException.
                Files.copy(Paths.get("src/main/res/drawable/avatar_default.png"), file.toPath());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            store.paths.add(file.getPath());
            // Robolectric can't close a ParcelFileDescriptor on this JVM: the picture's stream is given directly.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1), () -> open(file));
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DESCRIPTION});
        // Only the external images content URI has rows; any other uri gives an empty cursor with
        // the same columns.
        for (int i = 0; i < paths.size() && uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI); i++) {
            // With a selection, only the row whose path equals args[0] is returned, e.g. the path
            // of picture1.png gives the row with id 2; the selection text itself is not read.
            if (selection == null || paths.get(i).equals(args[0])) {
                cursor.addRow(new Object[]{i + 1, paths.get(i), new File(paths.get(i)).getName(), null});
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // After put(2), an insert appends a third path and returns an id ending in 3.
        paths.add(values.getAsString(MediaStore.Images.Media.DATA));
        return ContentUris.withAppendedId(uri, paths.size());
    }

    private static InputStream open(File file) {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every uri is reported as a PNG.
        return "image/png";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Nothing is removed; the count of deleted rows is 0.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
