/*
 * Describes one entry of the gallery list, either a media item or a section header, and checks
 * whether its file can be used.
 */
package com.miravio.removeunwantedobject.model.gallery;

import androidx.annotation.Keep;

import java.io.File;
import java.io.Serializable;

/** One row of the gallery: a media item, or a section header when IsSection is set. */
@Keep
public class GalleryContentModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String Title;
    public String ContentPath;
    public boolean IsSection;
    /**
     * Protected so the subclass can set it; it has no setter in this class.
     */
    protected long DurationInMillis;

    /** True when the path names a readable, non-empty file. */
    public boolean isContentPathValid() {
        if (ContentPath == null || ContentPath.length() == 0) {
            return false;
        }
        File file = new File(ContentPath);
        // A missing file, a directory, an unreadable file and a zero-length file all count as
        // invalid.
        return file.isFile() && file.canRead() && file.length() > 0;
    }

    public long getDurationInMillis() {
        return DurationInMillis;
    }

    @Override
    public String toString() {
        return "Title:" + Title + " ContentPath:" + ContentPath + " IsSection:" + IsSection
                + " Duration:" + DurationInMillis;
    }
}
