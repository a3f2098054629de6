/*
 * Serves a content provider backed by an in-memory SQLite database, where the table is the Uri's
 * second path segment and an item Uri carries its row id fourth. Tests install it, make media with
 * ffmpeg and add image rows; the code under test then queries, updates and opens streams on those
 * Uris, and written bytes land in a cache file named after collection and id.
 */
package com.miravio.removeunwantedobject;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tests' media: files made by Debian's ffmpeg, and a MediaStore (authority "media", one SQLite
 * table per collection, images and video) whose rows keep what is written to them in files.
 */
public class TestMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers a fresh store, mounts the storage and returns the store. */
    public static TestMediaStore install() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered under the authority "media", so MediaStore content Uris reach this provider.
        return Robolectric.buildContentProvider(TestMediaStore.class).create("media").get();
    }

    /** Runs /usr/bin/ffmpeg with the arguments and out as its output file. */
    public static File ffmpeg(File out, String... args) throws Exception {
        // -y overwrites an existing output and -loglevel error keeps only errors; inheritIO shows
        // them in the test output, and a non-zero exit fails the test.
        ArrayList<String> cmd = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getAbsolutePath());
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out;
    }

    /** Adds an image row for the file (its name without extension as title), returns its Uri. */
    public Uri add(File file, long dateModified) {
        ContentValues v = new ContentValues();
        String name = file.getName();
        // The name must contain a dot, or lastIndexOf gives -1 and substring throws.
        v.put("title", name.substring(0, name.lastIndexOf('.')));
        v.put("_display_name", name);
        v.put("_data", file.getAbsolutePath());
        v.put("_size", file.length());
        v.put("date_modified", dateModified);
        // Every image row claims 320x240 and no rotation, whatever the file holds.
        v.put("width", 320);
        v.put("height", 240);
        v.put("orientation", 0);
        return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** Where what is written to the row's Uri is kept. */
    public File file(Uri uri) {
        // For external/images/media/5, segment 1 is "images" and the last is "5", so the bytes go
        // to the cache file images5.
        return new File(getContext().getCacheDir(), uri.getPathSegments().get(1) + uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        // A null path makes an in-memory database, so each installed store starts empty.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video"}) {
            db.execSQL("create table " + table + " (_id integer primary key, title text, _display_name text, _data text,"
                    + " _size integer, date_modified integer, width integer, height integer, orientation integer,"
                    + " duration integer, resolution text, mime_type text, relative_path text, is_pending integer,"
                    + " composer text, date_added integer)");
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // A fourth segment is a row id: external/video/media/7 adds _id=7 to the caller's
        // selection, while external/video/media queries the whole video table.
        if (path.size() > 3) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            args = DatabaseUtils.appendSelectionArgs(args, new String[]{path.get(3)});
        }
        return db.query(path.get(1), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the collection Uri, giving the item Uri later queried,
        // updated or opened.
        return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // The caller's selection is ignored; only the row named by the Uri's last segment is
        // updated.
        return db.update(uri.getPathSegments().get(1), values, "_id=?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
