/*
 * Extends the gallery entry with everything the editor needs about a picked image or video:
 * MediaStore id, stored size, rotation, file size and chosen output size. getResolution applies
 * the rotation, and getFinalResolution falls back from the chosen size to the media size to the
 * on-screen size. ContentUri is transient and rebuilt by setContentUri, which deepCopy calls after
 * its serialization round trip.
 */
package com.miravio.removeunwantedobject.model.gallery;

import android.content.ContentUris;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Keep;

import com.miravio.removeunwantedobject.model.SerializablePoint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A picked image (86) or video (87). Width and Height are the stored size; Rotation (-1 unknown)
 * turns it on screen, so getResolution() gives the size as shown.
 */
@Keep
public class VisualMediaModel extends GalleryContentModel {
    private static final long serialVersionUID = 1L;
    public long Id;
    public int MediaType;
    public int Width;
    public int Height;
    public int Rotation;
    /**
     * Stored as given; Width and Height are filled separately by setIsPortrait.
     */
    public String Resolution;
    public long DateModified;
    public long _FileSize;
    public boolean HasAudio;
    public SerializablePoint DisplayResolution;
    /** The output size the user picked; null keeps the media size. */
    public SerializablePoint ScaledResolution;
    /**
     * Transient, so it is null after deserialization until setContentUri() runs again.
     */
    public transient Uri ContentUri;

    public VisualMediaModel(String title, String path, long id, int mediaType) {
        Title = title;
        ContentPath = path;
        Id = id;
        MediaType = mediaType;
        // Builds the uri now, so the id and media type have to be set first.
        setContentUri();
    }

    /** A section header row. */
    public VisualMediaModel(String headerTitle, int mediaType) {
        Title = headerTitle;
        MediaType = mediaType;
    }

    public void setFileSize(long size) {
        _FileSize = size;
    }

    public void setDurationInMillis(long durationInMillis) {
        DurationInMillis = durationInMillis;
    }

    /** Reads "WxH" (or "W×H" as MediaStore writes it) into Width and Height. */
    public void setIsPortrait(String resolution) {
        if (resolution == null) {
            return;
        }
        // "1920×1080" splits into 1920 and 1080; both the letter x and the multiplication sign, in
        // either case for x, are accepted.
        String[] parts = resolution.trim().split("[x×X]");
        try {
            // With a single number such as "1920", Width is set before the missing second part
            // throws, and Height keeps its old value.
            Width = Integer.parseInt(parts[0].trim());
            Height = Integer.parseInt(parts[1].trim());
        } catch (RuntimeException ignored) {
            // "n/a" or another unreadable value leaves the size unknown
        }
    }

    /** Rebuilds the transient content uri: the MediaStore row when the id is known, else the file. */
    public void setContentUri() {
        if (Id > 0) {
            // Any media type other than 86 resolves against the video table.
            ContentUri = ContentUris.withAppendedId(MediaType == 86
                    ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Id);
        } else if (ContentPath != null && ContentPath.length() > 0) {
            ContentUri = Uri.fromFile(new File(ContentPath));
        }
    }

    /** The size as shown: width and height swapped for a rotation of 90 or 270. */
    public SerializablePoint getResolution() {
        // A 1920x1080 video with Rotation 90 reports 1080x1920; -1 or 0 keeps the stored order.
        if (Rotation == 90 || Rotation == 270) {
            return new SerializablePoint(Height, Width);
        }
        return new SerializablePoint(Width, Height);
    }

    public void setDisplayResolution(SerializablePoint displayResolution) {
        DisplayResolution = displayResolution;
    }

    /**
     * The output size: ScaledResolution when one was picked, else the media size as shown, else
     * (size unknown) the on-screen size.
     */
    public SerializablePoint getFinalResolution() {
        if (ScaledResolution != null) {
            // Returns a new point, so callers may change it without altering ScaledResolution.
            return new SerializablePoint(ScaledResolution.x, ScaledResolution.y);
        }
        SerializablePoint p = getResolution();
        // Falls back when either side is unknown or zero.
        if ((p.x <= 0 || p.y <= 0) && DisplayResolution != null) {
            return new SerializablePoint(DisplayResolution.x, DisplayResolution.y);
        }
        return p;
    }

    /** As getFinalResolution(), with the given on-screen rect as the last fallback. */
    public SerializablePoint getFinalResolution(RectF displayRect) {
        SerializablePoint p = getFinalResolution();
        if ((p.x <= 0 || p.y <= 0) && displayRect != null) {
            // Fractions of the rect's size are dropped: 1079.6 wide gives 1079.
            return new SerializablePoint((int) displayRect.width(), (int) displayRect.height());
        }
        return p;
    }

    /** A copy sharing nothing with this one (made through serialization). */
    public VisualMediaModel deepCopy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            VisualMediaModel copy = (VisualMediaModel) new ObjectInputStream(
                    new ByteArrayInputStream(bytes.toByteArray())).readObject();
            // The uri is transient and would otherwise be null on the copy.
            copy.setContentUri();
            return copy;
        } catch (Exception e) {
            // Any failure in the round trip comes out unchecked, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return super.toString() + " Id:" + Id + " MediaType:" + MediaType + " Resolution:" + Resolution
                + " Size:" + Width + "x" + Height + " Rotation:" + Rotation
                + " ScaledResolution:" + ScaledResolution + " FileSize:" + _FileSize
                + " HasAudio:" + HasAudio;
    }
}
