/*
 * Holds the settings for one step of a video filter, each as a public field that callers fill
 * directly.
 */
package com.miravio.removeunwantedobject.model;

import androidx.annotation.Keep;

/**
 * One part of the FFmpeg filter chain: a crop area, a delogo rectangle or a removelogo mask file,
 * limited to startTime..endTime in ms (0 and 0 mean the whole video).
 */
@Keep
public class FilterItem {
    public SerializableRect cropArea;
    public SerializableRect area;
    public String maskPath;
    public long startTime;
    public long endTime;
}
