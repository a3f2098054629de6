/*
 * Extends RectF with private float copies of its four edges, because RectF's own fields are not
 * written by serialization. The constructors, setRectF and mapRect save the edges into the copies;
 * readObject and drawRectangle copy them back. A direct change to left, top, right or bottom is
 * not saved until copyCoordinates(true) is called.
 */
package com.miravio.removeunwantedobject.model;

import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.Keep;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * A RectF that survives serialization. RectF's own fields are not serialized, so the four values
 * are kept in a copy of their own: copyCoordinates(true) saves them, drawRectangle() puts them
 * back into the RectF fields.
 */
@Keep
public class SerializableRect extends RectF implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The only coordinates written by serialization.
     */
    private float savedLeft, savedTop, savedRight, savedBottom;

    public SerializableRect(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
        copyCoordinates(true);
    }

    public SerializableRect(RectF rect) {
        super(rect);
        copyCoordinates(true);
    }

    /**
     * true saves the RectF fields into the serializable copy; false restores them from it.
     */
    public void copyCoordinates(boolean save) {
        if (save) {
            savedLeft = left;
            savedTop = top;
            savedRight = right;
            savedBottom = bottom;
        } else {
            set(savedLeft, savedTop, savedRight, savedBottom);
        }
    }

    public void drawRectangle() {
        copyCoordinates(false);
    }

    public void setRectF(RectF rect) {
        set(rect);
        copyCoordinates(true);
    }

    /** Maps this rectangle through the matrix, in place. */
    public void mapRect(Matrix matrix) {
        // The matrix changes the RectF fields directly, so they are saved again afterwards.
        matrix.mapRect(this);
        copyCoordinates(true);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // RectF's fields come back as zeros after reading, so they are restored from the saved
        // copies.
        drawRectangle();
    }
}
