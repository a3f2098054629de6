/*
 * Extends the graphics Path to record every moveTo, lineTo and close as a float array, because the
 * native path itself is not written by serialization. On reading, readObject replays the record
 * through drawThisPath(). transformMatrix maps both the record and the native path so they stay in
 * step.
 */
package com.miravio.removeunwantedobject.model;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.Keep;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Path that survives serialization: moveTo, lineTo and close are recorded, and
 * drawThisPath() rebuilds the native path from them. After op(..) the record no longer matches
 * the path, so callers set doNotAllowDrawThisPathMethod and drawThisPath then does nothing.
 */
@Keep
public class SerializablePath extends Path implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Action codes in slot 0 of each record; moves and lines also store x and y, while a close
     * stores only its code.
     */
    private static final float MOVE = 0, LINE = 1, CLOSE = 3;
    private final ArrayList<float[]> actions = new ArrayList<>();
    public boolean doNotAllowDrawThisPathMethod;

    @Override
    public void moveTo(float x, float y) {
        // Recorded before the native call, so the record and the path grow together.
        actions.add(new float[]{MOVE, x, y});
        super.moveTo(x, y);
    }

    @Override
    public void lineTo(float x, float y) {
        actions.add(new float[]{LINE, x, y});
        super.lineTo(x, y);
    }

    @Override
    public void close() {
        actions.add(new float[]{CLOSE});
        super.close();
    }

    /** Rebuilds the native path from the recorded actions. */
    public void drawThisPath() {
        if (doNotAllowDrawThisPathMethod) {
            return;
        }
        // Clears the native path so the replay does not add to what is already there.
        reset();
        for (float[] a : actions) {
            // The codes are whole numbers stored in floats, so the exact comparison holds.
            if (a[0] == MOVE) {
                super.moveTo(a[1], a[2]);
            } else if (a[0] == LINE) {
                super.lineTo(a[1], a[2]);
            } else {
                super.close();
            }
        }
    }

    public RectF getBoundedRectangle() {
        RectF bounds = new RectF();
        computeBounds(bounds, true);
        return bounds;
    }

    /** Maps the recorded points and the native path through the matrix. */
    public void transformMatrix(Matrix matrix) {
        for (float[] a : actions) {
            // Close records carry no point and are skipped.
            if (a.length > 1) {
                float[] points = new float[a.length - 1];
                System.arraycopy(a, 1, points, 0, points.length);
                matrix.mapPoints(points);
                // Written back into the same array, so the record now holds the mapped
                // coordinates.
                System.arraycopy(points, 0, a, 1, points.length);
            }
        }
        transform(matrix);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Path is not serializable, so it comes back empty from its no-argument constructor;
        // replaying the record refills it.
        in.defaultReadObject();
        drawThisPath();
    }
}
