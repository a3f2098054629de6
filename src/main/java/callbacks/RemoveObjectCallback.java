package callbacks;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.miravio.removeunwantedobject.model.RemoveObjectsModel;
import com.miravio.removeunwantedobject.model.SerializablePath;
import com.miravio.removeunwantedobject.model.SerializableRect;

/**
 * What the overlays ask of the activity.
 */
public interface RemoveObjectCallback {
    /** A new object for the path or the rectangle, with a fresh id. */
    RemoveObjectsModel createRemoveObject(SerializablePath serializablePath, SerializableRect serializableRect);

    /** Keeps the rectangle in the crop window as an object. */
    void keepCurrentRectangle();

    /** The image around a point of the view. */
    Bitmap cropBitmap(Point point);
}
