/*
 * Turns the integer media type codes into names for logging, with unknown codes printed as their
 * number.
 */
package com.miravio.removeunwantedobject.model;

/** Readable names of the media type constants, for logs. */
public final class MediaTypeNames {
    public static String nameOf(int mediaType) {
        switch (mediaType) {
            case 86:
                return "IMAGE";
            case 87:
                return "VIDEO";
            case 88:
                return "NONE";
            case 91:
                return "DRAFT";
            default:
                // An unknown code such as 90 is logged as "90".
                return String.valueOf(mediaType);
        }
    }
}
