/*
 * Describes one area to remove by a path or a rectangle, and is passed between the overlay views
 * and the editor.
 */
package com.miravio.removeunwantedobject.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One object to remove: a pencil path or a rectangle (or a crop area), with the time ranges it
 * applies to on a video (null or empty means the whole video).
 */
@Keep
public class RemoveObjectsModel implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Matched by setRemoveObjectFilterModel in both overlay views to apply new time ranges.
     */
    public int Id;
    public SerializablePath PathToRemoveLogo;
    public SerializableRect AreaToDelogo;
    public SerializableRect AreaToCrop;
    public ArrayList<FilterDuration> FilterDuration;
}
