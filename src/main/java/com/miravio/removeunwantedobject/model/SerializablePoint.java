/*
 * Stores an integer width and height, or x and y, in a serializable form, and prints them as
 * "WxH".
 */
package com.miravio.removeunwantedobject.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class SerializablePoint implements Serializable {
    private static final long serialVersionUID = 1L;
    public int x;
    public int y;

    public SerializablePoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        // A 1280 by 720 point prints as "1280x720".
        return x + "x" + y;
    }
}
