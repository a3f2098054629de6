/*
 * Removes user-marked regions from an image or video by building an FFmpeg argument list and
 * handing it to Config.a, retrying up to ten times while the log handler rewrites the job settings
 * from error lines between attempts. onHandleWork reads the request and a reply PendingIntent from
 * the Intent, registers the stop receiver, holds a partial wake lock, posts a foreground
 * notification, turns the marked areas into mask filter items with buildFilterAreas, and then
 * loops. FfmpegLogHandler, the stop receiver and the loop share resultCode, cancelled,
 * errorDetails and editJob: the handler and receiver write them and the loop reads them. On
 * success the output is copied into MediaStore on Q and above, and publishResult reports the path.
 * Status goes back through the PendingIntent with request code 0 for done, 2 for progress, 3 for
 * started or stopped, and 6 for failure.
 */
package com.miravio.removeunwantedobject.services;

import app.media.MaskGenerator;
import app.media.MediaInfoReader;
import app.media.MediaUtils;
import app.media.NotificationHelper;
import app.media.PreferenceStore;

import command.FfmpegCommand;
import command.LogoMask;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.MimeTypeMap;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.Level;
import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.activities.NotificationActivity;
import com.miravio.removeunwantedobject.model.EditMediaModel;
import com.miravio.removeunwantedobject.model.ExtendedFile;
import com.miravio.removeunwantedobject.model.FilterDuration;
import com.miravio.removeunwantedobject.model.FilterItem;
import com.miravio.removeunwantedobject.model.MediaMetaData;
import com.miravio.removeunwantedobject.model.RemoveObjectsModel;
import com.miravio.removeunwantedobject.model.SerializablePath;
import com.miravio.removeunwantedobject.model.SerializablePoint;
import com.miravio.removeunwantedobject.model.SerializableRect;
import com.miravio.removeunwantedobject.model.gallery.VisualMediaModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MediaProcessingService extends JobIntentService {
    /**
     * Filled from the "pending_result" extra. Progress, start, stop, success and failure are all
     * sent through it, told apart by request code and by the "RESULT" or "result_code" extra.
     */
    public PendingIntent resultIntent = null;
    /**
     * Written by the stop receiver, which runs on the main thread, and by the log handler, and
     * read by the retry loop, so it is volatile. The loop gives two values special meaning: 20,
     * set only by the stop receiver, and 14, set for low-bitrate messages, which ends the retries.
     */
    public volatile int resultCode = 0;
    /**
     * The deserialized request. Its OutputPath can change during the job: a unique name when the
     * file exists, an mp4 extension, or a timestamp name. publishResult and the stop receiver read
     * whatever path is current.
     */
    public    EditMediaModel editRequest = null;
    /**
     * Read from the source before the builder is made. The handler uses it for the progress
     * duration and for codec checks, and the loop uses it to decide on stream copy before the
     * first attempt.
     */
    public MediaMetaData mediaMetaData = null;
    /**
     * Every non-blank log line is appended here, info lines included. StringBuffer is
     * synchronized, so appends from the log callback are serialized.
     */
    public StringBuffer outputLog;
    public MediaProcessingService.FfmpegLogHandler logListener = null;
    public NotificationHelper notifications;
    /**
     * Set by the stop receiver after it has cancelled the native run. The loop checks it before
     * starting an attempt and after each one, and the progress path checks it before sending an
     * update.
     */
    public boolean cancelled = false;

    /**
     * Subtracted from the computed percentage before it is reported. It is 1 on Q and above and 0
     * below, so 50% is sent as 49 on Q and above.
     */
    public int progressBase=0;
    public PendingIntent notificationIntent;
    /**
     * Reset to 0 before each attempt, so the first progress update of each attempt sends
     * "conversion_started" again and restarts the notification clock.
     */
    public long startTime = 0;
    /**
     * Collects every non-info log line across all attempts, plus some previous lines appended by
     * the two-line matches. It goes into the failure report only when the job ends without
     * success.
     */
    public final StringBuilder errorDetails = new StringBuilder();

    /**
     * Static, so one lock is shared by every instance. It is created lazily in acquireWakeLock and
     * set back to null by releaseWakeLock after a release.
     */
    public static volatile PowerManager.WakeLock wakeLock;
    /**
     * Builds the argument list. The log handler edits editJob.command and maxMuxingQueueSize, and
     * the loop calls buildArguments again before every attempt, so those edits take effect on the
     * next run.
     */
    public FfmpegCommand.Builder editJob;

    @Override
    public final void onHandleWork(Intent intent) {

        resultIntent = intent.getParcelableExtra("pending_result");
        editRequest =
                (EditMediaModel) intent.getSerializableExtra("IntentData_Remove_UnWanted_Object");
        outputLog = new StringBuffer();
        // When a file already exists at the requested path, a unique name is chosen in the media
        // directory for this MediaType, so the run does not write into that file.
        if(new File(editRequest.OutputPath).exists()){
            editRequest.OutputPath = new ExtendedFile(editRequest.OutputPath).getUniqueFileName(MediaUtils.getMediaDirectory(editRequest.MediaType));
        }



        // A new handler is made for each job, so failure state and the previous line never carry
        // over from an earlier request.
        logListener = new MediaProcessingService.FfmpegLogHandler();
        notifications = new NotificationHelper(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(stopAction);

        // RECEIVER_NOT_EXPORTED keeps other apps from delivering the stop action. The receiver is
        // unregistered by publishResult, by the failure path, or by itself, and each of these
        // catches IllegalArgumentException so a second unregister is harmless.
        ContextCompat.registerReceiver(this, stopReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);


        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                progressBase = 1;
            }

            // The metadata has to exist before the builder is configured: the command gets it on
            // the next lines, and the codec checks below read it.
            mediaMetaData = MediaInfoReader.readMetaData(editRequest.EditingMedia.ContentPath);
            editJob = new FfmpegCommand.Builder(editRequest.EditingMedia.ContentPath,
                    editRequest.OutputPath, editRequest.MediaType,editRequest.EditingMedia.Rotation,editRequest.UserSelectedResolution);

            editJob.command.mediaMetaData=mediaMetaData;



            // buildFilterAreas draws edge strips from Width and Height. A request that arrives
            // with either one at 0 takes both from the metadata resolution, so the strips are not
            // drawn on a zero-sized frame.
            if(editRequest.EditingMedia.Width == 0 || editRequest.EditingMedia.Height == 0) {
                editRequest.EditingMedia.Width = mediaMetaData.VideoResolution.x;
                editRequest.EditingMedia.Height = mediaMetaData.VideoResolution.y;
            }




            // The lock is reference counted, so it is acquired only when not already held. That
            // way the single release in releaseWakeLock lets it go.
            PowerManager.WakeLock lock = acquireWakeLock(getApplicationContext());
            if (!lock.isHeld()) {
                lock.acquire();
            }


            // Posts notification 9837 and makes the service foreground before the long run starts.
            // Later progress updates replace this notification under the same id, and success,
            // failure and stop cancel it.
            showForegroundNotification();
            String requestStr = editRequest.toString();
            // The final output resolution sizes the LogoMask, so the mask areas and the
            // out-of-frame checks in the handler use output pixels, not source pixels.
            SerializablePoint output_res = editRequest.EditingMedia.getFinalResolution();

            // When the first model carries a crop area, the mask becomes one crop item and every
            // other model is ignored. Otherwise the marked areas are converted by
            // buildFilterAreas. An empty model list makes get(0) throw, which the outer catch
            // reports with request code 6.
            if(editRequest.RemoveObjectModels.get(0).AreaToCrop!= null)
            {
                FilterItem cropItem = new FilterItem();
                cropItem.cropArea =editRequest.RemoveObjectModels.get(0).AreaToCrop;

                ArrayList<FilterItem> filterItems = new ArrayList<>();
                filterItems.add(cropItem);

                editJob.command.logoMask = new LogoMask(filterItems,output_res.x,output_res.y);


            }
            else {
                editJob.command.logoMask = new LogoMask(buildFilterAreas(editRequest), output_res.x, output_res.y);
            }




            // For MediaType 87, an odd output size such as 1281x720 sets forceEvenDimensions
            // before the first run, instead of waiting for the "not divisible by 2" error that the
            // handler also reacts to.
            if(editRequest.MediaType == 87){
                if(output_res.x % 2 !=0 || output_res.y % 2 !=0){
                    editJob.command.forceEvenDimensions=true;
                }
            }

            // Vorbis audio or VP8 video turns off stream copy from the start. The codec names are
            // trimmed and lowercased first, so " Vorbis" also matches.
            if(mediaMetaData.AudioCodec != null && mediaMetaData.AudioCodec.trim().toLowerCase().equals("vorbis")) {
                editJob.command.allowStreamCopy=false;
            }else if(mediaMetaData.VideoCodec != null && mediaMetaData.VideoCodec.trim().toLowerCase().equals("vp8")) {
                editJob.command.allowStreamCopy=false;
            }


            // Up to ten attempts. Each one rebuilds the arguments from editJob and resets
            // failureSeen, previousLine and startTime, so what the handler learned from one
            // attempt's log shapes the next attempt, while per-attempt detection starts fresh.
            for(int i=0;i < 10;i++) {
                if(!cancelled) {
                    ArrayList<String> vps_args = editJob.buildArguments();


                    logListener.failureSeen = false;
                    logListener.previousLine = "";
                    startTime = 0;
                    // Reassigned on every attempt because the stop receiver sets Config.b to null.
                    Config.b = logListener;

                    String[] arr_vps_args = vps_args.toArray(new String[vps_args.size()]);

                    // Reading this field makes sure the FFmpeg wrapper class is initialized
                    int ffmpegState = y0.a_2.a;
                    Config.a(arr_vps_args);
                }
                // The loop treats a Config.a_6 of 0 with no cancel as success. A MediaStore copy
                // failure is only reported and does not stop publishResult, which then falls back
                // to the file path.
                if (Config.a_6 == 0 && !cancelled) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try {
                            addToMediaStore();
                        } catch (Exception e) {
                            e.printStackTrace();
                            S0.e_2.a().b(new Exception("Exception in addProcessedMediaToMediaStore:" + e.getMessage()));
                        }

                    }

                    publishResult();
                    break;
                }
                // Code 14 or a cancel ends the loop. Any other failure waits two seconds and tries
                // again. For example, a "Too many packets buffered" line raises maxMuxingQueueSize
                // by 1024, and the next attempt is built with the larger value.
                if(resultCode == 14 || cancelled) {
                    break;
                }

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    // Ignore
                }
            }


            // A nonzero Config.a_6 after the loop is a failure. With resultCode 20 the stop
            // receiver has already unregistered, cancelled the notification and replied, so this
            // path returns without sending anything.
            if (Config.a_6 != 0) {
                if (resultCode != 20) {


                    try {
                        unregisterReceiver(stopReceiver);
                    } catch (IllegalArgumentException ex) {
                        // Receiver might already have been unregistered
                    }


                    releaseWakeLock();
                    notifications.cancelNotification(9837);

                    try {
                        // The report joins the last arguments with spaces, then the collected
                        // error lines, with resultCode appended directly. Text " moov atom not
                        // found" and code 12 end as "... error: moov atom not found12". Any
                        // exception while building the report is dropped.
                        String errorReport = "Command:" + TextUtils.join(" ", editJob.buildArguments()) + " error:" + errorDetails.toString() + resultCode;
                        String mediaInfoString = mediaMetaData.toString();
                        S0.e_2.a().b(new Exception(errorReport + " Media Info:" + mediaInfoString + " EditMediaModel:" + requestStr));
                    }catch (Exception e){
                        // Reporting is best effort
                    }
                    try {
                        Intent data = new Intent();
                        data.putExtra("result_code", resultCode);
                        // The caller gets request code 6 with "result_code" holding the last code
                        // the handler set, or 0 if no line was recognised.
                        resultIntent.send(this, 6, data);
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                return;
            }

        } catch (Exception e) {
            // Any exception during setup or in the loop lands here. Unlike the failure path, the
            // receiver, wake lock and notification are not cleaned up here before code 6 is sent
            // with the current resultCode.
            e.printStackTrace();
            S0.e_2.a().b(e);
            Intent data = new Intent();
            data.putExtra("result_code", resultCode);
            try {
                resultIntent.send(this, 6, data);
            } catch (PendingIntent.CanceledException ex) {
                ex.printStackTrace();
            }
        }



    }

    /**
     * Used both for the receiver's filter in onHandleWork and for the action check in onReceive.
     */
    public final  String stopAction = "com.miravio.removeunwantedobject.stopmediaoprocessing";

    /**
     * The order of steps matters. Clearing Config.b first stops further progress messages.
     * resultCode becomes 20 before nativeFFmpegCancel, so when the run returns nonzero the loop
     * takes the silent path. The reply then uses request code 3 with "conversion_stopped". Last,
     * any partial output is deleted and its path rescanned, so media listings no longer show the
     * file.
     */
    public final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() != null && intent.getAction().equals(stopAction)) {
                try {
                    Config.b = null;
                    resultCode = 20;
                    // Reading this field makes sure the FFmpeg wrapper class is initialized
                    int ffmpegState = y0.a_2.a;
                    Config.nativeFFmpegCancel(0);
                    cancelled = true;
                    try {
                        unregisterReceiver(stopReceiver);
                    } catch (IllegalArgumentException ex) {
                        // Receiver might already have been unregistered
                    }


                    if (notifications != null) {
                        notifications.cancelNotification(9837);
                    }
                    Intent data = new Intent();
                    data.putExtra("RESULT", "conversion_stopped");
                    try {
                        resultIntent.send(MediaProcessingService.this, 3, data);
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // OutputPath is read at stop time, so it is the latest path: one renamed to
                    // mp4 or given a timestamp name is the one deleted.
                    final ExtendedFile stopped_extenedFile = new ExtendedFile(editRequest.OutputPath);
                    if (stopped_extenedFile.exists()) {
                        if (stopped_extenedFile.getFile().delete()) {
                            // Re-scan
                            MediaUtils.scanFile(getApplicationContext(), new String[]{stopped_extenedFile.getFile().getAbsolutePath()});
                        }
                    }
                } catch (Exception e) {
                    // Ignore
                }

            }

        }

    };

    /**
     * Created once and cached, so the foreground, progress and completion notifications all open
     * NotificationActivity through the same intent. FLAG_IMMUTABLE is added from S onward, where a
     * PendingIntent must state whether it is mutable.
     */
    public final PendingIntent getNotificationPendingIntent() {
        if (notificationIntent == null) {
            notificationIntent = PendingIntent.getActivity(this, 123411340,
                    new Intent(this, NotificationActivity.class),(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0));
        }
        return notificationIntent;
    }


    /**
     * Synchronized, so two callers cannot each create a lock. A lock is created only when the
     * static field is null, and it is reference counted, so each acquire needs its own release
     * before the lock is actually let go.
     */
    public final synchronized  PowerManager.WakeLock acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MediaProcessingService.class.getName());
            wakeLock.setReferenceCounted(true);
        }
        return wakeLock;
    }

    /**
     * Publishes the output through MediaStore. It inserts a pending row, copies the file's bytes
     * into it, clears IS_PENDING, then deletes the local file. OutputURI is set only when both the
     * update and the delete succeed; publishResult reads it to choose the "!a@" form of the
     * result.
     */
    public final void addToMediaStore(){

        String extension;
        Uri mediaStoreTableUri=null;
        String mimeType = null;
        ExtendedFile outputFile = new ExtendedFile(editRequest.OutputPath);
        ContentResolver resolver = getContentResolver();
        // Prepare values to be inserted (then insert the values to create the row)
        ContentValues mediaDetails = new ContentValues();
        // The display name drops both the extension and the suffix; the MIME type set below
        // carries the format.
        mediaDetails.put(MediaStore.MediaColumns.DISPLAY_NAME, outputFile.getFilenameWithoutExtensionAndSuffix());
        // Add item to a pending state – make sure other apps don't see it until we finish writing to it
        mediaDetails.put(MediaStore.MediaColumns.IS_PENDING, 1);

        // The COMPOSER column is written only on R and above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                mediaDetails.put(MediaStore.MediaColumns.COMPOSER, "Acme Media");
        }

        MimeTypeMap mime = MimeTypeMap.getSingleton();
            // MediaType 86 goes to the Images table and every other type to the Video table. When
            // the built MIME type, such as "image/PNG", is unknown, the extension is lowercased
            // and looked up, so "PNG" gives "image/png". The lookup can return null.
            if (editRequest.MediaType == 86) {
            mediaStoreTableUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            extension = outputFile.getFileExtension();
            mimeType="image/" + extension;

                if(!mime.hasMimeType(mimeType)){
                    S0.e_2.a().b(new Exception("MimeTypeMap does not contain " + mimeType));
                    extension = outputFile.getFileExtension().toLowerCase();
                    mimeType = mime.getMimeTypeFromExtension(extension);
                    S0.e_2.a().b(new Exception("Guessed using MimeTypeMap " + mimeType));
                }

        } else {
            mediaStoreTableUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            extension = outputFile.getFileExtension();
            mimeType="video/" + extension;

            if(!mime.hasMimeType(mimeType)){
                S0.e_2.a().b(new Exception("MimeTypeMap does not contain " + mimeType));
                extension = outputFile.getFileExtension().toLowerCase();
                mimeType = mime.getMimeTypeFromExtension(extension);
                S0.e_2.a().b(new Exception("Guessed using MimeTypeMap " + mimeType));
            }


        }

            // A null MIME type leaves the column out of the insert instead of storing null.
            if (mimeType != null) {
                mediaDetails.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            }

        mediaDetails.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
        mediaDetails.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis());
        mediaDetails.put(MediaStore.MediaColumns.SIZE, outputFile.getFile().length());

        // The file is placed under DCIM/<app name>/Videos for MediaType 87 and DCIM/<app
        // name>/Images for anything else. The folder choice uses 87 here while the table choice
        // above uses 86.
        String relativePath = getString(R.string.app_name) + File.separator;
        if (editRequest.MediaType == 87) {
            relativePath += "Videos";
        } else {
            relativePath += "Images";
        }
        mediaDetails.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + relativePath);
        mediaDetails.put(MediaStore.MediaColumns.IS_PENDING, 1);
        S0.e_2.a().b(new Exception("Inserting to MediaStore: mediaStoreTableUri="+
                mediaStoreTableUri+" mimeType="+mimeType+" outputFile="+outputFile));

        // Add media details to the table (insert a new row) and retrieve uri of row to write to.
        Uri mediaStoreUri = resolver.insert(mediaStoreTableUri, mediaDetails);
        // When the insert returns null, the method returns and leaves the file where FFmpeg wrote
        // it. OutputURI stays null, so publishResult reports the file path instead.
        if (mediaStoreUri == null) {
            //Insertion of file details to the mediastore failed.
            S0.e_2.a().b(new Exception("MediaStore insert failed: mediaStoreTableUri="+
                    mediaStoreTableUri+" mimeType="+mimeType+" outputFile="+outputFile));
            return;
        } else {
            OutputStream os = null;
            InputStream is = null;
            try {
                // The copy reads the local file through a file Uri and writes 1 KB chunks into the
                // row's stream. It stops when read returns 0 or -1.
                os = resolver.openOutputStream(mediaStoreUri);
                is = resolver.openInputStream(Uri.fromFile(outputFile.getFile()));
                // Write to the file using os, read from it using is
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) > 0)
                    os.write(buf, 0, len);
            }catch (IOException ioe){
                S0.e_2.a().b(new Exception("Error while writing to MediaStore: mediaStoreTableUri="+
                        mediaStoreTableUri+" mimeType="+mimeType+" outputFile="+outputFile
                ));
                S0.e_2.a().b(ioe);
                // the streams are closed and the pending row removed; the file path is reported
                try {
                    if (is != null) is.close();
                    if (os != null) os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resolver.delete(mediaStoreUri, null, null);
                return;
            }

            try {
                is.close();
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                os.close();
            }catch (Exception e){
                e.printStackTrace();
            }

            // The same ContentValues are sent again with IS_PENDING 0, which makes the row visible
            // to other apps. The other columns are rewritten with the same values.
            mediaDetails.put(MediaStore.MediaColumns.IS_PENDING, 0);
            int updatedRows = resolver.update(mediaStoreUri, mediaDetails, null, null);
            // The local copy is deleted only after the row has been made visible. If the delete
            // fails, OutputURI stays null and the result points at the still-existing file.
            if (updatedRows > 0) {
                if(outputFile.getFile().delete()) {
                    editRequest.OutputURI = mediaStoreUri;
                }else {
                    S0.e_2.a().b(new Exception("outputFile delete failed: mediaStoreTableUri="+
                            mediaStoreTableUri+" mimeType="+mimeType+" outputFile="+outputFile+"updatedRows="+updatedRows
                    ));
                }
            } else {
                S0.e_2.a().b(new Exception("MediaStore update failed: mediaStoreTableUri="+
                        mediaStoreTableUri+" mimeType="+mimeType+" outputFile="+outputFile+"updatedRows="+updatedRows
                ));
            }
        }

    }




    /**
     * Receives each log message: field c is its text and field b its level. Info lines that carry
     * "time=" become progress. Every other line is matched against known failures, which set
     * resultCode and change editJob for the next attempt. The first group of matches always runs.
     * The rest, including the LogoMask check, run only while no failure has been seen in this
     * attempt.
     */
    public final class FfmpegLogHandler implements y0.b_2 {
        /**
         * Reset by the loop before each attempt. Once true, later lines in the same attempt skip
         * everything but the first group of matches.
         */
        public boolean failureSeen = false;

        // Last line received, used to match errors that span two lines
        public String previousLine = "";
        @Override
        public final void a(y0.c_2 message) {
            String text = message.c;
            // Blank lines are ignored entirely. They are neither logged nor stored as
            // previousLine, so a two-line match can span a blank line.
            if (text.trim().length() > 0) {
                outputLog.append(text).append(System.getProperty("line.separator"));

                // Progress is parsed only when metadata exists with a positive duration. For a
                // still image there is no "time=" progress.
                if (message.b == Level.AV_LOG_INFO) {
                    if (mediaMetaData != null && mediaMetaData.VideoDuration > 0) {
                        // This is video (or audio) processing, so 'time=X' info messages
                        // should be parsed and show in progress bar
                        // frame=  257 fps= 26 q=-1.0 Lsize=     237kB time=00:00:10.60 bitrate= 182.6kbits/s
                        if (text.contains("time=")) {
                            // "frame=257 time=00:00:10.60 bitrate=182.6kbits/s" yields
                            // "00:00:10.60". The parts are 00, 00 and 10.60; seconds is 10 and
                            // ".60" gives 600 ms, for 10600 ms in total. Against a
                            // VideoDurationInMillis of 21200 that is 50%, reported as 49 on Q and
                            // above.
                            String timeText = text.split("time=")[1].split("bitrate")[0].trim();
                            String[] parts = timeText.split(":");
                            if (parts.length > 1) {
                                try {
                                    String[] secondsParts = parts[2].split("\\.");
                                    long hours = Long.parseLong(parts[0]);
                                    long minutes = Long.parseLong(parts[1]);
                                    long seconds = Long.parseLong(secondsParts[0]);
                                    long millis = secondsParts.length > 1 ? (long) (Float.parseFloat(".".concat(secondsParts[1])) * 1000) : 0;

                                    double allms = ((double) (TimeUnit.HOURS.toMillis(hours) +
                                            TimeUnit.MINUTES.toMillis(minutes) +
                                            TimeUnit.SECONDS.toMillis(seconds) + millis)) * 1.0;

                                    double progress = (allms / (((double)mediaMetaData.VideoDurationInMillis)) * 100);
                                    double reportedProgress = progress - progressBase;


                                    // Only a positive percentage is sent, and nothing is sent
                                    // after a stop. The caller gets the fractional value as a
                                    // double under "RESULT" with request code 2, while the
                                    // notification gets it truncated to an int.
                                    if (progress > 0 ) {
                                        if (!cancelled) {
                                            Intent data = new Intent();
                                            data.putExtra("RESULT", reportedProgress);
                                            try {
                                                if (resultIntent != null) {
                                                    updateProgressNotification((int) reportedProgress);
                                                    resultIntent.send(MediaProcessingService.this, 2, data);
                                                }
                                            } catch (PendingIntent.CanceledException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {

                    // Every non-info line is kept for the failure report, whether or not it
                    // matches a known message below.
                    errorDetails.append(" ").append(text);

                    // These five checks run even after a failure has been seen. A later line can
                    // change the code, for example from a code set earlier to 11 for a full disk.
                    if (text.contains("No space left on device")) {
                        failureSeen = true;
                        resultCode = 11;
                    }  else if (text.contains("moov atom not found")) {
                        failureSeen = true;
                        resultCode = 12;
                    } else if (text.contains("unspecified pixel format")) {
                        failureSeen = true;
                        resultCode = 12;
                    } else if (text.contains("Error applying options to the filter")) {
                        failureSeen = true;
                        resultCode = 12;
                    } else if (text.contains("No such file or directory")) {
                        failureSeen = true;
                        resultCode = 13;

                    } else if (!failureSeen) {

                        // Each occurrence adds 1024 to the muxing queue size, and the value
                        // accumulates across attempts: a size q becomes q+1024, then q+2048.
                        if (text.contains("Too many packets buffered for output stream")) {
                            failureSeen = true;
                            editJob.maxMuxingQueueSize += 1024;

                        } else if (text.startsWith("Error while opening encoder for output stream")) {
                            failureSeen = true;
                            if (text.contains("#0:1")) {
                                if ((mediaMetaData == null || mediaMetaData.AudioCodec == null || !mediaMetaData.AudioCodec.contains("aac") || resultCode >= 2)
                                        && resultCode != 4) {
                                    resultCode = 10;
                                } else {
                                    resultCode = 2;
                                }
                            } else {
                                resultCode = 10;

                            }

                        } else if (text.trim().startsWith("Encoder") && text.trim().contains("not found for output stream")) {
                            failureSeen = true;
                            if (text.contains("#0:1") && resultCode < 3) {
                                resultCode = 3;
                            } else if (text.contains("#0:1") && resultCode != 4) {
                                resultCode = 4;
                            } else {
                                resultCode = 4;
                            }


                        } else if (previousLine.contains("Unable to find a suitable output format for") && text.contains("Invalid argument")) {
                            failureSeen = true;
                            errorDetails.append(" ").append(previousLine);
                            if(resultCode == 0){
                                resultCode = 1;
                            } else {
                                resultCode = 9;
                            }
                        } else if (text.contains("width not divisible by 2") || text.contains("height not divisible by 2")){
                            failureSeen = true;
                            resultCode = 22;
                            editJob.command.forceEvenDimensions=true;
                        } else if ( (previousLine.contains("The specified picture size of") && previousLine.contains("is not valid for") && text.contains("Valid sizes are")) ||
                                (text.contains("The specified picture size of") && text.contains("is not valid for") && text.contains("Valid sizes are")) ||
                                text.contains("H.263 does not support resolutions above"))
                        {
                            errorDetails.append(" ").append(previousLine);
                            failureSeen = true;
                            if ( resultCode != 4){
                                resultCode =  4;
                                editJob.command.videoEncoder = "libx264";
                            }else {
                                resultCode =  16;
                            }
                        } else if (text.contains("Only VP8 or VP9 or AV1 video and Vorbis or Opus audio and WebVTT subtitles are supported for WebM."))
                        {
                            failureSeen = true;
                            ensureMp4Extension(MediaProcessingService.this);

                            editJob.command.videoEncoder = "libx264";
                        } else if (text.contains("w/h must be a multiple of 4")) {
                            failureSeen = true;
                            if ( resultCode != 4){
                                resultCode = 4;
                                editJob.command.videoEncoder = "libx264";
                            }else {
                                resultCode = 16;
                            }

                        } else if (text.contains("Too many bits per frame requested")) {
                            failureSeen = true;
                            if ( resultCode != 2){
                                resultCode = 2;
                            }else {
                                resultCode = 10;
                            }

                        } else if (text.contains("Input frame sizes do not match")) {
                            // Nothing to change for this message
                        }else if ((text.contains("Bitrate") && text.contains("is extremely low")) || text.contains("bitrate too low for this video with these parameters") || text.contains("requested bitrate is too low") ) {
                            failureSeen = true;
                            resultCode = 14;
                        } else if ((text.contains("Error selecting an encoder for stream") &&  previousLine.contains("Please choose an encoder manually")) ||  (text.contains("Error initializing output stream") &&  previousLine.contains("can't configure encoder"))) {
                            failureSeen = true;
                            resultCode = 18;

                            if (mediaMetaData.VideoStreamIndex != null){
                                editJob.command.videoEncoder= "libx264";
                            }

                            ensureMp4Extension(MediaProcessingService.this);


                        } else if (text.contains("Invalid argument") && previousLine.contains("Requested output format") && previousLine.contains("is not a suitable output format")) {
                            failureSeen = true;

                            resultCode = 19;
                            ensureMp4Extension(MediaProcessingService.this);

                         } else if (text.contains("Could not find tag for codec") ) {

                            if(text.contains("codec not currently supported in container")) {
                                failureSeen = true;
                                resultCode = 21;
                                editJob.command.allowStreamCopy =false;
                          } else {
                                failureSeen = true;
                                resultCode = 12;
                            }

                        } else if (text.contains("File name too long")  ) {
                            resultCode = 25;
                            final ExtendedFile outputFile = new ExtendedFile(editRequest.OutputPath);
                            String outputFileSuffix = outputFile.getFileExtension();
                            String outputFileNamePrefix =
                                    new SimpleDateFormat("ddMMyy-hhmmss.SSS", Locale.US)
                                            .format(new Date());
                            String outputPath = new File(outputFile.getParentDirectoryAbsolutePath(),
                                    outputFileNamePrefix + "." + outputFileSuffix).getAbsolutePath();
                            editRequest.OutputPath = outputPath;
                            editJob.command.outputPath = outputPath;
                        } else if (text
                                .contains("Use '-frames:v 1' for a single image, or '-update' option")) {
                            editJob.command.updateOption = true;
                            failureSeen = true;
                        } else if (text.contains("Frame rate very high for a muxer not efficiently supporting it")
                                && text.contains(
                                "Please consider specifying a lower framerate, a different muxer or -vsync 2")) {
                            editJob.command.variableFrameRate = true;
                            failureSeen = true;
                            try {
                                // Reading this field makes sure the FFmpeg wrapper class is initialized
                                int ffmpegState = y0.a_2.a;
                                Config.nativeFFmpegCancel(0);
                            } catch (Exception e) {
                                // Ignore
                            }
                        } else if (text.contains("Filter split:") &&  text.contains("has an unconnected output") && text.split(":").length > 1) {
                            String outputIndx = text.split(":")[1].replace("has an unconnected output","").trim();
                            if(editJob.command.unconnectedSplitOutputs == null) {
                                editJob.command.unconnectedSplitOutputs = new ArrayList<>();
                            }

                            outputIndx = outputIndx.replace("output","").trim();
                            if(MediaUtils.isInteger(outputIndx)) {
                                int outputStreamIndex = Integer.parseInt(outputIndx);
                                if(!editJob.command.unconnectedSplitOutputs.contains(outputStreamIndex)){
                                    editJob.command.unconnectedSplitOutputs.add(outputStreamIndex);
                                }
                            }
                        }

                        // Runs after any branch of the chain while a LogoMask is set. An
                        // out-of-frame line keeps failureSeen true and pulls each area inside the
                        // frame. Any other line sets failureSeen back to false, so further lines
                        // in this attempt are still examined.
                        LogoMask logoMask = editJob.command.logoMask;
                        if (logoMask != null) {
                            failureSeen = true;
                            if (text.contains("Logo area is outside of the frame")) {
                                for (FilterItem fi : logoMask.filterItems) {
                                    SerializableRect adjRect = fi.area;
                                    if (adjRect != null) {

                                        // Left and top are raised to at least 1. An area reaching
                                        // within 2 px of the right or bottom edge is cut there. On
                                        // a 1280-wide mask, left 1200 and width 100 reach 1300,
                                        // which is at least 1278, so right becomes 1278.
                                        if (adjRect.left < 1) {
                                            adjRect.left = 1;
                                        }
                                        if (adjRect.top < 1) {
                                            adjRect.top = 1;
                                        }

                                        try {
                                            if (adjRect.left + adjRect.width() >= logoMask.width - 2) {
                                                adjRect.right = logoMask.width - 2;
                                            }
                                            if (adjRect.top + adjRect.height() >= logoMask.height - 2) {
                                                adjRect.bottom = logoMask.height - 2;
                                            }

                                            adjRect.copyCoordinates(true);
                                        } catch (Exception e) {
                                            S0.e_2.a().b(e);
                                        }
                                    }
                                }
                            } else {
                                failureSeen = false;
                            }
                        }
                    }
                }
                // Stored for every non-blank line, whatever its level, so the two-line matches
                // compare against the line that came directly before.
                previousLine = text;
            }



        }



    }


    /**
     * Builds the ongoing notification with an empty 0-of-100 bar and the timestamp taken just
     * above, then starts the foreground service under id 9837. updateProgressNotification later
     * posts under the same id and the same channel.
     */
    public final void showForegroundNotification() {

        startTime = (new Date()).getTime();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(notifications, "com.miravio.removeunwantedobject.ANDROID");
        builder.setContentIntent(getNotificationPendingIntent());
        builder.setContentTitle(getString(R.string.media_processing_inprogress_title));
        builder.setContentText(getString(R.string.media_processing_wait));
        builder.setSmallIcon(2131231217);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setWhen(startTime);
        builder.setOnlyAlertOnce(true);
        builder.setProgress(100, 0, false);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        Notification notification = builder.build();

        startForeground(9837, notification);
    }

    /**
     * Cleanup runs first, then the result is sent and the completion notification shown. Only
     * CanceledException is caught here; any other exception reaches the outer catch in
     * onHandleWork, which also sends request code 6.
     */
    public final void publishResult() {

            try {
                try {
                    unregisterReceiver(stopReceiver);
                } catch (IllegalArgumentException ex) {
                    // Receiver might already have been unregistered
                }
                // remove the progress notification

                releaseWakeLock();
                if (notifications != null) {
                    notifications.cancelNotification(9837);
                }
                ExtendedFile extenedFile = new ExtendedFile(editRequest.OutputPath);

                // Before Q, with the overwrite preference (625), the output is renamed to the
                // prefixed form of the source name, replacing the file there. A source
                // "com.miravio.removeunwantedobject_clip.mp4" or "clip.mp4" both give the same
                // target, since the prefix is stripped before being added back. Nothing moves when
                // the output already has that path or when no file exists at the target.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    String filename = new ExtendedFile(editRequest.EditingMedia.ContentPath).getFileName();
                    String filenameWithoutPrefix = filename.replace("com.miravio.removeunwantedobject_", "");

                    // 625 means the original file is overwritten, 627 (default) saves a new file
                    if (((Integer) PreferenceStore.getPreferenceValue(627, "PreferenceOverwriteOrSaveAsNew")).intValue() == 625
                            && !extenedFile.getFile().getAbsolutePath().equals(new File(
                                    MediaUtils.getMediaDirectory(editRequest.MediaType),
                                    "com.miravio.removeunwantedobject_" + filenameWithoutPrefix).getAbsolutePath())) {
                        File overWrittenFile = new File(extenedFile.getParentDirectoryAbsolutePath(),
                                "com.miravio.removeunwantedobject_" + filenameWithoutPrefix);
                        // The move happens only when a file already exists at the target and its
                        // delete succeeds. If renameTo fails, the output stays at its old path and
                        // both paths are still rescanned.
                        if (overWrittenFile.exists()) {
                            if (overWrittenFile.delete()) {
                                try {
                                    // Re-scan
                                    MediaUtils.scanFile(getApplicationContext(), new String[]{overWrittenFile.getAbsolutePath()});
                                    if (extenedFile.getFile().renameTo(overWrittenFile)) {
                                        extenedFile = new ExtendedFile(overWrittenFile.getAbsolutePath());
                                    }

                                    MediaUtils.scanFile(getApplicationContext(), new String[]{extenedFile.getFile().getAbsolutePath()});
                                } catch (Exception e) {
                                    try {
                                        MediaUtils.scanFile(getApplicationContext(), new String[]{overWrittenFile.getAbsolutePath()});
                                    } catch (Exception ex) {
                                        // Ignore
                                    }
                                }
                            }
                        }
                    } else {
                        // Without an overwrite, the parent directory is rescanned. If that throws,
                        // only the file is scanned; either way the file is scanned again after
                        // this block.
                        try {
                            // Re-scan
                            MediaUtils.scanFile(getApplicationContext(), new String[]{extenedFile.getParentDirectoryAbsolutePath()});
                        } catch (Exception ex) {
                            MediaUtils.scanFile(getApplicationContext(), new String[]{extenedFile.getFile().getAbsolutePath()});
                        }
                    }
                    MediaUtils.scanFile(getApplicationContext(), new String[]{extenedFile.getFile().getAbsolutePath()});
                }


                // The result is prefix, "||##", absolute path, "||##", name without extension.
                // With a MediaStore Uri it reads "!a@<uri>||##/dir/out.mp4||##out"; without one it
                // is "<parent>||##/dir/out.mp4||##out". On Q and above the local file may already
                // be deleted after the MediaStore copy.
                String prefix = editRequest.OutputURI != null ? ("!a@" + editRequest.OutputURI.toString()) : extenedFile.getParentDirectory();
                String filePathInfo =  prefix+ "||##" +extenedFile.getFile().getAbsolutePath()+
                        "||##"+ extenedFile.getFilenameWithoutExtension();
                Intent data = new Intent().putExtra("RESULT", filePathInfo);
                resultIntent.send(this, 0, data);

                // The completion text fills its format string with the name stripped of both the
                // extension and the suffix.
                notifications.showNotification(getString(R.string.media_processing_complete_title),
                        String.format(getString(R.string.media_processing_complete_text), extenedFile.getFilenameWithoutExtensionAndSuffix()),
                        getNotificationPendingIntent());

            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }




    }

    /**
     * Converts the request's marked areas into FilterItems: plain rectangles, or mask bitmaps from
     * MaskGenerator limited to time spans. It changes editRequest.RemoveObjectModels in place,
     * removing and adding models. The first loop reads the field while the rest reads the
     * parameter; onHandleWork passes the field itself, so both name the same list.
     */
    public final ArrayList<FilterItem> buildFilterAreas(EditMediaModel editRequest) {


        if(this.editRequest.RemoveObjectModels !=null && this.editRequest.RemoveObjectModels.size() >0){
            for (int c = 0; c < this.editRequest.RemoveObjectModels.size(); c++) {

                RemoveObjectsModel logoFilter = this.editRequest.RemoveObjectModels.get(c);
                // A path whose bounds have zero width is redrawn with drawThisPath first, so its
                // bounds are filled in before the edge tests below.
                if(logoFilter.PathToRemoveLogo !=null && logoFilter.PathToRemoveLogo.getBoundedRectangle().width() == 0) {
                    logoFilter.PathToRemoveLogo.drawThisPath();
                }

            }
        }



        ArrayList<RemoveObjectsModel> filterAreaList;

        // Width in pixels of the strips along each frame edge, and the distance an edge rectangle
        // is widened inward.
        final int imageReduction = 5;

        ArrayList<RemoveObjectsModel> filterAreasWithPath ;
        ArrayList<RemoveObjectsModel> filterAreasWithRect ;



        filterAreaList = editRequest.RemoveObjectModels;
        VisualMediaModel editingMedia = editRequest.EditingMedia;
        int srcWidth = editingMedia.Width;
        int srcHeight = editingMedia.Height;
        final int count = filterAreaList.size();
        // Seeded with a random int plus the model count, and incremented before each new model is
        // made, so rectangles and paths split off in this call get distinct ids.
        int id = count + (new Random()).nextInt(); //just to make sure there no duplicat between rect and paths


        filterAreasWithRect = new ArrayList<>();
        filterAreasWithPath = new ArrayList<>();

        // The loop runs backwards because a path that touches an edge is removed with remove(c);
        // indices not yet visited stay valid.
        for (int c = count - 1; c >= 0; c--) {
            RemoveObjectsModel filterItem = filterAreaList.get(c);

            if (filterItem.PathToRemoveLogo != null) {
                boolean right = false;
                boolean left=false;
                boolean top=false;
                boolean bottom=false;
                // Thin strips along the four edges of the frame
                ArrayList<SerializablePath> frame = new ArrayList<>();
                SerializablePath path1 = new SerializablePath();
                path1.moveTo(0, imageReduction);
                path1.lineTo(srcWidth, imageReduction);
                path1.lineTo(srcWidth, 0);
                path1.lineTo(0, 0);
                path1.close();

                SerializablePath path2 = new SerializablePath();
                path2.moveTo(0, srcHeight);
                path2.lineTo(srcWidth, srcHeight);
                path2.lineTo(srcWidth, srcHeight - imageReduction);
                path2.lineTo(0, srcHeight - imageReduction);
                path2.close();

                SerializablePath path3 = new SerializablePath();
                path3.moveTo(0, srcHeight);
                path3.lineTo(imageReduction, srcHeight);
                path3.lineTo(imageReduction, 0);
                path3.lineTo(0, 0);
                path3.close();

                SerializablePath path4 = new SerializablePath();
                path4.moveTo(srcWidth - imageReduction, srcHeight);
                path4.lineTo(srcWidth, srcHeight);
                path4.lineTo(srcWidth, 0);
                path4.lineTo(srcWidth - imageReduction, 0);
                path4.close();

                // The list order fixes how each strip is read below: index 0 is the left strip, 1
                // the top, 2 the right and 3 the bottom.
                frame.add(path3);
                frame.add(path1);
                frame.add(path4);
                frame.add(path2);

                {
                    // Each strip is intersected with the user's path, leaving only the part of the
                    // path within 5 px of that frame edge.
                    frame.get(0).op(filterItem.PathToRemoveLogo, Path.Op.INTERSECT);
                    frame.get(1).op(filterItem.PathToRemoveLogo, Path.Op.INTERSECT);
                    frame.get(2).op(filterItem.PathToRemoveLogo, Path.Op.INTERSECT);
                    frame.get(3).op(filterItem.PathToRemoveLogo, Path.Op.INTERSECT);
                }

                {
                    RectF bounding = new RectF();
                    frame.get(0).computeBounds(bounding, true);
                    // A touched left edge becomes its own rectangle, widened 5 px inward unless
                    // that would pass the frame width. Strip bounds (0,100,5,200) become
                    // (0,100,10,200). The rectangle keeps the path's durations. The other three
                    // edges below follow the same rule inward.
                    if(bounding.width() >0 && bounding.height() >0) {
                        left = true;
                        float newRight = bounding.right + imageReduction;
                        if (newRight < srcWidth) {
                            bounding.right = newRight;
                        }
                        id++;
                        RemoveObjectsModel rectItem = new RemoveObjectsModel();
                        rectItem.Id = id;
                        rectItem.AreaToDelogo = new SerializableRect(bounding);
                        rectItem.FilterDuration = filterItem.FilterDuration;
                        filterAreasWithRect.add(rectItem);

                    }
                }

                {
                    RectF bounding = new RectF();
                    frame.get(1).computeBounds(bounding, true);
                    if(bounding.width() >0 && bounding.height() >0) {
                        top = true;
                        float newBottom = bounding.bottom + imageReduction;
                        if (newBottom < srcHeight) {
                            bounding.bottom = newBottom;
                        }
                        id++;
                        RemoveObjectsModel rectItem = new RemoveObjectsModel();
                        rectItem.Id = id;
                        rectItem.AreaToDelogo = new SerializableRect(bounding);
                        rectItem.FilterDuration = filterItem.FilterDuration;
                        filterAreasWithRect.add(rectItem);
                    }
                }

                {
                    RectF bounding = new RectF();
                    frame.get(2).computeBounds(bounding, true);
                    if(bounding.width() >0 && bounding.height() >0) {
                        right = true;
                        float newLeft = bounding.left - imageReduction;
                        if (newLeft > 0) {
                            bounding.left = newLeft;
                        }
                        id++;
                        RemoveObjectsModel rectItem = new RemoveObjectsModel();
                        rectItem.Id = id;
                        rectItem.AreaToDelogo = new SerializableRect(bounding);
                        rectItem.FilterDuration = filterItem.FilterDuration;
                        filterAreasWithRect.add(rectItem);

                    }
                }

                {
                    RectF bounding = new RectF();
                    frame.get(3).computeBounds(bounding, true);

                    if(bounding.width() >0 && bounding.height() >0) {
                        bottom = true;
                        float newTop = bounding.top - imageReduction;
                        if (newTop > 0) {
                            bounding.top = newTop;
                        }

                        id++;
                        RemoveObjectsModel rectItem = new RemoveObjectsModel();
                        rectItem.Id = id;
                        rectItem.AreaToDelogo = new SerializableRect(bounding);
                        rectItem.FilterDuration = filterItem.FilterDuration;
                        filterAreasWithRect.add(rectItem);
                    }
                }

                // When any edge is touched, those strips are cut out of the path and
                // doNotAllowDrawThisPathMethod is set. The trimmed path goes into a new model with
                // a fresh id and the original model is removed. Paths that touch no edge stay in
                // the list unchanged.
                if(left || top || right || bottom) {
                    if(left) {
                        filterItem.PathToRemoveLogo.op(frame.get(0), Path.Op.DIFFERENCE);
                        filterItem.PathToRemoveLogo.doNotAllowDrawThisPathMethod = true;
                    }

                    if(top) {
                        filterItem.PathToRemoveLogo.op(frame.get(1), Path.Op.DIFFERENCE);
                        filterItem.PathToRemoveLogo.doNotAllowDrawThisPathMethod = true;
                    }
                    if(right) {
                        filterItem.PathToRemoveLogo.op(frame.get(2), Path.Op.DIFFERENCE);
                        filterItem.PathToRemoveLogo.doNotAllowDrawThisPathMethod = true;
                    }

                    if(bottom) {
                        filterItem.PathToRemoveLogo.op(frame.get(3), Path.Op.DIFFERENCE);
                        filterItem.PathToRemoveLogo.doNotAllowDrawThisPathMethod = true;
                    }

                    id++;
                    RemoveObjectsModel pathFilter = new RemoveObjectsModel();
                    pathFilter.Id = id;
                    pathFilter.PathToRemoveLogo = filterItem.PathToRemoveLogo;
                    pathFilter.FilterDuration = filterItem.FilterDuration;
                    filterAreasWithPath.add(pathFilter);

                    filterAreaList.remove(c);
                }

            }

        }

        // The edge rectangles and trimmed paths go after the models that remain, rectangles first.
        filterAreaList.addAll(filterAreasWithRect);
        filterAreaList.addAll(filterAreasWithPath);


        ArrayList<FilterItem> filter = new ArrayList<>();


        ArrayList<RemoveObjectsModel> logos = editRequest.RemoveObjectModels;
        if (logos != null && logos.size() > 0) {


            ArrayList<RemoveObjectsModel> simpleAreaList =
                    new ArrayList<>();
            boolean hasPath = false;
            //removing areas which has no segments originally or has segment for whole video
            for (int i = logos.size() - 1; i >= 0; i--) {
                RemoveObjectsModel logoFilter = logos.get(i);
                ArrayList<FilterDuration> segments = logoFilter.FilterDuration;
                // A filter counts as whole-length when it has no segments, or one segment from 0
                // that ends at 0 or within 1000 ms of the duration. For a 30000 ms clip, 0 to
                // 29500 qualifies and 0 to 28000 stays timed. Whole-length filters lose their
                // durations and move to simpleAreaList. hasPath is set by a path in any filter,
                // timed or not.
                if (segments == null || segments.size() == 0 || (segments.size() == 1 && segments.get(0).StartTime == 0 && ((segments.get(0).EndTime == 0) || ((Math.abs(segments.get(0).EndTime - editRequest.EditingMedia.getDurationInMillis()) < 1000))))) {
                    logoFilter.FilterDuration = new ArrayList<>();
                    simpleAreaList.add(logoFilter);
                    logos.remove(i);
                }
                if (logoFilter.PathToRemoveLogo != null) {
                    hasPath = true;
                }
            }


            //expanding segemnts into areas for easy handling
            ArrayList<RemoveObjectsModel> areaSegementList = new ArrayList<>();
            // Each timed filter is expanded into one model per segment. The shape object is
            // shared, not copied, so the later overlap handling can treat each segment on its own.
            for (int i = 0; i < logos.size(); i++) {
                RemoveObjectsModel logoFilter = logos.get(i);

                for (FilterDuration segment : logoFilter.FilterDuration) {
                    RemoveObjectsModel timeSegmentFilter = new RemoveObjectsModel();
                    timeSegmentFilter.PathToRemoveLogo = logoFilter.PathToRemoveLogo;
                    timeSegmentFilter.AreaToDelogo = logoFilter.AreaToDelogo;
                    timeSegmentFilter.FilterDuration = new ArrayList<>();
                    timeSegmentFilter.FilterDuration.add(segment);
                    areaSegementList.add(timeSegmentFilter);
                }
            }



            ArrayList<RemoveObjectsModel> pathList = new ArrayList<>();
            ArrayList<RemoveObjectsModel> areaList = new ArrayList<>();

            // Whole-length filters are split by shape. One with both a rectangle and a path counts
            // as a rectangle.
            for(int i=0;i< simpleAreaList.size(); i++){
                RemoveObjectsModel logoFilter = simpleAreaList.get(i);
                if(logoFilter.AreaToDelogo != null){
                    areaList.add(logoFilter);
                }else if(logoFilter.PathToRemoveLogo !=null){
                    pathList.add(logoFilter);
                }
            }

            // Every whole-length rectangle also becomes a plain area item with no times set, ahead
            // of any mask items.
            for(int i=0;i< simpleAreaList.size(); i++){
                RemoveObjectsModel logoFilter = simpleAreaList.get(i);
                if (logoFilter.AreaToDelogo != null) {
                    FilterItem fItem = new FilterItem();

                    fItem.area = logoFilter.AreaToDelogo;
                    fItem.area.drawRectangle();
                    filter.add(fItem);
                }
            }

            int areaSplitCacheIndex = 0;

            // With no timed segments and at least one whole-length path, a single mask of all
            // those paths is put first and the list returned. With no path, or an empty mask path,
            // only the rectangle items are returned.
            if (areaSegementList.size() == 0) {
                if (hasPath) {
                    String maskPath = MaskGenerator.saveMaskBitmap("cahceg" + areaSplitCacheIndex, pathList, new ArrayList<>(), editRequest);

                    if (maskPath.length() > 0) {
                        FilterItem fItem = new FilterItem();
                        fItem.maskPath = maskPath;
                        filter.add(0, fItem);
                        return filter;
                    }
                }
            } else if (!hasPath) {
                for (RemoveObjectsModel logoFilter : areaSegementList) {
                    FilterItem fItem = new FilterItem();

                    fItem.area = logoFilter.AreaToDelogo;
                    fItem.area.drawRectangle();
                    fItem.startTime = logoFilter.FilterDuration.get(0).StartTime;
                    fItem.endTime = logoFilter.FilterDuration.get(0).EndTime;

                    filter.add(fItem);
                }
            } else {
                // Keyed by model Id. Each entry lists time spans already covered by a combined
                // mask made while handling an earlier segment, so that when a later segment comes
                // up it is trimmed or skipped.
                SparseArray<ArrayList<FilterDuration>> overlaps = new SparseArray<>();

                nextSegment:
                for(int i=0;i<areaSegementList.size(); i++) {

                    RemoveObjectsModel logoFilter = areaSegementList.get(i);
                    FilterDuration fd = logoFilter.FilterDuration.get(0);
                    if(overlaps.get(logoFilter.Id) != null){

                        // Each recorded span is compared with the segment. A fully covering span
                        // skips the segment. A span over its start moves the start to the span's
                        // end; one over its end moves the end to the span's start. A span strictly
                        // inside splits it: for segment 0 to 10000 and span 3000 to 5000, this
                        // keeps 0 to 3000 and appends 5000 to 10000 as a new segment handled
                        // later.
                        for(FilterDuration fd1 : overlaps.get(logoFilter.Id)){
                            if(fd1.StartTime <= fd.EndTime && fd1.EndTime >= fd.StartTime){
                                if(fd1.StartTime <= fd.StartTime){
                                    if(fd1.EndTime >= fd.EndTime){
                                        // this segment is already fully covered
                                        continue nextSegment;
                                    }else{
                                        fd.StartTime = fd1.EndTime;
                                    }
                                }else{
                                    if(fd1.EndTime >= fd.EndTime){
                                        fd.EndTime =  fd1.StartTime;
                                    }else{
                                        FilterDuration fd2 = new FilterDuration();
                                        fd2.StartTime = fd1.EndTime;
                                        fd2.EndTime = fd.EndTime;
                                        RemoveObjectsModel logoFilter2 = new RemoveObjectsModel();
                                        logoFilter2.PathToRemoveLogo = logoFilter.PathToRemoveLogo;
                                        logoFilter2.AreaToDelogo = logoFilter.AreaToDelogo;
                                        logoFilter2.FilterDuration = new ArrayList<>();
                                        logoFilter2.FilterDuration.add(fd2);
                                        areaSegementList.add(logoFilter2);
                                        fd.EndTime = fd1.StartTime;

                                    }
                                }

                            }
                        }
                    }

                    // The segment is compared with every later segment. A later segment that
                    // covers it entirely gives one mask of both shapes plus all whole-length
                    // shapes over the current span, and that span is recorded against the later
                    // segment. Each mask that is made raises nextCacheIndex, so the files get
                    // distinct names such as "cahceg0" and "cahceg1".
                    if (i < (areaSegementList.size() - 1)) {
                        int nextCacheIndex = areaSplitCacheIndex;
                        for (int j = i + 1; j < areaSegementList.size(); j++) {
                            RemoveObjectsModel logoFilter2 = areaSegementList.get(j);
                            FilterDuration fd2 = logoFilter2.FilterDuration.get(0);
                            ArrayList<RemoveObjectsModel> pathsForMask = new ArrayList<>();
                            ArrayList<RemoveObjectsModel> areasForMask = new ArrayList<>();

                            if(fd2.StartTime <= fd.StartTime && fd2.EndTime >= fd.EndTime){
                                if(logoFilter.PathToRemoveLogo !=null){
                                    pathsForMask.add(logoFilter);
                                }else if(logoFilter.AreaToDelogo !=null){
                                    areasForMask.add(logoFilter);
                                }

                                if(logoFilter2.PathToRemoveLogo !=null ){
                                    pathsForMask.add(logoFilter2);
                                }else if(logoFilter2.AreaToDelogo !=null){
                                    areasForMask.add(logoFilter2);
                                }

                                areasForMask.addAll(areaList);
                                pathsForMask.addAll(pathList);
                                String maskPath = MaskGenerator.saveMaskBitmap("cahceg"+nextCacheIndex,pathsForMask,areasForMask,editRequest);

                                if(maskPath.length() >0){
                                    nextCacheIndex++;
                                    FilterItem fItem = new FilterItem();
                                    fItem.maskPath = maskPath;
                                    fItem.startTime = fd.StartTime;
                                    fItem.endTime = fd.EndTime;
                                    filter.add(fItem);

                                }

                                FilterDuration fd3 = new FilterDuration();
                                fd3.StartTime = fd.StartTime;
                                fd3.EndTime = fd.EndTime;


                                if(overlaps.get(logoFilter2.Id) != null){
                                    overlaps.get(logoFilter2.Id).add(fd3);
                                }else{
                                    ArrayList<FilterDuration> fds = new ArrayList<>();
                                    fds.add(fd3);
                                    overlaps.put(logoFilter2.Id,fds);
                                }
                                continue;
                            }

                            // A later segment that starts inside and runs past the end gives two
                            // items. One covers the whole current segment with its own shape; the
                            // other covers the later segment's start to the current end with both.
                            // For 0 to 10000 against 4000 to 15000, this gives 0 to 10000 and 4000
                            // to 10000, and 4000 to 10000 is recorded.
                            if(fd2.StartTime > fd.StartTime && fd2.StartTime < fd.EndTime && fd2.EndTime >= fd.EndTime){
                                if(logoFilter.PathToRemoveLogo !=null){
                                    pathsForMask.add(logoFilter);
                                }else if(logoFilter.AreaToDelogo !=null){
                                    areasForMask.add(logoFilter);
                                }
                                areasForMask.addAll(areaList);
                                pathsForMask.addAll(pathList);
                                String maskPath = MaskGenerator.saveMaskBitmap("cahceg"+nextCacheIndex,pathsForMask,areasForMask,editRequest);

                                if(maskPath.length() >0){
                                    nextCacheIndex++;
                                    FilterItem fItem = new FilterItem();
                                    fItem.maskPath = maskPath;
                                    fItem.startTime = fd.StartTime;
                                    fItem.endTime = fd.EndTime;
                                    filter.add(fItem);

                                }

                                if(logoFilter2.PathToRemoveLogo !=null ){
                                    pathsForMask.add(logoFilter2);
                                }else if(logoFilter2.AreaToDelogo !=null){
                                    areasForMask.add(logoFilter2);
                                }

                                maskPath = MaskGenerator.saveMaskBitmap("cahceg"+nextCacheIndex,pathsForMask,areasForMask,editRequest);

                                if(maskPath.length() >0){
                                    nextCacheIndex++;
                                    FilterItem fItem = new FilterItem();
                                    fItem.maskPath = maskPath;
                                    fItem.startTime = fd2.StartTime;
                                    fItem.endTime = fd.EndTime;
                                    filter.add(fItem);

                                }

                                FilterDuration fd3 = new FilterDuration();
                                fd3.StartTime = fd2.StartTime;
                                fd3.EndTime = fd.EndTime;

                                if(overlaps.get(logoFilter2.Id) != null){
                                    overlaps.get(logoFilter2.Id).add(fd3);
                                }else{
                                    ArrayList<FilterDuration> fds = new ArrayList<>();
                                    fds.add(fd3);
                                    overlaps.put(logoFilter2.Id,fds);
                                }

                            }else if(fd2.StartTime > fd.StartTime && fd2.EndTime < fd.EndTime){
                                if(logoFilter.PathToRemoveLogo !=null){
                                    pathsForMask.add(logoFilter);
                                }else if(logoFilter.AreaToDelogo !=null){
                                    areasForMask.add(logoFilter);
                                }
                                areasForMask.addAll(areaList);
                                pathsForMask.addAll(pathList);
                                String maskPath = MaskGenerator.saveMaskBitmap("cahceg"+nextCacheIndex,pathsForMask,areasForMask,editRequest);

                                if(maskPath.length() >0){
                                    nextCacheIndex++;
                                    FilterItem fItem = new FilterItem();
                                    fItem.maskPath = maskPath;
                                    fItem.startTime = fd.StartTime;
                                    fItem.endTime = fd2.StartTime;
                                    filter.add(fItem);

                                }

                                maskPath = MaskGenerator.saveMaskBitmap("cahceg"+nextCacheIndex,pathsForMask,areasForMask,editRequest);

                                if(maskPath.length() >0){
                                    nextCacheIndex++;
                                    FilterItem fItem = new FilterItem();
                                    fItem.maskPath = maskPath;
                                    fItem.startTime = fd2.EndTime;
                                    fItem.endTime = fd.EndTime;
                                    filter.add(fItem);

                                }

                                if(logoFilter2.PathToRemoveLogo !=null ){
                                    pathsForMask.add(logoFilter2);
                                }else if(logoFilter2.AreaToDelogo !=null){
                                    areasForMask.add(logoFilter2);
                                }

                                maskPath = MaskGenerator.saveMaskBitmap("cahceg"+nextCacheIndex,pathsForMask,areasForMask,editRequest);

                                if(maskPath.length() >0){
                                    nextCacheIndex++;
                                    FilterItem fItem = new FilterItem();
                                    fItem.maskPath = maskPath;
                                    fItem.startTime = fd2.StartTime;
                                    fItem.endTime = fd2.EndTime;
                                    filter.add(fItem);

                                }

                                FilterDuration fd3 = new FilterDuration();
                                fd3.StartTime = fd2.StartTime;
                                fd3.EndTime = fd2.EndTime;

                                if(overlaps.get(logoFilter2.Id) != null){
                                    overlaps.get(logoFilter2.Id).add(fd3);
                                }else{
                                    ArrayList<FilterDuration> fds = new ArrayList<>();
                                    fds.add(fd3);
                                    overlaps.put(logoFilter2.Id,fds);
                                }

                            }else if(fd2.StartTime < fd.StartTime && fd2.EndTime > fd.StartTime){

                                if(logoFilter.PathToRemoveLogo !=null){
                                    pathsForMask.add(logoFilter);
                                }else if(logoFilter.AreaToDelogo !=null){
                                    areasForMask.add(logoFilter);
                                }

                                areasForMask.addAll(areaList);
                                pathsForMask.addAll(pathList);
                                String maskPath = MaskGenerator.saveMaskBitmap("cahceg"+nextCacheIndex,pathsForMask,areasForMask,editRequest);

                                if(maskPath.length() >0){
                                    nextCacheIndex++;
                                    FilterItem fItem = new FilterItem();
                                    fItem.maskPath = maskPath;
                                    fItem.startTime = fd2.EndTime;
                                    fItem.endTime = fd.EndTime;
                                    filter.add(fItem);
                                }

                                if(logoFilter2.PathToRemoveLogo !=null ){
                                    pathsForMask.add(logoFilter2);
                                }else if(logoFilter2.AreaToDelogo !=null){
                                    areasForMask.add(logoFilter2);
                                }

                                maskPath = MaskGenerator.saveMaskBitmap("cahceg"+nextCacheIndex,pathsForMask,areasForMask,editRequest);

                                if(maskPath.length() >0){
                                    nextCacheIndex++;
                                    FilterItem fItem = new FilterItem();
                                    fItem.maskPath = maskPath;
                                    fItem.startTime = fd.StartTime;
                                    fItem.endTime = fd2.EndTime;
                                    filter.add(fItem);

                                }
                                FilterDuration fd3 = new FilterDuration();
                                fd3.StartTime = fd.StartTime;
                                fd3.EndTime = fd2.EndTime;

                                if(overlaps.get(logoFilter2.Id) != null){
                                    overlaps.get(logoFilter2.Id).add(fd3);
                                }else{
                                    ArrayList<FilterDuration> fds = new ArrayList<>();
                                    fds.add(fd3);
                                    overlaps.put(logoFilter2.Id,fds);
                                }

                            }

                        }
                        if (areaSplitCacheIndex == nextCacheIndex) {
                            // no overlap of this segment produced a mask
                            nextCacheIndex = MaskGenerator.addDelogoMask(filter, nextCacheIndex, pathList, areaList, logoFilter, editRequest);
                        }
                        // The next segment continues from the last index used, so its mask files
                        // never reuse a name from this segment.
                        areaSplitCacheIndex = nextCacheIndex;
                    } else {
                        // The last segment has nothing after it to compare with, so it goes
                        // straight to addDelogoMask, which returns the next free index.
                        areaSplitCacheIndex = MaskGenerator.addDelogoMask(filter, areaSplitCacheIndex, pathList, areaList, logoFilter, editRequest);
                    }

                }

                // Only the first filter item is examined, because the list becomes non-empty after
                // it. For a 30000 ms clip whose first item runs 5000 to 12000, the gaps are 0 to
                // 5000 and 12000 to 30000. Each gap gets a mask of just the whole-length shapes,
                // inserted at the front.
                if(simpleAreaList.size() > 0){
                    ArrayList<FilterDuration> unfilteredSegements  = new ArrayList<>();
                    for(FilterItem fi:filter){
                        if(unfilteredSegements.size() == 0){
                            if(fi.startTime == 0){
                                FilterDuration gap = new FilterDuration();
                                gap.StartTime = fi.endTime;
                                gap.EndTime = editRequest.EditingMedia.getDurationInMillis();
                                unfilteredSegements.add(gap);
                            }else if(Math.abs(fi.endTime - editRequest.EditingMedia.getDurationInMillis()) < 1000){
                                FilterDuration gap = new FilterDuration();
                                gap.StartTime = 0;
                                gap.EndTime = fi.startTime;
                                unfilteredSegements.add(gap);
                            }else{
                                FilterDuration gap = new FilterDuration();
                                gap.StartTime = 0;
                                gap.EndTime = fi.startTime;
                                unfilteredSegements.add(gap);

                                gap = new FilterDuration();
                                gap.StartTime = fi.endTime;
                                gap.EndTime = editRequest.EditingMedia.getDurationInMillis();
                                unfilteredSegements.add(gap);
                            }
                        }
                    }

                    if(unfilteredSegements.size()>0){
                        String maskPath = MaskGenerator.saveMaskBitmap("cahceg"+areaSplitCacheIndex,pathList,areaList,editRequest);
                        if(maskPath.length() > 0){
                            for(FilterDuration gap: unfilteredSegements){
                                FilterItem fItem = new FilterItem();
                                fItem.maskPath = maskPath;
                                fItem.startTime = gap.StartTime;
                                fItem.endTime = gap.EndTime;
                                filter.add(0,fItem);
                            }
                        }
                    }

                }
            }

        }
        return filter;
    }


    /**
     * Static and called from the log handler. When the extension is not exactly "mp4", including
     * "MP4", it is changed, and the request and the command both get the new path, for example
     * out.webm to out.mp4, so the retry and later steps agree.
     */
    public static void ensureMp4Extension(MediaProcessingService mediaProcessingService) {
        final ExtendedFile extenedFile = new ExtendedFile(mediaProcessingService.editRequest.OutputPath);
        String ext = extenedFile.getFileExtension();
        if(!ext.equals("mp4")){
            extenedFile.changeFileExtension("mp4");
            String newOutputFilePath = extenedFile.getFile().getAbsolutePath();
            mediaProcessingService.editJob.command.outputPath = newOutputFilePath;
            mediaProcessingService.editRequest.OutputPath = newOutputFilePath;
        }
    }

    public final void releaseWakeLock() {
        // Goes through acquireWakeLock, so after a release has nulled the field this creates a new
        // unheld lock and does nothing more. After a release the field is cleared, so the next job
        // gets a new lock.
        PowerManager.WakeLock lock = acquireWakeLock(getApplicationContext());
        if (lock.isHeld()) {
            try {
                lock.release();
                wakeLock = null;
            } catch (Exception ex) {
                Log.e(getClass().getSimpleName(), "Exception when releasing wakelock", ex);
            }
        }
    }

    /**
     * On the first call after onHandleWork() resets startTime to 0, sends conversion_started
     * (code 3) and restarts the notification clock. The rebuilt notification shows progress out
     * of 100 and is posted under 9837, replacing the foreground one.
     */
    public final void updateProgressNotification(int progress) {
        if(startTime == 0) {
            startTime = (new Date()).getTime();
            Intent data = new Intent();
            data.putExtra("RESULT", "conversion_started");
            try {
                resultIntent.send(this, 3, data);
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(notifications, "com.miravio.removeunwantedobject.ANDROID");
        builder.setContentIntent(getNotificationPendingIntent());
        builder.setContentTitle(getString(R.string.media_processing_inprogress_title));
        builder.setContentText(getString(R.string.media_processing_wait));
        builder.setSmallIcon(2131231217);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setWhen(startTime);
        builder.setOnlyAlertOnce(true);
        // progress arrives truncated from the handler's double, so 49.7 shows as 49 of 100.
        builder.setProgress(100, progress, false);
        // With setOnlyAlertOnce, the sound plays only when notification 9837 is not already
        // showing, not on every progress update.
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        Notification notification = builder.build();
        notifications.getNotificationManager().notify(9837, notification);
    }
}
