/*
 * Reads an image from a content Uri in two passes: first only its size, then a down-sampled decode
 * by a power of two. The result is then turned and scaled to fit without changing its shape.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader {
    /**
     * Decodes the image down-sampled, turns it by its rotation and fits it into reqWidth x
     * reqHeight keeping its aspect ratio (a size of 0 keeps the decoded size), so that the view
     * showing it and the bitmap share one coordinate space.
     */
    public static Bitmap load(Uri uri, Context context, int reqHeight, int reqWidth, int rotation) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only reads the dimensions and allocates no pixels. The stream is closed and
        // opened again because decoding uses it up.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // At 90 or 270 degrees the width and height swap, so sampling compares the size the image
        // will have after it is turned.
        boolean turned = rotation == 90 || rotation == 270;
        int width = turned ? options.outHeight : options.outWidth;
        int height = turned ? options.outWidth : options.outHeight;
        options.inSampleSize = 1;
        // Doubles the sample while half the image would still cover both requested sides. For
        // example, 4000x3000 asked as 1000x700 stops at 4, giving 1000x750, because 8 would give
        // 500x375.
        while (reqWidth > 0 && reqHeight > 0 && width / (options.inSampleSize * 2) >= reqWidth
                && height / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // decodeStream returns null when the data can't be decoded as an image.
        if (bitmap == null) {
            throw new IOException("Unable to decode " + uri);
        }
        if (rotation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        if (reqWidth > 0 && reqHeight > 0) {
            // The smaller ratio makes the whole image fit. For example, 1000x750 into 1000x700
            // gives a scale of 0.933, which is 933x700.
            float scale = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
            // Math.max keeps each side at least 1 pixel for very long or very thin images.
            int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
            // Skipped when the size already matches, which avoids making another copy.
            if (w != bitmap.getWidth() || h != bitmap.getHeight()) {
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
        }
        return bitmap;
    }
}
