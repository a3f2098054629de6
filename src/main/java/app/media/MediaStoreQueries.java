/*
 * Turns MediaStore, document-provider, content and file URIs into gallery models built from
 * MediaStore rows. resolveGalleryContent dispatches on the kind of URI, rewrites document URIs
 * into a file, downloads or media-collection URI, and in the end calls queryFirstModel, which runs
 * queryMediaList with firstOnly set. queryMediaList builds the column projection for the media
 * type, retries the query while the provider rejects known columns, and maps each row into a
 * VisualMediaModel with defaults for missing columns. Where a collection is chosen, a mediaType of
 * 86 picks images and any other value picks video; in queryMediaList, 87 picks video columns and
 * any other value picks image columns.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.miravio.removeunwantedobject.model.gallery.GalleryContentModel;
import com.miravio.removeunwantedobject.model.gallery.VisualMediaModel;

import java.io.File;
import java.util.ArrayList;

public final class MediaStoreQueries {
    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor or no rows;
     * the cursor is closed on each path, including when the query or read throws, and the
     * throwable is rethrown.
     */
    public static String getDataPath(Context context, Uri uri) {
        String dataPath;
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                dataPath = null;
                if (cursor != null) {
                    cursor.close();
                }
                return dataPath;
            }
            dataPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            cursor.close();
            return dataPath;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Matches the title exactly in the image collection for 86, otherwise in video, and reads
     * every match; only a single match is returned, so zero rows or several rows with that title
     * both give null.
     */
    public static GalleryContentModel findMediaByTitle(Context context, String title, int mediaType) {
        ArrayList<VisualMediaModel> results = queryMediaList(context, mediaType == 86 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaType, "title=?", new String[]{title}, null, false);
        if (results.size() == 1) {
            return results.get(0);
        }
        return null;
    }

    /**
     * Looks up the row whose _data equals the file's absolute path; on a hit it appends the row id
     * to the collection URI, so id 42 in the image collection gives the images external content
     * URI followed by "/42". With no row it inserts one holding only the path, but only when the
     * file exists, and returns what insert returns; a missing file gives null.
     */
    public static Uri getOrInsertMediaUri(Context context, File file, int mediaType) {
        Uri uri;
        String absolutePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(mediaType == 86 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, "_data=? ", new String[]{absolutePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int mediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            if (mediaType == 86) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            return Uri.withAppendedPath(uri, "" + mediaId);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (!file.exists()) {
            return null;
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DATA, absolutePath);
            ContentResolver contentResolver = context.getContentResolver();
            Uri insertUri;
            if (mediaType == 86) {
                insertUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                insertUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            return contentResolver.insert(insertUri, contentValues);
        }
    }

    /**
     * Reads at most one row because firstOnly is true; null when nothing matched or the query was
     * abandoned.
     */
    public static GalleryContentModel queryFirstModel(Context context, Uri uri, int mediaType, String selection, String[] selectionArgs) {
        ArrayList<VisualMediaModel> results = queryMediaList(context, uri, mediaType, selection, selectionArgs, null, true);
        if (results.size() > 0) {
            return results.get(0);
        }
        return null;
    }

    /**
     * Handles three document authorities, then plain content and file URIs; anything else,
     * including a null URI or a document URI from another authority, returns null.
     */
    public static GalleryContentModel resolveGalleryContent(Context context, Uri uri, int mediaType) {
        Uri downloadUri;
        Uri contentUri;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String[] idParts = DocumentsContract.getDocumentId(uri).split(":");
                // Only the primary volume is mapped: "primary:DCIM/a.jpg" becomes a file URI for
                // DCIM/a.jpg under the external storage directory, and the recursive call takes
                // the file-scheme branch. Other volumes fall through to null.
                if ("primary".equalsIgnoreCase(idParts[0])) {
                    return resolveGalleryContent(context, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), idParts[1])), mediaType);
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                String documentId = DocumentsContract.getDocumentId(uri);
                if (!TextUtils.isEmpty(documentId)) {
                    // A "raw:" id carries a file path, which goes through getOrInsertMediaUri only
                    // if the file exists; "msf:" ids give null; any other id is parsed as a
                    // number, so a non-numeric id throws NumberFormatException.
                    if (documentId.startsWith("raw:")) {
                        if (new File(documentId.replaceFirst("raw:", "")).exists()) {
                            downloadUri = getOrInsertMediaUri(context, new File(documentId.replaceFirst("raw:", "")), mediaType);
                        } else {
                            downloadUri = null;
                        }
                    } else if (documentId.startsWith("msf:")) {
                        return null;
                    } else {
                        downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                    }
                    if (downloadUri != null) {
                        return queryFirstModel(context, downloadUri, mediaType, null, null);
                    }
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Ids look like "image:123": the part before the colon picks the collection and
                // the part after is matched against _id. The mediaType passed in, not the
                // collection, still decides which columns queryMediaList asks for.
                String[] mediaParts = DocumentsContract.getDocumentId(uri).split(":");
                String type = mediaParts[0];
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = null;
                }
                return queryFirstModel(context, contentUri, mediaType, "_id=?", new String[]{mediaParts[1]});
            }
        } else if (uri != null && uri.getScheme() != null) {
            if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
                return queryFirstModel(context, uri, mediaType, null, null);
            }
            if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
                // For a file URI, a MediaStore row (found or inserted) is preferred; the fallbacks
                // below run only when that gives null and getDataPath finds no stored path.
                Uri mediaUri = getOrInsertMediaUri(context, new File(uri.getPath()), mediaType);
                if (mediaUri != null) {
                    return queryFirstModel(context, mediaUri, mediaType, null, null);
                }
                if (getDataPath(context, uri) == null) {
                    File file = new File(uri.getPath());
                    if (file.exists()) {
                        GalleryContentModel fileModel = queryFirstModel(context, Uri.fromFile(file), mediaType, null, null);
                        // With no row to query, the model is built straight from the file: empty
                        // title, id 0 and its path as ContentPath, then MediaUtils fills in image
                        // dimensions when mediaType is 86 and video dimensions otherwise.
                        if (fileModel == null) {
                            VisualMediaModel visualMediaModel = new VisualMediaModel("", file.getAbsolutePath(), 0L, mediaType);
                            visualMediaModel.ContentPath = file.getAbsolutePath();
                            if (mediaType == 86) {
                                return MediaUtils.readImageDimensions(visualMediaModel);
                            }
                            return MediaUtils.readVideoDimensions(visualMediaModel);
                        }
                        return fileModel;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns an empty list, not null, when the query is abandoned or finds nothing; the finally
     * block closes the cursor on every exit, including the early return from the retry loop.
     */
    public static ArrayList<VisualMediaModel> queryMediaList(Context context, Uri uri, int mediaType, String selection,
            String[] selectionArgs, String sortOrder, boolean firstOnly) {
        ArrayList<VisualMediaModel> results = new ArrayList<>();
        Cursor cursor = null;
        try {
            ArrayList<String> columns = new ArrayList<>();
            columns.add(MediaStore.MediaColumns._ID);
            columns.add(MediaStore.MediaColumns.TITLE);
            columns.add(MediaStore.MediaColumns.DATA);
            columns.add(MediaStore.MediaColumns.SIZE);
            columns.add(MediaStore.MediaColumns.DATE_MODIFIED);
            // Video (87) asks for duration and resolution; every other type asks for width, height
            // and orientation, though only 86 reads them back below.
            if (mediaType == 87) {
                columns.add(MediaStore.Video.VideoColumns.DURATION);
                columns.add(MediaStore.Video.VideoColumns.RESOLUTION);
            } else {
                columns.add(MediaStore.MediaColumns.WIDTH);
                columns.add(MediaStore.MediaColumns.HEIGHT);
                columns.add(MediaStore.Images.ImageColumns.ORIENTATION);
            }
            String[] projection = columns.toArray(new String[columns.size()]);
            // Drop each column the provider rejects and query again; give up on any other error
            while (true) {
                try {
                    cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
                    break;
                } catch (RuntimeException e) {
                    String message = e.getMessage();
                    if (message.contains("no such column: resolution")) {
                        projection = (String[]) MediaUtils.removeElement(MediaStore.Video.VideoColumns.RESOLUTION, projection);
                    } else if (message.contains("no such column: orientation")) {
                        projection = (String[]) MediaUtils.removeElement(MediaStore.Images.ImageColumns.ORIENTATION, projection);
                    } else if (message.contains("no such column: date_modified")
                            || message.contains("column date_modified is not allowed in queries")) {
                        projection = (String[]) MediaUtils.removeElement(MediaStore.MediaColumns.DATE_MODIFIED, projection);
                    } else if (message.contains("no such column: duration")) {
                        projection = (String[]) MediaUtils.removeElement(MediaStore.Video.VideoColumns.DURATION, projection);
                    } else {
                        return results;
                    }
                }
            }
            // getColumnIndex gives -1 for a column the provider dropped or never returned, and
            // each read below checks for that; -2 marks columns not requested for this media type,
            // which the type branches below never read.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                    int titleIndex = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE);
                    int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                    int dateModifiedIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
                    int durationIndex;
                    int resolutionIndex;
                    int widthIndex;
                    int heightIndex;
                    int orientationIndex;
                    if (mediaType == 87) {
                        resolutionIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION);
                        durationIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
                        widthIndex = -2;
                        heightIndex = -2;
                        orientationIndex = -2;
                    } else {
                        widthIndex = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH);
                        heightIndex = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT);
                        orientationIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                        durationIndex = -2;
                        resolutionIndex = -2;
                    }
                    String path = "";
                    // Missing columns fall back to id 0, title "N/A" and an empty path.
                    long id = idIndex != -1 ? cursor.getLong(idIndex) : 0L;
                    String title = titleIndex != -1 ? cursor.getString(titleIndex) : "N/A";
                    if (dataIndex != -1) {
                        path = cursor.getString(dataIndex);
                    }
                    VisualMediaModel model = new VisualMediaModel(title, path, id, mediaType);
                    if (sizeIndex != -1) {
                        model.setFileSize(cursor.getLong(sizeIndex));
                    }
                    if (dateModifiedIndex != -1) {
                        model.DateModified = cursor.getLong(dateModifiedIndex);
                    }
                    if (mediaType == 87) {
                        if (durationIndex != -1) {
                            model.setDurationInMillis(cursor.getLong(durationIndex));
                        }
                        if (resolutionIndex != -1) {
                            // A resolution that is present but null becomes "n/a" and leaves the
                            // portrait flag untouched.
                            if (!cursor.isNull(resolutionIndex)) {
                                model.Resolution = cursor.getString(resolutionIndex);
                                model.setIsPortrait(cursor.getString(resolutionIndex));
                            } else {
                                model.Resolution = "n/a";
                            }
                        }
                    } else if (mediaType == 86) {
                        // A 1920 by 1080 row gives "1920x1080"; only the width index is checked,
                        // so the height column is taken to be present whenever width is.
                        if (widthIndex != -1) {
                            model.Resolution = cursor.getInt(widthIndex) + "x" + cursor.getInt(heightIndex);
                            model.setIsPortrait(model.Resolution);
                        }
                        if (orientationIndex != -1) {
                            model.Rotation = cursor.getInt(orientationIndex);
                        } else {
                            // -1 records that the orientation column was dropped from the
                            // projection.
                            model.Rotation = -1;
                        }
                    }
                    results.add(model);
                    // With firstOnly set only the first row is mapped, which is how
                    // queryFirstModel avoids walking the whole cursor.
                    if (firstOnly) {
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }
}
