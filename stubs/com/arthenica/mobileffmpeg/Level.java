// Stands in for the mobile-ffmpeg wrapper's log level enum (FFmpeg's AV_LOG_* levels).
package com.arthenica.mobileffmpeg;

public enum Level {
    /**
     * Unlike the library's enum, there are no AV_LOG_STDERR or AV_LOG_QUIET entries and no numeric
     * values.
     */
    AV_LOG_PANIC, AV_LOG_FATAL, AV_LOG_ERROR, AV_LOG_WARNING, AV_LOG_INFO, AV_LOG_VERBOSE, AV_LOG_DEBUG, AV_LOG_TRACE
}
