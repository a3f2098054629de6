/*
 * Stateless utility class with two working helpers. One is an RSA signature check over Base64
 * inputs. The other is a two-pass bitmap decode that picks a power-of-two sample size from the
 * resource's bounds before decoding the pixels.
 */
package d.d.b.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Static helpers: purchase signature check, ad start-up, down-sampled drawable decode. */
public final class a {

    /**
     * Whether signature is the store's RSA (SHA1withRSA) signature of data under base64Key.
     * Throws IOException when the key itself can't be read.
     */
    public static boolean X(String base64Key, String data, String signature) throws IOException {
        // Any empty input fails the check before any key or crypto work is done.
        if (TextUtils.isEmpty(base64Key) || TextUtils.isEmpty(data) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey publicKey;
        try {
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // An unreadable key is reported as IOException, so callers can tell a bad key apart
            // from a bad signature, which only returns false.
            throw new IOException("Invalid key", e);
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            // getBytes encodes the data with the platform default charset.
            verifier.update(data.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // A malformed Base64 signature or an algorithm error counts as a failed check, not an
            // exception.
            return false;
        }
    }

    /** Starts the ad SDK: there is none in this build (banners are placeholders). */
    public static void G(Context context) {
    }

    /**
     * Decodes a drawable resource down-sampled by a power of two, so that it still covers
     * reqWidth x reqHeight. Null when the resource is no bitmap.
     */
    public static Bitmap o(int drawableRes, Context context, int reqHeight, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), drawableRes, options);
        int inSampleSize = 1;
        // Doubles while the next halving still meets both sizes. A 4000 x 3000 image asked for 500
        // x 500 tries 2 (2000 x 1500) and 4 (1000 x 750), stops at 8 (500 x 375) and keeps 4.
        while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), drawableRes, options);
    }
}
